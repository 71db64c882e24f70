/*
 * Fetches the communities the user has collected and shows their names in a list. The request is
 * posted with the stored token as soon as the screen is created. A code-0 reply is cached raw
 * under "user_collect" and becomes the list's adapter. Tapping a row opens ActivityCommunity with
 * that community's name and compound value, then closes this screen. The back key also finishes
 * it, with a right-slide animation.
 */
package com.belrovo.kflifeclient.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.CollectCommunityBean;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/*
 * 功能：收藏的小区
 */
public class ActivityCollectionCommunityDialog extends BaseActivity{
	/**
	 * Set in initView and used by the adapter's getView to inflate rows. The adapter exists only
	 * after onSuccess, so the inflater is ready before any row is drawn.
	 */
	private LayoutInflater inflate;
	private ListView mycommunityListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_community_dialog);
		initView();
	}

	@Override
	public void initView() {
		inflate = LayoutInflater.from(this);
		mycommunityListView = (ListView) findViewById(R.id.mycommunityListView);
		// The POST is asynchronous, so the ListView has no adapter until onSuccess runs.
		initCollect();
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		// This button only passes a message to utils.t and opens no screen.
		case R.id.addMyCommunity:
			utils.t("此处转向添加我的小区页面");
			break;

		default:
			break;
		}
	}
	
	//刷新adapter
	//请求我的收藏中的社区
	public void initCollect(){	
			// Read with null as the default, so a user with no stored token still sends the
			// request with a null token value.
			String token = MyApplication.sp.getString(Const.TOKEN, null);
			
			RequestParams para = new RequestParams();
			para.addBodyParameter("method","user_compound");
			para.addBodyParameter("v", Const.APIVersion);
			para.addBodyParameter("token",token);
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
					CollectCommunityBean Result = utils.json2Bean(responseInfo.result, CollectCommunityBean.class);
					// A response that fails to parse, or has code 0 and no data, is dropped
					// silently, and the list stays as it was.
					if (Result == null || Result.getCode() == 0 && Result.getData() == null){return;}
					// Code 0 is treated as success here. Any other code is handed to
					// utils.auto_Login together with this activity.
					if(Result.getCode() == 0){
						// The raw JSON string is cached rather than the parsed bean, so any reader
						// of "user_collect" must parse it again. commit writes synchronously
						// before the list is built.
						MyApplication.editor.putString("user_collect", responseInfo.result);
						MyApplication.editor.commit();
						// Declared final so the click listener indexes the same list the adapter
						// shows, and a row's position picks the entry whose name it displays.
						final List<CollectCommunityBean.CommunityData> other = Result.getData().getOther();
						// An empty list still gets an adapter, so the user sees the message and an
						// empty list rather than nothing changing.
						if(other.size()==0){
							utils.t("您未收藏任何社区");
						}
						mycommunityListViewAdapter ada = new mycommunityListViewAdapter(other);
						mycommunityListView.setAdapter(ada);
						mycommunityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent(ActivityCollectionCommunityDialog.this,ActivityCommunity.class);
								intent.putExtra("community", other.get(position).getName());
								intent.putExtra("id", other.get(position).getCompound());
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
								// Finishing after startActivity means going back from the
								// community screen skips this one.
								finish();
							}
						});

					}else{
						utils.auto_Login( Result.getCode(), ActivityCollectionCommunityDialog.this);
					}
				}
			});
	}
	
	/*
	 *社区收藏列表adapter 
	 */
	public class mycommunityListViewAdapter extends BaseAdapter{
		/**
		 * Keeps the caller's list reference, and getCount and getView read it on each call.
		 */
		private List<CollectCommunityBean.CommunityData> ListInfo;	
		
		public mycommunityListViewAdapter(List<CollectCommunityBean.CommunityData> ListInfo){
			this.ListInfo = ListInfo;
		}

		@Override
		public int getCount() {
			return ListInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return ListInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are only stable while the list is
			// unchanged.
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder in its tag, so findViewById runs once
			// per inflated row view, not once per bind.
			if(convertView == null){
				convertView = inflate.inflate(R.layout.activity_collection_community_dialog_item, null);
				holder = new ViewHolder();
				
				holder.communityPic = (ImageView) convertView.findViewById(R.id.communityPic);
				holder.communityName = (TextView) convertView.findViewById(R.id.communityName);
				holder.communityNum = (TextView) convertView.findViewById(R.id.communityNum);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			 }	
			
			// Only the name is bound; communityPic and communityNum keep whatever the item layout
			// defines.
			holder.communityName.setText(ListInfo.get(position).getName());
			
			return convertView;
		}
		public class ViewHolder {
			ImageView communityPic;
			TextView communityName;
			TextView communityNum;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the key as handled. Back finishes the screen with the right-slide
		// animation, and every other key goes to the superclass.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
