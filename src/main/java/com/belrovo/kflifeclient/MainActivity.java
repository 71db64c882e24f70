/*
 * Hosts the app's main screen. A bottom RadioGroup picks a tab, selectItem sets up the shared
 * title bar for it, and switchContent swaps Fragments inside R.id.content by hiding the current
 * one (tracked in mfragment) and adding or showing the next. A single onclick handler receives
 * clicks from views inside the hosted fragments. It checks the token and community name stored in
 * MyApplication.sp, then opens either the login screen or the target activity. onActivityResult
 * routes results back by request code: login and logout refresh the user-center fragment, the
 * gallery/camera/crop chain produces an avatar that is saved and uploaded, and a community choice
 * triggers initCollect to refresh the cached community data. The fragments must exist
 * (initFragment) and views must be injected before initView or any switching runs.
 */
package com.belrovo.kflifeclient;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.belrovo.kflifeclient.bean.CollectCommunityBean;
import com.belrovo.kflifeclient.bean.NearByCommunityBean;
import com.belrovo.kflifeclient.bean.StringBean;
import com.belrovo.kflifeclient.fragment.FragmentKuaiLai;
import com.belrovo.kflifeclient.fragment.FragmentKuaiLaiNew;
import com.belrovo.kflifeclient.fragment.FragmentLife;
import com.belrovo.kflifeclient.fragment.FragmentMap;
import com.belrovo.kflifeclient.fragment.FragmentRelease;
import com.belrovo.kflifeclient.fragment.FragmentThrough;
import com.belrovo.kflifeclient.fragment.FragmentUserCenter;
import com.belrovo.kflifeclient.homepage.ActivityCollectionCommunityDialog;
import com.belrovo.kflifeclient.homepage.ActivityCommunity;
import com.belrovo.kflifeclient.homepage.ActivityDiscovery;
import com.belrovo.kflifeclient.homepage.ActivityScreenAdDiaolg;
import com.belrovo.kflifeclient.life.ActivityConvenience;
import com.belrovo.kflifeclient.life.ActivityCouponMore;
import com.belrovo.kflifeclient.life.ActivityFaXianMore;
import com.belrovo.kflifeclient.life.ActivityProperty;
import com.belrovo.kflifeclient.life.ActivityRecommandMore;
import com.belrovo.kflifeclient.life.neighborhood.ActivityCommunityCircle;
import com.belrovo.kflifeclient.life.neighborhood.NeighborhoodAddActivity;
import com.belrovo.kflifeclient.release.ActivityPublish;
import com.belrovo.kflifeclient.usercenter.ActivityAllMessage;
import com.belrovo.kflifeclient.usercenter.ActivityImprove;
import com.belrovo.kflifeclient.usercenter.ActivityMap;
import com.belrovo.kflifeclient.usercenter.ActivityMyCommunity;
import com.belrovo.kflifeclient.usercenter.ActivityMyConuityChoice;
import com.belrovo.kflifeclient.usercenter.ActivityMyInfo;
import com.belrovo.kflifeclient.usercenter.ActivityMyWallet;
import com.belrovo.kflifeclient.usercenter.ActivitySetting;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

/**
 * 首页,通过底部的RadioGroup切换各个Fragment
 */
