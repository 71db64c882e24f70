/*
 * Builds a six-page swipeable detail screen for one display, which is identified by the "id"
 * extra. The screen has interactive animations, image and video promotions, service cards,
 * recommended nearby offers, help posts and notices. initView inflates all six pages up front,
 * wires the tab labels and the sliding cursor to a ViewPager, and loads only the interaction page.
 * Every other page is fetched from Const.apiUrl by a POST each time the pager selects it. Each
 * callback parses the JSON into a bean and fills the already-inflated page. When the bean's code
 * is non-zero, the code is handed to utils.auto_Login. Network failures are ignored, except when
 * sending an interaction.
 */
package com.belrovo.kflifeclient.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belrovo.kflifeclient.ActivityLogin;
import com.belrovo.kflifeclient.ActivityWebView;
import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.BooleanBean;
import com.belrovo.kflifeclient.bean.Display_Current;
import com.belrovo.kflifeclient.bean.Display_FuWu;
import com.belrovo.kflifeclient.bean.Display_GongGao;
import com.belrovo.kflifeclient.bean.Display_Image;
import com.belrovo.kflifeclient.bean.Display_LingLi;
import com.belrovo.kflifeclient.bean.Display_TuiGuang;
import com.belrovo.kflifeclient.bean.HuDongBean;
import com.belrovo.kflifeclient.bean.LinkBean;
import com.belrovo.kflifeclient.bean.OrderBean;
import com.belrovo.kflifeclient.life.neighborhood.ActivityRecommand;
import com.belrovo.kflifeclient.release.ActivityPublish;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.MxgsaTagHandler;
import com.belrovo.kflifeclient.utils.utils;
import com.belrovo.kflifeclient.widget.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * Extends BaseActivity, which supplies BInflater, bBitmapUtils and the onclick hook used below.
 */
