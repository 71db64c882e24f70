/*
 * Shows a pull-to-refresh feed of neighbourhood posts under a banner carousel, and lets the user
 * like, comment on, reply to, share and delete posts. Every server call is a form POST to
 * Const.apiUrl carrying a method name, usually the stored token, Const.APIVersion and format=json.
 * initView wires the widgets, adds the banner header and starts initBanner and initNeighborhood.
 * Each successful like, comment or delete calls initNeighborhood again, which refills listdatas in
 * place and notifies the adapter. The input box is shared state: getView's click handlers store
 * the target post and user in sendTextID and sendTextATID, and sendText_method reads them later,
 * so a comment or reply tap must come before a send.
 */
package com.belrovo.kflifeclient.life.neighborhood;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovo.kflifeclient.ActivityLogin;
import com.belrovo.kflifeclient.ActivityWebView;
import com.belrovo.kflifeclient.MainActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.NeighborhoodBean;
import com.belrovo.kflifeclient.bean.NeighborhoodBean.CommentListData;
import com.belrovo.kflifeclient.bean.NeighborhoodBean.LikeListData;
import com.belrovo.kflifeclient.bean.NeighborhoodBean.ListData;
import com.belrovo.kflifeclient.bean.ScreenAdBean;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.twotoasters.jazzylistview.JazzyListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all feed state on the fragment itself, so the adapter, the request callbacks and the click
 * handlers all read and write the same fields: listdatas, limitNum, sendTextID and sendTextATID.
 */
