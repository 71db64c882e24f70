/*
 * Shows a pull-to-refresh list of articles fetched through the "app_article" API method, where
 * each row is an image that opens the article link in ActivityWebView, or opens the login screen
 * when no token is stored. onCreate installs an empty list and adapter, and init sends the first
 * request. Pull-down and pull-up reach this class through the XListView listener callbacks, and
 * each one is delayed two seconds on mHandler. Both re-fetch the whole list and replace the
 * contents of data in place. Load-more asks for a longer list through account rather than for a
 * next page, so each success swaps in a longer list.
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

public class ActivityFaXianMore extends BaseActivity implements XListView.IXListViewListener {
	private XListView xListView;
	private Handler mHandler;
	private TextView title;
	private Button right;
	@SuppressWarnings("unused")
	private Button back;
	private ArticleAdapter adapter;
	private BitmapUtils bitmapUtils;
	private List<ActivityRecommand.DataEntity.ListEntity> data = new ArrayList<ActivityRecommand.DataEntity.ListEntity>();
	/**
	 * Limit sent by load-more. It starts at 10 to match the first request and rises by 10 on each
	 * pull-up, giving 20 on the first and 30 on the second.
	 */
	private int account = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faxian_layout);
		// init also creates mHandler and bitmapUtils, which the pull callbacks and the adapter
		// rows use, so it has to run before either can fire.
		init();
		xListView = (XListView) findViewById(R.id.xlistview);
		xListView.setXListViewListener(this);
		// Enabling pull-up makes XListView call onLoadMore.
		xListView.setPullLoadEnable(true);
		adapter = new ArticleAdapter(data);
		xListView.setAdapter(adapter);
		title = (TextView) findViewById(R.id.title);
		right = (Button) findViewById(R.id.right);
		back = (Button) findViewById(R.id.back);
		title.setText("发现详情");
		right.setText("");
	}

	@Override
	public void initView() {

	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}

	}

	/**
	 * Sets up the handler and image loader, then posts the first article request. Its success
	 * handler swaps in the returned list and a new adapter.
	 */
	public void init() {
		mHandler = new Handler();
		bitmapUtils = new BitmapUtils(this);
		// RGB_565 stores two bytes per pixel instead of four, at the cost of alpha.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Decoded images are capped at the screen size scaled down by 3.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
		// Unlike refeshchange and onLoadMores, this request is sent even when no token is stored.
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "app_article");
		para.addBodyParameter("token", token);
		// The first page size of 10 matches the starting value of account.
		para.addBodyParameter("limit", "10");
		para.addBodyParameter("format", "json");
		para.addBodyParameter("v", Const.APIVersion);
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
				utils.t("请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ActivityRecommand Result = utils
						.json2Bean(responseInfo.result, ActivityRecommand.class);
				// A body that does not parse, or that has no data part, is dropped with no
				// message.
				if (Result != null && Result.getData() != null) {
					if (Result.getCode() == 0) {
						// The adapter holds this same list object. Refresh and load-more clear and
						// refill it in place and notify adapter; until this success runs they fill the
						// empty list and adapter that onCreate set.
						data = Result.getData().getList();
						adapter = new ArticleAdapter(data);
						xListView.setAdapter(adapter);
					} else {
						// A non-zero code is passed to utils.auto_Login together with this
						// activity.
						utils.auto_Login(Result.getCode(),ActivityFaXianMore.this);
					}
				}
			}
		});

	}

	/**
	 * Re-fetches the article list for a pull-down. It sends no limit parameter, so the row count
	 * is left to the server. It does not reset account, so the next pull-up still asks for the
	 * widened count.
	 */
	public void refeshchange() {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		if (token != null) {
			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "app_article");
			para.addBodyParameter("token", token);
			para.addBodyParameter("format", "json");
			para.addBodyParameter("v", Const.APIVersion);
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
					utils.t("请检查网络");
					xListView.stopRefresh();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					ActivityRecommand Result = utils.json2Bean(responseInfo.result,
							ActivityRecommand.class);
					if (Result != null && Result.getData() != null) {
						if (Result.getCode() == 0) {
							// Clearing and refilling the same list the adapter holds lets
							// notifyDataSetChanged redraw it without a new adapter.
							data.clear();
							data.addAll(Result.getData().getList());
							adapter.notifyDataSetChanged();
							onLoad();
						} else {
							utils.auto_Login(Result.getCode(),ActivityFaXianMore.this);
						}
					}
				}
			});
		} else {
			onLoad(); // nothing is sent without a token, so the pull ends here
		}
	}

	/**
	 * Re-fetches the list with limit set to account after onLoadMore has raised it. For example,
	 * the second pull-up sends limit 30.
	 */
	public void onLoadMores() {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		if (token != null) {
			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "app_article");
			para.addBodyParameter("token", token);
			para.addBodyParameter("limit", "" + account);
			para.addBodyParameter("format", "json");
			para.addBodyParameter("v", Const.APIVersion);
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
					// Undoes the increase from onLoadMore. If a request for 20 fails, account goes
					// back to 10, and the next pull-up asks for 20 again.
					account -= 10;
					utils.t("请检查网络");
					xListView.stopLoadMore();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					ActivityRecommand Result = utils.json2Bean(responseInfo.result,ActivityRecommand.class);
					if (Result != null && Result.getData() != null) {
						if (Result.getCode() == 0) {
							// The whole list is replaced rather than appended to, because the
							// response holds every row up to the limit.
							data.clear();
							data.addAll(Result.getData().getList());
							adapter.notifyDataSetChanged();
							onLoad();
						} else {
							utils.auto_Login(Result.getCode(),ActivityFaXianMore.this);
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
		// The request starts 2000 ms after the pull, and the header stays in its refreshing state
		// until onLoad or stopRefresh runs.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refeshchange();
			}
		}, 2000);
	}

	/**
	 * Stops both the header and the footer, so one method ends either kind of pull. It also stamps
	 * the current time as the last refresh time.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(utils.getYearDateHourMinSS(System.currentTimeMillis()));
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Increased before the request, so the limit grows even if no token is stored; a
				// failed request takes it back.
				account += 10;
				onLoadMores();
			}
		}, 2000);

	}

	/**
	 * Keeps a reference to the list it is given, so changes made to data show after
	 * notifyDataSetChanged.
	 */
	class ArticleAdapter extends BaseAdapter {
		private List<ActivityRecommand.DataEntity.ListEntity> datalist;

		private LayoutInflater inflater;
		private ImageView preffion_image;

		public ArticleAdapter(List<ActivityRecommand.DataEntity.ListEntity> datalist) {
			this.datalist = datalist;
			inflater = LayoutInflater.from(ActivityFaXianMore.this);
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.activity_recomand_item, null);
			preffion_image = (ImageView) view.findViewById(R.id.image);
			// The listener captures position and reads the token at click time, so a login made
			// after the row was drawn is taken into account.
			preffion_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String token = MyApplication.sp.getString(Const.TOKEN, null);
					if (token == null) {
						utils.t("请先登录");
						Intent intent_btn_login = new Intent();
						// The "other" flag is passed to ActivityLogin as an extra.
						intent_btn_login.putExtra("flag", "other");
						intent_btn_login.setClass(ActivityFaXianMore.this, ActivityLogin.class);
						startActivity(intent_btn_login);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						Intent intent_lingqu = new Intent(ActivityFaXianMore.this,
								ActivityWebView.class);
						intent_lingqu.putExtra("title", "发现详情");
						// The article link is sent under both "url" and "urls", and the title and
						// image go along for the web view.
						intent_lingqu.putExtra("url", datalist.get(position).getLink());
						intent_lingqu.putExtra("pre", "preference");
						intent_lingqu.putExtra("name", datalist.get(position).getTitle());
						intent_lingqu.putExtra("urls", datalist.get(position).getLink());
						intent_lingqu.putExtra("image", datalist.get(position).getImage());
						startActivity(intent_lingqu);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

					}
				}
			});
			// bitmapUtils loads the image from its URL into the row's ImageView.
			bitmapUtils.display(preffion_image, datalist.get(position).getImage());
			return view;
		}
	}
}
