/*
 * Shows a feed of neighborhood posts for the topic held in the static topic field, fetched by POST
 * requests to Const.apiUrl and drawn by the inner list adapter. Loads start from initView,
 * onResume, pull-to-refresh, the retry button and reaching the list's last row, and each
 * successful load replaces listdatas with the server's first limitNum posts. Rows offer liking,
 * commenting, replying, deleting, sharing, image viewing and topic links, and each write request
 * reloads the feed when the server answers code 0. All rows share one comment bar
 * (commonEnterRoot): a row stores the target post and replied-to user in sendTextID and
 * sendTextATID, and sendText_method reads them later.
 */
package com.belrovo.kflifeclient.life.neighborhood;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovo.kflifeclient.ActivityLogin;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.NeighborhoodBean;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.CustomDialog;
import com.belrovo.kflifeclient.utils.HtmlContent;
import com.belrovo.kflifeclient.utils.utils;
import com.belrovo.kflifeclient.widget.CircleImageView;
import com.belrovo.kflifeclient.widget.GifMarkImageView;
import com.belrovo.kflifeclient.widget.GifSpanTextView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.twotoasters.jazzylistview.JazzyListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener, so a swipe on swipeRefreshLayout reaches onRefresh,
 * which reloads the feed.
 */
public class FragmentNeightDeil extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	
	/**
	 * Image loader for poster avatars, liker avatars and post images; it is created in initView,
	 * so getView relies on initView having run first.
	 */
	BitmapUtils bitmapUtils;
	/**
	 * Container of the comment input bar. It is hidden at start, on a touch scroll and after a
	 * successful send or delete, and shown when a row's comment button or another user's comment
	 * is tapped.
	 */
	@ViewInject(R.id.commonEnterRoot)
	FrameLayout commonEnterRoot;
	@ViewInject(R.id.comment)
	EditText comment;
	@ViewInject(R.id.sendText)
	TextView sendText;
	@ViewInject(R.id.floatButton)
	Button floatButton;
	/**
	 * The feed list; its adapter is set only when a load succeeds while listdatas is empty.
	 */
	@ViewInject(R.id.jazzlistView)
	 JazzyListView jazzlistView;
	
	@ViewInject(R.id.swipeRefreshLayout)  
	SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * The pull_up_refresh views form a footer: the progress bar shows while a load started by
	 * scrolling or retry is running, and the row holding the retry button shows after a failed
	 * load.
	 */
	@ViewInject(R.id.pull_up_refresh_message)   
	TextView pull_up_refresh_message;
	@ViewInject(R.id.pull_up_refresh_progressbar)    
	ProgressBar pull_up_refresh_progressbar;
	@ViewInject(R.id.pull_up_refresh_btnRetry)    
	Button pull_up_refresh_btnRetry;
	@ViewInject(R.id.pull_up_refresh_LinearLayout)         
	LinearLayout pull_up_refresh_LinearLayout;
	
	/**
	 * Backing list for the adapter. The adapter holds this same list object, so clearing and
	 * refilling it, then calling notifyDataSetChanged, updates the list view in place.
	 */
	ArrayList<NeighborhoodBean.ListData> listdatas;
	
	/**
	 * Inflater for both post rows and comment rows, obtained in initView.
	 */
	private LayoutInflater mInflater;
	/**
	 * Null until the first successful load; onSuccess builds it only while listdatas is empty.
	 */
	NeighborhoodListViewAdapter adapter;
	
	final String squarturl = "";
	/**
	 * Topic sent with each tweet_search request. It is static, so every instance shares it and it
	 * must be set before a load.
	 */
	public static String topic;

	
	/**
	 * 评论数据
	 */
	String sendTextID= "";
	/**
	 * User id of the comment author being replied to; it is sent as at_user only when non-empty.
	 * The comment button clears it and a tap on another user's comment sets it.
	 */
	String sendTextATID= "";
	/**
	 * Type codes passed through dialog_delete to delete_maopao: 0 selects tweet_delete and 1
	 * selects tweet_comment_delete.
	 */
	int TYPE_delete_tweet=0;
	int TYPE_delete_comment=1;

	
	/**
	 * Number of posts requested. It grows by 10 once the shown list has reached it, so scrolling
	 * to the end asks for a larger first page. From 10: an empty list sends 10; if 10 come back
	 * the next load sends 20; if only 7 come back it stays at 10.
	 */
	private int limitNum = 10;
	
	
	final String imageString="(http|https):.*?.[.]{1}(gif|jpg|png|bmp)";
	Pattern pattern=Pattern.compile(imageString);
	
	/**
	 * Screen size, filled once in initView; getView uses it to cap decoded post images at a
	 * quarter of the width by the full height.
	 */
	DisplayMetrics metric = new DisplayMetrics();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		 View v = inflater.inflate(R.layout.fragment_neighborhood, container, false);
		 ViewUtils.inject(this, v);

	     initView(v);
		return v;
	}
	/**
	 * Wires all listeners, creates the list, loader and inflater, and starts the first load. The
	 * "flag" extra "other" on the add-post intent is for the screen it opens.
	 */
	private void initView(View v) {
			
		floatButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			Intent intent_btn_login = new Intent();
    			intent_btn_login.putExtra("flag", "other");
    			intent_btn_login.setClass(
    					getActivity(),
    					NeighborhoodAddActivity.class);
    			startActivity(intent_btn_login);
    			getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    		}
    	});
		
		//获取屏幕数据
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		// These are created before initNeighborhood runs below, because its response fills
		// listdatas and the adapter's rows need the loader and inflater.
		listdatas = new ArrayList<>();
		bitmapUtils = new BitmapUtils(getActivity());
		mInflater = LayoutInflater.from(getActivity());

		swipeRefreshLayout.setOnRefreshListener(this);
		// The spinner is shown at once since a load starts below; only a successful response turns
		// it off.
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
		commonEnterRoot.setVisibility(View.GONE);
		comment.setText("");
		// Retry swaps the error row for the footer spinner and reloads, using the same limit rule
		// as any other load.
		pull_up_refresh_btnRetry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pull_up_refresh_LinearLayout.setVisibility(View.GONE);
				pull_up_refresh_progressbar.setVisibility(View.VISIBLE);
				initNeighborhood();
		           			
			}
		});
		
		initNeighborhood();
		
		// Reaching the bottom while idle triggers a load; because limitNum has grown, this fetches
		// a larger first page rather than a separate next page.
		jazzlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					
					// The last visible position equals getCount() - 1 only when the final row is
					// on screen.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {  
						pull_up_refresh_LinearLayout.setVisibility(View.GONE);
						pull_up_refresh_progressbar.setVisibility(View.VISIBLE);
						initNeighborhood();
		            	
	                } 
				}
				else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					// A touch scroll closes the comment bar and keyboard so an unfinished reply
					// does not stay over the list.
					commonEnterRoot.setVisibility(View.GONE);
					InputMethodManager inputManager = (InputMethodManager) comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(comment.getWindowToken(), 0);   
				}
		           	
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		// The send button posts whatever is in the comment field to the post held in sendTextID.
		sendText.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendText_method();
				
			}
		});
	}
	
	/**
	 * Requests the feed and replaces listdatas with the result. Each request carries the stored
	 * token (null when none is saved), sort "default", the static topic and the current limit.
	 */
	public void initNeighborhood(){
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "tweet_search");
		para.addBodyParameter("token", token);
		para.addBodyParameter("sort", "default");
		para.addBodyParameter("topic", topic);
		// Grows the page only once the list has been filled to the old limit; see limitNum for a
		// worked case.
		if(limitNum<=listdatas.size()){
			limitNum+=10;
		}
		para.addBodyParameter("limit", "" + limitNum);
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			
			@Override
			public void onFailure(HttpException exception, String message) {
				// On failure the footer spinner is hidden and the retry row shown; listdatas and
				// the adapter stay as they were.
				pull_up_refresh_progressbar.setVisibility(View.GONE);
				pull_up_refresh_LinearLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pull_up_refresh_progressbar.setVisibility(View.GONE);
				pull_up_refresh_LinearLayout.setVisibility(View.GONE);
				// Stops the pull-to-refresh spinner started in initView or by a swipe.
				swipeRefreshLayout.setRefreshing(false);
				// The Java literal is a backslash followed by a quote, so every \" pair is removed
				// from the body before it is mapped into NeighborhoodBean; the cache below keeps
				// the unmodified body.
				String jsonstring  = responseInfo.result.replace("\\\"","");
				NeighborhoodBean Result = utils.json2Bean(jsonstring, NeighborhoodBean.class);
				// A body that json2Bean returns null for is ignored, leaving the list as it was.
				if(Result!=null){
					if (Result.getCode() == 0) {
						// Saves the raw response under "tweet_search" in shared preferences and
						// commits it at once.
						MyApplication.editor.putString("tweet_search", responseInfo.result);
						MyApplication.editor.commit();

						ArrayList<NeighborhoodBean.ListData> linshilist =Result.getData().getList();
						// While the list already has rows the existing adapter is reused;
						// otherwise a new adapter is built around listdatas and attached, which
						// happens again after any load that left the list empty.
						if(listdatas.size()>0){
							listdatas.clear();
							listdatas.addAll(linshilist);
							adapter.notifyDataSetChanged();
						}else{
							listdatas.clear();
							listdatas.addAll(linshilist);
							adapter = new NeighborhoodListViewAdapter(listdatas);
							jazzlistView.setAdapter(adapter);
						}
		           	
					}else{
						// A non-zero code goes to utils.auto_Login together with the activity.
						utils.auto_Login(Result.getCode(),getActivity());
					}
				}
				
					
				
			}
		});
	}
	
	/**
	 * Posts a comment or reply from the shared comment bar. sendTextID and sendTextATID must
	 * already have been set by a row's comment button or comment row. Empty text shows a toast and
	 * sends nothing.
	 */
	public void sendText_method(){
		if(comment.getText().toString().length()==0){
			utils.t("内容不能为空");
		}else{
			String token = MyApplication.sp.getString(Const.TOKEN, null);
			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "tweet_comment_add");
			para.addBodyParameter("token", token);
			para.addBodyParameter("id", sendTextID);
			// With no reply target the at_user field is left out, making it a plain comment on the
			// post.
			if(sendTextATID.length()!=0)
				para.addBodyParameter("at_user",sendTextATID);
			para.addBodyParameter("content", comment.getText().toString());
			para.addBodyParameter("v", Const.APIVersion);
			para.addBodyParameter("format", "json");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {
				@Override
				public void onStart() {

				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				
				}

				@Override
				public void onFailure(HttpException exception, String message) {
					utils.t("链接服务器失败");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject obj;
					try {
						obj = new JSONObject(responseInfo.result);
						// A response whose code is absent or null does nothing; a body that is not
						// JSON only prints the stack trace.
						if (!obj.isNull("code")) {
							int code = obj.getInt("code");
							if(code==0){
								// Success closes the bar and keyboard, then reloads so the new
								// comment appears in the row's comment list.
								commonEnterRoot.setVisibility(View.GONE);
								InputMethodManager inputManager = (InputMethodManager) comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.hideSoftInputFromWindow(comment.getWindowToken(), 0);   
								initNeighborhood();
							}else{
								// For an error code the server's message is shown when present,
								// then the code goes to auto_Login.
								if (!obj.isNull("message")) {
									String value = obj.getString("message");
									utils.t(value);
								}
								utils.auto_Login(code,getActivity());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
		}
	}
	
	/**
	 * Posts tweet_like for one post and reloads on success. The request is the same whatever the
	 * like box shows, so the reload is what brings the box back to the server's liked value.
	 * Network failures are silent.
	 */
	public void like(String tweet_id){
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "tweet_like");
		para.addBodyParameter("token", token);
		para.addBodyParameter("id", tweet_id);
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject obj;
				try {
					obj = new JSONObject(responseInfo.result);
					if (!obj.isNull("code")) {
						int code = obj.getInt("code");
						if(code==0){
							initNeighborhood();
						}else{
							if (!obj.isNull("message")) {
								String value = obj.getString("message");
								utils.t(value);
							}
							utils.auto_Login(code,getActivity());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}

		});
	}
	/**
	 * Asks for confirmation before deleting; type must be TYPE_delete_tweet or TYPE_delete_comment
	 * and is passed on unchanged.
	 */
	public void dialog_delete(final String tweet_id,final int type){
		 CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		 builder.setMessage("是否要删除信息");
		 builder.setPositiveButton("删除",
			        new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						    // The dialog closes before the request starts; the result arrives
						    // later in delete_maopao's callback.
						    dialog.dismiss();
						    
						    delete_maopao(tweet_id,type);
			        	}
			        });
		 builder.setNegativeButton("取消",
			        new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						    dialog.dismiss();
						}
				    });
		
		 		builder.create().show();
	}
	/**
	 * Sends a delete for the given post or comment id. Only types 0 and 1 set a method; any other
	 * value sends the request with no method field.
	 */
	public void delete_maopao(String tweet_id,int type){
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		if(type==TYPE_delete_tweet){
			para.addBodyParameter("method", "tweet_delete");
		}else if(type==TYPE_delete_comment){
			para.addBodyParameter("method", "tweet_comment_delete");
		}
		para.addBodyParameter("token", token);
		para.addBodyParameter("id", tweet_id);
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				utils.t("连接服务器失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject obj;
				try {
					obj = new JSONObject(responseInfo.result);
					if (!obj.isNull("code")) {
						int code = obj.getInt("code");
						if(code==0){
							// Success also closes the comment bar and keyboard, which may be open
							// from an earlier tap, then reloads so the deleted item disappears.
							commonEnterRoot.setVisibility(View.GONE);
							InputMethodManager inputManager = (InputMethodManager) comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(comment.getWindowToken(), 0);   
							initNeighborhood();
						}else{
							if (!obj.isNull("message")) {
								String value = obj.getString("message");
								utils.t(value);
							}
							utils.auto_Login(code,getActivity());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	
	
	/**
	 * Caches one row's views so findViewById runs once per inflated row instead of on every bind.
	 * It is stored on the row under the R.id.MaopaoItem tag key.
	 */
	static class ViewHolder {
		LinearLayout MaopaoItem;
		TextView deleteButton;
		LinearLayout likeUsersLayout;
		RelativeLayout commentLikeArea;

		ImageView icon;
		Button locationBtn;
		TextView name;
		TextView time;
		
		ImageButton shareBtn;
		
		GifSpanTextView content;
		
		/**
		 * Three image rows of three slots each: slots 0 to 2, 3 to 5 and 6 to 8.
		 */
		LinearLayout imagesLayout0;
		LinearLayout imagesLayout1;
		LinearLayout imagesLayout2;
		
		GifMarkImageView image0;
		GifMarkImageView image1;
		GifMarkImageView image2;
		GifMarkImageView image3;
		GifMarkImageView image4;
		GifMarkImageView image5;
		GifMarkImageView image6;
		GifMarkImageView image7;
		GifMarkImageView image8;
		
		CheckBox likeBtn;
		View commentBtn;
		
		LinearLayout commentLayout;
		LinearLayout commentArea;
		
		TextView commentMoreCount;
		
		/**
		 * Share service taken when the row is inflated and reused for every share started from
		 * that row.
		 */
		UMSocialService mController;
		
	}

		/**
		 * Pull-to-refresh callback; it follows the same limit rule as the other loads.
		 */
		@Override
		public void onRefresh() {
			initNeighborhood();
		}
		/**
		 * Stops further swipe gestures, guarded for calls before onCreateView has injected the
		 * view; the helpers below have no such guard and need the view to exist.
		 */
		protected final void disableRefreshing() {  
	        if (swipeRefreshLayout != null )  
	        {   
	            swipeRefreshLayout.setEnabled(false);  
	         }  
	    }  
		protected final void enableSwipeRefresh(final boolean enable) {  
	        swipeRefreshLayout.setEnabled(enable);  
	    }  
		protected final boolean isRefreshing() {  
	        return swipeRefreshLayout.isRefreshing(); 
	    }  
	    protected final void setRefreshing(final boolean refreshing) {  
	        swipeRefreshLayout.setRefreshing(refreshing);
	    }  
	    
	/**
	 * Reloads each time the fragment resumes, so coming back from the add-post, detail or login
	 * screens refreshes the feed. On first display this is a second request after the one from
	 * initView.
	 */
	public void onResume(){
		super.onResume();
		initNeighborhood();
	}
	
	/**
	 * Binds each post in the shared listdatas to a recycled row. Taps on parts of a row open user,
	 * detail, topic and image screens or drive this fragment's shared comment bar and request
	 * methods.
	 */
	public class NeighborhoodListViewAdapter extends BaseAdapter {
		
        private ArrayList<NeighborhoodBean.ListData> datas;
        
        public NeighborhoodListViewAdapter(ArrayList<NeighborhoodBean.ListData> datas){
            this.datas = datas;
        }
        
        @Override
        public int getCount() {
            // A null list counts as empty.
            return datas != null ? datas.size() : 0;
        }
        @Override
        public Object getItem(int position) {
            // Positions past the end give null instead of throwing.
            return (datas != null && position < getCount()) ? datas.get(position) : null;
        }
        @Override
        public long getItemId(int position) {
            // The row id is the position, so ids shift when posts are added or removed.
            return position;
        }
        @SuppressWarnings("deprecation")
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
        	
            if (convertView == null) {
            	holder = new ViewHolder();
            	convertView = mInflater.inflate(R.layout.fragment_maopao_list_item, parent, false);
            	
            	
            	holder.MaopaoItem = (LinearLayout) convertView.findViewById(R.id.MaopaoItem);
            	holder.deleteButton = (TextView) convertView.findViewById(R.id.deleteButton);
            	holder.likeUsersLayout = (LinearLayout) convertView.findViewById(R.id.likeUsersLayout);
            	holder.commentLikeArea = (RelativeLayout) convertView.findViewById(R.id.commentLikeArea);

                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                
                holder.locationBtn = (Button) convertView.findViewById(R.id.locationBtn);
                
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                
                holder.shareBtn = (ImageButton) convertView.findViewById(R.id.shareBtn);

                holder.mController = UMServiceFactory.getUMSocialService("com.umeng.share");
                
                holder.content = (GifSpanTextView) convertView.findViewById(R.id.content);
                
                holder.imagesLayout0 = (LinearLayout) convertView.findViewById(R.id.imagesLayout0);
                holder.imagesLayout1 = (LinearLayout) convertView.findViewById(R.id.imagesLayout1);
                holder.imagesLayout2 = (LinearLayout) convertView.findViewById(R.id.imagesLayout2);
                holder.image0 = (GifMarkImageView) convertView.findViewById(R.id.image0);
                holder.image1 = (GifMarkImageView) convertView.findViewById(R.id.image1);
                holder.image2 = (GifMarkImageView) convertView.findViewById(R.id.image2);
                holder.image3 = (GifMarkImageView) convertView.findViewById(R.id.image3);
                holder.image4 = (GifMarkImageView) convertView.findViewById(R.id.image4);
                holder.image5 = (GifMarkImageView) convertView.findViewById(R.id.image5);
                holder.image6 = (GifMarkImageView) convertView.findViewById(R.id.image6);
                holder.image7 = (GifMarkImageView) convertView.findViewById(R.id.image7);
                holder.image8 = (GifMarkImageView) convertView.findViewById(R.id.image8);
                
                holder.likeBtn = (CheckBox) convertView.findViewById(R.id.likeBtn);
                holder.commentBtn =  convertView.findViewById(R.id.commentBtn);
                
                holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);
                holder.commentArea = (LinearLayout) convertView.findViewById(R.id.commentArea);
                
                holder.commentMoreCount = (TextView) convertView.findViewById(R.id.commentMoreCount);
                // A keyed tag leaves the row's plain tag free for other uses.
                convertView.setTag(R.id.MaopaoItem,holder);
            } else {
            	holder = (ViewHolder) convertView.getTag(R.id.MaopaoItem);
            }
            
            // data is final so the listeners created below capture this row's post; a recycled row
            // receives fresh listeners on its next bind.
            final  NeighborhoodBean.ListData data = datas.get(position);

            bitmapUtils.display(holder.icon, data.getTweet_useravatar());
            
            holder.icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", data.getTweet_userid());
					intent.setClass(FragmentNeightDeil.this.getActivity(), ActivityUserInfo.class);
					FragmentNeightDeil.this.startActivity(intent);
					FragmentNeightDeil.this.getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			});
            holder.name.setText(data.getTweet_nickname());
            // The create time is in seconds; multiplying by 1000 gives the milliseconds the
            // formatter takes, e.g. 1500000000 becomes 1500000000000. A non-numeric value throws
            // NumberFormatException.
            holder.time.setText(utils.getYearDateHourMinSS(Long.parseLong(data.getTweet_create()) * 1000));
            holder.locationBtn.setText("来源   " + data.getCompound_name());
                
            // Tapping the row background opens the post detail with the post and author ids.
            holder.MaopaoItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
	       			Intent intent_detail = new Intent();
	       			intent_detail.putExtra("id", data.getTweet_id());
	       			intent_detail.putExtra("userid", data.getTweet_userid());
	       			intent_detail.setClass(FragmentNeightDeil.this.getActivity(), ActivityNeighborhoodDetail.class);
	       			startActivity(intent_detail);
				}
			});
            
            // Autolinking plus the link movement method lets URLs in the text and the spans set
            // below receive taps.
            holder.content.setAutoLinkMask(Linkify.ALL);  
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
  
            	// topicListener opens the topic's post list and detailListener opens this post's
            	// detail; both are wrapped in Clickable spans below.
            	View.OnClickListener topicListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent in=new Intent(FragmentNeightDeil.this.getActivity(), Activity_Tweet_All.class);
						in.putExtra("topic", data.getTopic_id());
						FragmentNeightDeil.this.startActivity(in);
					}
				};
				
				View.OnClickListener detailListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
	         			Intent intent_detail = new Intent();
	         			intent_detail.putExtra("id", data.getTweet_id());
	         			intent_detail.putExtra("userid", data.getTweet_userid());
	         			intent_detail.setClass(FragmentNeightDeil.this.getActivity(), ActivityNeighborhoodDetail.class);
	         			startActivity(intent_detail);
					}
				};
  
              // 按 #话题# 切分正文
              String[] parts=HtmlContent.parseToText(data.getTweet_content()).split(Pattern.quote("#"+data.getTopic_name()+"#"));
              // span1 colours the topic marker and span2 colours the text after it.
              ForegroundColorSpan span1
              = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
              ForegroundColorSpan span2
              = new ForegroundColorSpan(getResources().getColor(R.color.black));
              SpannableString spanString1 = new SpannableString(HtmlContent.parseToText(data.getTweet_content()));
              
  			// When the plain text contains "#topic#", its first occurrence becomes a green
  			// clickable link and the text around it opens the detail. The marker's length is the
  			// topic name plus two hashes. For "hi #ab# there", parts[0] is "hi " (length 3), so
  			// the topic span is 3..7, detail spans cover 0..3 and 7..13, and black covers 7..13.
  			if(HtmlContent.parseToText(data.getTweet_content()).contains("#"+data.getTopic_name()+"#")){
  				// With spans present the content view itself gets a listener that does nothing, so
  				// taps act only through the spans.
  				holder.content.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
 
					}
				});
  				// split drops trailing empty strings, so parts is empty only when the text is made
  				// of markers alone, e.g. "#ab#"; the marker is then taken to start at 0 and the
  				// detail span runs from 4 to the end.
  				if(parts.length==0){
  				spanString1.setSpan(new Clickable(topicListener)
                  , 0
                  , data.getTopic_name().length()+2
                  ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                  spanString1.setSpan(new Clickable(detailListener)
                  , data.getTopic_name().length()+2
                  , HtmlContent.parseToText(data.getTweet_content()).length()
                  ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                  spanString1.setSpan(span1
                          , 0
                          , data.getTopic_name().length()+2
                          , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                  spanString1.setSpan(span2
                          , data.getTopic_name().length()+2
                          , HtmlContent.parseToText(data.getTweet_content()).length()
                          , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  				}else{
  		         spanString1.setSpan(new Clickable(topicListener)
		          , parts[0].length()
		          , parts[0].length()+data.getTopic_name().length()+2
		          ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		         spanString1.setSpan(new Clickable(detailListener)
		          , parts[0].length()+data.getTopic_name().length()+2
		          , HtmlContent.parseToText(data.getTweet_content()).length()
		          ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		         // Text before the marker also opens the detail; when the marker begins the text,
		         // parts[0] is empty and this span has zero length.
		         spanString1.setSpan(new Clickable(detailListener)
		          , 0
		          , parts[0].length()
		          ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		         spanString1.setSpan(span1
		                 , parts[0].length()
		                 , parts[0].length()+data.getTopic_name().length()+2
		                 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		         spanString1.setSpan(span2
		                 , parts[0].length()+data.getTopic_name().length()+2
		                 , HtmlContent.parseToText(data.getTweet_content()).length()
		                 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  				}
  			}else{
  				// Without a topic marker the whole content view opens the detail.
  				holder.content.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
	         			Intent intent_detail = new Intent();
	         			intent_detail.putExtra("id", data.getTweet_id());
	         			intent_detail.putExtra("userid", data.getTweet_userid());
	         			intent_detail.setClass(FragmentNeightDeil.this.getActivity(), ActivityNeighborhoodDetail.class);
	         			startActivity(intent_detail);
					}
				});
  			}

			// The span string is set even when it carries no spans, so plain posts still show the
			// parsed text.
			holder.content.setText(spanString1);  
			
            // URLs come from the trimmed raw content, not the parsed text. Duplicates are skipped
            // by a linear scan that keeps first-seen order, so a URL appearing twice yields one
            // entry.
            final ArrayList<String> imageUrls = new ArrayList< String>();
            Matcher matcher=pattern.matcher(data.getTweet_content().trim());
            while(matcher.find()){
            	String ipath = matcher.group();
            	boolean flag = true;
            	for(int i = 0; i <imageUrls.size();i++){
            		if(ipath.equals(imageUrls.get(i))){
            			flag = false;
            		}
            	}
            	if(flag){
            		imageUrls.add(matcher.group());
            	}
            }

         	  // Caps decoded size at a quarter of the screen width by the full height, e.g. a 1080
         	  // by 1920 screen gives 270 by 1920; all nine slots share this config.
         	  final BitmapDisplayConfig cf = new BitmapDisplayConfig();
         	  final BitmapSize bs = new BitmapSize(metric.widthPixels/4 ,metric.heightPixels);
         	  cf.setBitmapMaxSize(bs);

         	  // Final alias so the share listener can reach this row's share service.
         	  final ViewHolder shareHolder = holder;

            // Sharing needs a stored token; without one it shows a prompt and opens the login
            // screen.
            holder.shareBtn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String token = MyApplication.sp.getString(Const.TOKEN, null);
					if(token==null){
						utils.t("请先登录");
						Intent intent_btn_login = new Intent();
		    			intent_btn_login.putExtra("flag", "other");
		    			intent_btn_login.setClass(
		    					getActivity(),
		    					ActivityLogin.class);
		    			startActivity(intent_btn_login);
		    			getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}else{
					     // Both share contents use the parsed text as title and body, falling back
					     // to fixed strings when it is empty, link to this post by id, and use the
					     // first image URL or a bundled placeholder.
					     WeiXinShareContent weixinContent = new WeiXinShareContent();
					     if(HtmlContent.parseToText(data.getTweet_content()).equals("")){
					    	 weixinContent.setTitle("暂无标题");
						     weixinContent.setShareContent("暂无内容");
					     }else{
					    	 weixinContent.setTitle(HtmlContent.parseToText(data.getTweet_content()));
						     weixinContent.setShareContent(HtmlContent.parseToText(data.getTweet_content()));
					     }
					     if(token!=null)
						     weixinContent.setTargetUrl("http://center.example/app/tweet.php?id="+ data.getTweet_id());
						 if(imageUrls.size()>0){
							 weixinContent.setShareImage(new UMImage(getActivity(), imageUrls.get(0)));	
						 }else{
							 weixinContent.setShareImage(new UMImage(getActivity(), R.drawable.share_placeholder));
						 }

						 shareHolder.mController.setShareMedia(weixinContent);
										
										// 设置朋友圈分享的内容
						CircleShareContent circleMedia = new CircleShareContent();
						if(imageUrls.size()>0){
							circleMedia.setShareImage(new UMImage(getActivity(), imageUrls.get(0)));	
						}else{
							circleMedia.setShareImage(new UMImage(getActivity(), R.drawable.share_placeholder));
						}
						if(token!=null)
							circleMedia.setTargetUrl("http://center.example/app/tweet.php?id="+ data.getTweet_id());
						if(HtmlContent.parseToText(data.getTweet_content()).equals(""))
						{
							circleMedia.setShareContent("暂无内容");
							circleMedia.setTitle("暂无标题");
						}else{
							circleMedia.setShareContent(HtmlContent.parseToText(data.getTweet_content()));
							circleMedia.setTitle(HtmlContent.parseToText(data.getTweet_content()));
						}
						shareHolder.mController.setShareMedia(circleMedia);
										
					    // Takes four platforms out of the share panel before opening it.
					    shareHolder.mController.getConfig().removePlatform(SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
						shareHolder.mController.openShare(getActivity(), false);
				
						}
				}
			});

  			// Slots 0 to 8 are hidden on every bind because the row may be recycled. The blocks
  			// below show one slot per URL.
  			holder.image0.setVisibility(View.GONE);
  			holder.image1.setVisibility(View.GONE);
  			holder.image2.setVisibility(View.GONE);
  			holder.image3.setVisibility(View.GONE);
  			holder.image4.setVisibility(View.GONE);
  			holder.image5.setVisibility(View.GONE);
  			holder.image6.setVisibility(View.GONE);
  			holder.image7.setVisibility(View.GONE);
  			holder.image8.setVisibility(View.GONE);

  			// Resets crop scaling on slots 0 to 5, undoing the FIT_CENTER a single-image post may
  			// have left on image0.
  			holder.image0.setScaleType(ImageView.ScaleType.CENTER_CROP);
  			holder.image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
  			holder.image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
  			holder.image3.setScaleType(ImageView.ScaleType.CENTER_CROP);
  			holder.image4.setScaleType(ImageView.ScaleType.CENTER_CROP);
  			holder.image5.setScaleType(ImageView.ScaleType.CENTER_CROP);

  			// With no images all three image rows are hidden.
  			if (imageUrls.size() == 0) {
  				holder.imagesLayout0.setVisibility(View.GONE);
  				holder.imagesLayout1.setVisibility(View.GONE);
  				holder.imagesLayout2.setVisibility(View.GONE);
  			}
  			if (imageUrls.size() >= 1) {
  				// A single image is fitted whole; image1 becomes INVISIBLE rather than GONE so it
  				// still takes its space in the row.
  				if (imageUrls.size() == 1) {
  					holder.image0.setScaleType(ImageView.ScaleType.FIT_CENTER);
  					holder.image1.setVisibility(View.INVISIBLE);
  				}
  				// Row 0 is shown from one image, row 1 from four and row 2 from seven, matching
  				// three slots per row.
  				holder.imagesLayout0.setVisibility(View.VISIBLE);
  				holder.image0.setVisibility(View.VISIBLE);
  				holder.image0.showGifFlag(imageUrls.get(0));
  				// The view's tag holds the URL it last loaded; a matching tag skips a new display
  				// call, so a recycled row showing the same image is not reloaded.
  				if(holder.image0.getTag()!=null){
  					if(holder.image0.getTag().toString().equals(imageUrls.get(0))){
  						
  					}else{
  						bitmapUtils.display(holder.image0,imageUrls.get(0),cf);
  					}
  				}else{
  					bitmapUtils.display(holder.image0,imageUrls.get(0),cf);
  				}
  				holder.image0.setTag(imageUrls.get(0));
  				// Each slot opens the image pager at its own index with the full URL list, so
  				// images past the ninth can still be reached by paging.
  				holder.image0.setOnClickListener(new View.OnClickListener() {
  					@Override
  					public void onClick(View v) {
  		           			Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
  		           			intent.putExtra("pageNum", 0);
  		           	                intent.putExtra("flag", "home");
  		           			intent.putStringArrayListExtra("imageUrls", imageUrls);
  		           			startActivity(intent);
  		           			getActivity().overridePendingTransition(
  		           					R.anim.push_left_in,R.anim.push_left_out);
  					}
  				});
  			}
  			if (imageUrls.size() >= 2) {
  				holder.image1.setVisibility(View.VISIBLE);
  				holder.image1.showGifFlag(imageUrls.get(1));
  				if(holder.image1.getTag()!=null){
  					if(holder.image1.getTag().toString().equals(imageUrls.get(1))){
  						
  					}else{
  						bitmapUtils.display(holder.image1, imageUrls.get(1),cf);
  					}
  				}else{
  					bitmapUtils.display(holder.image1, imageUrls.get(1),cf);
  				}
  				holder.image1.setTag(imageUrls.get(1));
  				holder.image1.setOnClickListener(new View.OnClickListener() {
  					@Override
  					public void onClick(View v) {
  		           			Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
  		           			intent.putExtra("pageNum", 1);
  		           			intent.putExtra("flag", "home");
  		           			intent.putStringArrayListExtra("imageUrls", imageUrls);
  		           			startActivity(intent);
  		           			getActivity().overridePendingTransition(
  		           					R.anim.push_left_in,R.anim.push_left_out);
  					}
  				});
  			}
  			if (imageUrls.size() >= 3) {
  				holder.image2.setVisibility(View.VISIBLE);
  				holder.image2.showGifFlag(imageUrls.get(2));
  				if(holder.image2.getTag()!=null){
  					if(holder.image2.getTag().toString().equals(imageUrls.get(2))){
  						
  					}else{
  						bitmapUtils.display(holder.image2, imageUrls.get(2),cf);
  					}
  				}else{
  					bitmapUtils.display(holder.image2, imageUrls.get(2),cf);
  				}
  				holder.image2.setTag(imageUrls.get(2));
  				holder.image2.setOnClickListener(new View.OnClickListener() {
  					@Override
  					public void onClick(View v) {
  		           			Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
  		           			intent.putExtra("pageNum", 2);
  		           			intent.putExtra("flag", "home");
  		           			intent.putStringArrayListExtra("imageUrls", imageUrls);
  		           			startActivity(intent);
  		           			getActivity().overridePendingTransition(
  		           					R.anim.push_left_in,R.anim.push_left_out);
  					}
  				});
  			}
  			if (imageUrls.size() >= 4) {
  				holder.imagesLayout1.setVisibility(View.VISIBLE);
  				holder.image3.setVisibility(View.VISIBLE);
  				holder.image3.showGifFlag(imageUrls.get(3));
  				if(holder.image3.getTag()!=null){
  					if(holder.image3.getTag().toString().equals(imageUrls.get(3))){
  						
  					}else{
  						bitmapUtils.display(holder.image3, imageUrls.get(3),cf);
  					}
  				}else{
  					bitmapUtils.display(holder.image3, imageUrls.get(3),cf);
  				}
  				holder.image3.setTag(imageUrls.get(3));
  				holder.image3.setOnClickListener(new View.OnClickListener() {
  					@Override
  					public void onClick(View v) {
  		           			Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
  		           			intent.putExtra("pageNum", 3);
  		           			intent.putExtra("flag", "home");
  		           			intent.putStringArrayListExtra("imageUrls", imageUrls);
  		           			startActivity(intent);
  		           			getActivity().overridePendingTransition(
  		           					R.anim.push_left_in,R.anim.push_left_out);
  					}
  				});
  			}
  			if (imageUrls.size() >= 5) {
  				holder.image4.setVisibility(View.VISIBLE);
  				holder.image4.showGifFlag(imageUrls.get(4));
  				if(holder.image4.getTag()!=null){
  					if(holder.image4.getTag().toString().equals(imageUrls.get(4))){
  						
  					}else{
  						bitmapUtils.display(holder.image4, imageUrls.get(4),cf);
  					}
  				}else{
  					bitmapUtils.display(holder.image4, imageUrls.get(4),cf);
  				}
  				holder.image4.setTag(imageUrls.get(4));
  				holder.image4.setOnClickListener(new View.OnClickListener() {
  					@Override
  					public void onClick(View v) {
  		           			Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
  		           			intent.putExtra("pageNum", 4);
  		           			intent.putExtra("flag", "home");
  		           			intent.putStringArrayListExtra("imageUrls", imageUrls);
  		           			startActivity(intent);
  		           			getActivity().overridePendingTransition(
  		           					R.anim.push_left_in,R.anim.push_left_out);
  					}
  				});
  			}
  			if (imageUrls.size() >= 6) {
  				holder.image5.setVisibility(View.VISIBLE);
  				if(holder.image5.getTag()!=null){
  					if(holder.image5.getTag().toString().equals(imageUrls.get(5))){
  						
  					}else{
  						bitmapUtils.display(holder.image5, imageUrls.get(5),cf);
  					}
  				}else{
  					bitmapUtils.display(holder.image5, imageUrls.get(5),cf);
  				}
  				holder.image5.setTag(imageUrls.get(5));
  				holder.image5.setOnClickListener(new View.OnClickListener() {
  					@Override
  					public void onClick(View v) {
  		           			Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
  		           			intent.putExtra("pageNum", 5);
  		           			intent.putExtra("flag", "home");
  		           			intent.putStringArrayListExtra("imageUrls", imageUrls);
  		           			startActivity(intent);
  		           			getActivity().overridePendingTransition(
  		           					R.anim.push_left_in,R.anim.push_left_out);
  					}
  				});
  			}
  			if (imageUrls.size() >= 7) {
  				holder.imagesLayout2.setVisibility(View.VISIBLE);
  				holder.image6.setVisibility(View.VISIBLE);
  				if(holder.image6.getTag()!=null){
  					if(holder.image6.getTag().toString().equals(imageUrls.get(6))){
  						
  					}else{
  		  				// For slots 6 to 8, URLs containing the app's own host are loaded as they
  		  				// are; others get a fixed suffix appended and every "oss" in the string
  		  				// replaced with "img". The tag still stores the unmodified URL.
  		  				if(imageUrls.get(6).contains("http://center.example/")){
  		  					bitmapUtils.display(holder.image6, imageUrls.get(6),cf);
  		  				}else{
  		  					bitmapUtils.display(holder.image6, (imageUrls.get(6)+"@400w_400h_90q.jpg").replace("oss", "img"),cf);
  		  				}
  					}
  				}else{
    					  if(imageUrls.get(6).contains("http://center.example/")){
    		  					bitmapUtils.display(holder.image6, imageUrls.get(6),cf);
    		  				}else{
    		  					bitmapUtils.display(holder.image6, (imageUrls.get(6)+"@400w_400h_90q.jpg").replace("oss", "img"),cf);
    		  				}
  				}
  				holder.image6.setTag(imageUrls.get(6));
  				holder.image6.setOnClickListener(new View.OnClickListener() {
  					@Override
  					public void onClick(View v) {
  		           			Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
  		           			intent.putExtra("pageNum", 6);
  		           			intent.putExtra("flag", "home");
  		           			intent.putStringArrayListExtra("imageUrls", imageUrls);
  		           			startActivity(intent);
  		           			getActivity().overridePendingTransition(
  		           					R.anim.push_left_in,R.anim.push_left_out);
  					}
  				});
  			}
  			if (imageUrls.size() >= 8) {
  				holder.image7.setVisibility(View.VISIBLE);
  				if(holder.image7.getTag()!=null){
  					if(holder.image7.getTag().toString().equals(imageUrls.get(7))){
  						
  					}else{
  						if(imageUrls.get(7).contains("http://center.example/")){
  							bitmapUtils.display(holder.image7, imageUrls.get(7),cf);
  		  				}else{
  		  					bitmapUtils.display(holder.image7, (imageUrls.get(7)+"@400w_400h_90q.jpg").replace("oss", "img"),cf);
  		  				}
  					}
  				}else{
  					 if(imageUrls.get(7).contains("http://center.example/")){
  						bitmapUtils.display(holder.image7, imageUrls.get(7),cf);
  	  				}else{
  	  					bitmapUtils.display(holder.image7, (imageUrls.get(7)+"@400w_400h_90q.jpg").replace("oss", "img"),cf);
  	  				}
  				}
  				holder.image7.setTag(imageUrls.get(7));
  				holder.image7.setOnClickListener(new View.OnClickListener() {
  					@Override
  					public void onClick(View v) {
  		           			Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
  		           			intent.putExtra("pageNum", 7);
  		           			intent.putExtra("flag", "home");
  		           			intent.putStringArrayListExtra("imageUrls", imageUrls);
  		           			startActivity(intent);
  		           			getActivity().overridePendingTransition(
  		           					R.anim.push_left_in,R.anim.push_left_out);
  					}
  				});
  			}
  			if (imageUrls.size() >= 9) {
  				holder.image8.setVisibility(View.VISIBLE);
  				if(holder.image8.getTag()!=null){
  					if(holder.image8.getTag().toString().equals(imageUrls.get(8))){
  						
  					}else{
  						if(imageUrls.get(8).contains("http://center.example/")){
  							bitmapUtils.display(holder.image8, imageUrls.get(8),cf);
  		  				}else{
  		  					bitmapUtils.display(holder.image8, (imageUrls.get(8)+"@400w_400h_90q.jpg").replace("oss", "img"),cf);
  		  				}
  					}
  				}else{
  					 if(imageUrls.get(8).contains("http://center.example/")){
  						bitmapUtils.display(holder.image8, imageUrls.get(8),cf);
  	  				}else{
  	  					bitmapUtils.display(holder.image8, (imageUrls.get(8)+"@400w_400h_90q.jpg").replace("oss", "img"),cf);
  	  				}
  				}
  				holder.image8.setTag(imageUrls.get(8));
  				holder.image8.setOnClickListener(new View.OnClickListener() {
  					@Override
  					public void onClick(View v) {
  		           			Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
  		           			intent.putExtra("pageNum", 8);
  		           			intent.putExtra("flag", "home");
  		           			intent.putStringArrayListExtra("imageUrls", imageUrls);
  		           			startActivity(intent);
  		           			getActivity().overridePendingTransition(
  		           					R.anim.push_left_in,R.anim.push_left_out);
  					}
  				});
  			}
            
            final ArrayList<NeighborhoodBean.LikeListData> likelista = data.getLike_list();
            // Old avatars are removed first because a recycled row still holds the previous post's
            // likers.
            holder.likeUsersLayout.removeAllViews();
            if(likelista.size()==0){
            	holder.likeUsersLayout.setVisibility(View.GONE);
            }else{
            	holder.likeUsersLayout.setVisibility(View.VISIBLE);
            }
            // Each liker avatar takes 80 px: 60 wide plus 10 px margins on each side. If they
            // would not fit in the screen width minus 26, only width/80 - 2 avatars appear, then a
            // count button. At 720 px wide, 9 likes need 720 > 694, so 7 avatars and a button
            // reading 9 appear; 8 likes need 640 and all show.
            if((likelista.size()*80>utils.getScreenWidth(FragmentNeightDeil.this.getActivity()) - 26)){
            	int number = utils.getScreenWidth(FragmentNeightDeil.this.getActivity()) / 80 -2;
            	for(int j = 0;j<number;j++){
    				CircleImageView cimage = new CircleImageView(FragmentNeightDeil.this.getActivity());
    				bitmapUtils.display(cimage, likelista.get(j).getUseravatar());
    				// Each avatar opens that liker's profile.
    				final String likeid = likelista.get(j).getUserid();
    				LinearLayout.LayoutParams  lp=new LinearLayout.LayoutParams(60, 60);
    				lp.setMargins(10, 2, 10, 2);
    				cimage.setLayoutParams(lp);
    				holder.likeUsersLayout.addView(cimage);
    				cimage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("id", likeid);
							intent.setClass(FragmentNeightDeil.this.getActivity(), ActivityUserInfo.class);
							FragmentNeightDeil.this.startActivity(intent);
							FragmentNeightDeil.this.getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
					});
            	}
    			LinearLayout.LayoutParams  lp=new LinearLayout.LayoutParams(60, 60);
				lp.setMargins(10, 2, 10, 0);

            	Button countButton = new Button(FragmentNeightDeil.this.getActivity());
            	utils.l("***"+likelista.size());
            	// The button shows the total number of likes, not the number left out.
            	countButton.setText(""+likelista.size());
            	countButton.setBackgroundResource(R.drawable.avast_tou);

            	countButton.setTextSize(13);
				countButton.setLayoutParams(lp);
				holder.likeUsersLayout.addView(countButton);
            	
            }else{
					for(int i = 0;i<likelista.size();i++){
					    	CircleImageView cimage = new CircleImageView(FragmentNeightDeil.this.getActivity());
							bitmapUtils.display(cimage, likelista.get(i).getUseravatar());
							final String likeid = likelista.get(i).getUserid();
							
							LinearLayout.LayoutParams  lp=new LinearLayout.LayoutParams(60, 60);
							lp.setMargins(10, 2, 10, 2);
							cimage.setLayoutParams(lp);
							holder.likeUsersLayout.addView(cimage);
							cimage.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("id", likeid);
									intent.setClass(FragmentNeightDeil.this.getActivity(), ActivityUserInfo.class);
									FragmentNeightDeil.this.startActivity(intent);
									FragmentNeightDeil.this.getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
								}
							});
				          
	           }
	        }
            
            

            final ArrayList<NeighborhoodBean.CommentListData> commentlista = data.getComment_list();
            // Old comment rows are removed first; one inflated row is added per comment entry.
            holder.commentLayout.removeAllViews();
            if(commentlista.size()==0){
            	holder.commentArea.setVisibility(View.GONE);
            }else{
            	holder.commentArea.setVisibility(View.VISIBLE);
            }
            for(int i = 0;i<commentlista.size();i++){
	            	RelativeLayout commentRow = (RelativeLayout) mInflater.inflate(R.layout.maopao_list_comment_area_item, null);
	            	final TextView commentView = (TextView) commentRow.findViewById(R.id.comment);
	            	commentView.setClickable(true);
	                commentView.setLinkTextColor(Color.TRANSPARENT);  
	                commentView.setMovementMethod(LinkMovementMethod.getInstance());
	            	TextView name = (TextView) commentRow.findViewById(R.id.name);
	            	TextView time = (TextView) commentRow.findViewById(R.id.time);
	            	final String username = commentlista.get(i).getUsername();
	            	final String nick_name = commentlista.get(i).getNickname();
	            	final String user_id = commentlista.get(i).getUserid();
	            	final String atuser_name = commentlista.get(i).getAt_nickname();
	            	final String atuser_id = commentlista.get(i).getAt_userid();
	            	final String comment_id = commentlista.get(i).getComment_id();
	            	// A reply gets an "@name" prefix that is coloured and opens the replied user's
	            	// profile. Content already containing "@name" is used as is; otherwise "@name
	            	// " is prepended. For name "Li" and content "ok" the text is "@Li ok" and the
	            	// span covers 0..3.
	            	if(atuser_name!=null){
	                	View.OnClickListener atListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("id", atuser_id);
								intent.setClass(FragmentNeightDeil.this.getActivity(), ActivityUserInfo.class);
								FragmentNeightDeil.this.startActivity(intent);
								FragmentNeightDeil.this.getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							}
						};
						String tmpstring;
						if(commentlista.get(i).getComment_content().contains("@"+atuser_name)){
							tmpstring = commentlista.get(i).getComment_content();
						}else{
							tmpstring = "@"+atuser_name+" "+commentlista.get(i).getComment_content();
						}
		            	SpannableString spanString = new SpannableString(tmpstring);
		              // 设置颜色
		              ForegroundColorSpan span
		              = new ForegroundColorSpan(getResources().getColor( R.color.tab ));
		              
		              spanString.setSpan(new ClickableSpan() {
						
						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
						     // Keeps the @name link without an underline.
						     ds.setUnderlineText(false);
						}
						@Override
						public void onClick(View widget) {
						
	        					Intent intent = new Intent();
	        					intent.putExtra("id", atuser_id);
	        					intent.setClass(FragmentNeightDeil.this.getActivity(),
	        							ActivityUserInfo.class);
	        					startActivity(intent);
	        					getActivity().overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
						}
					}, 0, atuser_name.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


    		          spanString.setSpan(span, 0, atuser_name.length()+1
    		                  , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		          commentView.setText(spanString);
	            	}else{
	            		commentView.setText(commentlista.get(i).getComment_content());
	            	}
	            	name.setText(nick_name);
	            	// Same seconds-to-milliseconds conversion as the post time.
	            	time.setText(utils.getYearDateHourMinSS(Long.parseLong(commentlista.get(i).getComment_time()) * 1000));
	            	
	              // Tapping your own comment asks to delete it; tapping someone else's opens the
	              // bar as a reply, targeting this post with the commenter as at_user.
	              commentRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The stored Const.ID of the logged-in user decides ownership.
						if(MyApplication.sp.getString(Const.ID, "").equals(user_id)){
							dialog_delete(comment_id,TYPE_delete_comment);
						}else{
			            		commonEnterRoot.setVisibility(View.VISIBLE);
			            		comment.setFocusable(true);
			            		comment.setFocusableInTouchMode(true);
			            		comment.requestFocus();
			            		InputMethodManager inputManager = (InputMethodManager) comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			            		inputManager.showSoftInput(comment, 0); 
			            		// The text is cleared and the hint names the reply target on each
			            		// tap.
			            		comment.setText("");
			            		comment.setHint("回复:"+nick_name);
			            		sendTextID = data.getTweet_id();
			            		sendTextATID = user_id;
						}
						
					}
				});
	              holder.commentLayout.addView(commentRow);
		            
            }
            
            // The count is the length of comment_list as received.
            holder.commentMoreCount.setText("查看全部"+commentlista.size()+"条评论");
            
            // Hides the whole like and comment area when both lists are empty.
            if(likelista.size()==0&&commentlista.size()==0){
            	holder.commentLikeArea.setVisibility(View.GONE);
            }else{
            	holder.commentLikeArea.setVisibility(View.VISIBLE);
            }
            final String user_id = data.getTweet_userid();
            final String tweet_id = data.getTweet_id();
            // The delete button appears only on the logged-in user's own posts; other rows hide it
            // so a recycled row does not keep it.
            if(MyApplication.sp.getString(Const.ID, "").equals(user_id)){

            	holder.deleteButton.setVisibility(View.VISIBLE);
            	holder.deleteButton.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					dialog_delete(tweet_id,TYPE_delete_tweet);
    				}
    			});
  			}else{
  				holder.deleteButton.setVisibility(View.GONE);
  			}
            // liked "0" unchecks and "1" checks; any other value leaves the box as the recycled
            // row had it.
            if("0".equals(data.getLiked())){
            	holder.likeBtn.setChecked(false);
            }else if("1".equals(data.getLiked())){
            	holder.likeBtn.setChecked(true);
            }
            // An onClick listener rather than a check-change listener, so setChecked above never
            // sends a request.
            holder.likeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					like(data.getTweet_id());
				}
			});
            // Plain comment on this post: it clears hint, text and the reply target, then sets the
            // target post.
            holder.commentBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					commonEnterRoot.setVisibility(View.VISIBLE);
            		comment.setFocusable(true);
            		comment.setFocusableInTouchMode(true);
            		comment.requestFocus();
            		InputMethodManager inputManager = (InputMethodManager) comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            		inputManager.showSoftInput(comment, 0); 
            		comment.setHint("");
            		comment.setText("");
            		sendTextID = data.getTweet_id();
            		sendTextATID ="";
				}
			});
            
            return convertView;
        }
    }

	/**
	 * ClickableSpan that forwards taps to a View.OnClickListener and draws without an underline;
	 * used for the topic and detail spans in post text.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}
	}
	
}
