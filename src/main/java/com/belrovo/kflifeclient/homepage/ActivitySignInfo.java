/*
 * Shows one sign's details: its notices, text entries, business cards, a media pager of images and
 * videos, and tappable interaction tags. initView reads the sign name and id from the launching
 * Intent and then starts two independent POST requests. LoadAD's reply fills the lists and both
 * pagers, and initHuDong's reply builds the tag strip. Each time a media page is selected,
 * initOrder reads the order and link tags that LoadAD stored on that page's view and fetches
 * order_activity to wire the three icons. The id field must be set before LoadAD and sendParticle
 * run, because both send it.
 */
package com.belrovo.kflifeclient.homepage;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belrovo.kflifeclient.ActivityLogin;
import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.BooleanBean;
import com.belrovo.kflifeclient.bean.DisplayCurrentBean;
import com.belrovo.kflifeclient.bean.HuDongBean;
import com.belrovo.kflifeclient.bean.LinkBean;
import com.belrovo.kflifeclient.bean.OrderBean;
import com.belrovo.kflifeclient.release.ActivityPublish;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.MxgsaTagHandler;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zhy.view.HorizontalProgressBarWithNumber;

import java.util.ArrayList;
import java.util.List;

/**
 *  用于显示标牌的信息，比如名片等，标牌活动，标牌优惠券，标牌新闻等
 */
public class ActivitySignInfo extends BaseActivity{
	
	/**
	 * Pages of the media pager, in server order; each view carries its order and link values as
	 * tags, which initOrder reads back by page index.
	 */
	private ArrayList<View> imgList;
	@ViewInject(R.id.picViewPager)
	ViewPager   picViewPager;
	@ViewInject(R.id.mprogressbar)
	HorizontalProgressBarWithNumber mprogressbar;
	@ViewInject(R.id.num_group)
	RadioGroup  num_group;
	@ViewInject(R.id.cardViewPager)
	ViewPager   cardViewPager;
	@ViewInject(R.id.num_group_card)
	RadioGroup  num_group_card;
	
	@ViewInject(R.id.title)
	TextView    title;
	@ViewInject(R.id.back)
	Button      back;
	@ViewInject(R.id.right)
	Button      right;
	
	@ViewInject(R.id.icon_layout)
	private LinearLayout    icon_layout;
	
	@ViewInject(R.id.active)
	private ImageView       active;
	@ViewInject(R.id.coupon)
	private ImageView       coupon;
	@ViewInject(R.id.news)
	private ImageView       news;
	
	@ViewInject(R.id.active_button)
	private Button          active_button;
	@ViewInject(R.id.coupon_button)
	private Button          coupon_button;
	@ViewInject(R.id.news_button)
	private Button          news_button;
	
	@ViewInject(R.id.noticeListView)
	private ListView        noticeListView;
	@ViewInject(R.id.mediaListView)
	private ListView        mediaListView;
	
	private NoticeDataAdApter noticeDataAdApter;
	private TextDataAdApter   textDataAdApter;
	
	private adViewPagerAdapter adpa;
	
	@ViewInject(R.id.scroll)
	private ScrollView        scroll;
	/**
	 * Sign id from the launching Intent, sent as the id parameter of both display_current and
	 * display_interact.
	 */
	private String id = "";
	
	@ViewInject(R.id.horizontalScrollView_tags)
	private HorizontalScrollView horizontalScrollView_tags;
	@ViewInject(R.id.all_tags)
	private LinearLayout         all_tags;
	