public class FragmentNeighborhood extends Fragment implements
		OnRefreshListener {

	/**
	 * Container of the comment input and send control. It starts hidden, a comment or reply tap
	 * shows it, and it is hidden again on a touch scroll or after a successful send or delete.
	 */
	@ViewInject(R.id.commonEnterRoot)
	FrameLayout commonEnterRoot;
	/**
	 * One input serves both new comments and replies. Its hint is cleared for a comment and set to
	 * the reply target's nickname for a reply.
	 */
	@ViewInject(R.id.comment)
	EditText comment;
	@ViewInject(R.id.sendText)
	TextView sendText;
	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Feed list. Position 0 is the banner header added in initView, so the list's count is always
	 * one more than the number of posts.
	 */
	@ViewInject(R.id.jazzlistView)
	JazzyListView jazzlistView;
	/**
	 * Footer area with the retry button. Both load-more paths hide it and show the footer progress
	 * bar before requesting.
	 */
	@ViewInject(R.id.pull_up_refresh_LinearLayout)
	LinearLayout pull_up_refresh_LinearLayout;

	@ViewInject(R.id.pull_up_refresh_progressbar)
	ProgressBar pull_up_refresh_progressbar;
	@ViewInject(R.id.pull_up_refresh_message)
	TextView pull_up_refresh_message;
	/**
	 * Retry runs the same reload as reaching the end of the list.
	 */
	@ViewInject(R.id.pull_up_refresh_btnRetry)
	Button pull_up_refresh_btnRetry;
	/**
	 * Floating button that opens the compose screen.
	 */
	@ViewInject(R.id.floatButton)
	Button floatButton;
	/**
	 * Page indicator inside the banner header. initBanner fills it with one RadioButton per banner
	 * page.
	 */
	RadioGroup num_group;
	private View views;
	// 轮播
	private List<ImageView> imgList;
	/**
	 * Carousel inside the header view. It stays without an adapter until the banner request
	 * succeeds.
	 */
	private ViewPager bannerViewPager;

	/**
	 * The only list behind the feed adapter. initNeighborhood clears and refills this same object,
	 * so the adapter, which holds the same reference, sees each reload after notifyDataSetChanged.
	 */
	ArrayList<ListData> listdatas;
	/**
	 * Created once the first time posts arrive while listdatas is empty, and reused for later
	 * reloads.
	 */
	NeighborhoodListViewAdapter adapter;
	BitmapUtils bitmapUtils;
	final String squarturl = "";
	/**
	 * Post id that the next sendText_method call comments on. The comment button and comment-row
	 * taps set it, and it starts empty.
	 */
	String sendTextID = "";
	/**
	 * User id being replied to. Empty means a plain comment, and then no at_user parameter is
	 * sent.
	 */
	String sendTextATID = "";

	// 请求回来数据，操作：0:推文删除 1：推文评论区删除
	int TYPE_delete_tweet = 0;
	int TYPE_delete_comment = 1;
	/**
	 * The only message code mHandler acts on: it stops the swipe spinner. Any other what value is
	 * ignored.
	 */
	private static final int REFRESH_COMPLETE = 0X110;

	// 默认加载共多少，每次下拉加载多少
	private int limitNum = 10;

	/**
	 * Row inflater used by the adapter, created in initView from the host activity.
	 */
	private LayoutInflater mInflater;

	/**
	 * Main-thread handler. Its only handled case turns the refresh spinner off.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				swipeRefreshLayout.setRefreshing(false);
				break;

			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_neighborhood,
				container, false);
		// Fills the @ViewInject fields from v by their resource ids. Fields without the
		// annotation, such as num_group, are looked up by hand later.
		ViewUtils.inject(this, v);
		initView(v);
		return v;

	}

	/**
	 * Initialises the process-wide Universal Image Loader with these options. displayImage goes
	 * through the same singleton, and ImageLoader refuses to display before init has been called.
	 */
	public void applyImg() {

		// Drawable ia stands in while loading, for an empty URI and on failure. RGB_565 stores 2
		// bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at the cost of alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ia)
				.showImageForEmptyUri(R.drawable.ia)
				.showImageOnFail(R.drawable.ia).showStubImage(R.drawable.blank)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.displayer(new FadeInBitmapDisplayer(100)).build();// 设置图片显示相关参数
		// ImageLoader配置
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).memoryCacheExtraOptions(480, 800)
				.discCacheExtraOptions(480, 800, null).threadPoolSize(30) // 线程池数
				.threadPriority(Thread.NORM_PRIORITY - 2) // 通信优先级

				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024) // 内存缓存的最大值
				.discCacheSize(50 * 1024 * 1024) // sd卡缓存的最大值

				.discCacheFileNameGenerator(new Md5FileNameGenerator())

				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100).defaultDisplayImageOptions(options)
				.imageDownloader(
						new BaseImageDownloader(getActivity(), 5 * 1000,
								30 * 1000)).writeDebugLogs().build();
		// The config caps the memory cache at 2 * 1024 * 1024 = 2,097,152 bytes and the disc cache
		// at 50 * 1024 * 1024 bytes or 100 files, naming cached files by MD5 of the URI. LIFO
		// order means the newest request is served first, so rows now on screen load before rows
		// already scrolled past. Downloads use a 5,000 ms connect timeout and a 30,000 ms read
		// timeout.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Static shortcut used for avatars, banners and post images. Loading is asynchronous, and the
	 * view shows the placeholder configured in applyImg until the bitmap arrives.
	 */
	public static void displayImage(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView);
	}

	/**
	 * Wires listeners, prepares state, adds the header and starts both requests. listdatas and
	 * mInflater must exist before any response or row binding reaches them, so they are set up
	 * here before the requests go out.
	 */
	private void initView(View v) {
		floatButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The compose screen receives flag "other" and opens with a slide-left transition.
				Intent intent_btn_login = new Intent();
				intent_btn_login.putExtra("flag", "other");
				intent_btn_login.setClass(getActivity(),
						NeighborhoodAddActivity.class);
				startActivity(intent_btn_login);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// Fills metric with the current display size.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

		// A fresh empty list. initNeighborhood reads listdatas == null as "initView has not run
		// yet".
		listdatas = new ArrayList<ListData>();
		bitmapUtils = new BitmapUtils(getActivity());
		mInflater = LayoutInflater.from(getActivity());

		// Pull-to-refresh calls onRefresh on this fragment, which reloads the feed.
		swipeRefreshLayout.setOnRefreshListener(this);
		// The spinner travels from 0 to 100 px below the top edge.
		swipeRefreshLayout.setProgressViewOffset(false, 0, 100);
		// Shows the spinner for the first load. It is turned off in initNeighborhood's success or
		// failure callback.
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
		// The input box starts hidden and empty until a comment or reply tap opens it.
		commonEnterRoot.setVisibility(View.GONE);
		comment.setText("");

		// Retry swaps the footer for the progress bar, then repeats the feed request with the
		// current limit logic.
		pull_up_refresh_btnRetry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pull_up_refresh_LinearLayout.setVisibility(View.GONE);
				pull_up_refresh_progressbar.setVisibility(View.VISIBLE);
				initNeighborhood();
			}
		});
		// 添加holder
		views = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_holder, null);
		// On older ListView versions a header must be added before setAdapter. The adapter is set
		// later, in initNeighborhood's success callback, so this order is kept.
		jazzlistView.addHeaderView(views);
		// These views live in the header, not in the fragment layout, so they are found on views
		// rather than injected.
		num_group = (RadioGroup) views.findViewById(R.id.num_group);
		bannerViewPager = (ViewPager) views.findViewById(R.id.bannerViewPager);

		// The banner and feed requests are independent and run concurrently. Either may finish
		// first.
		initBanner();
		initNeighborhood();

		// The scroll listener drives load-more and hides the input box.
		jazzlistView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checks run only once scrolling stops. Example: header plus 10 posts gives count
				// 11, and when position 10 is the last visible one the feed reloads with a larger
				// limit.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						pull_up_refresh_LinearLayout.setVisibility(View.GONE);
						pull_up_refresh_progressbar.setVisibility(View.VISIBLE);

						initNeighborhood();
					}
				} else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// Any finger-driven scroll closes the input box and hides the keyboard,
					// abandoning a half-typed comment on screen while sendTextID and sendTextATID
					// keep their values.
					commonEnterRoot.setVisibility(View.GONE);
					InputMethodManager inputManager = (InputMethodManager) comment
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard using the comment field's window token, with no flags.
					inputManager.hideSoftInputFromWindow(comment
							.getWindowToken(), 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// The send control posts the current input to whatever sendTextID and sendTextATID point
		// at.
		sendText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendText_method();
			}
		});

	}

	/**
	 * Loads the banner list and rebuilds the carousel pages and their indicator buttons. On
	 * success the raw JSON is also cached under "app_banner".
	 */
	public void initBanner() {

		// The token may be null when no user is stored. Here it is only appended to links, not
		// sent with the request.
		String token = MyApplication.sp.getString(Const.TOKEN, null);

		RequestParams para = new RequestParams();
		// Asks for banners of type tweet. No token parameter is included.
		para.addBodyParameter("method", "app_banner");
		para.addBodyParameter("type", "tweet");
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();

		http.send(HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// A network failure only shows a toast, and the carousel keeps whatever it
						// had before.
						utils.t("请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						// json2Bean yields null when the response cannot be mapped, and then
						// nothing at all happens.
						ScreenAdBean Result = utils.json2Bean(response.result,
								ScreenAdBean.class);
						if (Result != null) {
							// Goes on when data is present or the code is non-zero. A zero code
							// with null data changes nothing.
							if (Result.getData() != null || Result.getCode() != 0) {
								if (Result.getCode() == 0) {
									// Stores the unparsed response text under "app_banner". commit
									// writes synchronously before the carousel is built.
									MyApplication.editor.putString("app_banner",
											response.result);
									MyApplication.editor.commit();
									ArrayList<ScreenAdBean.Data> datalist = Result
											.getData();

									// A new page list on every load, so a repeated call does not
									// append to old pages.
									imgList = new ArrayList<ImageView>();
									String urls;
									if (datalist != null) {
										for (int i = 0; i < datalist.size(); i++) {
											ImageView bannerImage = new ImageView(
													getActivity());
											bannerImage
													.setScaleType(ImageView.ScaleType.CENTER_CROP);
											// Each banner image loads asynchronously into a
											// centre-cropped ImageView created for it.
											displayImage(datalist.get(i)
													.getImage(), bannerImage);

											// only a link to the app's own host gets the token
											if (!utils.isAppHost(datalist.get(i).getLink())) {
												urls = datalist.get(i).getLink();
											} else if (datalist.get(i).getLink()
													.contains("?")) {
												// Links to the app host get the token as an extra
												// query parameter: "/page?a=1" becomes
												// "/page?a=1&token=T", and "/page" becomes
												// "/page?token=T". With no stored token, the literal
												// text null is appended.
												urls = datalist.get(i)
														.getLink()
														+ "&token=" + token;
											} else {
												urls = datalist.get(i)
														.getLink()
														+ "?token=" + token;
											}

											// A final copy is needed because the anonymous click
											// listener below can only capture final locals.
											final String url = urls;
											bannerImage
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															// A banner tap opens the in-app web view with the
															// fixed title and the possibly token-bearing link.
															Intent intent = new Intent(
																	getActivity(),
																	ActivityWebView.class);
															intent.putExtra(
																	"title",
																	"精选");
															intent.putExtra(
																	"url", url);
															startActivity(intent);
															getActivity()
																	.overridePendingTransition(
																			R.anim.push_left_in,
																			R.anim.push_left_out);
														}
													});
											imgList.add(bannerImage);
										}
									}

									// Pages map one-to-one to imgList with no wrap-around, so
									// swiping stops at the first and last banner.
									BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(
											imgList);
									bannerViewPager.setAdapter(bannerAdapter);

									// Clears the indicators from an earlier load so a reload does
									// not duplicate them.
									num_group.removeAllViews();
									for (int i = 0; i < bannerAdapter.getCount(); i++) {
										RadioButton pageButton = new RadioButton(
												getActivity());
										// Each indicator is 30x30 px with 20 px side margins, so
										// it takes 70 px of row width.
										LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
												30, 30);
										para.setMargins(20, 0, 20, 0);
										pageButton.setLayoutParams(para);
										pageButton
												.setButtonDrawable(R.drawable.num_circle_check);
										num_group.addView(pageButton);
									}

									// getChildAt(0) is null when the list came back empty. Then no
									// button is checked and no page listener is attached.
									RadioButton firstButton = (RadioButton) num_group
											.getChildAt(0);
									if (firstButton != null) {
										firstButton.setChecked(true);

										bannerViewPager
												.setOnPageChangeListener(new OnPageChangeListener() {

													// The indicator index equals the page index because
													// both were built from the same list in the same
													// order. The RadioGroup unchecks the previously
													// selected button.
													@Override
													public void onPageSelected(
															int position) {
														((RadioButton) num_group
																.getChildAt(position))
																.setChecked(true);
													}

													@Override
													public void onPageScrolled(
															int position,
															float positionOffset,
															int positionOffsetPixels) {
													}

													@Override
													public void onPageScrollStateChanged(
															int state) {
														// Disables pull-to-refresh while the banner is
														// dragged, so a slightly diagonal swipe is not read
														// as a pull, and enables it again at idle. The
														// settling state leaves it unchanged.
														if (state == ViewPager.SCROLL_STATE_DRAGGING) {
															swipeRefreshLayout
																	.setEnabled(false);
														} else if (state == ViewPager.SCROLL_STATE_IDLE) {
															swipeRefreshLayout
																	.setEnabled(true);
														}
													}

												});
									}
								} else {
									// A non-zero code goes to utils.auto_Login with the host
									// activity, and that call decides what to do with the code.
									utils.auto_Login(Result.getCode(),
											getActivity());
								}
							}
						}

					}
				});
	}

	/**
	 * Requests the first limitNum posts and replaces listdatas with them. Pull-to-refresh, retry,
	 * load-more and every successful like, comment or delete all come through here.
	 */
	public void initNeighborhood() {

		// Guard for a call before initView: it inflates a detached copy of the layout and runs
		// injection and initView on it, so the fields and listdatas are not null below.
		if (listdatas == null) {
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_neighborhood, null);

			ViewUtils.inject(this, v);

			initView(v);
		}

		// The token is sent as is, and may be null when no user is stored.
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();

		// Feed query with source "home" and sort "default".
		para.addBodyParameter("method", "tweet_search");
		para.addBodyParameter("token", token);

		para.addBodyParameter("source", "home");
		para.addBodyParameter("sort", "default");

		// The limit grows only when the last load filled it. Example: it starts at 10, 10 posts
		// come back, and the next call sends 20. If only 7 came back, 10 <= 7 is false and the
		// limit stays 10.
		if (limitNum <= listdatas.size()) {
			limitNum = limitNum + 10;

		}

		// The limit is sent as decimal text. No offset is sent, so every request returns the list
		// from its start.
		para.addBodyParameter("limit", limitNum + "");
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();

		http.send(HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// Failure only stops the spinner and shows no message. The footer progress
						// bar shown by load-more stays as it is.
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						// On success the footer progress bar, the retry area and the spinner are
						// all cleared first, even if the code turns out to be non-zero.
						pull_up_refresh_progressbar.setVisibility(View.GONE);
						pull_up_refresh_LinearLayout.setVisibility(View.GONE);
						swipeRefreshLayout.setRefreshing(false);

						// Removes every backslash-quote pair from the raw text before parsing.
						// Example: a field holding a\"b becomes ab.
						String jsonstring = response.result.replace("\\\"", "");
						NeighborhoodBean Result = utils.json2Bean(jsonstring,
								NeighborhoodBean.class);
						if (Result != null) {
							if (Result.getCode() == 0) {
								// The cache keeps the unstripped response under "tweet_search",
								// not the cleaned string.
								MyApplication.editor.putString("tweet_search",
										response.result);
								MyApplication.editor.commit();
								// The server's list replaces the current one entirely rather than
								// being appended, since each request covers posts 0 to limitNum -
								// 1.
								ArrayList<ListData> linshilist = Result
										.getData().getList();

								// With posts already shown, the list is refilled and the adapter
								// notified. Otherwise a new adapter is set on the list. Both
								// branches use the same listdatas object.
								if (listdatas.size() > 0) {
									listdatas.clear();
									listdatas.addAll(linshilist);
									adapter.notifyDataSetChanged();
								} else {
									listdatas.clear();
									listdatas.addAll(linshilist);
									adapter = new NeighborhoodListViewAdapter(
											listdatas);
									jazzlistView.setAdapter(adapter);
								}

							} else {
								// Non-zero codes go to utils.auto_Login, and the current list
								// stays on screen.
								utils.auto_Login(Result.getCode(),
										getActivity());
							}
						}
					}
				});

	}

	/**
	 * Posts the input as a comment on sendTextID, or as a reply when sendTextATID is set. On
	 * success it hides the input and keyboard and reloads the feed.
	 */
	public void sendText_method() {
		// Only a zero-length input is rejected with a toast. Whitespace-only text is sent.
		if (comment.getText().toString().length() == 0) {
			utils.t("内容不能为空");
		} else {
			String token = MyApplication.sp.getString(Const.TOKEN, null);

			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "tweet_comment_add");
			para.addBodyParameter("token", token);
			// sendTextID stays empty until a comment or reply tap has set it.
			para.addBodyParameter("id", sendTextID);
			// at_user is added only for replies. A plain comment leaves it out entirely.
			if (sendTextATID.length() == 0) {
			} else {
				para.addBodyParameter("at_user", sendTextATID);
			}

			para.addBodyParameter("content", comment.getText().toString());

			para.addBodyParameter("v", Const.APIVersion);
			para.addBodyParameter("format", "json");
			HttpUtils http = new HttpUtils();
			http.send(HttpMethod.POST, Const.apiUrl, para,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							// Transport failure shows a toast, and the input box and its text stay
							// as they were.
							utils.t("链接服务器失败");

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {

							try {
								// The response is read by hand rather than through a bean. A
								// missing code field means nothing happens.
								JSONObject obj = new JSONObject(response.result);
								if (!obj.isNull("code")) {
									int code = obj.getInt("code");

									if (code == 0) {
										commonEnterRoot.setVisibility(View.GONE);
										InputMethodManager inputManager = (InputMethodManager) comment
												.getContext().getSystemService(
														Context.INPUT_METHOD_SERVICE);
										inputManager
												.hideSoftInputFromWindow(
														comment.getWindowToken(),
														0);
										// Reloading is what makes the new comment appear, since no
										// local list entry is changed.
										initNeighborhood();
									} else {
										// On a server error the message field, when present, is
										// shown first, and then the code goes to utils.auto_Login.
										if (!obj.isNull("message")) {
											String value = obj
													.getString("message");
											utils.t(value);
										}

										utils.auto_Login(code, getActivity());
									}

								}

							} catch (JSONException e) {
								// Malformed JSON is only printed to the log, and the user sees
								// nothing.
								e.printStackTrace();
							}

						}
					});

		}
	}

	/**
	 * Sends tweet_like for the given post. The displayed like state and like list only change
	 * through the reload that follows success, and a transport failure is silent.
	 */
	public void like(String tweet_id) {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "tweet_like");
		para.addBodyParameter("token", token);
		para.addBodyParameter("id", tweet_id);
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException exception, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						try {
							JSONObject obj = new JSONObject(response.result);
							if (!obj.isNull("code")) {
								int code = obj.getInt("code");

								if (code == 0) {

									// Reloads so the like list and the liked flag come from the
									// server.
									initNeighborhood();

								} else {

									if (!obj.isNull("message")) {
										String value = obj.getString("message");
										utils.t(value);
									}

									utils.auto_Login(code, getActivity());
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	// 确认是否删除
	public void dialog_delete(final String tweet_id, final int type) {
		// Asks for confirmation, then runs delete_maopao with the same id and type. Cancel only
		// closes the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setMessage("是否要删除信息");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed before the request starts, so the delete callback runs with
				// no dialog on screen.
				dialog.dismiss();

				delete_maopao(tweet_id, type);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * type picks the server method: TYPE_delete_tweet sends tweet_delete and TYPE_delete_comment
	 * sends tweet_comment_delete. The id is a post id or a comment id to match.
	 */
	public void delete_maopao(String tweet_id, int type) {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		if (type == TYPE_delete_tweet) {
			para.addBodyParameter("method", "tweet_delete");
		} else if (type == TYPE_delete_comment) {
			para.addBodyParameter("method", "tweet_comment_delete");
		}
		para.addBodyParameter("token", token);
		para.addBodyParameter("id", tweet_id);
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						utils.t("连接服务器失败");

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						try {
							JSONObject obj = new JSONObject(response.result);
							if (!obj.isNull("code")) {
								int code = obj.getInt("code");

								if (code == 0) {
									// Success also closes the input box and keyboard, then reloads
									// the feed without the deleted item.
									commonEnterRoot.setVisibility(View.GONE);
									InputMethodManager inputManager = (InputMethodManager) comment
											.getContext().getSystemService(
													Context.INPUT_METHOD_SERVICE);
									inputManager.hideSoftInputFromWindow(
											comment.getWindowToken(), 0);
									initNeighborhood();
								} else {

									if (!obj.isNull("message")) {
										String value = obj.getString("message");
										utils.t(value);
									}
									utils.auto_Login(code, getActivity());
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Pages are the prebuilt ImageViews themselves, so every page object handed to the ViewPager
	 * is the view it adds.
	 */
	class BannerPagerAdapter extends PagerAdapter {
		List<ImageView> imgList;

		public BannerPagerAdapter(List<ImageView> imgList) {
			this.imgList = imgList;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity match works because instantiateItem returns the very view it added.
			return view == object;
		}

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page's view when the ViewPager lets the page go.
			container.removeView(imgList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// The default reports positions as unchanged, so a new list is shown by setting a new
			// adapter, as initBanner does.
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored view for this position to the pager and returns it as the page key.
			ImageView view = imgList.get(position);
			container.addView(view);
			return imgList.get(position);
		}

	}

	/**
	 * A pull gesture reloads through the same limit logic, so a refresh right after a full page
	 * asks for ten more posts.
	 */
	@Override
	public void onRefresh() {
		initNeighborhood();

	}

	/**
	 * The only helper here that checks for a null layout, so it can be called before injection.
	 */
	protected final void disableRefreshing() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(false);
		}
	}

	/**
	 * These helpers dereference swipeRefreshLayout directly and need onCreateView to have run.
	 */
	protected final void enableSwipeRefresh(boolean enable) {
		swipeRefreshLayout.setEnabled(enable);
	}

	protected final boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}

	protected final void setRefreshing(boolean refreshing) {
		swipeRefreshLayout.setRefreshing(refreshing);
	}

	/**
	 * A clickable text range that forwards taps to a View.OnClickListener. getView uses it to send
	 * the topic tag and the rest of a post's text to different screens.
	 */
	class Clickable extends ClickableSpan implements OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		/**
		 * 重写父类点击事件
		 */
		@Override
		public void onClick(View v) {
			// LinkMovementMethod calls this with the TextView that holds the span.
			mListener.onClick(v);
		}

		/**
		 * 重写父类updateDrawState方法 我们可以给TextView设置字体颜色,背景颜色等等...
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Keeps the default link drawing but turns off the underline.
			ds.setUnderlineText(false);
		}

	}

	/**
	 * Caches row lookups for a recycled feed row. It is stored under the keyed tag
	 * R.id.MaopaoItem, so the row's plain tag stays free.
	 */
	static class ViewHolder {

		LinearLayout MaopaoItem;
		ImageView icon;
		ImageView ib_tv;
		TextView name;
		TextView time;
		/**
		 * Post text with the topic tag as its own clickable range.
		 */
		GifSpanTextView content;
		LinearLayout likeUsersLayout;
		LinearLayout commentLayout;
		/**
		 * Nine image slots in three rows of three. Row imagesLayout0 holds image0 to image2,
		 * imagesLayout1 holds image3 to image5, and imagesLayout2 holds image6 to image8.
		 */
		GifMarkImageView image0;
		GifMarkImageView image1;
		GifMarkImageView image2;
		GifMarkImageView image3;
		GifMarkImageView image4;
		GifMarkImageView image5;
		GifMarkImageView image6;
		GifMarkImageView image7;
		GifMarkImageView image8;

		LinearLayout imagesLayout0;
		LinearLayout imagesLayout1;
		LinearLayout imagesLayout2;
		/**
		 * Shows the server's liked flag. Tapping it only sends a like request, and the state comes
		 * back through a reload.
		 */
		CheckBox likeBtn;
		View commentBtn;
		Button locationBtn;

		RelativeLayout commentLikeArea;
		TextView deleteButton;
		LinearLayout commentArea;
		TextView commentMoreCount;

		/**
		 * Share service and share content made once per inflated row and reused whenever the row
		 * is recycled.
		 */
		UMSocialService mController;
		WeiXinShareContent weixinContent;
		ImageButton shareBtn;
	}

	// 识别图片正则表达式
	final String imageString = "(http|https):.*?.[.]{1}(gif|jpg|png|bmp)";

	Pattern pattern = Pattern.compile(imageString);
	/**
	 * Filled from the display in initView.
	 */
	DisplayMetrics metric = new DisplayMetrics();

	/**
	 * Binds each post to a recycled row: header, text with a clickable topic tag, up to nine
	 * images, like avatars, comments, and the delete, like, comment and share buttons.
	 */
	public class NeighborhoodListViewAdapter extends BaseAdapter {

		private ArrayList<ListData> datas;

		public NeighborhoodListViewAdapter(ArrayList<ListData> datas) {
			this.datas = datas;

		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list shows no rows instead of failing.
			return datas != null ? datas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null rather than throwing.
			return (datas != null && position < getCount()) ? datas
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		/**
		 * Every view in a reused row is reset or overwritten here, because a recycled row still
		 * carries the previous post's visibility, tags and listeners.
		 */
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final ViewHolder holder;
			// A row is inflated only when nothing can be recycled. The holder's lookups and share
			// objects are built once per inflated row.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.fragment_maopao_list_item, parent, false);

				holder.MaopaoItem = (LinearLayout) convertView
						.findViewById(R.id.MaopaoItem);

				holder.deleteButton = (TextView) convertView
						.findViewById(R.id.deleteButton);

				holder.likeUsersLayout = (LinearLayout) convertView
						.findViewById(R.id.likeUsersLayout);

				holder.commentLikeArea = (RelativeLayout) convertView
						.findViewById(R.id.commentLikeArea);

				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.ib_tv = (ImageView) convertView.findViewById(R.id.ib_tv);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.locationBtn = (Button) convertView
						.findViewById(R.id.locationBtn);

				holder.content = (GifSpanTextView) convertView
						.findViewById(R.id.content);
				holder.imagesLayout0 = (LinearLayout) convertView
						.findViewById(R.id.imagesLayout0);

				holder.imagesLayout1 = (LinearLayout) convertView
						.findViewById(R.id.imagesLayout1);
				holder.imagesLayout2 = (LinearLayout) convertView
						.findViewById(R.id.imagesLayout2);
				holder.image0 = (GifMarkImageView) convertView
						.findViewById(R.id.image0);
				holder.image1 = (GifMarkImageView) convertView
						.findViewById(R.id.image1);
				holder.image2 = (GifMarkImageView) convertView
						.findViewById(R.id.image2);
				holder.image3 = (GifMarkImageView) convertView
						.findViewById(R.id.image3);
				holder.image4 = (GifMarkImageView) convertView
						.findViewById(R.id.image4);
				holder.image5 = (GifMarkImageView) convertView
						.findViewById(R.id.image5);
				holder.image6 = (GifMarkImageView) convertView
						.findViewById(R.id.image6);
				holder.image7 = (GifMarkImageView) convertView
						.findViewById(R.id.image7);
				holder.image8 = (GifMarkImageView) convertView
						.findViewById(R.id.image8);

				// Share content and service are created once per row and filled in only when share
				// is tapped.
				holder.weixinContent = new WeiXinShareContent();

				holder.mController = UMServiceFactory
						.getUMSocialService("com.umeng.share");

				holder.shareBtn = (ImageButton) convertView
						.findViewById(R.id.shareBtn);
				holder.likeBtn = (CheckBox) convertView
						.findViewById(R.id.likeBtn);

				holder.commentBtn = convertView
						.findViewById(R.id.commentBtn);

				holder.commentLayout = (LinearLayout) convertView
						.findViewById(R.id.commentLayout);

				holder.commentArea = (LinearLayout) convertView
						.findViewById(R.id.commentArea);

				holder.commentMoreCount = (TextView) convertView
						.findViewById(R.id.commentMoreCount);
				// 我们为了加载ListView的性能我们可以给它增加一个缓冲,当一次又一次重复使用的时候不需要一次又一次的findViewById
				// 将holder和tag绑在一起
				convertView.setTag(R.id.MaopaoItem, holder);
			} else {
				// A recycled row gets its holder back from the same key it was stored under.
				holder = (ViewHolder) convertView.getTag(R.id.MaopaoItem);

			}

			// Reads the list directly. The position is in range because getCount uses the same
			// list.
			final ListData data = datas.get(position);

			// The avatar loads asynchronously, and a tap opens the author's profile.
			displayImage(data.getTweet_useravatar(), holder.icon);
			holder.icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.putExtra("id", data.getTweet_userid());

					intent.setClass(getActivity(), ActivityUserInfo.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);

				}
			});
			// Nickname shown as given by the server.
			holder.name.setText(data.getTweet_nickname());

			// The post time comes as seconds in a string and is multiplied by 1000 to get
			// milliseconds. Example: "1000" becomes 1,000,000 ms before formatting. Non-numeric
			// text throws NumberFormatException.
			holder.time.setText(utils.getYearDateHourMinSS((Long.parseLong(data
					.getTweet_create()) * 1000)));

			// Hidden first, then shown only when the source is "display", so a recycled row never
			// keeps the previous post's badge.
			holder.ib_tv.setVisibility(View.GONE);
			if (datas.get(position).getTweet_source().equals("display")) {

				holder.ib_tv.setVisibility(View.VISIBLE);
			}
			holder.ib_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The tap sends MainActivity.LOGIN_KEY to the host's handler. The cast assumes
					// this fragment is hosted by MainActivity.
					Message mes = new Message();
					mes.what = MainActivity.LOGIN_KEY;
					((MainActivity) getActivity()).handler.sendMessage(mes);
				}
			});

			// The source label is only set when the post has a compound name.
			if (data.getCompound_name() != null) {
				holder.locationBtn.setText("来源   " + data.getCompound_name());
			}

			// A tap anywhere on the row opens the post detail with the post id and author id.
			holder.MaopaoItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent_detail = new Intent();
					intent_detail.putExtra("id", data.getTweet_id());
					intent_detail.putExtra("userid", data.getTweet_userid());

					intent_detail.setClass(getActivity(),
							ActivityNeighborhoodDetail.class);
					startActivity(intent_detail);
				}
			});

			// Auto-linking plus LinkMovementMethod make links and the ClickableSpans below respond
			// to taps inside the text.
			holder.content.setAutoLinkMask(Linkify.ALL);
			holder.content.setMovementMethod(LinkMovementMethod.getInstance());

			// Opens the list of posts for this post's topic id.
			OnClickListener topicListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(getActivity(),
							Activity_Tweet_All.class);
					in.putExtra("topic", data.getTopic_id());
					startActivity(in);
				}
			};
			// Same detail screen as a row tap. It is attached to the text ranges outside the topic
			// tag.
			OnClickListener detailListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent_detail = new Intent();
					intent_detail.putExtra("id", data.getTweet_id());
					intent_detail.putExtra("userid", data.getTweet_userid());

					intent_detail.setClass(getActivity(),
							ActivityNeighborhoodDetail.class);
					startActivity(intent_detail);
				}
			};

			// Splits the plain text at the literal tag "#name#". Pattern.quote keeps any regex
			// characters in the topic name literal.
			String[] parts = HtmlContent.parseToText(data.getTweet_content())
					.split(Pattern.quote("#" + data.getTopic_name() + "#"));

			// Green for the topic tag and black for the rest of the text.
			ForegroundColorSpan span1 = new ForegroundColorSpan(getResources()
					.getColor(R.color.font_green));
			ForegroundColorSpan span2 = new ForegroundColorSpan(getResources()
					.getColor(R.color.black));
			SpannableString spanString1 = new SpannableString(
					HtmlContent.parseToText(data.getTweet_content()));

			// The tag branch runs only when the plain text contains the literal "#name#".
			if (HtmlContent.parseToText(data.getTweet_content()).contains(
					"#" + data.getTopic_name() + "#")) {
				// A no-op listener replaces any detail listener left on a recycled row, so taps on
				// tagged text go only through the spans.
				holder.content.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

				// split returns an empty array only when the text is nothing but copies of the
				// tag. Then the tag range is 0 to name length + 2, counting the two # characters,
				// and the detail range runs to the end.
				if (parts.length == 0) {

					spanString1.setSpan(new Clickable(topicListener), 0, data
							.getTopic_name().length() + 2,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString1.setSpan(new Clickable(detailListener), data
							.getTopic_name().length() + 2,
							HtmlContent.parseToText(data.getTweet_content())
									.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString1.setSpan(span1, 0, data.getTopic_name()
							.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString1.setSpan(span2, data.getTopic_name().length() + 2,
							HtmlContent.parseToText(data.getTweet_content())
									.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {

					// The tag starts where parts[0] ends. Example: "hi #x# there" with topic x
					// gives parts[0] "hi " of length 3, a tag range of 3 to 6, and detail ranges 0
					// to 3 and 6 to 12.
					spanString1.setSpan(new Clickable(topicListener), parts[0]
							.length(), parts[0].length()
							+ data.getTopic_name().length() + 2,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString1.setSpan(
							new Clickable(detailListener),
							parts[0].length() + data.getTopic_name().length() + 2,
							HtmlContent.parseToText(data.getTweet_content())
									.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString1.setSpan(new Clickable(detailListener), 0, parts[0]
							.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString1.setSpan(span1, parts[0].length(),
							parts[0].length() + data.getTopic_name().length()
									+ 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString1.setSpan(span2, parts[0].length()
							+ data.getTopic_name().length() + 2,
							HtmlContent.parseToText(data.getTweet_content())
									.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else {
				// Without a tag the text gets no spans, and a tap on the whole text view opens the
				// detail screen.
				holder.content.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent_detail = new Intent();
						intent_detail.putExtra("id", data.getTweet_id());
						intent_detail.putExtra("userid", data.getTweet_userid());

						intent_detail.setClass(getActivity(),
								ActivityNeighborhoodDetail.class);
						startActivity(intent_detail);
					}
				});
			}

			// Set after the spans are in place, because SpannableString keeps its spans when
			// handed to setText.
			holder.content.setText(spanString1);

			// URLs are taken from the raw content, not the parsed text, so image links in markup
			// are found.
			final ArrayList<String> imageUrls = new ArrayList<String>();

			final Matcher matcher = pattern.matcher(data.getTweet_content()
					.trim());

			// Keeps the first occurrence of each URL in order. Example: a, b, a gives [a, b].
			while (matcher.find()) {
				String ipath = matcher.group();
				boolean flag = true;
				for (int i = 0; i < imageUrls.size(); i++) {
					if (ipath.equals(imageUrls.get(i))) {
						flag = false;
					}
				}
				if (flag) {
					imageUrls.add(matcher.group());
				}
			}

			// Final alias so the share listener can reach this row's share objects.
			final ViewHolder shareHolder = holder;
			holder.shareBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String token = MyApplication.sp.getString(Const.TOKEN,
							null);

					// Without a stored token, share shows a toast and opens the login screen
					// instead.
					if (token == null) {
						utils.t("请先登录");

						Intent intent_btn_login = new Intent();
						intent_btn_login.putExtra("flag", "other");
						intent_btn_login.setClass(getActivity(),
								ActivityLogin.class);
						startActivity(intent_btn_login);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					} else {

						// Empty parsed text falls back to fixed placeholder title and body.
						// Otherwise the same text serves as both title and body.
						if (HtmlContent.parseToText(data.getTweet_content())
								.equals("")) {
							shareHolder.weixinContent.setTitle("暂无标题");
							shareHolder.weixinContent.setShareContent("暂无内容");
						} else {
							shareHolder.weixinContent.setTitle(HtmlContent
									.parseToText(data.getTweet_content()));
							shareHolder.weixinContent.setShareContent(HtmlContent
									.parseToText(data.getTweet_content()));
						}

						// The target link is a fixed page address with the post id appended as the
						// id query value.
						if (token != null) {
							shareHolder.weixinContent
									.setTargetUrl("http://center.app.example/app/tweet.php?id="
											+ data.getTweet_id());
						}

						// The first image URL is the share thumbnail. Posts without images use the
						// share_placeholder drawable.
						if (imageUrls.size() > 0) {
							shareHolder.weixinContent
									.setShareImage(new UMImage(getActivity(),
											imageUrls.get(0)));
						} else {
							shareHolder.weixinContent
									.setShareImage(new UMImage(getActivity(),
											R.drawable.share_placeholder));
						}

						// Puts the first share content into the row's service, and the circle
						// content is then added to the same service.
						shareHolder.mController
								.setShareMedia(shareHolder.weixinContent);

						CircleShareContent circleMedia = new CircleShareContent();

						if (imageUrls.size() > 0) {
							circleMedia
									.setShareImage(new UMImage(getActivity(),
											imageUrls.get(0)));
						} else {
							circleMedia
									.setShareImage(new UMImage(getActivity(),
											R.drawable.share_placeholder));
						}

						if (token != null) {
							circleMedia.setTargetUrl("http://center.app.example/app/tweet.php?id="
									+ data.getTweet_id());
						}

						if (HtmlContent.parseToText(data.getTweet_content())
								.equals("")) {
							circleMedia.setShareContent("暂无内容");
							circleMedia.setTitle("暂无标题");
						} else {
							circleMedia.setShareContent(HtmlContent
									.parseToText(data.getTweet_content()));
							circleMedia.setTitle(HtmlContent
									.parseToText(data.getTweet_content()));
						}

						shareHolder.mController.setShareMedia(circleMedia);
						// Removes these four platforms from the share panel, so only the remaining
						// targets are offered.
						shareHolder.mController.getConfig().removePlatform(
								SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,
								SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
						// Opens the share panel over the host activity.
						shareHolder.mController.openShare(getActivity(), false);
					}
				}
			});
			BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
			BitmapSize maxSize = new BitmapSize(metric.widthPixels / 4,
					metric.heightPixels);

			displayConfig.setBitmapMaxSize(maxSize);

			// Every slot is hidden first, because a recycled row may have shown more images than
			// this post has.
			holder.image0.setVisibility(View.GONE);
			holder.image1.setVisibility(View.GONE);
			holder.image2.setVisibility(View.GONE);
			holder.image3.setVisibility(View.GONE);
			holder.image4.setVisibility(View.GONE);
			holder.image5.setVisibility(View.GONE);
			holder.image6.setVisibility(View.GONE);
			holder.image7.setVisibility(View.GONE);
			holder.image8.setVisibility(View.GONE);

			holder.image0.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image3.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image4.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image5.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image6.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image7.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image8.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// With no images all three rows are hidden.
			if (imageUrls.size() == 0) {
				holder.imagesLayout0.setVisibility(View.GONE);
				holder.imagesLayout1.setVisibility(View.GONE);
				holder.imagesLayout2.setVisibility(View.GONE);
			}

			if (imageUrls.size() >= 1) {

				if (imageUrls.size() == 1) {
					holder.image0.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// With exactly one image, slot 1 becomes INVISIBLE rather than GONE, so it
					// still takes its place in the first row.
					holder.image1.setVisibility(View.INVISIBLE);
				}
				holder.imagesLayout0.setVisibility(View.VISIBLE);
				holder.image0.setVisibility(View.VISIBLE);
				// showGifFlag receives the image URL.
				holder.image0.showGifFlag(imageUrls.get(0));

				// The tag holds the URL last loaded into this slot. When the recycled slot already
				// shows the same URL the load is skipped, which avoids a placeholder flash.
				if (holder.image0.getTag() != null) {
					if (!holder.image0.getTag().toString()
							.equals(imageUrls.get(0))) {

						// URLs with the fixed server prefix load unchanged. Others get a size
						// suffix appended and their first "oss" replaced by "img" before loading.
						if (imageUrls.get(0).contains(
								"http://center.app.example/")) {
							displayImage(imageUrls.get(0), holder.image0);
						} else {
							displayImage(
									(imageUrls.get(0) + "@250w_250h_90q.jpg")
											.replace("oss", "img"),
									holder.image0);

						}
					}
				} else {

					if (imageUrls.get(0).contains("http://center.app.example/")) {
						displayImage(imageUrls.get(0), holder.image0);
					} else {
						displayImage((imageUrls.get(0) + "@250w_250h_90q.jpg")
								.replace("oss", "img"), holder.image0);

					}
				}

				// Records which URL this slot now shows, for the next recycle check.
				holder.image0.setTag(imageUrls.get(0));
				// Opens the pager at page 0 with the full list, so images beyond the ninth are
				// still reachable there.
				holder.image0.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ImagePagerActivity.class);
						intent.putExtra("pageNum", 0);
						intent.putExtra("flag", "home");

						intent.putStringArrayListExtra("imageUrls", imageUrls);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});

			}

			// The second slot repeats the first slot's steps at index 1. Its row was already made
			// visible by the first slot.
			if (imageUrls.size() >= 2) {

				holder.image1.setVisibility(View.VISIBLE);
				holder.image1.showGifFlag(imageUrls.get(1));

				if (holder.image1.getTag() != null) {
					if (!holder.image1.getTag().toString()
							.equals(imageUrls.get(1))) {
						if (imageUrls.get(1).contains(
								"http://center.app.example/")) {
							displayImage(imageUrls.get(1), holder.image1);
						} else {
							displayImage(
									(imageUrls.get(1) + "@250w_250h_90q.jpg")
											.replace("oss", "img"),
									holder.image1);

						}
					}
				} else {
					if (imageUrls.get(1).contains("http://center.app.example/")) {
						displayImage(imageUrls.get(1), holder.image1);
					} else {
						displayImage((imageUrls.get(1) + "@250w_250h_90q.jpg")
								.replace("oss", "img"), holder.image1);

					}
				}

				holder.image1.setTag(imageUrls.get(1));
				holder.image1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ImagePagerActivity.class);
						intent.putExtra("pageNum", 1);
						intent.putExtra("flag", "home");

						intent.putStringArrayListExtra("imageUrls", imageUrls);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}

			// Third slot, index 2, still in the first row.
			if (imageUrls.size() >= 3) {

				holder.image2.setVisibility(View.VISIBLE);
				holder.image2.showGifFlag(imageUrls.get(2));

				if (holder.image2.getTag() != null) {
					if (!holder.image2.getTag().toString()
							.equals(imageUrls.get(2))) {
						if (imageUrls.get(2).contains(
								"http://center.app.example/")) {
							displayImage(imageUrls.get(2), holder.image2);
						} else {
							displayImage(
									(imageUrls.get(2) + "@250w_250h_90q.jpg")
											.replace("oss", "img"),
									holder.image2);

						}
					}
				} else {
					if (imageUrls.get(2).contains("http://center.app.example/")) {
						displayImage(imageUrls.get(2), holder.image2);
					} else {
						displayImage((imageUrls.get(2) + "@250w_250h_90q.jpg")
								.replace("oss", "img"), holder.image2);

					}
				}

				holder.image2.setTag(imageUrls.get(2));
				holder.image2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ImagePagerActivity.class);
						intent.putExtra("pageNum", 2);
						intent.putExtra("flag", "home");

						intent.putStringArrayListExtra("imageUrls", imageUrls);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}

			// A fourth image is the first to need the second row, so imagesLayout1 is shown here.
			if (imageUrls.size() >= 4) {
				holder.imagesLayout1.setVisibility(View.VISIBLE);
				holder.image3.setVisibility(View.VISIBLE);
				holder.image3.showGifFlag(imageUrls.get(3));

				if (holder.image3.getTag() != null) {
					if (!holder.image3.getTag().toString()
							.equals(imageUrls.get(3))) {
						if (imageUrls.get(3).contains(
								"http://center.app.example/")) {
							displayImage(imageUrls.get(3), holder.image3);
						} else {
							displayImage(
									(imageUrls.get(3) + "@250w_250h_90q.jpg")
											.replace("oss", "img"),
									holder.image3);

						}
					}
				} else {
					if (imageUrls.get(3).contains("http://center.app.example/")) {
						displayImage(imageUrls.get(3), holder.image3);
					} else {
						displayImage((imageUrls.get(3) + "@250w_250h_90q.jpg")
								.replace("oss", "img"), holder.image3);

					}
				}

				holder.image3.setTag(imageUrls.get(3));
				holder.image3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ImagePagerActivity.class);
						intent.putExtra("pageNum", 3);
						intent.putExtra("flag", "home");
						intent.putStringArrayListExtra("imageUrls", imageUrls);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}

			// Fifth slot, index 4, in the second row.
			if (imageUrls.size() >= 5) {

				holder.image4.setVisibility(View.VISIBLE);
				holder.image4.showGifFlag(imageUrls.get(4));

				if (holder.image4.getTag() != null) {
					if (!holder.image4.getTag().toString()
							.equals(imageUrls.get(4))) {
						if (imageUrls.get(4).contains(
								"http://center.app.example/")) {
							displayImage(imageUrls.get(4), holder.image4);
						} else {
							displayImage(
									(imageUrls.get(4) + "@250w_250h_90q.jpg")
											.replace("oss", "img"),
									holder.image4);

						}
					}
				} else {
					if (imageUrls.get(4).contains("http://center.app.example/")) {
						displayImage(imageUrls.get(4), holder.image4);
					} else {
						displayImage((imageUrls.get(4) + "@250w_250h_90q.jpg")
								.replace("oss", "img"), holder.image4);

					}
				}

				holder.image4.setTag(imageUrls.get(4));
				holder.image4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ImagePagerActivity.class);
						intent.putExtra("pageNum", 4);
						intent.putExtra("flag", "home");

						intent.putStringArrayListExtra("imageUrls", imageUrls);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});

			}

			// Sixth slot, index 5, closing the second row.
			if (imageUrls.size() >= 6) {

				holder.image5.setVisibility(View.VISIBLE);
				if (holder.image5.getTag() != null) {
					if (!holder.image5.getTag().toString()
							.equals(imageUrls.get(5))) {
						if (imageUrls.get(5).contains(
								"http://center.app.example/")) {
							displayImage(imageUrls.get(5), holder.image5);
						} else {
							displayImage(
									(imageUrls.get(5) + "@250w_250h_90q.jpg")
											.replace("oss", "img"),
									holder.image5);

						}
					}
				} else {
					if (imageUrls.get(5).contains("http://center.app.example/")) {
						displayImage(imageUrls.get(5), holder.image5);
					} else {
						displayImage((imageUrls.get(5) + "@250w_250h_90q.jpg")
								.replace("oss", "img"), holder.image5);

					}
				}
				holder.image5.setTag(imageUrls.get(5));
				holder.image5.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ImagePagerActivity.class);
						intent.putExtra("pageNum", 5);
						intent.putExtra("flag", "home");

						intent.putStringArrayListExtra("imageUrls", imageUrls);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});

			}

			// A seventh image is the first to need the third row, so imagesLayout2 is shown here.
			if (imageUrls.size() >= 7) {
				holder.imagesLayout2.setVisibility(View.VISIBLE);
				holder.image6.setVisibility(View.VISIBLE);
				if (holder.image6.getTag() != null) {
					if (!holder.image6.getTag().toString()
							.equals(imageUrls.get(6))) {
						if (imageUrls.get(6).contains(
								"http://center.app.example/")) {
							displayImage(imageUrls.get(6), holder.image6);
						} else {
							displayImage(
									(imageUrls.get(6) + "@250w_250h_90q.jpg")
											.replace("oss", "img"),
									holder.image6);

						}
					}
				} else {
					if (imageUrls.get(6).contains("http://center.app.example/")) {
						displayImage(imageUrls.get(6), holder.image6);
					} else {
						displayImage((imageUrls.get(6) + "@250w_250h_90q.jpg")
								.replace("oss", "img"), holder.image6);

					}
				}

				holder.image6.setTag(imageUrls.get(6));
				holder.image6.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ImagePagerActivity.class);
						intent.putExtra("pageNum", 6);
						intent.putExtra("flag", "home");

						intent.putStringArrayListExtra("imageUrls", imageUrls);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}

			// Eighth slot, index 7, in the third row.
			if (imageUrls.size() >= 8) {

				holder.image7.setVisibility(View.VISIBLE);
				if (holder.image7.getTag() != null) {
					if (!holder.image7.getTag().toString()
							.equals(imageUrls.get(7))) {
						if (imageUrls.get(7).contains(
								"http://center.app.example/")) {
							displayImage(imageUrls.get(7), holder.image7);
						} else {
							displayImage(
									(imageUrls.get(7) + "@250w_250h_90q.jpg")
											.replace("oss", "img"),
									holder.image7);

						}
					}
				} else {
					if (imageUrls.get(7).contains("http://center.app.example/")) {
						displayImage(imageUrls.get(7), holder.image7);
					} else {
						displayImage((imageUrls.get(7) + "@250w_250h_90q.jpg")
								.replace("oss", "img"), holder.image7);

					}
				}
				holder.image7.setTag(imageUrls.get(7));
				holder.image7.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ImagePagerActivity.class);
						intent.putExtra("pageNum", 7);
						intent.putExtra("flag", "home");

						intent.putStringArrayListExtra("imageUrls", imageUrls);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});

			}

			// Ninth and last slot. URLs past index 8 get no thumbnail.
			if (imageUrls.size() >= 9) {
				holder.image8.setVisibility(View.VISIBLE);
				if (holder.image8.getTag() != null) {
					if (!holder.image8.getTag().toString()
							.equals(imageUrls.get(8))) {
						if (imageUrls.get(8).contains(
								"http://center.app.example/")) {
							displayImage(imageUrls.get(8), holder.image8);
						} else {
							displayImage(
									(imageUrls.get(8) + "@250w_250h_90q.jpg")
											.replace("oss", "img"),
									holder.image8);

						}
					}
				} else {
					if (imageUrls.get(8).contains("http://center.app.example/")) {
						displayImage(imageUrls.get(8), holder.image8);
					} else {
						displayImage((imageUrls.get(8) + "@250w_250h_90q.jpg")
								.replace("oss", "img"), holder.image8);

					}
				}
				holder.image8.setTag(imageUrls.get(8));
				holder.image8.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ImagePagerActivity.class);
						intent.putExtra("pageNum", 8);
						intent.putExtra("flag", "home");

						intent.putStringArrayListExtra("imageUrls", imageUrls);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}

			// Users who liked the post, drawn as small round avatars.
			final ArrayList<LikeListData> likelista = data.getLike_list();
			// Cleared first, because a recycled row still holds the previous post's avatars.
			holder.likeUsersLayout.removeAllViews();

			if (likelista.size() == 0) {
				holder.likeUsersLayout.setVisibility(View.GONE);
			} else {
				holder.likeUsersLayout.setVisibility(View.VISIBLE);
			}
			// Each avatar is 60 px plus 10 px margins on each side, 80 px in all. When the likes
			// would overflow the screen width minus 26, only width / 80 - 2 avatars are drawn,
			// plus a count bubble. Example: at 720 px, 10 likes need 800 > 694, so 7 avatars and a
			// "10" bubble are shown.
			int number;
			// 点赞头像超出屏幕宽度时只显示一部分，末尾显示总数
			if (likelista.size() * 80 > utils
					.getScreenWidth(getActivity()) - 26) {
				number = utils.getScreenWidth(getActivity()) / 80 - 2;
				for (int index = 0; index < number; index++) {
					CircleImageView cimage = new CircleImageView(getActivity());
					// Avatar tap opens that liker's profile, with the id captured per avatar.
					displayImage(likelista.get(index).getUseravatar(), cimage);
					final String likeid = likelista.get(index).getUserid();
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							60, 60);
					lp.setMargins(10, 2, 10, 2);
					cimage.setLayoutParams(lp);
					holder.likeUsersLayout.addView(cimage);
					cimage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("id", likeid);

							intent.setClass(getActivity(),
									ActivityUserInfo.class);
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					});

				}
				// The count bubble has the same 60 px size and shows the total like count, not the
				// number left over.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						60, 60);
				lp.setMargins(10, 2, 10, 0);
				Button countButton = new Button(getActivity());
				countButton.setText(likelista.size() + "");
				countButton
						.setBackgroundResource(R.drawable.avast_tou);
				countButton.setTextSize(13);
				countButton.setLayoutParams(lp);

				holder.likeUsersLayout.addView(countButton);
			} else {
				// When all avatars fit they are all drawn, each with its own profile tap.
				for (int index = 0; index < likelista.size(); index++) {
					CircleImageView cimage = new CircleImageView(getActivity());
					displayImage(likelista.get(index).getUseravatar(), cimage);
					final String likeid = likelista.get(index).getUserid();
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							60, 60);
					lp.setMargins(10, 2, 10, 2);
					cimage.setLayoutParams(lp);
					holder.likeUsersLayout.addView(cimage);
					cimage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("id", likeid);

							intent.setClass(getActivity(),
									ActivityUserInfo.class);
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				}
			}

			// Comments shipped with the post. Each becomes an inflated row in commentLayout.
			final ArrayList<CommentListData> commentlista = data
					.getComment_list();
			// Old comment rows from a recycled row are removed before adding new ones.
			holder.commentLayout.removeAllViews();

			if (commentlista.size() == 0) {
				holder.commentArea.setVisibility(View.GONE);
			} else {
				holder.commentArea.setVisibility(View.VISIBLE);
			}

			for (int index = 0; index < commentlista.size(); index++) {
				// Inflated with no parent, so commentLayout applies its default layout parameters
				// when the row is added.
				RelativeLayout commentRow = (RelativeLayout) mInflater.inflate(
						R.layout.maopao_list_comment_area_item, null);

				TextView commentView = (TextView) commentRow
						.findViewById(R.id.comment);
				commentView.setClickable(true);
				// Transparent link colour, with LinkMovementMethod, keeps only the name range
				// clickable while its colour comes from the ForegroundColorSpan.
				commentView.setLinkTextColor(Color.TRANSPARENT);
				commentView.setMovementMethod(LinkMovementMethod.getInstance());

				TextView name = (TextView) commentRow.findViewById(R.id.name);
				TextView time = (TextView) commentRow.findViewById(R.id.time);
				String realname = commentlista.get(index).getUsername();
				final String nick_name = commentlista.get(index).getNickname();

				final String user_id = commentlista.get(index).getUserid();
				final String atuser_name = commentlista.get(index)
						.getAt_nickname();
				final String atuser_id = commentlista.get(index).getAt_userid();
				final String comment_id = commentlista.get(index)
						.getComment_id();

				// Comments with an at target get a tappable "@name" range at the start.
				if (atuser_name != null) {
					OnClickListener atListener = new OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent();
							intent.putExtra("id", atuser_id);

							intent.setClass(getActivity(),
									ActivityUserInfo.class);
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					};

					String tmpstring;
					// The "@name " prefix is added only when the content does not already contain
					// "@name".
					if (commentlista.get(index).getComment_content()
							.contains("@" + atuser_name)) {
						tmpstring = commentlista.get(index)
								.getComment_content();
					} else {
						tmpstring = "@" + atuser_name + " "
								+ commentlista.get(index).getComment_content();
					}

					// The span covers "@" plus the name: for "@Amy hi" it is 0 to 4, in the tab
					// colour and opening that user's profile.
					SpannableString spanString = new SpannableString(tmpstring);
					ForegroundColorSpan span = new ForegroundColorSpan(
							getResources().getColor(R.color.tab));
					spanString
							.setSpan(
									new ClickableSpan() {

										@Override
										public void updateDrawState(TextPaint ds) {
											super.updateDrawState(ds);
											ds.setUnderlineText(false);
										}

										@Override
										public void onClick(View widget) {

											Intent intent = new Intent();
											intent.putExtra("id", atuser_id);

											intent.setClass(getActivity(),
													ActivityUserInfo.class);
											startActivity(intent);
											getActivity().overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
										}

									}, 0, atuser_name.length() + 1,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanString.setSpan(span, 0, atuser_name.length() + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					commentView.setText(spanString);

				} else {
					// Comments without a target are shown as plain text.
					commentView.setText(commentlista.get(index)
							.getComment_content());
				}

				name.setText(nick_name);
				// The comment time comes as seconds and is converted to milliseconds, as for the
				// post time.
				time.setText(utils.getYearDateHourMinSS((Long
						.parseLong(commentlista.get(index).getComment_time()) * 1000)));
				// A tap on one's own comment offers to delete it. A tap on anyone else's opens the
				// input as a reply to that commenter.
				commentRow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Ownership is decided by comparing the stored Const.ID, default "", with
						// the commenter id.
						if (MyApplication.sp.getString(Const.ID, "")
								.equals(user_id)) {
							dialog_delete(comment_id, TYPE_delete_comment);
						} else {

							// Shows and focuses the input, opens the keyboard and clears any
							// earlier text before setting the reply hint.
							commonEnterRoot.setVisibility(View.VISIBLE);
							comment.setFocusable(true);
							comment.setFocusableInTouchMode(true);
							comment.requestFocus();
							InputMethodManager inputManager = (InputMethodManager) comment
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(comment, 0);
							comment.setText("");

							comment.setHint("回复:" + nick_name);
							// These two fields are what sendText_method will post to: this post,
							// replying to the commenter.
							sendTextID = data.getTweet_id();
							sendTextATID = user_id;

						}
					}
				});

				holder.commentLayout.addView(commentRow);
			}

			// The counter reports the number of comments shipped with this post.
			holder.commentMoreCount.setText("查看全部" + commentlista.size()
					+ "条评论");

			// The whole like and comment area collapses when the post has neither.
			if (likelista.size() == 0 && commentlista.size() == 0) {
				holder.commentLikeArea.setVisibility(View.GONE);

			} else {
				holder.commentLikeArea.setVisibility(View.VISIBLE);
			}

			final String user_id = data.getTweet_userid();
			final String tweet_id = data.getTweet_id();

			// Only posts whose author id equals the stored Const.ID get a delete button, which
			// asks for confirmation first.
			if (MyApplication.sp.getString(Const.ID, "").equals(user_id)) {
				// 自己发布的推文显示删除按钮
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog_delete(tweet_id, TYPE_delete_tweet);
					}
				});
			} else {
				holder.deleteButton.setVisibility(View.GONE);
			}

			// Only "0" and "1" set the check state. Any other value leaves the recycled row's
			// state unchanged.
			if ("0".equals(data.getLiked())) {
				holder.likeBtn.setChecked(false);
			} else if ("1".equals(data.getLiked())) {
				holder.likeBtn.setChecked(true);
			}

			// The checkbox toggles locally on tap, and the reload after a successful like
			// overwrites it with the server's flag.
			holder.likeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					like(data.getTweet_id());
				}
			});

			// Opens the input for a plain comment on this post: the hint and text are cleared, and
			// sendTextATID is emptied so no reply target is sent.
			holder.commentBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					commonEnterRoot.setVisibility(View.VISIBLE);
					comment.setFocusable(true);
					comment.setFocusableInTouchMode(true);
					comment.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) comment
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(comment, 0);

					comment.setHint("");
					comment.setText("");
					sendTextID = data.getTweet_id();
					sendTextATID = "";

				}
			});

			// The same view object is returned whether it was newly inflated or recycled.
			return convertView;
		}
	}

}
