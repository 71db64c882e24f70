/*
 * Shows a pull-to-refresh list of recommended items from the API's app_recommend method, and opens
 * an item's link in a web view when its image is tapped. init sends the first request with a limit
 * of account (10), then puts the response's list into a new adapter. Pulling down reloads without
 * a limit; pulling up raises account by 10 and reloads the whole list at the larger limit. Both
 * pulls wait 2 seconds on mHandler, refill the shared data list in place and end through onLoad.
 * Parsed responses with a non-zero code go to utils.auto_Login.
 */
package com.belrovo.kflifeclient.life;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovo.kflifeclient.ActivityLogin;
import com.belrovo.kflifeclient.ActivityWebView;
import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.life.neighborhood.ActivityRecommand;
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
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 推荐列表页面
 * 
 */
public class ActivityRecommandMore extends BaseActivity implements
		XListView.IXListViewListener {
	private TextView title;
	private Button right;
	private Button back;

	private Handler mHandler;
	private BitmapUtils bitmapUtils;
	private RecommandAdapter adapter;
	private XListView xListView;
	/**
	 * Row limit sent with app_recommend by init and onLoadMores. It starts at 10, grows by 10 on
	 * each load-more pull and drops back by 10 when that request fails. Refresh neither sends nor
	 * resets it, so after two successful load-mores the next one asks for 40.
	 */
	private int account = 10;
	
	/**
	 * Rows shown by the list; it starts empty so the adapter has something to count before the
	 * first response arrives.
	 */
	private List<ActivityRecommand.DataEntity.ListEntity> data = new ArrayList<ActivityRecommand.DataEntity.ListEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommand_layout);
		init();
		
		// Pull-up loading is switched on below, so both onRefresh and onLoadMore can fire, and
		// this activity handles them.
		xListView = (XListView) findViewById(R.id.xlistview);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		adapter = new RecommandAdapter(data);
		xListView.setAdapter(adapter);
		
		title = (TextView) findViewById(R.id.title);
		right = (Button) findViewById(R.id.right);
		back = (Button) findViewById(R.id.back);
		title.setText("快发详情");
		right.setText("");
		// The right-hand button is hidden and takes no layout space.
		right.setVisibility(View.GONE);
	}

	@Override
	public void initView() {

	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			// Slides the closing screen out to the right.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	public void init() {
		mHandler = new Handler();
		// Image loader used by the adapter for each row's picture; it is created here, before
		// onCreate attaches the adapter.
		bitmapUtils = new BitmapUtils(this);
		// Decoded images use RGB_565, with no alpha and two bytes per pixel. They are capped at
		// the screen size scaled down by 3, so a 1080x1920 screen gives at most 360x640.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(this).scaleDown(3));
		
		// Unlike refeshchange and onLoadMores, the first load is sent whether or not a token is
		// stored.
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "app_recommend");
		para.addBodyParameter("token", token);
		para.addBodyParameter("format", "json");
		para.addBodyParameter("limit",account+"");
		para.addBodyParameter("v", Const.APIVersion);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException error, String message) {
						// A failed first load only shows a toast; the list stays empty until a
						// pull succeeds.
						utils.t("请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ActivityRecommand Result = null;
						Result = utils.json2Bean(responseInfo.result,ActivityRecommand.class);
						// A response that fails to parse or has no data section is ignored with no
						// message.
						if (Result!=null && Result.getData() != null) {
							if (Result.getCode() == 0) {
								// This list becomes the adapter's backing list. Refresh and
								// load-more change it in place and then notify, so it must stay
								// the same instance; until this success they fill the empty one
								// that onCreate set.
								data = Result.getData().getList();
								adapter = new RecommandAdapter(data);
								xListView.setAdapter(adapter);
							}else{
								// A non-zero code is handed to utils.auto_Login with this
								// activity, and the list is left as it was.
								utils.auto_Login(Result.getCode(), ActivityRecommandMore.this);
							}
						}
					
						
					}
				});

	}

	//刷新数据
	public void refeshchange() {
		
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		if (token != null) {
			// This request carries no limit parameter, unlike init and onLoadMores, and account
			// keeps its value, so the next load-more still asks for account plus 10.
			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "app_recommend");
			para.addBodyParameter("token", token);
			para.addBodyParameter("format", "json");
			para.addBodyParameter("v", Const.APIVersion);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onFailure(HttpException error, String message) {
							utils.t("请检查网络");
							// Stops only the refresh header; the refresh time is not updated on
							// failure.
							xListView.stopRefresh();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							ActivityRecommand Result = null;
							Result = utils.json2Bean(responseInfo.result,ActivityRecommand.class);
							if (Result!=null && Result.getData() != null) {
								if (Result.getCode() == 0) {
									data.clear();
									data.addAll(Result.getData().getList());
									adapter.notifyDataSetChanged();
									// onLoad runs here only after a code-0 response; it stops both
									// indicators and stamps the refresh time.
									onLoad();
								}else{
									utils.auto_Login(Result.getCode(), ActivityRecommandMore.this);
								}
							}
						}
					});
		} else {
			onLoad(); // nothing is sent without a token, so the pull ends here
		}

	}

	//加载更多数据
	public void onLoadMores() {
		
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		if (token != null) {
			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "app_recommend");
			para.addBodyParameter("token", token);
			para.addBodyParameter("format", "json");
			// account was already raised in onLoadMore, so this asks for 10 more rows than the
			// previous load, e.g. 20 on the first pull-up.
			para.addBodyParameter("limit",account+"");
			para.addBodyParameter("v", Const.APIVersion);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onFailure(HttpException error, String message) {
							// Undoes the increase from onLoadMore so a retry asks for the same
							// limit again, e.g. 20 drops back to 10.
							account-=10;
							utils.t("请检查网络");
							xListView.stopLoadMore();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							ActivityRecommand Result = null;
							Result = utils.json2Bean(responseInfo.result,ActivityRecommand.class);
							if (Result!=null && Result.getData() != null) {
								if (Result.getCode() == 0) {
									// The list is replaced rather than appended to, so it shows
									// exactly the rows of the latest, larger response.
									data.clear();
									data.addAll(Result.getData().getList());
									adapter.notifyDataSetChanged();
									onLoad();
								}else{
									utils.auto_Login(Result.getCode(), ActivityRecommandMore.this);
								}
							}
							
						}
					});
		} else {
			onLoad(); // nothing is sent without a token, so the pull ends here
		}

	}

	@Override
	public void onRefresh() {
		// Runs refeshchange after 2 seconds on the thread that created mHandler in init, which is
		// the UI thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refeshchange();
			}
		}, 2000);
	}

	/**
	 * Ends whichever pull indicator is active and shows the current time, formatted by
	 * utils.getYearDateHourMinSS, as the last refresh time.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(utils
				.getYearDateHourMinSS(System.currentTimeMillis()));
	}

	@Override
	public void onLoadMore() {
		utils.l("jiazaigentgduo");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Raised inside the delayed task, so the new limit only applies when the request
				// is actually sent; a failed request takes it back.
				account+=10;
				onLoadMores();
			}
		}, 2000);
	}

	/**
	 * Reads rows straight from the list it is given and keeps no copy of its own, so changes to
	 * that list appear after notifyDataSetChanged.
	 */
	class RecommandAdapter extends BaseAdapter {
		private List<ActivityRecommand.DataEntity.ListEntity> datalist;
		private LayoutInflater inflater;

		public RecommandAdapter(List<ActivityRecommand.DataEntity.ListEntity> datalist) {
			this.datalist = datalist;
			inflater = LayoutInflater.from(ActivityRecommandMore.this);
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a fresh row and does not use convertView.
			View view = inflater.inflate(R.layout.activity_recomand_item, null);
			preffion_image = (ImageView) view.findViewById(R.id.image);

			preffion_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The token is checked when the image is tapped, not when the row is built, so
					// after logging in the same row opens its link.
					String token = MyApplication.sp.getString(Const.TOKEN, null);

					if (token == null) {
						utils.t("请先登录");
						Intent intent_btn_login = new Intent();
						intent_btn_login.putExtra("flag", "other");
						intent_btn_login.setClass(ActivityRecommandMore.this,
								ActivityLogin.class);
						startActivity(intent_btn_login);

						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						Intent intent_lingqu = new Intent(ActivityRecommandMore.this,
								ActivityWebView.class);
						intent_lingqu.putExtra("title", "商品详情");
						// The link goes out under both url and urls, along with the title and
						// image, all read from the row at this position at tap time.
						intent_lingqu.putExtra("url",
								datalist.get(position).getLink());
						intent_lingqu.putExtra("pre", "preference");
						intent_lingqu.putExtra("name", datalist.get(position).getTitle());
						intent_lingqu.putExtra("urls", datalist.get(position).getLink());
						intent_lingqu.putExtra("image", datalist.get(position).getImage());
						startActivity(intent_lingqu);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			});
			// Loads the row's image into the view asynchronously, using the RGB_565 and size
			// settings from init.
			bitmapUtils.display(preffion_image, datalist.get(position).getImage());
			return view;
		}
		
		private ImageView preffion_image;
	}

}