	@ViewInject(R.id.pic_layout)
	private FrameLayout      pic_layout;
	@ViewInject(R.id.mingpian_layout)
	private FrameLayout      mingpian_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_info);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		// The tag strip stays hidden until initHuDong receives a non-empty list.
		horizontalScrollView_tags.setVisibility(View.GONE);
		Intent intent = getIntent();
		// The name from the Intent is shown only until a display_current reply replaces it with
		// the server's display name.
		title.setText(intent.getStringExtra("sign"));
		// id is assigned before the requests below are started, because LoadAD sends it.
		id = intent.getStringExtra("id");
		
		LoadAD();
		initHuDong();
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.right:
			// Both actions need a stored token; without one the user is sent to login with flag
			// "other" instead of to the publish screen.
			String token = MyApplication.sp.getString(Const.TOKEN, null);
			if(token == null){
				utils.t("请先登录");
				Intent intent_btn_login = new Intent();
				intent_btn_login.putExtra("flag", "other");
				intent_btn_login.setClass(ActivitySignInfo.this,ActivityLogin.class);
				startActivity(intent_btn_login);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else{
				Intent intent_publish = new Intent(ActivitySignInfo.this, ActivityPublish.class);
				startActivity(intent_publish);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Runs on the main thread; message 1 is sent once the list adapters are set, and message 2
	 * follows 500 ms later.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Both lists sit inside the ScrollView, so each is passed together with scroll to
				// the height helper after its adapter is attached.
				utils.setListViewHeightBasedOnChildrenScroll(noticeListView,scroll);
				utils.setListViewHeightBasedOnChildrenScroll(mediaListView,scroll);
				
				handler.sendEmptyMessageDelayed(2, 500);
				break;
			case 2:
				// Scrolls the outer view to y = 20 after the delay, once the lists have been
				// resized.
				scroll.scrollTo(0, 20);
				break;

			}
		}
		
	};
	
	/**
	 * Requests display_current for this sign and, on success, builds every section of the screen
	 * from the single reply.
	 */
	public void LoadAD(){
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "display_current");
		para.addBodyParameter("id", id);
		para.addBodyParameter("format", "json");
		para.addBodyParameter("v", Const.APIVersion);
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String sresult =  response.result;
				utils.l("display_current===="+sresult);
				// Removes every backslash-quote pair from the raw text before it is parsed into
				// DisplayCurrentBean.
				sresult = sresult.replace("\\\"","");
				DisplayCurrentBean Result = utils.json2Bean(sresult, DisplayCurrentBean.class);
				
				// A reply that fails to parse, or has code 0 and no data, is dropped silently, and
				// the screen stays as it was.
				if(Result == null || Result.getCode() == 0 && Result.getData() == null) return;
				// Any non-zero code skips all rendering and is handed to utils.auto_Login.
				if(Result.getCode() == 0){
					// Only the first entry of the display list is used, both here and for the
					// orientation below.
					title.setText(Result.getData().getDisplay().get(0).getName());
					
					ArrayList<DisplayCurrentBean.noticeData> notices = Result.getData().getNotice();
					
					noticeDataAdApter = new NoticeDataAdApter(notices);
					noticeListView.setAdapter(noticeDataAdApter);
					
					ArrayList<DisplayCurrentBean.TextData> texts = Result.getData().getText();
					
					textDataAdApter = new TextDataAdApter(texts);
					mediaListView.setAdapter(textDataAdApter);
					
					// Triggers the list resizing in handler only after both adapters are set.
					handler.sendEmptyMessage(1);
					
					ArrayList<DisplayCurrentBean.CardData> cards = Result.getData().getCard();
					// Visible by default: a null card list keeps the card area shown, and only a
					// non-null empty list hides it.
					mingpian_layout.setVisibility(View.VISIBLE);
					
					if(cards != null){
						if(cards.size() == 0){
							mingpian_layout.setVisibility(View.GONE);
						}else{
							mingpian_layout.setVisibility(View.VISIBLE);
						}
					}
					
					// The card list is passed even when it is null or empty; the rotation itself
					// is driven by RotateMingPian.
					new RotateMingPian(cardViewPager,cards,num_group_card,ActivitySignInfo.this).init();
					
					ArrayList<DisplayCurrentBean.MediaData> medias = Result.getData().getMedia();
					
					// Same rule as for cards: the media area and icon row are hidden only when the
					// list is non-null and has zero entries.
					pic_layout.setVisibility(View.VISIBLE);
					icon_layout.setVisibility(View.VISIBLE);
					if(medias != null){
						if(medias.size() == 0){
							pic_layout.setVisibility(View.GONE);
							icon_layout.setVisibility(View.GONE);
						}else{
							icon_layout.setVisibility(View.VISIBLE);
							pic_layout.setVisibility(View.VISIBLE);
						}
					}
					String ora = Result.getData().getDisplay().get(0).getToward();
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					double width = wm.getDefaultDisplay().getWidth();
					// Only "vertical" and "horizontal" change the pager size; any other value
					// keeps the layout's own size.
					if(ora.equals("vertical")){
						// Portrait media gets a box two thirds of the screen wide at a 640:800
						// ratio; a 1080 px screen gives 720 wide and 720 * 800 / 640 = 900 high.
						FrameLayout.LayoutParams para = new FrameLayout.LayoutParams((int)(2*width/3), (int)(2*width/3) *800 / 640);
						para.setMargins(5, 5, 5, 5);
						picViewPager.setPadding(5, 5, 5, 5);
						para.gravity = Gravity.CENTER;
						picViewPager.setLayoutParams(para);
					}else if(ora.equals("horizontal")){
						// Landscape media fills the width at a 1400:800 ratio; a 1080 px screen
						// gives 1080 * 800 / 1400 = 617 px high after truncation.
						FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(width*800/1400));
						para.gravity = Gravity.CENTER;
						para.setMargins(5, 5, 5, 5);
						picViewPager.setPadding(5, 5, 5, 5);
						picViewPager.setLayoutParams(para);
					}

					LayoutInflater inflater = LayoutInflater.from(ActivitySignInfo.this);
					imgList = new ArrayList<View>();
					// The null check in the loop condition means a missing media list leaves
					// imgList empty rather than failing.
					for (int i = 0; medias != null && i < medias.size(); i++) {
						final String path = medias.get(i).getMedia();
						//协议里面表示这个媒体的顺序
						String order = medias.get(i).getOrder();
						String link = medias.get(i).getLink();
						utils.l("infopath===="+path);
						// Any path containing "mp4" anywhere is treated as a video; every other
						// path is loaded as an image.
						if (path.contains("mp4")) {
							View view = inflater.inflate(R.layout.activity_sign_info_videoview, null);
							final ProgressBar progressbar = (ProgressBar)view.findViewById(R.id.progressbar);
							VideoView videoview = (VideoView)view.findViewById(R.id.videoview);
							// The spinner is hidden only once playback is ready, and the video
							// then loops.
							videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									progressbar.setVisibility(View.GONE);
									mp.start();
									mp.setLooping(true);
								}
							});	
							videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mp, int what, int extra) {
									// Returning true marks the error as handled, so VideoView
									// shows no error dialog of its own and the spinner simply
									// stays.
									return true;
								}
							});
							videoview.setVideoPath(path);
							
							imgList.add(view);
							// The order and link tags are set on every page so that initOrder can
							// look them up by page index.
							view.setTag(R.id.tag_order, order);
							view.setTag(R.id.tag_link, link);
						} else {
							ImageView imga = new ImageView(ActivitySignInfo.this);
							imga.setScaleType(ImageView.ScaleType.CENTER_CROP);
							LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.MATCH_PARENT);
							para.setMargins(10, 10, 10, 10);
							imga.setLayoutParams(para);
							BitmapUtils bitmapUtils = new BitmapUtils(ActivitySignInfo.this);
							// BitmapUtils loads the image from the path in the background into the
							// view that is already in imgList.
							bitmapUtils.display(imga, path);
							imgList.add(imga);
							imga.setTag(R.id.tag_order, order);
							imga.setTag(R.id.tag_link, link);
						}
					}
					adpa = new adViewPagerAdapter(imgList);
					picViewPager.setAdapter(adpa);
					
					//图片轮滚
					for (int i = 0; i < adpa.getCount(); i++) {
						RadioButton radioButton = new RadioButton(ActivitySignInfo.this);
						LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(30, 30);
						para.setMargins(20, 0, 20, 0);
						radioButton.setLayoutParams(para);
						radioButton.setButtonDrawable(R.drawable.num_circle_check);
						num_group.addView(radioButton);
					}
					
					// The first page is checked and its icons loaded only when there is at least
					// one page; with none, initOrder is never called.
					if (num_group.getChildCount() > 0) {
						final RadioButton firstButton = (RadioButton) num_group.getChildAt(0);
						firstButton.setChecked(true);
						
						initOrder(0);
						
						picViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								((RadioButton) num_group.getChildAt(position)).setChecked(true);
								// Keeps the indicator and the three icon counts in step with the
								// page the user swipes to.
								initOrder(position);
							}
							
							@Override
							public void onPageScrolled(int arg0, float arg1,int arg2) {}
							
							@Override
							public void onPageScrollStateChanged(int arg0) {}
						});
					}
				}else{
					utils.auto_Login(Result.getCode(), ActivitySignInfo.this);
				}
			}
		});
	}
	
	/**
	 * num must be a valid index into imgList, which is built in LoadAD before any caller runs.
	 */
	public void initOrder(int num){
		View view = imgList.get(num);
		String order = (String)view.getTag(R.id.tag_order);
		String link = (String)view.getTag(R.id.tag_link);
		
		// The link tag is JSON; if it does not parse, all three counts show "0" and the icons get
		// do-nothing listeners, which also replaces any listeners left from the previous page.
		LinkBean linkbean = utils.json2Bean(link, LinkBean.class);
		if(linkbean == null) {
			news_button.setText("0");
			active_button.setText("0");
			coupon_button.setText("0");
			news.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {}
			});
			active.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {}
			});
			coupon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){}
			});
		} else{
			// Counts come from the link JSON at once, while the icon click targets are replaced
			// only when the order_activity reply arrives; until then the previous page's listeners
			// stay in place.
			news_button.setText(linkbean.getNews());
			active_button.setText(linkbean.getActive());
			coupon_button.setText(linkbean.getCoupon());
			
			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "order_activity");
			para.addBodyParameter("format", "json");
			para.addBodyParameter("v", Const.APIVersion);
			para.addBodyParameter("order", order);
			
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String message) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					// The whole raw reply is kept and passed on in the Intent, so
					// ActivitySignInfoOrder gets every list, not only the one for its type.
					final String result = response.result;
					
					OrderBean order = utils.json2Bean(response.result, OrderBean.class);
					// A reply that does not parse or has no data leaves the icons' current
					// listeners untouched.
					if(order == null || order.getData() == null ) return;
					final ArrayList<String> ns = order.getData().getNews();
					final ArrayList<String> as = order.getData().getActive();
					final ArrayList<String> cs = order.getData().getCoupon();
					
					news.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tap opens the order screen only when the matching list has at
							// least one entry; an empty list makes the tap do nothing.
							if(ns.size() > 0){
								Intent intent = new Intent(ActivitySignInfo.this,ActivitySignInfoOrder.class);
								intent.putExtra("type", "news");//类型，news,active,coupon
								intent.putExtra("title", "宣传页");
								intent.putExtra("result", result);
								startActivity(intent);
							}
						}
					});
					active.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(as.size() > 0) {
								Intent intent = new Intent(ActivitySignInfo.this,ActivitySignInfoOrder.class);
							    intent.putExtra("type", "active");//类型，news,active,coupon
							    intent.putExtra("title", "宣传活动");
							    intent.putExtra("result", result);
							    startActivity(intent);
							}
							
						}
					});
					coupon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(cs.size() > 0){
								Intent intent = new Intent(ActivitySignInfo.this,ActivitySignInfoOrder.class);
								intent.putExtra("type", "coupon");//类型，news,active,coupon
								intent.putExtra("title", "优惠券");
								intent.putExtra("result", result);
								startActivity(intent);
							}
						}
					});
				}

			});
		}
	}
	
	/**
	 * 加载互动动画列表，为每个动画生成一个可点击的标签
	 */
	public void initHuDong(){
		// The token may be null here; the request is still sent without checking.
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "app_animation");
		para.addBodyParameter("token", token);
		para.addBodyParameter("format", "json");
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				HuDongBean Result = utils.json2Bean(response.result, HuDongBean.class);
				
				// The strip is hidden for an unparsable reply and for code 0 with no data; for
				// code 0 with an empty list it simply stays hidden from initView.
				if(Result == null) {
					horizontalScrollView_tags.setVisibility(View.GONE);
				}else if(Result.getCode() == 0 && Result.getData() == null){
					horizontalScrollView_tags.setVisibility(View.GONE);
				}else{
					if(Result.getCode() == 0){
						ArrayList<HuDongBean.Data> hudongs = Result.getData();
						if(hudongs.size() > 0){
							horizontalScrollView_tags.setVisibility(View.VISIBLE);
							LayoutInflater inflate = LayoutInflater.from(ActivitySignInfo.this);
							// Each entry becomes one inflated tag whose click sends that entry's
							// id and type to sendParticle.
							for (int i = 0; i < hudongs.size(); i++) {
								View view = inflate.inflate(R.layout.hudong_item, null);
								view.setPadding(10, 10, 10, 10);
								
								ImageView hudongImage = (ImageView) view.findViewById(R.id.hudongImage);
								TextView hudongText = (TextView) view.findViewById(R.id.hudongText);
								hudongText.setText(hudongs.get(i).getTitle());
								
								BitmapUtils bitmapUtils = new BitmapUtils(ActivitySignInfo.this);
								bitmapUtils.display(hudongImage, hudongs.get(i).getIcon());
								
								final String animation = hudongs.get(i).getId();
								final String type = hudongs.get(i).getType();
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										sendParticle(animation,type);
									}
								});
								
								all_tags.addView(view);
							}
						}
					}else{
						// A non-zero code hides the strip and is passed to utils.auto_Login.
						horizontalScrollView_tags.setVisibility(View.GONE);
						utils.auto_Login(Result.getCode(), ActivitySignInfo.this);
					}
				}
			
			}
		});
	}
	
	/**
	 * Sends one interaction for this sign; the animation and type values are the ones captured by
	 * the tag that was tapped.
	 */
	public void sendParticle(String animation,String type){
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		// Without a stored token nothing is sent, and the user is sent to the login screen the
		// same way as in onclick.
		if(token == null){
			utils.t("请先登录");
			Intent intent_btn_login = new Intent();
			intent_btn_login.putExtra("flag", "other");
			intent_btn_login.setClass(ActivitySignInfo.this,ActivityLogin.class);
			startActivity(intent_btn_login);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else{
			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "display_interact");
			para.addBodyParameter("id", id);
			para.addBodyParameter("animation", animation);
			para.addBodyParameter("type", type);
			para.addBodyParameter("v",Const.APIVersion);
			para.addBodyParameter("token", token);
			para.addBodyParameter("format", "json");
			
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg) {
					// Only a transport failure shows the failure toast; a parsed reply with code 0
					// but false data shows nothing.
					utils.t("发送互动失败");
				}

				@Override
				public void onStart() {

				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					BooleanBean Result = utils.json2Bean(response.result, BooleanBean.class);
					if(Result != null){
						// Success is shown only when the code is 0 and the data flag is true; any
						// other code goes to utils.auto_Login.
						if(Result.getCode() == 0){
							if(Result.isData())
								utils.t("发送互动成功");
						}else{
							utils.auto_Login(Result.getCode(), ActivitySignInfo.this);
						}
					}
				}
			});
		}
	}

	/**
	 * Rows for the notice list; each row shows an image loaded from the sign field, a title and
	 * HTML content.
	 */
	class NoticeDataAdApter extends BaseAdapter{
		public List<DisplayCurrentBean.noticeData> list;
		private LayoutInflater inflater;
		
		public NoticeDataAdApter(List<DisplayCurrentBean.noticeData> list) {
			super();
			this.list = list;
			inflater = LayoutInflater.from(ActivitySignInfo.this);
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
			ViewHolder viewHolder;
			// Inflates and caches the row's views only for a new row; recycled rows reuse the
			// holder stored in their tag.
			if(convertView == null){
			    viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_propertymore_item, null);
				viewHolder.property_content = (TextView)convertView.findViewById(R.id.property_content);
				viewHolder.property_title = (TextView)convertView.findViewById(R.id.property_title);
				viewHolder.image = (ImageView)convertView.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder)convertView.getTag();
			BitmapUtils bitmapUtils = new BitmapUtils(ActivitySignInfo.this);
			bitmapUtils.display(viewHolder.image, list.get(position).getSign());
		    viewHolder.property_title.setText(list.get(position).getTitle());
		    String sText = list.get(position).getContent();
		    // Content is parsed as HTML with MxgsaTagHandler handling tags the standard parser
		    // does not know.
		    viewHolder.property_content.setText(Html.fromHtml(sText, null, new MxgsaTagHandler(ActivitySignInfo.this)));
			viewHolder.property_content.setClickable(true);
			// The movement method is what makes links inside the parsed HTML respond to taps.
			viewHolder.property_content.setMovementMethod(LinkMovementMethod.getInstance());
			return convertView;
		}
		
		class ViewHolder{
			ImageView image;
			TextView property_title;
			TextView property_content;
		}
	}
	
	/**
	 * Rows for the text list; each row shows one entry's media string as plain text.
	 */
	class TextDataAdApter extends BaseAdapter{
		private ArrayList<DisplayCurrentBean.TextData> list;
		private LayoutInflater inflater;
		
		public TextDataAdApter(ArrayList<DisplayCurrentBean.TextData> list) {
			super();
			this.list = list;
			inflater  = LayoutInflater.from(ActivitySignInfo.this);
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
			ViewHodler viewHodler;
			// Same holder pattern as the notice rows: inflate once, then reuse the cached
			// TextView.
			if(convertView == null){
				viewHodler = new ViewHodler();
				convertView = inflater.inflate(R.layout.activity_singinfo_media,null);
				viewHodler.media = (TextView)convertView.findViewById(R.id.media);
				convertView.setTag(viewHodler);
			}
			viewHodler = (ViewHodler)convertView.getTag();
			viewHodler.media.setText(list.get(position).getMedia());
			return convertView;
		}
		
		class ViewHodler{
			TextView media;
		}
		
	}
	
	/**
	 * Pager adapter over views that already exist; nothing is inflated here.
	 */
	class adViewPagerAdapter extends PagerAdapter{
		List<View> imgList;

		public adViewPagerAdapter(List<View> imgList) {
			super();
			this.imgList = imgList;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the very view it added.
			return view == object;
		}

		@Override
		public int getCount() {
			return imgList.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	    @Override
	    public void destroyItem(ViewGroup container, int position,Object object) {
	         // The view is only detached from the pager; it stays in the list, so the same object
	         // is added again when the page returns.
	         container.removeView(imgList.get(position));//删除页卡                 
	    }
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	    	// Adds the prebuilt page view at this position and returns that same view as the page
	    	// key.
	    	View view = imgList.get(position);
	        container.addView(view); //添加页卡
	        return imgList.get(position);
	    }
	}

}
