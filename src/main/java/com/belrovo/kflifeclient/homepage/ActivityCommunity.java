/*
 * Shows the display items of one compound. It takes a name and id from the launching intent, posts
 * a compound_display request for up to 1000 items with the stored token, caches a code-0 reply raw
 * under "compound_display", and lists the item names. Tapping an item opens ActivitySignInfoNew2
 * with that item's name and id. The right button, labelled "发布", opens ActivityPublish when a
 * token is stored and ActivityLogin otherwise. The list sits inside a ScrollView, so its height is
 * reset from its rows once the adapter is set.
 */
package com.belrovo.kflifeclient.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrovo.kflifeclient.ActivityLogin;
import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.DisplayBean;
import com.belrovo.kflifeclient.release.ActivityPublish;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/*
 * ======================================
 * 小区
 * =========================================
 */
public class ActivityCommunity extends BaseActivity{
	/**
	 * Filled only in onSuccess. Until the reply arrives it shows no rows.
	 */
	private ListView communityListView;
	private TextView title;
	private ScrollView scroll;
	
	private Button back;
	private Button right;
	
	private LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);
		initView();
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.right:
			// Only the presence of a stored token is checked here; the token is not validated
			// before the publish screen opens.
			String token = MyApplication.sp.getString(Const.TOKEN, null);
			if (token == null) {
				utils.t("请先登录");
				Intent intent_btn_login = new Intent();
				// The login screen receives "other" under "flag".
				intent_btn_login.putExtra("flag", "other");
				intent_btn_login.setClass(ActivityCommunity.this, ActivityLogin.class);
				startActivity(intent_btn_login);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else{
				Intent intent_publish = new Intent(ActivityCommunity.this, ActivityPublish.class);
				startActivity(intent_publish);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void initView(){
		inflater = LayoutInflater.from(this);
		scroll = (ScrollView)findViewById(R.id.scroll);
		communityListView = (ListView) findViewById(R.id.communityListView);
		title = (TextView) findViewById(R.id.title);

		back = (Button) findViewById(R.id.back);
		right = (Button) findViewById(R.id.right);
		// Setting the text in code overrides whatever label the shared title-bar layout gives this
		// button.
		right.setText("发布");
		//接收小区名和小区ID并请求数据
		Intent intent = getIntent();
		String name = intent.getStringExtra("community");
		// ActivityCollectionCommunityDialog supplies both "community" and "id". When the screen is
		// opened without them, each of these reads is null.
		String id = intent.getStringExtra("id");
		
		// The request goes out before the title is set. The reply arrives asynchronously, so this
		// order does not affect the title.
		initsign(id);
		
		// Falls back to the generic title "小区" when no name was passed.
		if(name!=null){
			title.setText(name);
		}else{
			title.setText("小区");
		}
	}
	
	//请求展现列表(根据添加的小区来生成展示列表)
	public void initsign(String id){
			String token = MyApplication.sp.getString(Const.TOKEN, null);
			
			RequestParams para = new RequestParams();
			para.addBodyParameter("method","compound_display");
			para.addBodyParameter("v", Const.APIVersion);
			para.addBodyParameter("token",token);
			para.addBodyParameter("compound",id);
			// The limit is sent as the string "1000". One request caps the list at that many
			// items, and there is no paging.
			para.addBodyParameter("limit", "1000");
			para.addBodyParameter("format","json");
			
			HttpUtils http = new HttpUtils();
			// 发送post
			http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				
				
				@Override
				public void onFailure(HttpException error, String msg) {
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {				
					DisplayBean Result = utils.json2Bean(responseInfo.result, DisplayBean.class);
					if (Result == null || Result.getCode() == 0 && Result.getData() == null){return;}
					if(Result.getCode() == 0){
						MyApplication.editor.putString("compound_display", responseInfo.result);
						MyApplication.editor.commit();
						// Final so the click listener reads the same list the adapter shows, and a
						// tapped position maps to the item drawn there.
						final ArrayList<DisplayBean.DisplayData> listDispaly = Result.getData().getDisplay();
						ActivityCommunityListViewAdapter ada = new ActivityCommunityListViewAdapter(listDispaly);
						communityListView.setAdapter(ada);
						// The height is worked out from the adapter's rows, so this has to run
						// after setAdapter. Without it, the list inside the ScrollView would not
						// get a height that fits its rows.
						utils.setListViewHeightBasedOnChildrenScroll(communityListView, scroll);
						communityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {	
								Intent intent = new Intent(ActivityCommunity.this,ActivitySignInfoNew2.class);
								intent.putExtra("sign", listDispaly.get(position).getName());
								intent.putExtra("id", listDispaly.get(position).getId());
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						});
					}else{
						utils.auto_Login( Result.getCode(), ActivityCommunity.this);
					}
				}
			});
	}
	
	public class ActivityCommunityListViewAdapter extends BaseAdapter{
		private ArrayList<DisplayBean.DisplayData> listDispaly;	
		
		public ActivityCommunityListViewAdapter(ArrayList<DisplayBean.DisplayData> listDispaly){
			this.listDispaly = listDispaly;
		}

		@Override
		public int getCount() {
			// A null list gives a count of 0, so the ListView draws no rows instead of failing.
			return listDispaly != null ? listDispaly.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// A position at or past the count gives null rather than an exception.
			return listDispaly != null && position < getCount() ? listDispaly.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.fragment_maplist_item, null);
				holder = new ViewHolder();
				
				holder.signageTitle = (TextView) convertView.findViewById(R.id.signageTitle);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}		
			// getView is asked only for positions below getCount, so this index stays in range.
			holder.signageTitle.setText(listDispaly.get(position).getName());
			return convertView;
		}
		
		private class ViewHolder {
			TextView signageTitle;
		}
	}
}