public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Message code that the handler turns into the full-screen ad activity; it is sent from
	 * onCreate and after a login result when IS_EXIST_DISPLAY is "1".
	 */
	public static final int AD_activity_start = 1;
	/**
	 * Used both as the request code for the explicit login button and as a handler message code
	 * that selects tab 1.
	 */
	public static final int LOGIN_KEY = 2;
	/**
	 * Request code for the my-info screen; on return, a missing token means the user logged out
	 * there.
	 */
	public static final int LOGOUT_KEY = 3;
	/**
	 * Request code for ActivityPublish; its result reloads fragment_release's list.
	 */
	public static final int PUBLISH_MESSAGE_KEY = 7;
	public static FragmentTransaction f;

	/**
	 * 地图页面的fragment
	 */
	private FragmentMap fragment_map;
	/**
	 * 生活页面的fragment
	 */
	private FragmentLife fragment_life;
	/**
	 * 快来页面的fragment(新)
	 */
	private FragmentKuaiLaiNew fragment_kuailai_new;
	/**
	 * 快来页面的fragment
	 */
	private FragmentKuaiLai fragment_init;
	/**
	 * 个人中心页面的fragment
	 */
	private FragmentUserCenter fragment_user_ment;
	/**
	 * 动态发布页面的fragment
	 */
	private FragmentRelease fragment_release;
	/**
	 * 动态页面
	 */
	private FragmentThrough fragment_through;
	/**
	 * 当前显示的fragment
	 */
	private Fragment mfragment = null;
	/**
	 * Filled by ViewUtils.inject in onCreate, so initView, which sets its click listener, must run
	 * after the injection.
	 */
	@ViewInject(R.id.city_img)
	private ImageView city_img;
	/**
	 * 标题栏
	 */
	@ViewInject(R.id.main_title)
	private RelativeLayout main_title;
	/**
	 * 主页
	 */
	private RadioButton radio_homepage;
	/**
	 * Maps to tab index 1 in the RadioGroup listener; the handler also checks it programmatically
	 * on a LOGIN_KEY message.
	 */
	private RadioButton radio_kflife;
	/**
	 * Maps to tab index 3, the neighborhood page chosen through initBind.
	 */
	private RadioButton radio_mao;
	/**
	 * 发布
	 */
	private RadioButton radio_release;
	/**
	 * 个人中心
	 */
	private RadioButton radio_user_center;
	/**
	 * 标题栏中的社区名称
	 */
	public TextView top_city;
	/**
	 * 列表,地图模式的转换
	 */
	public ImageView top_mode;
	/**
	 * Set in initView and used by NearbyListViewAdapter.getView, so the adapter can only inflate
	 * rows after initView has run.
	 */
	private LayoutInflater inflate;
	private RadioGroup main_raidogroup;
	private TextView top_title;
	/**
	 * Injected button that is shown only on the neighborhood page with a bound community; it opens
	 * NeighborhoodAddActivity after a token check.
	 */
	@ViewInject(R.id.right)
	private Button right;
	/**
	 * Request codes for the avatar chain: gallery or camera leads to crop, and crop leads to save
	 * and upload. They must stay distinct from each other and from the literal codes 17, 100 and
	 * 400 used elsewhere in this class.
	 */
	public final int PHOTO_REQUEST_CAREMA = 4;
	public final int PHOTO_REQUEST_GALLERY = 5;
	public final int PHOTO_REQUEST_CUT = 66;
	/**
	 * Name of the camera output file written at the external storage root; see tempFile.
	 */
	private final String PHOTO_FILE_NAME = "avatar.png";

	/**
	 * Passing null to super means no saved fragments are restored, which matches initFragment
	 * always building fresh instances, so R.id.content never holds leftover copies.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 下面重新创建各个Fragment，不恢复上一个界面的Fragment（旋转等重建时）
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		// Injection comes first, because initView and the lines below use the injected city_img
		// and right.
		ViewUtils.inject(this);
		// Fragments are created before initView so that the listeners and switchContent have
		// non-null targets.
		initFragment();
		initView();

		FragmentTransaction ft = getFragmentManager().beginTransaction();// 开启Fragment事务
		f = getFragmentManager().beginTransaction();
		// mfragment must be set before any switchContent call, since switchContent hides whatever
		// mfragment refers to.
		mfragment = fragment_life;
		ft.add(R.id.content, fragment_life).commit();
		fragment_life.initNearByCoupon();
		city_img.setVisibility(View.VISIBLE);
		// The version check runs on its own thread so onCreate does not block the main thread.
		new Thread(new Runnable() {
			public void run() {
				utils.update_version(MainActivity.this);
			}
		}).start();

		if (MyApplication.sp.getString(Const.COMMUNITYNAME, "") == null) {
			top_city.setVisibility(View.GONE);
			utils.l("kongde");
		} else {
			// Shows the stored community name in the title bar at start-up.
			top_city.setVisibility(View.VISIBLE);
			top_city.setText(MyApplication.sp.getString(Const.COMMUNITYNAME, ""));
		}
		// Comparing against the literal "1" also treats a missing (null) flag as no ad.
		if ("1".equals(MyApplication.sp.getString(Const.IS_EXIST_DISPLAY, null))) {
			handler.sendEmptyMessage(AD_activity_start);
		}
	}

	/**
	 * Maps a tab index from the RadioGroup listener to the title-bar state and the visible
	 * fragment. Index 0 is the life page, 1 is through, 2 is user center, 3 is neighborhood and 4
	 * is the nearby map. Index 3 does not pick a fragment itself; it delegates to initBind. Only
	 * index 4 shows top_mode, the list/map toggle, and any other index changes nothing.
	 */
	public void selectItem(int position) {
		switch (position) {
		case 0:
			city_img.setVisibility(View.VISIBLE);
			top_mode.setVisibility(View.GONE);
			top_title.setText("快抢");
			right.setVisibility(View.GONE);
			if (MyApplication.sp.getString(Const.COMMUNITYNAME, "") == null) {
				top_city.setVisibility(View.GONE);
			} else {
				top_city.setVisibility(View.VISIBLE);
				top_city.setText(MyApplication.sp.getString(Const.COMMUNITYNAME, ""));
			}

			// For an already-added FragmentLife, switchContent itself calls initBind, so this
			// following call refreshes the binding a second time.
			switchContent(fragment_life);
			fragment_life.initBind();

			break;
		case 1:
			city_img.setVisibility(View.INVISIBLE);
			top_city.setVisibility(View.INVISIBLE);
			top_mode.setVisibility(View.GONE);
			
			right.setVisibility(View.GONE);
			top_title.setText("发布屏幕信息");
			switchContent(fragment_through);
			break;
		case 2:
			city_img.setVisibility(View.INVISIBLE);
			top_city.setVisibility(View.INVISIBLE);
			top_mode.setVisibility(View.GONE);
			
			right.setVisibility(View.GONE);
			top_title.setText("");
			switchContent(fragment_user_ment);
			break;
		case 3:
			city_img.setVisibility(View.INVISIBLE);
			top_city.setVisibility(View.INVISIBLE);
			top_mode.setVisibility(View.GONE);
			right.setVisibility(View.VISIBLE);
			top_title.setText("邻里圈子");
			// Delegates the fragment choice to initBind, which depends on whether a compound is
			// stored.
			initBind();
			break;
		case 4:
			city_img.setVisibility(View.INVISIBLE);
			top_city.setVisibility(View.VISIBLE);
			top_mode.setVisibility(View.VISIBLE);
			right.setVisibility(View.GONE);
			top_title.setText("附近");
			switchContent(fragment_map);
			break;
		default:
			break;
		}
	}

	/**
	 * Picks the neighborhood fragment from the stored compound id. With no COMPOUND, the user sees
	 * fragment_init. With one, the user sees fragment_kuailai_new, and the add button becomes
	 * visible.
	 */
	public void initBind() {
		String homeid = MyApplication.sp.getString(Const.COMPOUND, null);
		if (homeid == null) {
			switchContent(fragment_init);
		} else {
			right.setVisibility(View.VISIBLE);
			switchContent(fragment_kuailai_new);
		}
	}

	/**
	 * Does nothing when the target is already current. Otherwise it hides mfragment and either
	 * adds the target the first time or shows it later, so each fragment is added to R.id.content
	 * at most once and keeps its state while hidden.
	 */
	@SuppressLint("NewApi")
	public void switchContent(Fragment to) {
		if (mfragment != to) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			/*
			 * 先判断是否被add过
			 */
			if (!to.isAdded()) {
				// 隐藏当前的fragment，add下一个到Activity中
				transaction.hide(mfragment).add(R.id.content, to).commit();
			} else {
				// 隐藏当前的fragment，显示下一个
				transaction.hide(mfragment).show(to).commit();
				// Only FragmentLife gets a binding refresh when re-shown; a first-time add skips
				// this branch.
				if (to.getClass().getSimpleName().equals("FragmentLife")) {
					fragment_life.initBind();
				}
			}
			// Recorded after the commit call so the next switch hides the fragment that is now
			// visible.
			mfragment = to;
		}
	}

	/**
	 * Builds every tab fragment once per activity instance.
	 */
	void initFragment() {
		fragment_map = new FragmentMap();
		fragment_life = new FragmentLife();
		fragment_kuailai_new = new FragmentKuaiLaiNew();
		fragment_init = new FragmentKuaiLai();
		fragment_release = new FragmentRelease();
		fragment_user_ment = new FragmentUserCenter();
		fragment_through = new FragmentThrough();
		// fragment_through is handed the same fragment_release instance that this activity
		// refreshes after a PUBLISH_MESSAGE_KEY result, so both refer to one list.
		fragment_through.fragment_release = fragment_release;
	}

	/**
	 * Central click dispatcher for views inside the hosted fragments, keyed by view id. The token
	 * is read once here. Most branches follow the same pattern: with no token they show a toast
	 * and start ActivityLogin for result with flag "refresh" and request code 17; otherwise they
	 * open the target activity with the push-left transition.
	 */
	@Override
	public void onclick(View v) {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		switch (v.getId()) {
		// 生活
		case R.id.mycommunity:
			if (token == null) {
				utils.t("请先登录");
				Intent intent_btn_login = new Intent();
				intent_btn_login.putExtra("flag", "refresh");// 提交表示
				intent_btn_login.setClass(this, ActivityLogin.class);
				// onActivityResult has no branch for request code 17, so returning from this login
				// only runs the superclass handler.
				startActivityForResult(intent_btn_login, 17);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				Intent intent_mycommunity = new Intent(this, ActivityMyCommunity.class);
				startActivity(intent_mycommunity);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

			break;
		// Uses request code 100 and flag "other"; on return, onActivityResult reloads the property
		// name and reruns initView whatever the result was.
		case R.id.bind:
			if (token == null) {
				utils.t("请先登录");
				Intent intent_btn_login = new Intent();
				intent_btn_login.putExtra("flag", "other");
				intent_btn_login.setClass(this, ActivityLogin.class);
				startActivityForResult(intent_btn_login, 100);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				Intent intent_zhu = new Intent(this, ActivityMyConuityChoice.class);
				intent_zhu.putExtra("COMMUNITY_TYPE", ActivityMyCommunity.COMMUNITY_TYPE.ZHU);
				startActivityForResult(intent_zhu, ActivityMyCommunity.REQUESTCODE_zhu);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		// Toggles the nearby list panel on the map page. The list's visibility stands in for
		// bottom_layout's state, because the list lives inside that container.
		case R.id.top_mode:

			if (fragment_map.nearByListView.isShown()) { // 两个都容器相同，只作为个参照物
				Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.nearby_listview_out);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				fragment_map.bottom_layout.startAnimation(operatingAnim);
				// The panel is set GONE only when the slide-out ends, so the animation stays
				// visible while it plays.
				operatingAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						fragment_map.bottom_layout.setVisibility(View.GONE);
					}
				});
				// The icon switches to the list image right away, before the animation finishes.
				top_mode.setImageResource(R.drawable.btn_list);
			} else {
				// Closes any open map info window so it does not overlap the panel that slides in.
				fragment_map.mBaiduMap.hideInfoWindow();
				top_mode.setImageResource(R.drawable.btn_map);
				fragment_map.bottom_layout.setVisibility(View.VISIBLE);
				// A new adapter is built on every opening over fragment_map.ListInfo itself (the
				// constructor keeps that reference), so the rows reflect whatever the map fragment
				// holds at this moment.
				NearbyListViewAdapter nada = new NearbyListViewAdapter(fragment_map.ListInfo);
				fragment_map.nearByListView.setAdapter(nada);
				fragment_map.nearByListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(MainActivity.this, ActivityCommunity.class);
						// The click position indexes the same ListInfo the adapter shows, so name
						// and id belong to the tapped row.
						intent.putExtra("community", fragment_map.ListInfo.get(position).getName());
						intent.putExtra("id", fragment_map.ListInfo.get(position).getId());
						startActivity(intent);
						MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});

				// Made visible before the in-animation starts, because an animation on a GONE view
				// is not drawn.
				fragment_map.bottom_layout.setVisibility(View.VISIBLE);
				Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.nearby_listview_in);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				fragment_map.bottom_layout.startAnimation(operatingAnim);
			}
			break;
		case R.id.property_image:
			if (token == null) {
				utils.t("请先登录");
				Intent intent_btn_login = new Intent();
				intent_btn_login.putExtra("flag", "refresh");// 提交表示
				intent_btn_login.setClass(this, ActivityLogin.class);
				startActivityForResult(intent_btn_login, 17);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {

				Intent intentpi = new Intent(this, ActivityProperty.class);
				startActivity(intentpi);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.message:
			Intent intent_message = new Intent(this, ActivityAllMessage.class);// 消息
			// Passes the three unread counts held by the user-center fragment so the message
			// screen can show them.
			intent_message.putExtra("at", fragment_user_ment.message_at_num);
			intent_message.putExtra("comment", fragment_user_ment.message_comment_num);
			intent_message.putExtra("system", fragment_user_ment.message_system_num);
			startActivity(intent_message);
			MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.release_bound:
			// Delegates to the life fragment's own confirm-and-unbind flow.
			fragment_life.dialog_quit_collect();
			break;
		// Checks the community first and the login second, so a user with neither sees only the
		// bind-community toast.
		case R.id.propertyImage:
			if (MyApplication.sp.getString(Const.COMMUNITYNAME, null) == null) {
				utils.t("请先绑定社区");
			} else {
				if (token == null) {
					utils.t("请先登录");
					Intent intent_btn_circle = new Intent();
					intent_btn_circle.putExtra("flag", "refresh");// 提交表示
					intent_btn_circle.setClass(this, ActivityLogin.class);
					startActivityForResult(intent_btn_circle, 17);
					MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intentpropertyImage = new Intent(this, ActivityProperty.class);
					startActivity(intentpropertyImage);
					MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
			break;
		case R.id.postImage:

			if (MyApplication.sp.getString(Const.COMMUNITYNAME, null) == null) {
				utils.t("请先绑定社区");
			} else {
				if (token == null) {
					utils.t("请先登录");
					Intent intent_btn_login = new Intent();
					intent_btn_login.putExtra("flag", "refresh");// 提交表示
					intent_btn_login.setClass(this, ActivityLogin.class);
					startActivityForResult(intent_btn_login, 17);
					MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intent_publisha = new Intent(this, ActivityPublish.class);
					startActivity(intent_publisha);
					MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
			break;
		case R.id.neighborImage:
			if (MyApplication.sp.getString(Const.COMMUNITYNAME, null) == null) {
				utils.t("请先绑定社区");
			} else {
				if (token == null) {
					utils.t("请先登录");
					Intent intent_btn_circle = new Intent();
					intent_btn_circle.putExtra("flag", "refresh");// 提交表示
					intent_btn_circle.setClass(this, ActivityLogin.class);
					startActivityForResult(intent_btn_circle, 17);
					MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intentcircle1 = new Intent(this, ActivityCommunityCircle.class);
					startActivity(intentcircle1);
					MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
			break;
		// Opens a web page for nearby places. The URL always carries the token and adds lng and
		// lat only once a location exists. For example, token "abc" and a location of 1.5, 2.5
		// give NEARBY + "?token=abc&lng=1.5&lat=2.5".
		case R.id.nearby:
			Intent intentn = new Intent(this, ActivityWebView.class);
			intentn.putExtra("title", "附近");
			// 还没有定位时不带坐标
			intentn.putExtra("url", Const.NEARBY + "?token=" + token + (Const.MYLatLng == null ? "" : "&lng=" + Const.MYLatLng.longitude + "&lat=" + Const.MYLatLng.latitude));
			startActivity(intentn);
			MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.property:// 物业
			if (token == null) {
				utils.t("请先登录");
				Intent intent_btn_login = new Intent();
				intent_btn_login.putExtra("flag", "refresh");// 提交表示
				intent_btn_login.setClass(this, ActivityLogin.class);
				startActivityForResult(intent_btn_login, 17);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				Intent intentp = new Intent(this, ActivityProperty.class);
				startActivity(intentp);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.convenience:// 便民
			Intent intentc = new Intent(this, ActivityConvenience.class);
			startActivity(intentc);
			MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.circle:// 圈子
			if (token == null) {
				utils.t("请先登录");
				Intent intent_btn_circle = new Intent();
				intent_btn_circle.putExtra("flag", "refresh");// 提交表示
				intent_btn_circle.setClass(this, ActivityLogin.class);
				startActivityForResult(intent_btn_circle, 17);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				Intent intentcircle = new Intent(this, ActivityCommunityCircle.class);
				startActivity(intentcircle);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		// 推荐(推荐模块的三个)
		case R.id.iv1:
			if (token == null) {
				utils.t("请先登录");
				Intent intent_btn_login = new Intent();
				intent_btn_login.putExtra("flag", "refresh");// 提交表示
				intent_btn_login.setClass(this, ActivityLogin.class);
				startActivityForResult(intent_btn_login, 17);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				Intent intent1 = new Intent(this, ActivityRecommandMore.class);
				startActivity(intent1);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.iv2:
			if (token == null) {
				utils.t("请先登录");
				Intent intent_btn_login = new Intent();
				intent_btn_login.putExtra("flag", "refresh");// 提交表示
				intent_btn_login.setClass(this, ActivityLogin.class);
				startActivityForResult(intent_btn_login, 17);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				Intent intent2 = new Intent(this, ActivityCouponMore.class);
				startActivity(intent2);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.iv3:
			if (token == null) {
				utils.t("请先登录");
				Intent intent_btn_login = new Intent();
				intent_btn_login.putExtra("flag", "refresh");// 提交表示
				intent_btn_login.setClass(this, ActivityLogin.class);
				startActivityForResult(intent_btn_login, 17);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				Intent intent3 = new Intent(this, ActivityFaXianMore.class);
				startActivity(intent3);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		// 快来模块
		case R.id.myCommunity:

			if (token == null) {
				utils.t("请先登录");
				Intent intent_btn_login = new Intent();
				intent_btn_login.putExtra("flag", "refresh");// 提交表示
				intent_btn_login.setClass(this, ActivityLogin.class);
				startActivityForResult(intent_btn_login, 17);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				Intent intent1 = new Intent(this, ActivityCollectionCommunityDialog.class);
				startActivity(intent1);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.myRadar:
			if (token == null) {
				utils.t("请先登录");
				Intent intent_btn_login = new Intent();
				intent_btn_login.putExtra("flag", "refresh");// 提交表示
				intent_btn_login.setClass(this, ActivityLogin.class);
				startActivityForResult(intent_btn_login, 17);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				Intent intentr = new Intent(this, ActivityDiscovery.class);
				startActivity(intentr);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.nearby_map:
			startActivity(new Intent(this, ActivityMap.class));
			MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// Restarts locating, closes the info window and, if the nearby panel is open, collapses it
		// exactly as the top_mode branch does, so the map is unobstructed when it recenters.
		case R.id.myLocation:
			/*
			 * 定位当前的
			 */
			fragment_map.startLoction();
			fragment_map.mBaiduMap.hideInfoWindow();
			if (fragment_map.nearByListView.isShown()) { // 两个都容器相同，只作为个参照物
				Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.nearby_listview_out);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				fragment_map.bottom_layout.startAnimation(operatingAnim);
				operatingAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						fragment_map.bottom_layout.setVisibility(View.GONE);
					}
				});
				top_mode.setImageResource(R.drawable.btn_list);
			}
			break;
		// 发布
		case R.id.publish:
			if (token == null) {
				utils.t("请先登录");
				Intent intent_btn_login = new Intent();
				intent_btn_login.putExtra("flag", "refresh");// 提交表示
				intent_btn_login.setClass(this, ActivityLogin.class);
				startActivityForResult(intent_btn_login, 17);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				Intent intent_publish = new Intent(this, ActivityPublish.class);
				// Started for result so that returning from a publish reloads fragment_release's
				// list.
				startActivityForResult(intent_publish, PUBLISH_MESSAGE_KEY);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;

		// 登录
		case R.id.btn_login: {
			Intent intent_btn_login = new Intent();
			intent_btn_login.putExtra("flag", "MainActivity");
			intent_btn_login.setClass(this, ActivityLogin.class);
			startActivityForResult(intent_btn_login, LOGIN_KEY);
			MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}

		// 我的信息
		case R.id.myinfo:
			Intent intent_myinfo = new Intent(this, ActivityMyInfo.class);
			// On return, the LOGOUT_KEY branch switches the user center back to the login view if
			// the token has been cleared.
			startActivityForResult(intent_myinfo, LOGOUT_KEY);
			MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.avatar:// 用户个人信息的点击头像
			// Slides in the photo/camera chooser only if it is not already showing, so repeated
			// taps do not restart the animation.
			if (!fragment_user_ment.avatar_photo_camera_layout.isShown()) {
				Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.nearby_listview_in);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				fragment_user_ment.avatar_photo_camera_layout.setVisibility(View.VISIBLE);
				fragment_user_ment.avatar_photo_camera_layout.startAnimation(operatingAnim);
				operatingAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
			}
			break;
		// 用户中心的设置
		case R.id.settings_img:
			Intent intent_settings = new Intent(this, ActivitySetting.class);
			startActivity(intent_settings);
			MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			break;
		case R.id.wallet:// 我的钱包啊
			Intent intent_mywallet = new Intent(this, ActivityMyWallet.class);
			startActivity(intent_mywallet);
			MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			break;
		case R.id.join:// 我的参与
			Intent intent_join = new Intent(this, ActivityWebView.class);
			intent_join.putExtra("title", "我的参与");
			// Reads the token from preferences again; it is the same value as the local token read
			// at the top of onclick.
			intent_join.putExtra("url", "http://center.communityapp.example/app/user.php?token=" + MyApplication.sp.getString(Const.TOKEN, null));
			startActivity(intent_join);
			MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.myorder:// 我的订单啊
			if (token == null) {
				utils.t("请先登录");
				Intent intent_btn_login = new Intent();
				intent_btn_login.putExtra("flag", "refresh");// 提交表示
				intent_btn_login.setClass(this, ActivityLogin.class);
				startActivityForResult(intent_btn_login, 17);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				// Order list page opened in the in-app web view with the token appended as a query
				// parameter.
				Intent intent_lingqu = new Intent(this, ActivityWebView.class);
				intent_lingqu.putExtra("title", "我的订单");
				intent_lingqu.putExtra("url", "http://mall.communityapp.example/wap/tmpl/member/order_list.html?token=" + token);
				startActivity(intent_lingqu);
			}
			break;
		case R.id.improve:
			Intent intentimprove = new Intent(this, ActivityImprove.class);
			startActivity(intentimprove);
			MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.avatar_cancel:
			Animation operatingAnim_cancel = AnimationUtils.loadAnimation(this, R.anim.nearby_listview_out);
			LinearInterpolator lin_cancel = new LinearInterpolator();
			operatingAnim_cancel.setInterpolator(lin_cancel);
			// Kept visible while the slide-out animation runs; it is set GONE in onAnimationEnd.
			fragment_user_ment.avatar_photo_camera_layout.setVisibility(View.VISIBLE);
			fragment_user_ment.avatar_photo_camera_layout.startAnimation(operatingAnim_cancel);
			operatingAnim_cancel.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					fragment_user_ment.avatar_photo_camera_layout.setVisibility(View.GONE);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Request code 100 is checked on its own, and the remaining codes form one else-if chain.
	 * resultCode is checked only for the camera. The gallery, crop and community branches rely on
	 * data being null when the user cancels.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			fragment_life.getPropertyName();
			initView();
		}
		if (requestCode == LOGIN_KEY && data != null) {
			// Swaps the user center from its login prompt to the profile block, then reloads the
			// profile and the message counts.
			fragment_user_ment.myinfo.setVisibility(View.VISIBLE);
			fragment_user_ment.Login.setVisibility(View.GONE);
			fragment_user_ment.initUserInfo();
			fragment_user_ment.initMessageCount();
			if ("1".equals(MyApplication.sp.getString(Const.IS_EXIST_DISPLAY, null))) {
				handler.sendEmptyMessage(AD_activity_start);
			}
		} else if (requestCode == LOGOUT_KEY) {
			String token = MyApplication.sp.getString(Const.TOKEN, null);
			if (token == null) {
				fragment_user_ment.myinfo.setVisibility(View.GONE);
				fragment_user_ment.Login.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == PHOTO_REQUEST_GALLERY) {
			// The picked image's Uri goes straight into the crop step.
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {
			if (hasSdcard()) {
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(MainActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// With return-data set in crop, the cropped 250x250 bitmap arrives inline in the
			// "data" extra. It is saved as avatar.png and then uploaded both through the API and
			// to the OSS store.
			if (data != null && data.hasExtra("data")) {
				Bitmap bitmap = data.getParcelableExtra("data");
				if (utils.saveBitmap2file(bitmap, utils.getSDPath() + "/kflifeclient/avatar.png")) {
					uploadAvastar(utils.getSDPath() + "/kflifeclient/avatar.png");

					/*
					 * 以下为阿里云的OSS存储
					 */
					PutObjectRequest put = new PutObjectRequest("example-bucket", "111", utils.getSDPath() + "/kflifeclient/avatar.png");
					// 异步上传
					oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
						@Override
						public void onSuccess(PutObjectRequest request, PutObjectResult result) {
							utils.l("================成功");
						}

						@Override
						public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
							if (clientExcepion != null) {
								utils.l("================本地异常");
								// 本地异常
							}
							if (serviceException != null) {
								utils.l("================服务器异常");
								// 服务器异常
							}
						}
					});
				}
			}
			// The camera temp file is removed after every crop result. On the gallery path
			// tempFile may never have been set, and the resulting exception is caught here.
			try {
				tempFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == PUBLISH_MESSAGE_KEY) {
			// Reloads the publish list after returning from ActivityPublish.
			fragment_release.initOrderList();
		} else if (requestCode == ActivityMyCommunity.REQUESTCODE_zhu) {
			if (data != null) {
				// Results from the community chooser carry a "judge" extra. If a "home" name is
				// present and the user is not on fragment_init, the collection is refreshed and
				// the title shows the new name. Otherwise "judge" equal to "1" moves the
				// neighborhood page to fragment_kuailai_new and refreshes. On fragment_init a
				// present home name is therefore ignored, and only the judge check applies.
				if (data.getStringExtra("judge") != null) {
					if (data.getStringExtra("home") != null && mfragment != fragment_init) {
						initCollect();
						top_city.setVisibility(View.VISIBLE);
						top_city.setText(data.getStringExtra("home"));
					} else if (data.getStringExtra("judge").equals("1")) {
						right.setVisibility(View.VISIBLE);
						switchContent(fragment_kuailai_new);
						initCollect();
					}
				}
			}

		}
	}

	/**
	 * Sends the avatar file as a multipart POST with the token, format and API version. Nothing is
	 * sent without a token. A response code of 0 reloads the user info; any other code is passed
	 * to utils.auto_Login.
	 */
	public void uploadAvastar(String path) {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		if (token != null) {
			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "user_avatar");
			para.addBodyParameter("avatar", new File(path));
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
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					// A response that cannot be parsed gives a null bean and is silently ignored.
					StringBean Result = utils.json2Bean(response.result, StringBean.class);
					if (Result != null) {
						if (Result.getCode() == 0) {
							fragment_user_ment.initUserInfo();// 加载用户数据
						} else {
							utils.auto_Login(Result.getCode(), MainActivity.this);
						}
					}
				}
			});
		}
	}

	/**
	 * Also runs from onCreate, after request 100 and from onRefresh. Each run looks the views up
	 * again and replaces their listeners, so repeated calls do not stack handlers.
	 */
	@Override
	public void initView() {
		String Mname = MyApplication.sp.getString(Const.USERNAME, null);
		if (Mname != null) {
			// Signs the stored user name into the analytics profile whenever a name is present.
			MobclickAgent.onProfileSignIn(Mname);// 友盟统计
		}
		inflate = LayoutInflater.from(this);
		radio_homepage = (RadioButton) findViewById(R.id.radio_homepage);
		radio_kflife = (RadioButton) findViewById(R.id.radio_kflife);
		radio_user_center = (RadioButton) findViewById(R.id.radio_user_center);
		radio_mao = (RadioButton) findViewById(R.id.radio_mao);
		top_city = (TextView) findViewById(R.id.top_city);
		// Tapping the community name opens the home-community chooser with REQUESTCODE_zhu, whose
		// result onActivityResult handles.
		top_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String token = MyApplication.sp.getString(Const.TOKEN, null);
				if (token == null) {
					utils.t("请先登录");
					Intent intent_btn_login = new Intent();
					intent_btn_login.putExtra("flag", "refresh");// 提交表示
					intent_btn_login.setClass(MainActivity.this, ActivityLogin.class);
					startActivityForResult(intent_btn_login, 17);
					MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intent_zhu = new Intent(MainActivity.this, ActivityMyConuityChoice.class);
					intent_zhu.putExtra("COMMUNITY_TYPE", ActivityMyCommunity.COMMUNITY_TYPE.ZHU);
					startActivityForResult(intent_zhu, ActivityMyCommunity.REQUESTCODE_zhu);
					MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		// Same flow as top_city, but it uses request code 400, which has no branch in
		// onActivityResult.
		city_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String token = MyApplication.sp.getString(Const.TOKEN, null);
				if (token == null) {
					utils.t("请先登录");
					Intent intent_btn_login = new Intent();
					intent_btn_login.putExtra("flag", "refresh");// 提交表示
					intent_btn_login.setClass(MainActivity.this, ActivityLogin.class);
					startActivityForResult(intent_btn_login, 17);
					MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intent_zhu = new Intent(MainActivity.this, ActivityMyConuityChoice.class);
					intent_zhu.putExtra("COMMUNITY_TYPE", ActivityMyCommunity.COMMUNITY_TYPE.ZHU);
					startActivityForResult(intent_zhu, 400);
					MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

		top_title = (TextView) findViewById(R.id.top_title);
		top_mode = (ImageView) findViewById(R.id.top_mode);

		main_raidogroup = (RadioGroup) findViewById(R.id.main_raidogroup);
		// Turns the checked radio button into a selectItem index. radio_map has no field, so it is
		// compared by its resource id.
		main_raidogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radio_homepage.getId()) {
					selectItem(0);
				} else if (checkedId == radio_kflife.getId()) {
					selectItem(1);
				} else if (checkedId == radio_user_center.getId()) {
					selectItem(2);
				} else if (checkedId == radio_mao.getId()) {
					selectItem(3);
				} else if (checkedId == R.id.radio_map) {
					selectItem(4);
				}

			}
		});
		// Opens the add-neighborhood screen, or the login screen when there is no token.
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String token = MyApplication.sp.getString(Const.TOKEN, null);
				if (token == null) {
					utils.t("请先登录");
					Intent intent_btn_login = new Intent();
					intent_btn_login.putExtra("flag", "refresh");// 提交表示
					intent_btn_login.setClass(MainActivity.this, ActivityLogin.class);
					startActivityForResult(intent_btn_login, 17);
					MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intent_btn_logins = new Intent();
					intent_btn_logins.putExtra("flag", "other");// 提交表示
					intent_btn_logins.setClass(MainActivity.this, NeighborhoodAddActivity.class);
					startActivity(intent_btn_logins);
					MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}

	/**
	 * Swipe-to-refresh only rebuilds views and listeners through initView.
	 */
	@Override
	public void onRefresh() {
		initView();// 初始化控件布局
	}

	/*
	 * 从相册获取
	 */
	public void gallery(View view) {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Any image type is accepted; the result comes back as PHOTO_REQUEST_GALLERY carrying the
		// picked Uri.
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * Set only by camera() when storage is mounted. The camera result branch reads it, and the
	 * crop result branch deletes it.
	 */
	private File tempFile;

	/*
	 * 从相机获取
	 */
	public void camera(View view) {
		// 激活相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			// A fixed name at the storage root, so each capture overwrites the previous one.
			tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
			// 从文件中创建uri
			Uri uri = Uri.fromFile(tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CAREMA
		startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
	}

	/*
	 * 剪切图片
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks the system crop activity for a square (1:1) crop scaled to 250x250 PNG.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true);
		// Returns the bitmap inline instead of writing a file; the PHOTO_REQUEST_CUT branch reads
		// it from the "data" extra.
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/*
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		// True only when external storage state is exactly MEDIA_MOUNTED; read-only media counts
		// as absent.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Created on the main thread, so its messages run there and may touch views and start
	 * activities.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AD_activity_start:

				Intent intent = new Intent(MainActivity.this, ActivityScreenAdDiaolg.class);
				MainActivity.this.startActivity(intent);
				MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case LOGIN_KEY:
				// setChecked already fires the RadioGroup listener, which calls selectItem(1). The
				// explicit call that follows then finds the fragment current, so switchContent
				// does nothing and only the title-bar updates repeat.
				radio_kflife.setChecked(true);
				selectItem(1);
				break;
			}
		};
	};

	/**
	 * 附近社区列表的适配器
	 */
	public class NearbyListViewAdapter extends BaseAdapter {
		/**
		 * Holds the caller's list reference, so later changes to fragment_map.ListInfo show up the
		 * next time the list is laid out.
		 */
		private List<NearByCommunityBean.Data.CompoundData> ListInfo;

		public NearbyListViewAdapter(List<NearByCommunityBean.Data.CompoundData> holdListInfo) {
			ListInfo = holdListInfo;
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
		public long getItemId(int id) {
			// The row position doubles as its id.
			return id;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when there is no recycled view, and caches its child views in a
			// ViewHolder kept in the tag.
			if (view == null) {
				view = inflate.inflate(R.layout.fragment_map_nearby_listview_item, null);
				holder = new ViewHolder();
				holder.communityPic = (ImageView) view.findViewById(R.id.communityPic);
				holder.communityName = (TextView) view.findViewById(R.id.communityName);
				holder.communityNum = (TextView) view.findViewById(R.id.communityNum);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// getVirtual must be a numeric string: 0 selects one community icon and 1 the other.
			// Any other number leaves whatever image the recycled row had, and a non-numeric value
			// throws NumberFormatException.
			int type = Integer.parseInt(ListInfo.get(position).getVirtual());
			if (type == 0) {
				holder.communityPic.setImageResource(R.drawable.map_community_r);
			} else if (type == 1) {
				holder.communityPic.setImageResource(R.drawable.map_community_v);
			}
			// A display_num of "12" shows as "共12块标牌".
			holder.communityNum.setText("共" + ListInfo.get(position).getDisplay_num() + "块标牌");
			holder.communityName.setText(ListInfo.get(position).getName());
			return view;
		}

		public class ViewHolder {
			public ImageView communityPic;
			public TextView communityName;
			public TextView communityNum;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the avatar chooser whenever the activity pauses, so it is not left open on
		// return. The null check covers a fragment whose view was never created.
		if (fragment_user_ment.avatar_photo_camera_layout != null) {
			fragment_user_ment.avatar_photo_camera_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the home screen instead of finishing this activity, so the main
		// screen stays alive in its task; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Refreshes the user's saved communities. Without a token it opens login with a plain
	 * startActivity, so no result comes back here. With a token it POSTs user_compound. On code 0
	 * it caches the raw JSON, stores the first home community's compound id and name (or clears
	 * both when there is none) and calls fragment_life.initBind. Other codes go to
	 * utils.auto_Login, and network failures are ignored.
	 */
	public void initCollect() {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		if (token == null) {
			utils.t("请先登录");
			Intent intent_btn_login = new Intent();
			intent_btn_login.putExtra("flag", "other");// 提交表示
			intent_btn_login.setClass(MainActivity.this, ActivityLogin.class);
			startActivity(intent_btn_login);
			MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "user_compound");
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
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					CollectCommunityBean Result = utils.json2Bean(response.result, CollectCommunityBean.class);
					if (Result != null) {
						// Skips a response whose code is 0 but which has no data, so the getData()
						// call below is never reached with null data.
						if (Result.getData() != null || Result.getCode() != 0) {
							if (Result.getCode() == 0) {
								/*
								 * 缓存全部的用户收藏
								 */
								MyApplication.editor.putString("user_compound", response.result);
								MyApplication.editor.commit();

								List<CollectCommunityBean.CommunityData> home = Result.getData().getHome();
								// For example, with two home communities the first one becomes the
								// current compound and title name.
								if (home.size() != 0) {
									/*
									 * 取出第一个社区
									 */
									MyApplication.editor.putString(Const.COMPOUND, home.get(0).getCompound());
									MyApplication.editor.putString(Const.COMMUNITYNAME, home.get(0).getName());
									MyApplication.editor.commit();
								} else {
									// Clearing COMPOUND makes this activity's initBind pick
									// fragment_init on the next neighborhood tab visit.
									MyApplication.editor.putString(Const.COMPOUND, null);
									MyApplication.editor.putString(Const.COMMUNITYNAME, null);

									MyApplication.editor.commit();
								}
								// Runs after the preferences are committed, so the life fragment
								// reads the updated compound.
								fragment_life.initBind();
							} else {
								utils.auto_Login(Result.getCode(), MainActivity.this);
							}
						}
					}
				}
			});
		}
	}
}