public class ActivitySignInfoNew2 extends BaseActivity{

	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.viewPagerInfo)
	ViewPager viewPagerInfo;
	@ViewInject(R.id.hudong)
	TextView hudong;// 互动
	@ViewInject(R.id.tuiguang)
	TextView tuiguang;// 广告
	@ViewInject(R.id.fuwu)
	TextView fuwu;// 服务
	@ViewInject(R.id.youxuan)
	TextView youxuan;// 优选周边
	@ViewInject(R.id.linli)
	TextView linli;// 邻里求助
	@ViewInject(R.id.gonggao)
	TextView gonggao;// 物业公告
	@ViewInject(R.id.cursor)
	ImageView cursor;
	/**
	 * Image loader for the recommended-offers list, created by initYouXuan. It is null until that
	 * page has been selected once.
	 */
	BitmapUtils bitmapUtils;
	// 互动动画
	View page_hudong;

	// 推广
	View page_tuiguang;
	// 服务
	View page_fuwu;
	// 优选周边
	View page_youxuan;
	// 邻里求助
	View page_linli;
	// 物业公告
	View page_gonggao;

	/**
	 * Display id taken from the launching intent and sent as the "display" or "id" body parameter
	 * of every display_* request and of display_interact.
	 */
	String id = "";

	/**
	 * The view fields are filled by ViewUtils.inject, so it must run after setContentView and
	 * before initView touches any of them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_info_new2);
		ViewUtils.inject(this);
		initView();

	}

	/**
	 * Index-addressed page list; initOrder fetches a page from it by position and reads its order
	 * and link tags.
	 */
	ArrayList<View> imgList;
	/**
	 * Reads the title and display id from the intent, inflates the six page layouts, and places
	 * the cursor. It binds tab clicks and page changes, then installs the pager adapter. Only page
	 * 0 is loaded here, because onPageSelected is not fired for the initial page.
	 */
	@Override
	public void initView() {
		Intent intent = getIntent();
		title.setText(intent.getStringExtra("sign"));
		id = intent.getStringExtra("id");
		imgList = new ArrayList<View>();

		// 互动
		page_hudong = BInflater.inflate(
				R.layout.activity_sign_info_new_pager_hudong, null);
		// 推广
		page_tuiguang = BInflater.inflate(
				R.layout.activity_sign_info_new_pager_tuiguang, null);
		// 服务
		page_fuwu = BInflater
				.inflate(R.layout.activity_sign_info_new_pager_fuwu, null);
		// 优选周边
		page_youxuan = BInflater.inflate(
				R.layout.activity_sign_info_new_pager_choice, null);
		// 邻里求助
		page_linli = BInflater.inflate(
				R.layout.activity_sign_info_new_pager_help, null);
		// 物业公告
		page_gonggao = BInflater.inflate(
				R.layout.activity_sign_info_new_pager_notice, null);
		// 初始化滚动条
		initImageView(6, cursor);

		// 设置监听事件
		hudong.setOnClickListener(new mOnClickListener(0, viewPagerInfo));
		// Each tab label jumps the pager to its own index (0 to 5). That index must match the
		// page's position in viewList below, or a tab would open the wrong page.
		tuiguang.setOnClickListener(new mOnClickListener(1, viewPagerInfo));
		fuwu.setOnClickListener(new mOnClickListener(2, viewPagerInfo));
		youxuan.setOnClickListener(new mOnClickListener(3, viewPagerInfo));
		linli.setOnClickListener(new mOnClickListener(4, viewPagerInfo));
		gonggao.setOnClickListener(new mOnClickListener(5, viewPagerInfo));
		// Page changes, whether from a swipe or from a tab click, run through
		// mOnPageChangeListener, which both loads data and moves the cursor.
		viewPagerInfo.setOnPageChangeListener(new mOnPageChangeListener());

		// 总的
		List<View> viewList = new ArrayList<View>();
		viewList.add(page_hudong);// 互动广告
		viewList.add(page_tuiguang);// 推广广告
		viewList.add(page_fuwu);// 服务
		viewList.add(page_youxuan);// 优选周边
		viewList.add(page_linli);// 邻里求助
		viewList.add(page_gonggao);// 物业公告

		// The order of viewList defines the page indices that the tab listeners and onPageSelected
		// switch on.
		MpagerAdapter mpagerAdapter = new MpagerAdapter(viewList);
		viewPagerInfo.setAdapter(mpagerAdapter);
		// Loaded eagerly because page 0 is shown first and selecting it does not trigger
		// onPageSelected.
		initHuDong();// 初始化互动数据
	}
	// 初始化图像的动画效果
	int bmpW = 0;
	/**
	 * Left margin that centres the cursor bitmap inside one tab's width; set by initImageView and
	 * reused for every cursor move.
	 */
	int offset = 0;
	/**
	 * Index of the page the cursor currently sits under. It is the starting point of the next
	 * cursor animation.
	 */
	int currIndex = 0;

	/**
	 * Centres the cursor image in the first of i equal tab slots by translating its image matrix.
	 * Example: screen 1080 px, i = 6, cursor bitmap 60 px gives offset (180 - 60) / 2 = 60. This
	 * is only done when the given view is the cursor field.
	 */
	public void initImageView(int i, ImageView imageView) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		if (imageView == cursor) {
			bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.bb)
					.getWidth();
			// Integer division. With a 1080 px screen and a 60 px bitmap, each tab slot is 180 px
			// and the bitmap sits 60 px in from the slot's left edge.
			offset = (screenW / i - bmpW) / 2;
			Matrix matrix = new Matrix();
			matrix.postTranslate(offset, 0);
			imageView.setImageMatrix(matrix);
		}
	}
	
	// 优选周边列表适配器
		class CouponMoreAdapter extends BaseAdapter {
			/**
			 * Rows for the recommended-offers list. Each row shows one offer image, and tapping it
			 * opens the offer's link in a web view.
			 */
			private List<ActivityRecommand.DataEntity.ListEntity> datalist;
			private LayoutInflater inflater;

			public CouponMoreAdapter(
					List<ActivityRecommand.DataEntity.ListEntity> datalist) {
				this.datalist = datalist;
				inflater = LayoutInflater.from(ActivitySignInfoNew2.this);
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

			/**
			 * Holds the image of the row built most recently. Click handling does not use it; each
			 * listener reads its own row through the captured position.
			 */
			private ImageView preffion_image;

			/**
			 * A new row is inflated on every call, so convertView recycling is not used.
			 */
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// The parent is passed as null, so the row layout's own root layout parameters are
				// not applied.
				convertView = inflater.inflate(R.layout.activity_recomand_item,
						null);
				
				preffion_image = (ImageView) convertView.findViewById(R.id.image);
				preffion_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The login state is checked at click time, not when the row is built.
						// Logging in afterwards makes the same row open the offer without
						// rebuilding the list.
						String token = MyApplication.sp.getString(
								Const.TOKEN, null);
						if (token == null) {
							// 需要登陆登陆
							utils.t("请先登录");
							Intent intent_btn_login = new Intent();
							intent_btn_login.putExtra("flag", "other");
							intent_btn_login.setClass(ActivitySignInfoNew2.this,
									ActivityLogin.class);
							startActivity(intent_btn_login);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						} else {

							Intent intent_lingqu = new Intent(
									ActivitySignInfoNew2.this, ActivityWebView.class);
							intent_lingqu.putExtra("title", "限时特惠详情");
							intent_lingqu.putExtra("url", datalist.get(position)
									.getLink());
							intent_lingqu.putExtra("pre", "preference");
							intent_lingqu.putExtra("name", datalist.get(position)
									.getTitle());
							intent_lingqu.putExtra("urls", datalist.get(position)
									.getLink());
							intent_lingqu.putExtra("image", datalist.get(position)
									.getImage());
							startActivity(intent_lingqu);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					}
				});
				// Depends on bitmapUtils having been created in initYouXuan before the adapter was
				// attached.
				bitmapUtils.display(preffion_image, datalist.get(position)
						.getImage());

				return convertView;
			}
		}

	// 初始化优选周边数据
	public void initYouXuan() {
		// Pull-to-refresh and load-more are both turned off, so the list shows exactly the one
		// batch returned by app_recommend.
		XListView xListView =(XListView)page_youxuan.findViewById(R.id.xlistview);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		// bitmapUtils is assigned only here. The adapter on the youxuan page reads this field, so
		// it must be set before its rows are drawn.
		bitmapUtils= new BitmapUtils(this);
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, halving image memory in the
		// list.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Decoded images are capped at the screen size scaled down by 3.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "app_recommend");
		para.addBodyParameter("token", token);
		para.addBodyParameter("format", "json");
		para.addBodyParameter("v", Const.APIVersion);

		HttpUtils http = new HttpUtils();
		// Selecting this page again sends a new request, and its adapter replaces the previous
		// one.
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
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					
						ActivityRecommand Result = utils.json2Bean(responseInfo.result,
								ActivityRecommand.class);
						// Null results, and null data with code 0, are dropped silently.
						if (Result != null)
							if (Result.getCode() != 0 || Result.getData() != null)
								if (Result.getCode() == 0) {
									
									// The list inside data is handed to the adapter unchanged;
									// rows follow its order.
									final List<ActivityRecommand.DataEntity.ListEntity> data = Result
											.getData().getList();
									CouponMoreAdapter my = new CouponMoreAdapter(data);
									xListView.setAdapter(my);
								
								} else {
									utils.auto_Login(Result.getCode(),
											ActivitySignInfoNew2.this);
								}

					}
				});
	}

	// 加载推广页数据
	public void LoadTuiGuang(final String ora) {
		// Requests the "image" items of this display. It is called from LoadAD with the
		// orientation that display_current reported.
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "display_detail");
		para.addBodyParameter("type", "image");
		para.addBodyParameter("display", id);
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// The Java literal is a backslash followed by a quote, so escaped quotes
						// are removed from the raw response before it is parsed.
						Display_TuiGuang Result = utils.json2Bean(responseInfo.result
								.replace("\\\"", "").trim(), Display_TuiGuang.class);
						if (Result != null)
							if (Result.getCode() == 0) {
								ArrayList<Display_TuiGuang.DataEntity> medias = (ArrayList<Display_TuiGuang.DataEntity>) Result
										.getData();
								LinearLayout tuiguang_layout = (LinearLayout) page_tuiguang
										.findViewById(R.id.tuiguang_layout);
								// Clears children from any earlier load, so reselecting the page
								// rebuilds the list rather than appending to it.
								tuiguang_layout.removeAllViews();
								ScrollView tuiguang_scroll = (ScrollView) page_tuiguang
										.findViewById(R.id.tuiguang_scroll);

								WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
								// Screen width in pixels, kept as a double so the size
								// calculations below divide without integer truncation until they
								// are cast.
								double width = wm.getDefaultDisplay().getWidth();

								LayoutInflater inflater = LayoutInflater
										.from(ActivitySignInfoNew2.this);

								// Builds one child view per media entry: an image or a video sized
								// by orientation, plus four action buttons. The buttons become
								// active only when the extra order_activity lookup returns entries
								// for them.
								for (int i = 0; i < medias.size(); i++) {
									final String path = medias.get(i).getMedia();
									String order = medias.get(i).getOrder();
									final ArrayList<Display_TuiGuang.DataEntity.LinkEntity> link = (ArrayList<Display_TuiGuang.DataEntity.LinkEntity>) medias
											.get(i).getLink();
									LinearLayout view = (LinearLayout) inflater
											.inflate(
													R.layout.activity_sign_info_new_pager_tuiguang_child,
													null);

									FrameLayout layout = (FrameLayout) view
											.findViewById(R.id.ad_layout);
									final ImageView ad_image = (ImageView) view
											.findViewById(R.id.ad_image);
									// 视频
									final VideoView ad_video = (VideoView) view
											.findViewById(R.id.ad_video);
									// 订单
									final Button coupon_button = (Button) view
											.findViewById(R.id.button1);
									final Button news_button = (Button) view
											.findViewById(R.id.button2);
									final Button scene_button = (Button) view
											.findViewById(R.id.button3);
									final Button active_button = (Button) view
											.findViewById(R.id.button4);
									final Button stop = (Button)view.findViewById(R.id.stop);
									final Button start = (Button)view.findViewById(R.id.start);
									// The extra request is sent only when the first link entry
									// reports a positive scene, news, active or coupon count.
									// getLink() must therefore hold at least one entry.
									if(medias.get(i).getLink().get(0).getScene()>0||
											medias.get(i).getLink().get(0).getNews()>0||
											medias.get(i).getLink().get(0).getActive()>0||
											medias.get(i).getLink().get(0).getCoupon()>0){
										String token = MyApplication.sp.getString(
												Const.TOKEN, null);
										RequestParams para = new RequestParams();
										para.addBodyParameter("method", "order_activity");
										para.addBodyParameter("v", Const.APIVersion);
										para.addBodyParameter("order", medias.get(i).getOrder());
										para.addBodyParameter("token", token);
										para.addBodyParameter("format", "json");
										
										HttpUtils http = new HttpUtils();
										http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
												new RequestCallBack<String>() {

													@Override
													public void onFailure(HttpException arg0,
															String arg1) {

													}

													@Override
													public void onSuccess(
															ResponseInfo<String> responseInfo) {

														// Runs asynchronously and may finish after the child
														// view is already in the layout. The final button
														// references let it enable the right row later.
														Display_Image Result = utils.json2Bean(
																responseInfo.result,
																Display_Image.class);
														if (Result != null)
															if (Result.getCode() == 0) {
																// Each of the four buttons is switched on
																// independently. When its list is non-empty it
																// becomes clickable, is recoloured, and opens the
																// list's first URL in ActivityWebView. Buttons with
																// empty lists keep their state from the layout.
																if(Result.getData().getCoupon().size()>0){
																	coupon_button.setEnabled(true);
																	coupon_button.setBackgroundColor(getResources().getColor(R.color.texttitlecolor));
																	coupon_button.setOnClickListener(new View.OnClickListener() {
																		
																		@Override
																		public void onClick(View arg0) {
																			
																			Intent intent_lingqu = new Intent(
																					ActivitySignInfoNew2.this,
																					ActivityWebView.class);
																			intent_lingqu.putExtra("title", "优惠券详情");
																			intent_lingqu.putExtra("url", Result.getData().getCoupon().get(0));
																			startActivity(intent_lingqu);
																			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
																		}
																	});
																}
																if(Result.getData().getNews().size()>0){
																	news_button.setEnabled(true);
																	news_button.setBackgroundColor(getResources().getColor(R.color.texttitlecolor));
																	news_button.setOnClickListener(new View.OnClickListener() {
																		
																		@Override
																		public void onClick(View arg0) {
																			
																			Intent intent_lingqu = new Intent(
																					ActivitySignInfoNew2.this,
																					ActivityWebView.class);
																			intent_lingqu.putExtra("title", "详情");
																			intent_lingqu.putExtra("url", Result.getData().getNews().get(0));
																			startActivity(intent_lingqu);
																			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
																		}
																	});
																}
																if(Result.getData().getScene().size()>0){
																	scene_button.setEnabled(true);
																	scene_button.setBackgroundColor(getResources().getColor(R.color.texttitlecolor));
																	scene_button.setOnClickListener(new View.OnClickListener() {
																		
																		@Override
																		public void onClick(View arg0) {
																			Intent intent_lingqu = new Intent(
																					ActivitySignInfoNew2.this,
																					ActivityWebView.class);
																			intent_lingqu.putExtra("title", "微剧场");
																			intent_lingqu.putExtra("url", Result.getData().getScene().get(0));
																			startActivity(intent_lingqu);
																			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
																		}
																	});
																}
																if(Result.getData().getActive().size()>0){
																	active_button.setEnabled(true);
																	active_button.setBackgroundColor(getResources().getColor(R.color.texttitlecolor));
																	active_button.setOnClickListener(new View.OnClickListener() {
																		
																		@Override
																		public void onClick(View arg0) {
																			Intent intent_lingqu = new Intent(
																					ActivitySignInfoNew2.this,
																					ActivityWebView.class);
																			intent_lingqu.putExtra("title", "活动报名");
																			intent_lingqu.putExtra("url", Result.getData().getActive().get(0));
																			startActivity(intent_lingqu);
																			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
																		}
																	});
																}

															} else {
																utils.auto_Login(Result.getCode(),
																		ActivitySignInfoNew2.this);
															}

													}
												});
									}
									
									// Keeps the video surface out of the top window layer, with a
									// translucent pixel format, so it is layered with the other
									// views of the scrolling list.
									ad_video.setZOrderOnTop(false);
									ad_video.setZOrderMediaOverlay(false);
									ad_video.getHolder().setFormat(PixelFormat.TRANSLUCENT);
									// Only "vertical" and "horizontal" resize the media. Any other
									// value leaves the layout's own size.
									if (ora.equals("vertical")) {
										// Example for a 720 px screen: width 2 × 720 / 3 = 480,
										// height 480 × 800 / 640 = 600. The cast to int happens
										// before the multiply by 800.
										FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(
												(int) ((2 * width) / 3),
												(int) ((2 * width) / 3) * 800
														/ 640);
										ad_image.setPadding(5, 5, 5, 5);
										ad_image.setLayoutParams(para);// 宽度为手机宽度的2/3,高宽比为800:640
										ad_video.setPadding(5, 5, 5, 5);
										ad_video.setLayoutParams(para);
									} else if (ora.equals("horizontal")) {
										// 图片宽度为手机宽度,其高度为上面宽度的4/7
										FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(
												FrameLayout.LayoutParams.MATCH_PARENT,
												(int) ((800 * width) / 1400));
										ad_image.setPadding(5, 5, 5, 5);
										ad_image.setLayoutParams(para);
										ad_video.setPadding(5, 5, 5, 5);
										ad_video.setLayoutParams(para);

									}
									// 判断链接的是否是视频
									if (path.contains("mp4")) {
										// A path is treated as video if it contains "mp4"
										// anywhere; otherwise it is loaded as an image.
										ad_image.setVisibility(View.GONE);
										ad_video.setVisibility(View.VISIBLE);
										start.setVisibility(View.VISIBLE);
										start.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												ad_video.start();
												start.setVisibility(View.GONE);
												stop.setVisibility(View.VISIBLE);
											}
										});
										stop.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												ad_video.pause();
												start.setVisibility(View.VISIBLE);
												stop.setVisibility(View.GONE);
											}
										});
										// After playback ends, the controls return to the start
										// button so the video can be replayed.
										ad_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											
											@Override
											public void onCompletion(MediaPlayer arg0) {
											start.setVisibility(View.VISIBLE);
											stop.setVisibility(View.GONE);	
											}
										});
										ad_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
											
											@Override
											public void onPrepared(MediaPlayer arg0) {
											
												
											}
										});
										
										// Returning true reports the error as handled, so
										// VideoView shows no error dialog of its own.
										ad_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

											@Override
											public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
												
												return true;
											}
										});
										// Only the path is set here. Playback starts when the
										// start button is tapped.
										ad_video.setVideoPath(path);
										// The order and link tags travel with the view; initOrder
										// reads them back by these tag ids.
										view.setTag(R.id.tag_order, order);
										view.setTag(R.id.tag_link, link);
									} else {
										ad_image.setVisibility(View.VISIBLE);
										ad_video.setVisibility(View.GONE);
										/**
										 * 图片的加载
										 */
										BitmapUtils bitmapUtils = new BitmapUtils(
												ActivitySignInfoNew2.this);
										// A separate loader is created for each image rather than
										// reusing a shared one.
										bitmapUtils.display(ad_image, path);
										view.setTag(R.id.tag_order, order);
										view.setTag(R.id.tag_link, link);

									}
									// Children are appended in the order the server returned them.
									tuiguang_layout.addView(view);

								}
								// Scrolls to 20 px from the top after the list is filled.
								tuiguang_scroll.smoothScrollTo(0, 20);

							} else {
								utils.auto_Login(Result.getCode(),
										ActivitySignInfoNew2.this);
							}

					}
				});
	}

	// 加载服务页数据
	public void LoadFuWu() {
		// Requests the "card" items of this display and passes them to RotateMingPian2, which
		// handles the layout and scroll view of the services page. Unlike the promotions page,
		// this method does not clear fuwu_layout itself.
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "display_detail");
		para.addBodyParameter("type", "card");
		para.addBodyParameter("display", id);
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Display_FuWu Result = utils.json2Bean(
								responseInfo.result, Display_FuWu.class);
						if (Result != null)
							if (Result.getCode() == 0) {
								ArrayList<Display_FuWu.DataEntity> cards = (ArrayList<Display_FuWu.DataEntity>) Result
										.getData();
								LinearLayout fuwu_layout = (LinearLayout) page_fuwu
										.findViewById(R.id.fuwu_layout);
								ScrollView fuwu_scroll = (ScrollView) page_fuwu
										.findViewById(R.id.fuwu_scroll);

								
								// The page's layout, scroll view and card list are handed over,
								// and init() must be called for anything to appear.
								RotateMingPian2 rotateMingPian2= new RotateMingPian2(
										fuwu_layout, fuwu_scroll, cards,
										ActivitySignInfoNew2.this);
								rotateMingPian2.init();

							} else {
								utils.auto_Login(Result.getCode(),
										ActivitySignInfoNew2.this);
							}

					}
				});
	}

	public void LoadTuiguang(String order) {
		
	}

	/**
	 * This adapter backs the linli list. It reuses convertView through a ViewHodler stored as the
	 * view's tag.
	 */
	class TextDataAdApter extends BaseAdapter {
		private ArrayList<Display_LingLi.DataEntity> list;

		public TextDataAdApter(ArrayList<Display_LingLi.DataEntity> list) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered. The holder caches the two
			// child lookups so recycled rows skip findViewById.
			if (convertView == null) {
				ViewHodler viewHodler = new ViewHodler();
				convertView = BInflater.inflate(R.layout.activity_singinfo_media,
						null);
				viewHodler.media = (TextView) convertView
						.findViewById(R.id.media);
				viewHodler.lingli = (ImageView) convertView
						.findViewById(R.id.lingli);
				convertView.setTag(viewHodler);
			}
			// Reached for both new and recycled rows, so text and avatar are always reset for the
			// current position.
			ViewHodler viewHodler = (ViewHodler) convertView.getTag();
			viewHodler.media.setText(list.get(position).getMedia());
			// Uses the inherited bBitmapUtils, not this activity's bitmapUtils field, so the help
			// list does not depend on initYouXuan having run.
			bBitmapUtils.display(viewHodler.lingli, list.get(position)
					.getAvatar());
			return convertView;
		}

		class ViewHodler {
			TextView media;
			ImageView lingli;
		}

	}

	// 初始化邻里求助数据
	public void LoadLingLi() {
		// Requests the "text" items of this display. Each reselection builds a new adapter for
		// helpListView.
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "display_detail");
		para.addBodyParameter("display", id);
		para.addBodyParameter("type", "text");
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Escaped quotes are removed before parsing, the same as for the
						// promotions response.
						Display_LingLi Result = utils.json2Bean(responseInfo.result
								.replace("\\\"", "").trim(), Display_LingLi.class);
						if (Result != null)
							if (Result.getCode() == 0) {
								ArrayList<Display_LingLi.DataEntity> texts = (ArrayList<Display_LingLi.DataEntity>) Result
										.getData();
								TextDataAdApter textDataAdApter = new TextDataAdApter(
										texts);
								ListView helpListView = (ListView) page_linli
										.findViewById(R.id.helpListView);
								helpListView.setAdapter(textDataAdApter);
							} else {
								utils.auto_Login(Result.getCode(),
										ActivitySignInfoNew2.this);
							}

					}
				});
	}

	// 物业公告适配器
	class NoticeDataAdApter extends BaseAdapter {

		/**
		 * Notices in server order; each supplies a sign image, a title and HTML content.
		 */
		public List<Display_GongGao.DataEntity> list;

		public NoticeDataAdApter(List<Display_GongGao.DataEntity> list) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Same holder reuse as in the help list: children are looked up once per inflated row.
			if (convertView == null) {
				ViewHolder viewHolder = new ViewHolder();
				convertView = BInflater.inflate(R.layout.activity_propertymore_item,
						null);
				viewHolder.property_content = (TextView) convertView
						.findViewById(R.id.property_content);
				viewHolder.property_title = (TextView) convertView
						.findViewById(R.id.property_title);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			}

			// 设置图片
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			// The sign value is used as an image URL for the row's icon.
			bBitmapUtils.display(viewHolder.image, list.get(position).getSign());
			viewHolder.property_title.setText((list.get(position).getTitle()));
			String sText = list.get(position).getContent();
			// The content is parsed as HTML with MxgsaTagHandler handling custom tags.
			// LinkMovementMethod then makes links in it respond to taps.
			viewHolder.property_content.setText(Html.fromHtml(sText, null,
					new MxgsaTagHandler(ActivitySignInfoNew2.this)));
			viewHolder.property_content.setClickable(true);
			viewHolder.property_content.setMovementMethod(LinkMovementMethod
					.getInstance());
			return convertView;
		}

		class ViewHolder {
			TextView property_title;
			TextView property_content;
			ImageView image;
		}
	}

	

	// 加载广告页数据
	public void LoadAD() {
		// Looks up the current display to learn its image orientation, then chains into
		// LoadTuiGuang. The promotions page therefore costs two sequential requests per selection.
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "display_current");
		para.addBodyParameter("id", id);
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Display_Current Result = utils.json2Bean(responseInfo.result,
								Display_Current.class);
						if (Result != null)
							if (Result.getCode() == 0) {
								// The orientation string chosen here decides the media sizing in
								// LoadTuiGuang.
								LoadTuiGuang(Result.getData().getImage_toward());
							} else {
								utils.auto_Login(Result.getCode(),
										ActivitySignInfoNew2.this);
							}

					}
				});
	}

	// ViewPager适配器
	class adViewPagerAdapter extends PagerAdapter {

		// 界面列表
		List<View> imgList;

		/**
		 * A pager adapter over a fixed list of views. It adds and removes the same view instances
		 * as pages come and go.
		 */
		public adViewPagerAdapter(List<View> data) {
			imgList = data;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imgList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * The view itself serves as the page key, which is why isViewFromObject compares by
		 * identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = imgList.get(position);
			container.addView(view);
			return imgList.get(position);

		}
	}



	// 初始化互动所有子项
	public void initHuDong() {
		// Fills the interaction page with a grid of up to 16 tappable items from app_animation. A
		// tap sends that animation to the display through sendParticle.
		final LinearLayout all_tags = (LinearLayout)page_hudong.findViewById(R.id.all_tags);
		// The token may be null when logged out; it is sent as-is.
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "app_animation");
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("token", token);
		para.addBodyParameter("format", "json");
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
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						HuDongBean Result = utils.json2Bean(responseInfo.result,
								HuDongBean.class);
						// A null result, or null data with code 0, hides the grid. A non-zero code
						// hides it and passes the code to utils.auto_Login. An empty list with code
						// 0 leaves the grid's visibility as the layout set it.
						if (Result == null) {
							all_tags.setVisibility(View.GONE);
						}else if (Result.getCode() == 0 && Result.getData() == null) {
							all_tags.setVisibility(View.GONE);
						}else if (Result.getCode() == 0) {
							ArrayList<HuDongBean.Data> hudongs = Result.getData();
							
							// An empty list skips the whole block and leaves the grid as the
							// layout defined it.
							if(hudongs.size()>0){
								all_tags.setVisibility(View.VISIBLE);
								LayoutInflater inflate=LayoutInflater.from(ActivitySignInfoNew2.this);
								
								// 每行最多4个，共4行
								LinearLayout row1 = (LinearLayout)inflate.inflate(R.layout.activity_sign_info_new_pager_hudong_child,null);
								LinearLayout row2 = (LinearLayout)inflate.inflate(R.layout.activity_sign_info_new_pager_hudong_child,null);
								LinearLayout row3 = (LinearLayout)inflate.inflate(R.layout.activity_sign_info_new_pager_hudong_child,null);
								LinearLayout row4 = (LinearLayout)inflate.inflate(R.layout.activity_sign_info_new_pager_hudong_child,null);
								// Each item gets weight 1, so the items in a row share its width
								// equally.
								for(int i=0;i<hudongs.size();i++){
									LinearLayout view = (LinearLayout)inflate.inflate(R.layout.activity_sign_info_new_pager_hudong_child2, null);
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
									lp.weight = 1;
									view.setLayoutParams(lp);
									CircleImageView hudong_avatar = (CircleImageView)view.findViewById(R.id.hudong_avatar);
									TextView hudong_text = (TextView)view.findViewById(R.id.hudong_text);
									hudong_text.setText(hudongs.get(i).getTitle());
									BitmapUtils bitmapUtils = new BitmapUtils(ActivitySignInfoNew2.this);
									bitmapUtils.display(hudong_avatar, hudongs.get(i).getIcon());
									// The id and type are copied into finals so each item's
									// listener keeps its own values.
									final String animation = hudongs.get(i).getId();
									final String type = hudongs.get(i).getType();
									// Tapping an item sends the interaction immediately;
									// sendParticle handles the login check.
									view.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											
											sendParticle(animation,type);
										}
									});
									// Items go four to a row. A row is attached to all_tags when
									// its fourth item or the last item is added. Items past the
									// 16th are not placed in any row.
									if(i<4){
										row1.addView(view);
										if(i==3||i==hudongs.size()-1){
											all_tags.addView(row1);
										}
									}else if(i<8){
										row2.addView(view);
										if(i==7||i==hudongs.size()-1){
											all_tags.addView(row2);
										}
									}else if(i<12){
										row3.addView(view);
										if(i==11||i==hudongs.size()-1){
											all_tags.addView(row3);
										}
									}else if(i<16){
										row4.addView(view);
										if(i==15||i==hudongs.size()-1){
											all_tags.addView(row4);
										}
									}
								}
								
							}
							
						} else {
							all_tags.setVisibility(View.GONE);
							utils.auto_Login(Result.getCode(),
									ActivitySignInfoNew2.this);
						}

					}
				});
	}

	

	/**
	 * Back closes the screen with a slide-right transition. Right opens the publish screen, or the
	 * login screen with flag "other" when no token is stored.
	 */
	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.right:
			// A null token means not logged in; the token value itself is not checked here.
			String token = MyApplication.sp.getString(Const.TOKEN, null);
			if (token == null) {
				// 需要登录
				utils.t("请先登录");
				Intent intent_btn_login = new Intent();
				intent_btn_login.putExtra("flag", "other");
				intent_btn_login.setClass(ActivitySignInfoNew2.this,
						ActivityLogin.class);
				startActivity(intent_btn_login);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}else{
				Intent intent_publish = new Intent(ActivitySignInfoNew2.this,
						ActivityPublish.class);
				startActivity(intent_publish);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		}
	}

	// 管理适配器
	public class MpagerAdapter extends PagerAdapter {

		/**
		 * The six pages inflated in initView. The same instances are reused, so content loaded
		 * into a page survives being swiped away and back.
		 */
		private List<View> viewList;

		public MpagerAdapter(List<View> data) {
			viewList = data;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Adds the stored view rather than inflating a new one. destroyItem removes that same
		 * view, so each page is in the container at most once.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}

	// 自定义事件
	public class mOnClickListener implements View.OnClickListener {

		private int index = 0;
		private ViewPager viewPager;

		/**
		 * The index must be a valid page position, 0 to 5 here.
		 */
		public mOnClickListener(int index, ViewPager viewPager) {
			this.index = index;
			this.viewPager = viewPager;
		}

		@Override
		public void onClick(View arg0) {
			// When the target is already the current page, ViewPager does not fire onPageSelected,
			// so tapping the active tab does not reload it.
			viewPager.setCurrentItem(index);
		}

	}

	// 页卡改变事件
	public class mOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Reloads the selected page's data every time it is selected, then slides the cursor from
		 * the old tab to the new one. Page 0 is not reloaded here.
		 */
		@Override
		public void onPageSelected(int position) {
			if (position == 1) {
				LoadAD();
			} else if (position == 2) {
				LoadFuWu();
			} else if (position == 3) {
				initYouXuan();
			} else if (position == 4) {
				LoadLingLi();
			} else if (position == 5) {
				LoadGongGao();
			}
			// One tab step is offset × 2 + bmpW. Example: offset 60 and bmpW 60 give a 180 px
			// step, so moving from page 1 to page 4 animates x from 180 to 720. fillAfter keeps
			// the cursor at the end position.
			Animation animation = new TranslateAnimation(currIndex * (offset * 2 + bmpW), (offset * 2 + bmpW) * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

	}

	// 初始化物业公告数据
	public void LoadGongGao() {

		// Requests the "notice" items of this display; each reselection installs a new
		// NoticeDataAdApter.
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "display_detail");
		para.addBodyParameter("display", id);
		para.addBodyParameter("type", "notice");
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Display_GongGao Result = utils.json2Bean(responseInfo.result,
								Display_GongGao.class);
						if (Result != null)
							if (Result.getCode() == 0) {
								ArrayList<Display_GongGao.DataEntity> notices = (ArrayList<Display_GongGao.DataEntity>) Result
										.getData();
								NoticeDataAdApter noticeDataAdApter = new NoticeDataAdApter(
										notices);
								ListView noticeListView = (ListView) page_gonggao
										.findViewById(R.id.noticeListView);
								noticeListView.setAdapter(noticeDataAdApter);
							} else {
								utils.auto_Login(Result.getCode(),
										ActivitySignInfoNew2.this);
							}

					}
				});
	}

	/**
	 * Sets up three count buttons and three image buttons for the page at index i, from that
	 * page's order and link tags. When the link parses, it sends order_activity without a token.
	 * Each image then opens ActivitySignInfoOrder for its category, but only if that category's
	 * list is non-empty.
	 */
	public void initOrder(int i,
			final Button news_button, final Button active_button,
			final Button coupon_button,final ImageView news, final ImageView active, final ImageView coupon) {
		View view = imgList.get(i);
		final String order = ((String) view.getTag(R.id.tag_order));
		// The link tag is parsed as LinkBean JSON. Its three counts become the button labels.
		String link = ((String) view.getTag(R.id.tag_link));
		/**
		 * 解析link*/		
		LinkBean linkbean = utils.json2Bean(link, LinkBean.class);
		// When the link cannot be parsed, all three counts read "0". The image buttons get empty
		// listeners, which replace any earlier handlers.
		if(linkbean==null){
			news_button.setText("0");
			active_button.setText("0");
			coupon_button.setText("0");
			news.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
				}
			});
			active.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
				}
			});
			coupon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
				}
			});
		}else{
			news_button.setText(linkbean.getNews());
			active_button.setText(linkbean.getActive());
			coupon_button.setText(linkbean.getCoupon());
			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "order_activity");
			para.addBodyParameter("format", "json");
			para.addBodyParameter("v", Const.APIVersion);
			para.addBodyParameter("order", order);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The whole raw response is forwarded, and the "type" extra tells
							// ActivitySignInfoOrder which category list to show.
							final String result = responseInfo.result;
							OrderBean order = utils.json2Bean(responseInfo.result, OrderBean.class);
							if(order!=null)
							if(order.getData()!=null){
								final ArrayList<String> newsList = order.getData().getNews();
								final ArrayList<String> activeList = order.getData().getActive();
								final ArrayList<String> couponList = order.getData().getCoupon();
								news.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										// The size check runs at click time on the list captured
										// when the response arrived.
										if(newsList.size()>0){
											Intent intent = new Intent(ActivitySignInfoNew2.this, ActivitySignInfoOrder.class);
											intent.putExtra("type", "news");
											intent.putExtra("title", "宣传页");
											intent.putExtra("result", result);
											startActivity(intent);
										}
									}
								});
								active.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										if(activeList.size()>0){
											Intent intent = new Intent(ActivitySignInfoNew2.this, ActivitySignInfoOrder.class);
											intent.putExtra("type", "active");
											intent.putExtra("title", "宣传活动");
											intent.putExtra("result", result);
											startActivity(intent);
										}
									}
								});
								coupon.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										if(couponList.size()>0){
											Intent intent = new Intent(ActivitySignInfoNew2.this, ActivitySignInfoOrder.class);
											intent.putExtra("type", "coupon");
											intent.putExtra("title", "优惠券");
											intent.putExtra("result", result);
											startActivity(intent);
										}
									}
								});
							}
						}
					});
	}
	}
	
	/**
	 * Sends one interaction to the current display, identified by id, with the chosen animation id
	 * and type. Without a stored token it shows a login prompt and opens the login screen instead.
	 */
	public void sendParticle(String animation,String type){
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		// This is the same login redirect used by the offer rows and the right button, with the
		// flag extra "other".
		if(token==null){
			utils.t("请先登录");
			Intent intent_btn_login = new Intent();
			intent_btn_login.putExtra("flag", "other");
			intent_btn_login.setClass(this,
					ActivityLogin.class);
			startActivity(intent_btn_login);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}else{
			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "display_interact");
			para.addBodyParameter("id", id);
			para.addBodyParameter("animation", animation);
			para.addBodyParameter("type", type);
			para.addBodyParameter("v", Const.APIVersion);
			para.addBodyParameter("token", token);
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
				public void onFailure(HttpException arg0, String arg1) {
					utils.t("发送互动失败");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					BooleanBean Result = utils.json2Bean(responseInfo.result, BooleanBean.class);
					// The success message appears only when the code is 0 and data is true. Code 0
					// with data false shows nothing, and a non-zero code goes to auto_Login.
					if(Result!=null)
					if(Result.getCode()==0){
						if(Result.isData()){
							utils.t("发送互动成功");
						}
					}else{
						utils.auto_Login(Result.getCode(), ActivitySignInfoNew2.this);
					}
				}
			});
		}
	}

}
