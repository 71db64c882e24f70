/*
 * Shows the text entries posted for the user's stored compound. onCreate reads the compound from
 * preferences, then initView prepares the image loader and header, and LoadLingLi posts an
 * app_compound_text request. On code 0 the reply's entries go into a new TextDataAdApter. Each row
 * shows an entry's media text and loads its avatar through the shared bitmapUtils. Other codes go
 * to auto_Login, and a network failure shows a toast.
 */
package com.belrovo.kflifeclient.release;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.Display_LingLi;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class ActivityNearNews extends BaseActivity {
	private String compound;
	private ListView listView;
	private TextView title;
	private Button right;
	private BitmapUtils bitmapUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_near_news);
		// The compound is null when none is stored, and it is sent unchanged.
		compound = MyApplication.sp.getString(Const.COMPOUND, null);
		// initView runs before the request because the success callback uses listView, and the
		// adapter uses bitmapUtils.
		initView();
		LoadLingLi();
	}

	@Override
	public void initView() {
		bitmapUtils = new BitmapUtils(this);
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving decoded image
		// memory. The max size is the screen size scaled down by a factor of 3.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
        listView = (ListView) findViewById(R.id.helpListView);
        title=(TextView)findViewById(R.id.title);
        title.setText("在线邻里信息");
        right=(Button)findViewById(R.id.right);
        right.setVisibility(View.GONE);
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
    public void LoadLingLi() {
		String token = MyApplication.sp.getString(Const.TOKEN,
				null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "app_compound_text");
		para.addBodyParameter("token", token);
		para.addBodyParameter("compound", compound);
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						utils.t("请检查网络");
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Display_LingLi Result = utils
								.json2Bean(response.result.replace("\\\"", "").trim(),
										Display_LingLi.class);
						if (Result != null) {
							if (Result.getCode() == 0) {
								// The cast requires getData to return an ArrayList; any other List
								// type throws ClassCastException here.
								ArrayList<Display_LingLi.DataEntity> texts = (ArrayList<Display_LingLi.DataEntity>) Result.getData();
								// A new adapter is built for each successful load and wraps the
								// returned list directly.
								TextDataAdApter textDataAdApter=new TextDataAdApter(texts);
								listView.setAdapter(textDataAdApter);
								
							} else {
								utils.auto_Login(Result.getCode(),
										ActivityNearNews.this);
							}
						}
					}
				});
	}
   
    class TextDataAdApter extends BaseAdapter{
    	private ArrayList<Display_LingLi.DataEntity> list;
    	
    	public TextDataAdApter(ArrayList<Display_LingLi.DataEntity> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, so an id is only stable while the list is unchanged.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;
			// A row is inflated and its two child views are looked up once. Recycled rows reuse
			// the holder stored in the tag.
			if (convertView==null) {
				viewHodler=new ViewHodler();
				convertView=BInflater.inflate(R.layout.activity_singinfo_media, null);
				viewHodler.media=(TextView)convertView.findViewById(R.id.media);
				viewHodler.lingli=(ImageView)convertView.findViewById(R.id.lingli);
				convertView.setTag(viewHodler);
			}
			// The tag is read on both paths, so new and recycled rows are filled the same way
			// below.
			viewHodler=(ViewHodler) convertView.getTag();
			viewHodler.media.setText(list.get(position).getMedia());
			// Loads the entry's avatar into the row's image with the shared loader's RGB_565 and
			// size settings.
			bitmapUtils.display(viewHodler.lingli, list.get(position).getAvatar());
			return convertView;
		}
		
		 class ViewHodler{
	    	TextView media;
	    	ImageView lingli;
	    }
    	 
     }
}
