/*
 * Drives a home screen that shows a banner carousel, featured goods, recommended activities,
 * articles and the user's bound community. Creating the view injects the layout views, asks the
 * Baidu client for a location fix, and sends separate POST requests to Const.apiUrl. Each reply is
 * parsed with utils.json2Bean: code 0 fills a view and any other code goes to utils.auto_Login.
 * Login state and the bound community live in the preferences behind MyApplication.sp and
 * MyApplication.editor, which the request callbacks write and initBind reads. Pull-to-refresh
 * repeats most loads, and a background thread pages the banner every four seconds until onDestroy.
 */
package com.belrovo.kflifeclient.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.belrovo.kflifeclient.ActivityLogin;
import com.belrovo.kflifeclient.ActivityWebView;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.BooleanBean;
import com.belrovo.kflifeclient.bean.CollectCommunityBean;
import com.belrovo.kflifeclient.bean.CouponBean;
import com.belrovo.kflifeclient.bean.ScreenAdBean;
import com.belrovo.kflifeclient.bean.StringBean;
import com.belrovo.kflifeclient.life.ActivityCouponMore;
import com.belrovo.kflifeclient.life.ActivityFaXianMore;
import com.belrovo.kflifeclient.life.ActivityRecommandMore;
import com.belrovo.kflifeclient.life.neighborhood.ActivityRecommand;
import com.belrovo.kflifeclient.life.neighborhood.NearByPreference;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.CustomDialog;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FragmentLife extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * initBind shows this header row only while a community id is stored, and swaps it with the
     * bind button.
     */
    @ViewInject(R.id.namelayout)
    RelativeLayout namelayout;
    @ViewInject(R.id.namelayout)
    ScrollView scroll_life;
    /**
     * bind is shown in place of namelayout when the preferences hold no community id.
     */
    @ViewInject(R.id.bind)
    Button bind;
    @ViewInject(R.id.release_bound)
    TextView release_bound;
    @ViewInject(R.id.propertyname)
    TextView propertyname;
    /**
     * communityName is filled from the cached community name when getPropertyName succeeds, and
     * also by the onFailure callback of every list request.
     */
    @ViewInject(R.id.textView1)
    TextView communityName;
    @ViewInject(R.id.propertyImage)
    ImageView propertyImage;
    @ViewInject(R.id.postImage)
    ImageView postImage;
    @ViewInject(R.id.neighborImage)
    ImageView neighborImage;
    /**
     * iv4 to iv7 are the coupon slots filled by initNearByCoupon from list entries 0 to 3. The
     * code makes each one visible only once the list has at least 1, 2, 3 or 4 entries.
     */
    @ViewInject(R.id.iv4)
    ImageView iv4;// 看看图片
    @ViewInject(R.id.iv5)
    ImageView iv5;
    @ViewInject(R.id.iv6)
    ImageView iv6;
    @ViewInject(R.id.iv7)
    ImageView iv7;
    /**
     * getRecommand fills coupon_listview with a Recommand adapter. getFaXian fills
     * profession_listview with Recommand1, and getPreference fills preference_listview with
     * Preference. Each list is set VISIBLE only when its reply has at least one item.
     */
    @ViewInject(R.id.coupon_listview)
    ListView coupon_listview;
    @ViewInject(R.id.profession_listview)
    ListView profession_listview;
    @ViewInject(R.id.preference_listview)
    ListView preference_listview;
    /**
     * The pager gets one ImageView per banner entry. num_group gets one RadioButton dot per page,
     * and the page listener keeps the dots in step with the pager.
     */
    @ViewInject(R.id.bannerViewPager)
    ViewPager bannerViewPager;
    @ViewInject(R.id.num_group)
    RadioGroup num_group;
    /**
     * onPageScrollStateChanged switches this refresh layout off while the banner is dragged, and
     * onRefresh clears its spinner.
     */
    @ViewInject(R.id.swipeRefreshLayout_atme)
    SwipeRefreshLayout swipeRefreshLayout_atme;
    /**
     * initView creates bitmapUtils before it sends any request. The banner, the coupon slots and
     * all three list adapters share it to load images asynchronously.
     */
    BitmapUtils bitmapUtils;
    /**
     * Root view inflated in onCreateView, which is also handed to initView.
     */
    private View v;
    @ViewInject(R.id.couponmore)
    private TextView couponmore;
    @ViewInject(R.id.choice_index)
    private RelativeLayout choice_index;
    /**
     * Each banner reply replaces imgList. The banner adapter holds the same list object, and the
     * handler reads its size to know when to wrap.
     */
    private List<ImageView> imgList;
    private LayoutInflater inflate;
    /**
     * Holds the latest coupon list from initNearByCoupon. The slot click listeners read this field
     * when clicked, not a copy, so a newer reply changes which entry an older listener opens.
     */
    private ArrayList<CouponBean.Data.CouponData> datalist;
    private String title;
    private String url_pro;

    /**
     * ViewUtils.inject binds this to R.id.labelEdittex. With no stored token it shows a toast and
     * opens ActivityLogin with flag "other" and the push-left animation; otherwise it opens
     * ActivityCouponMore. The same login redirect recurs in almost every click handler below.
     */
    @OnClick(R.id.labelEdittex)
    public void couponmore(View v) {
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        if (token == null) {
            utils.t("请先登录");
            Intent intent_btn_login = new Intent();
            intent_btn_login.putExtra("flag", "other");
            intent_btn_login.setClass(getActivity(), ActivityLogin.class);
            startActivity(intent_btn_login);
            getActivity().overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        } else {
            Intent intent = new Intent(getActivity(), ActivityCouponMore.class);
            startActivity(intent);
        }
    }

    /**
     * Opens ActivityFaXianMore with no login check, unlike couponmore.
     */
    @OnClick(R.id.password_check)
    public void couponmore1(View v) {
        Intent intent = new Intent(getActivity(), ActivityFaXianMore.class);
        startActivity(intent);
    }

    /**
     * Opens ActivityRecommandMore, also without a login check.
     */
    @OnClick(R.id.life_recommand)
    public void couponmore2(View v) {
        Intent intent = new Intent(getActivity(), ActivityRecommandMore.class);
        startActivity(intent);
    }


    /**
     * The order matters: views must be injected before any field is used, and initView comes last
     * because it sends requests whose callbacks write into the injected views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_life, container, false);
        ViewUtils.inject(this, v);
        swipeRefreshLayout_atme.setOnRefreshListener(this);
        swipeRefreshLayout_atme.setColorSchemeResources(R.color.green);
        initView(v);
        return v;
    }

    /**
     * Starts location updates and the scale animation on neighborImage, then configures the shared
     * BitmapUtils. Last, it sends five independent requests, whose replies can arrive in any
     * order.
     */
    private void initView(View v) {
        initLoc();
        // setAnimation attaches the animation and start() begins it at once. The neighborImage
        // drawable is swapped later by initBind without touching the animation.
        Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.ballscale);
        neighborImage.setAnimation(mAnimation);
        mAnimation.start();

        inflate = LayoutInflater.from(getActivity());

        bitmapUtils = new BitmapUtils(getActivity());
        // RGB_565 stores two bytes per pixel and no alpha, which halves decoded memory compared
        // with ARGB_8888. Images are also capped at the screen size scaled down by 3.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
                .getScreenSize(getActivity()).scaleDown(3));


        // Each call sends its own asynchronous request. getPropertyName sends only when a token is
        // stored, and it calls initBind itself when its reply arrives.
        getPropertyName();
        initBanner();
        getPreference();
        getRecommand();
        getFaXian();
    }

    private int shu = 0;
    /**
     * isLoop is the banner thread's loop condition, and onDestroy clears it. The thread checks it
     * only after a sleep and a send, so up to one more message can arrive after onDestroy.
     */
    private boolean isLoop = true;

    /**
     * A plain Thread sleeps 4000 ms and then posts empty message 0, and repeats. No view is
     * touched on this thread; the handler does the paging. Because of the open flag, initBanner
     * starts this at most once per fragment.
     */
    public void startBannerLoop() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isLoop) {
                    SystemClock.sleep(4000);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();

    }


    /**
     * The no-argument Handler is bound to the looper of the thread that builds the fragment, so
     * handleMessage can change the ViewPager. It advances one page and wraps at the end: with 3
     * pages the current item goes 0, 1, 2, 0.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (bannerViewPager.getCurrentItem() == imgList.size() - 1) {
                bannerViewPager.setCurrentItem(0);
            } else {
                bannerViewPager
                        .setCurrentItem(bannerViewPager.getCurrentItem() + 1);
            }
        }
    };
    /***
     * 定位SDK监听函数
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Kept in a field so the listener can stop the client after the first fix.
     */
    private LocationClient mLocClient;

    /**
     * Asks for GPS, bd09ll coordinates and an address, with a scan span of 120000 ms (two
     * minutes), then starts the client. The listener stops the client after its first callback, so
     * each initLoc call yields one location in practice.
     */
    public void initLoc() {
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        int span = 120000;
        option.setScanSpan(span);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Chooses the header from the cached community id: no id shows the bind button and the unbound
     * image set, and an id shows the stored name. getPropertyName and quitCollect call it right
     * after they commit their preference changes, so it always sees the new values.
     */
    public void initBind() {
        String homeid = MyApplication.sp.getString(Const.COMPOUND, null);
        String homename = MyApplication.sp.getString(Const.COMMUNITYNAME, null);
        utils.l("homeid===" + homeid + "homename====" + homename);
        if (homeid == null) {
            namelayout.setVisibility(View.GONE);
            bind.setVisibility(View.VISIBLE);
            propertyImage.setImageResource(R.drawable.propertyroundbtnn);
            postImage.setImageResource(R.drawable.postroundbtnn);
            neighborImage.setImageResource(R.drawable.neighborroundbtnn);
        } else {
            namelayout.setVisibility(View.VISIBLE);
            bind.setVisibility(View.GONE);
            propertyname.setText(homename);
            propertyImage.setImageResource(R.drawable.propertyroundbtn);
            postImage.setImageResource(R.drawable.postroundbtn);
            neighborImage.setImageResource(R.drawable.neighborroundbtn);
        }
    }


    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Publishes the fix in two places: MyApplication.mlocation gets the raw BDLocation and
         * Const.MYLatLng gets the lat/lng pair, which initNearByCoupon sends. Stopping the client
         * here means the two-minute scan span never fires a second time. The location argument is
         * used without a null check.
         */
        @SuppressLint("InflateParams")
        @Override
        public void onReceiveLocation(BDLocation location) {
            MyApplication.mlocation = location;
            Const.MYLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            mLocClient.stop();
        }

        /**
         * No POI handling; the method body is empty.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * open stays 0 until the first banner reply with at least one page starts the loop thread. It
     * is then set to 1, so later refreshes rebuild the pager without starting a second thread.
     */
    private int open = 0;

    /**
     * Clearing isLoop lets the banner thread end after its current sleep.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isLoop = false;
    }

    /**
     * Posts method app_banner with type index. The token is read only to build click links, not
     * sent as a parameter. A network failure only shows a toast, and the old pager stays as it
     * was.
     */
    public void initBanner() {
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        RequestParams para = new RequestParams();
        para.addBodyParameter("method", "app_banner");
        para.addBodyParameter("v", Const.APIVersion);
        para.addBodyParameter("type", "index");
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
                    public void onFailure(HttpException error, String msg) {
                        utils.t("请检查网络");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (getActivity() == null) {
                            return; // the screen was left before the reply came
                        }
                        // Result is final because each page's click listener reads
                        // Result.getData() when it fires.
                        final ScreenAdBean Result = utils.json2Bean(responseInfo.result,
                                ScreenAdBean.class);
                        // A null bean or null data does nothing at all. A non-zero code is passed
                        // to utils.auto_Login with the activity.
                        if (Result != null && Result.getData() != null) {
                            if (Result.getCode() == 0) {
                                // Caches the raw JSON under "app_banner". commit() writes
                                // synchronously on the calling thread.
                                MyApplication.editor.putString("app_banner",
                                        responseInfo.result);
                                MyApplication.editor.commit();
                                ArrayList<ScreenAdBean.Data> datalist = Result
                                        .getData();
                                // Builds a fresh list on each reply, so the pages from an earlier
                                // load are dropped together with their adapter.
                                imgList = new ArrayList<>();
                                ImageView imga = null;
                                if (datalist != null) {
                                    for (int i = 0; i < datalist.size(); i++) {
                                        imga = new ImageView(getActivity());
                                        imga.setScaleType(ImageView.ScaleType.FIT_XY);
                                        // FIT_XY stretches each image to the page size. display()
                                        // loads asynchronously, so a page may show empty until its
                                        // bitmap arrives.
                                        bitmapUtils.display(imga, datalist
                                                .get(i).getImage());
                                        // urls and url end up the same. A link that passes
                                        // utils.isAppHost gets the token appended: with "&token="
                                        // if it already contains "?", else with "?token=".
                                        // Example: a link ending "/p?a=1" with token T becomes
                                        // "/p?a=1&token=T", and one ending "/p" becomes
                                        // "/p?token=T".
                                        String urls;
                                        String url;
                                        // The token goes only to the app's own pages.
                                        if (!utils.isAppHost(datalist.get(i).getLink())) {
                                            urls = datalist.get(i).getLink();
                                            url = urls;
                                        } else if (datalist.get(i).getLink()
                                                .contains("?")) {
                                            urls = datalist.get(i).getLink()
                                                    + "&token=" + token;
                                            url = urls;
                                        } else {
                                            urls = datalist.get(i).getLink()
                                                    + "?token=" + token;
                                            url = urls;
                                        }

                                        // The loop index is copied into a final so the anonymous
                                        // listener can capture it.
                                        final int finalI = i;
                                        imga.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // ActivityWebView gets two addresses: "url" is the
                                                // one to load, which may carry the token, and "urls"
                                                // is the raw link from the reply. The image is
                                                // passed alongside, with "banner" set to "1".
                                                Intent intentn = new Intent(
                                                        getActivity(),
                                                        ActivityWebView.class);
                                                intentn.putExtra("title", "精选");
                                                intentn.putExtra("url", url);
                                                intentn.putExtra("pre",
                                                        "preference");
                                                intentn.putExtra("banner", "1");
                                                intentn.putExtra("urls", Result
                                                        .getData().get(finalI)
                                                        .getLink());
                                                intentn.putExtra("image", Result
                                                        .getData().get(finalI)
                                                        .getImage());
                                                startActivity(intentn);
                                                getActivity()
                                                        .overridePendingTransition(
                                                                R.anim.push_left_in,
                                                                R.anim.push_left_out);
                                            }
                                        });
                                        imgList.add(imga);
                                    }
                                }

                                // The adapter wraps the same imgList object the handler reads, so
                                // both always agree on the page count.
                                bannnerPagerAdapter adpa = new bannnerPagerAdapter(
                                        imgList);
                                bannerViewPager.setAdapter(adpa);
                                // Old dots are removed first; otherwise each refresh would add
                                // another full set.
                                num_group.removeAllViews();
                               //在这边设置轮播图的小点
                                for (int i = 0; i < adpa.getCount(); i++) {
                                    // One dot per page, 30 × 30 px with 20 px side margins, so
                                    // each dot takes 70 px of row width. Three pages need 210 px.
                                    RadioButton dot = new RadioButton(getActivity());
                                    LinearLayout.LayoutParams para;
                                    para = new LinearLayout.LayoutParams(30,
                                            30);
                                    para.setMargins(20, 0, 20, 0);
                                    dot.setLayoutParams(para);
                                    dot.setButtonDrawable(R.drawable.num_circle_check);
                                    num_group.addView(dot);
                                }
                                // firstDot is null only when the reply had no entries. In that
                                // case no page listener is set, the loop is not started and the
                                // pager is not reset.
                                RadioButton firstDot = (RadioButton) num_group
                                        .getChildAt(0);
                                if (firstDot != null) {
                                    firstDot.setChecked(true);
                                    bannerViewPager
                                            .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                                // Checking the dot at the new position makes the
                                                // RadioGroup clear the previous dot, since the dots
                                                // are its direct RadioButton children.
                                                @Override
                                                public void onPageSelected(
                                                        int position) {
                                                    ((RadioButton) num_group
                                                            .getChildAt(position))
                                                            .setChecked(true);
                                                }

                                                @Override
                                                public void onPageScrolled(
                                                        int position, float positionOffset,
                                                        int positionOffsetPixels) {
                                                }

                                                @Override
                                                public void onPageScrollStateChanged(
                                                        int state) {
                                                    // Turning off pull-to-refresh while the banner is
                                                    // dragged sideways stops the gesture from being read
                                                    // as a refresh. SETTLING leaves the setting as it
                                                    // was, and IDLE turns refresh back on.
                                                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                                                        swipeRefreshLayout_atme
                                                                .setEnabled(false);
                                                    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                                                        swipeRefreshLayout_atme
                                                                .setEnabled(true);
                                                    }
                                                }
                                            });
                                    // The loop thread is started only once per fragment.
                                    if (open == 0) {
                                        startBannerLoop();
                                        open = 1;
                                    }
                                    // Every load shows the first page again, to match the first
                                    // dot checked above.
                                    bannerViewPager.setCurrentItem(0);
                                }
                            } else {
                                utils.auto_Login(Result.getCode(),
                                        getActivity());
                            }
                        }
                    }
                });
    }

    /**
     * Reloads the community, the banner, the goods and the activities; getFaXian is not repeated.
     * The spinner is cleared as soon as the requests are sent, because all of them are
     * asynchronous and none of them reports back here.
     */
    @Override
    public void onRefresh() {
        getPropertyName();
        initBanner();
        getPreference();
        getRecommand();
        swipeRefreshLayout_atme.setRefreshing(false);
    }

    /**
     * 附近优惠券信息
     */
    public void initNearByCoupon() {
        // Posts coupon_search with is_recommend 1. lng and lat are added only after the location
        // listener has set Const.MYLatLng; before the first fix the request goes out without them.
        // The token is read but not sent, and failures are silent.
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        RequestParams para = new RequestParams();
        para.addBodyParameter("method", "coupon_search");
        para.addBodyParameter("is_recommend", "1");
        if (Const.MYLatLng != null) {
            para.addBodyParameter("lng", Const.MYLatLng.longitude + "");
            para.addBodyParameter("lat", Const.MYLatLng.latitude + "");
        }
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
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        final CouponBean Result = utils.json2Bean(responseInfo.result,
                                CouponBean.class);
                        if (Result != null && Result.getData() != null) {
                            if (Result.getCode() == 0) {
                                // Caches the raw reply under "coupon_search" before the slots are
                                // filled.
                                MyApplication.editor.putString("coupon_search",
                                        responseInfo.result);
                                MyApplication.editor.commit();

                                // The list is stored in the field the slot listeners read. The
                                // code below assumes getList() is not null.
                                datalist = Result.getData().getList();
                                // Slot mapping, with entry i going to the i-th image. Size 1: iv4
                                // shows entry 0 and iv5 also gets entry 0. Size 2: iv4 and iv5
                                // show entries 0 and 1. Size 3: iv4 to iv6 show entries 0 to 2,
                                // and iv7 also gets entry 2. Size 4 or more: iv4 to iv7 show
                                // entries 0 to 3 and the rest are ignored.
                                if (datalist.size() > 0) {
                                    if (datalist.size() >= 1) {
                                        iv4.setVisibility(View.VISIBLE);
                                        bitmapUtils.display(iv4, datalist
                                                .get(0).getImage());
                                        // The token is checked again at click time, because login
                                        // state can change after the reply. The "url" extra is
                                        // Const.COUPON with the token and the coupon id; "urls"
                                        // carries the id without the token.
                                        iv4.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String token = MyApplication.sp
                                                        .getString(Const.TOKEN,
                                                                null);
                                                if (token == null) {
                                                    utils.t("请先登录");
                                                    Intent intent_btn_login = new Intent();
                                                    intent_btn_login.putExtra(
                                                            "flag", "other");
                                                    intent_btn_login
                                                            .setClass(
                                                                    getActivity(),
                                                                    ActivityLogin.class);
                                                    startActivity(intent_btn_login);
                                                    getActivity()
                                                            .overridePendingTransition(
                                                                    R.anim.push_left_in,
                                                                    R.anim.push_left_out);
                                                } else {
                                                    Intent intent_lingqu = new Intent(
                                                            getActivity(),
                                                            ActivityWebView.class);
                                                    intent_lingqu.putExtra(
                                                            "title", "优惠券详情");
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "url",
                                                                    Const.COUPON
                                                                            + "?token="
                                                                            + MyApplication.sp
                                                                            .getString(
                                                                                    Const.TOKEN,
                                                                                    "")
                                                                            + "&id="
                                                                            + datalist
                                                                            .get(0)
                                                                            .getCoupon());
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "pre",
                                                                    "preference");
                                                    intent_lingqu.putExtra(
                                                            "banner", "1");
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "urls",
                                                                    Const.COUPON
                                                                            + "?id="
                                                                            + datalist
                                                                            .get(0)
                                                                            .getCoupon());
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "image",
                                                                    datalist
                                                                            .get(0)
                                                                            .getImage());
                                                    startActivity(intent_lingqu);
                                                    getActivity()
                                                            .overridePendingTransition(
                                                                    R.anim.push_left_in,
                                                                    R.anim.push_left_out);
                                                }
                                            }
                                        });
                                    }
                                    // With exactly one coupon, iv5 gets entry 0's image and click
                                    // handler. This block does not change iv5's visibility.
                                    if (datalist.size() == 1) {
                                        bitmapUtils.display(iv5, datalist.get(0)
                                                .getImage());
                                        iv5.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String token = MyApplication.sp
                                                        .getString(Const.TOKEN,
                                                                null);
                                                if (token == null) {
                                                    utils.t("请先登录");
                                                    Intent intent_btn_login = new Intent();
                                                    intent_btn_login.putExtra(
                                                            "flag", "other");
                                                    intent_btn_login
                                                            .setClass(
                                                                    getActivity(),
                                                                    ActivityLogin.class);
                                                    startActivity(intent_btn_login);
                                                    getActivity()
                                                            .overridePendingTransition(
                                                                    R.anim.push_left_in,
                                                                    R.anim.push_left_out);
                                                } else {
                                                    Intent intent_lingqu = new Intent(
                                                            getActivity(),
                                                            ActivityWebView.class);
                                                    intent_lingqu.putExtra(
                                                            "title", "优惠券详情");
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "url",
                                                                    Const.COUPON
                                                                            + "?token="
                                                                            + MyApplication.sp
                                                                            .getString(
                                                                                    Const.TOKEN,
                                                                                    "")
                                                                            + "&id="
                                                                            + datalist
                                                                            .get(0)
                                                                            .getCoupon());
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "pre",
                                                                    "preference");
                                                    intent_lingqu.putExtra(
                                                            "banner", "1");
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "urls",
                                                                    Const.COUPON
                                                                            + "?id="
                                                                            + datalist
                                                                            .get(0)
                                                                            .getCoupon());
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "image",
                                                                    datalist
                                                                            .get(0)
                                                                            .getImage());
                                                    startActivity(intent_lingqu);
                                                    getActivity()
                                                            .overridePendingTransition(
                                                                    R.anim.push_left_in,
                                                                    R.anim.push_left_out);
                                                }
                                            }
                                        });
                                    }
                                    // The second entry makes iv5 visible and replaces whatever
                                    // listener the size-1 block could have set.
                                    if (datalist.size() >= 2) {
                                        iv5.setVisibility(View.VISIBLE);
                                        bitmapUtils.display(iv5, datalist
                                                .get(1).getImage());
                                        iv5.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String token = MyApplication.sp
                                                        .getString(Const.TOKEN,
                                                                null);
                                                if (token == null) {
                                                    utils.t("请先登录");
                                                    Intent intent_btn_login = new Intent();
                                                    intent_btn_login.putExtra(
                                                            "flag", "other");
                                                    intent_btn_login
                                                            .setClass(
                                                                    getActivity(),
                                                                    ActivityLogin.class);
                                                    startActivity(intent_btn_login);
                                                    getActivity()
                                                            .overridePendingTransition(
                                                                    R.anim.push_left_in,
                                                                    R.anim.push_left_out);
                                                } else {
                                                    Intent intent_lingqu = new Intent(
                                                            getActivity(),
                                                            ActivityWebView.class);
                                                    intent_lingqu.putExtra(
                                                            "title", "优惠券详情");
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "url",
                                                                    Const.COUPON
                                                                            + "?token="
                                                                            + MyApplication.sp
                                                                            .getString(
                                                                                    Const.TOKEN,
                                                                                    "")
                                                                            + "&id="
                                                                            + datalist
                                                                            .get(1)
                                                                            .getCoupon());
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "pre",
                                                                    "preference");
                                                    intent_lingqu.putExtra(
                                                            "banner", "1");
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "urls",
                                                                    Const.COUPON
                                                                            + "?id="
                                                                            + datalist
                                                                            .get(1)
                                                                            .getCoupon());
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "image",
                                                                    datalist
                                                                            .get(1)
                                                                            .getImage());
                                                    startActivity(intent_lingqu);
                                                    getActivity()
                                                            .overridePendingTransition(
                                                                    R.anim.push_left_in,
                                                                    R.anim.push_left_out);

                                                }
                                            }
                                        });
                                    }
                                    // The third entry goes to iv6, which is shown only from three
                                    // coupons up.
                                    if (datalist.size() >= 3) {
                                        iv6.setVisibility(View.VISIBLE);
                                        bitmapUtils.display(iv6, datalist
                                                .get(2).getImage());
                                        iv6.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String token = MyApplication.sp
                                                        .getString(Const.TOKEN,
                                                                null);
                                                if (token == null) {
                                                    utils.t("请先登录");
                                                    Intent intent_btn_login = new Intent();
                                                    intent_btn_login.putExtra(
                                                            "flag", "other");
                                                    intent_btn_login
                                                            .setClass(
                                                                    getActivity(),
                                                                    ActivityLogin.class);
                                                    startActivity(intent_btn_login);
                                                    getActivity()
                                                            .overridePendingTransition(
                                                                    R.anim.push_left_in,
                                                                    R.anim.push_left_out);
                                                } else {
                                                    Intent intent_lingqu = new Intent(
                                                            getActivity(),
                                                            ActivityWebView.class);
                                                    intent_lingqu.putExtra(
                                                            "title", "优惠券详情");
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "url",
                                                                    Const.COUPON
                                                                            + "?token="
                                                                            + MyApplication.sp
                                                                            .getString(
                                                                                    Const.TOKEN,
                                                                                    "")
                                                                            + "&id="
                                                                            + datalist
                                                                            .get(2)
                                                                            .getCoupon());
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "pre",
                                                                    "preference");
                                                    intent_lingqu.putExtra(
                                                            "banner", "1");
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "urls",
                                                                    Const.COUPON
                                                                            + "?id="
                                                                            + datalist
                                                                            .get(2)
                                                                            .getCoupon());
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "image",
                                                                    datalist
                                                                            .get(2)
                                                                            .getImage());
                                                    startActivity(intent_lingqu);
                                                    getActivity()
                                                            .overridePendingTransition(
                                                                    R.anim.push_left_in,
                                                                    R.anim.push_left_out);
                                                }
                                            }
                                        });
                                    }

                                    // With exactly three coupons, iv7 reuses entry 2 (the same
                                    // coupon as iv6) and its visibility is left unchanged.
                                    if (datalist.size() == 3) {
                                        bitmapUtils.display(iv7, datalist.get(2)
                                                .getImage());
                                        iv7.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String token = MyApplication.sp
                                                        .getString(Const.TOKEN,
                                                                null);
                                                if (token == null) {
                                                    utils.t("请先登录");
                                                    Intent intent_btn_login = new Intent();
                                                    intent_btn_login.putExtra(
                                                            "flag", "other");
                                                    intent_btn_login
                                                            .setClass(
                                                                    getActivity(),
                                                                    ActivityLogin.class);
                                                    startActivity(intent_btn_login);
                                                    getActivity()
                                                            .overridePendingTransition(
                                                                    R.anim.push_left_in,
                                                                    R.anim.push_left_out);
                                                } else {
                                                    Intent intent_lingqu = new Intent(
                                                            getActivity(),
                                                            ActivityWebView.class);
                                                    intent_lingqu.putExtra(
                                                            "title", "优惠券详情");
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "url",
                                                                    Const.COUPON
                                                                            + "?token="
                                                                            + MyApplication.sp
                                                                            .getString(
                                                                                    Const.TOKEN,
                                                                                    "")
                                                                            + "&id="
                                                                            + datalist
                                                                            .get(2)
                                                                            .getCoupon());
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "pre",
                                                                    "preference");
                                                    intent_lingqu.putExtra(
                                                            "banner", "1");
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "urls",
                                                                    Const.COUPON
                                                                            + "?id="
                                                                            + datalist
                                                                            .get(2)
                                                                            .getCoupon());
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "image",
                                                                    datalist
                                                                            .get(2)
                                                                            .getImage());
                                                    startActivity(intent_lingqu);
                                                    getActivity()
                                                            .overridePendingTransition(
                                                                    R.anim.push_left_in,
                                                                    R.anim.push_left_out);
                                                }
                                            }
                                        });
                                    }
                                    // From four coupons up, iv7 shows entry 3 and is made visible,
                                    // and this listener is the one iv7 keeps.
                                    if (datalist.size() >= 4) {
                                        iv7.setVisibility(View.VISIBLE);
                                        bitmapUtils.display(iv7, datalist
                                                .get(3).getImage());
                                        iv7.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String token = MyApplication.sp
                                                        .getString(Const.TOKEN,
                                                                null);
                                                if (token == null) {
                                                    utils.t("请先登录");
                                                    Intent intent_btn_login = new Intent();
                                                    intent_btn_login.putExtra(
                                                            "flag", "other");
                                                    intent_btn_login
                                                            .setClass(
                                                                    getActivity(),
                                                                    ActivityLogin.class);
                                                    startActivity(intent_btn_login);
                                                    getActivity()
                                                            .overridePendingTransition(
                                                                    R.anim.push_left_in,
                                                                    R.anim.push_left_out);
                                                } else {
                                                    Intent intent_lingqu = new Intent(
                                                            getActivity(),
                                                            ActivityWebView.class);
                                                    intent_lingqu.putExtra(
                                                            "title", "优惠券详情");
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "url",
                                                                    Const.COUPON
                                                                            + "?token="
                                                                            + MyApplication.sp
                                                                            .getString(
                                                                                    Const.TOKEN,
                                                                                    "")
                                                                            + "&id="
                                                                            + datalist
                                                                            .get(3)
                                                                            .getCoupon());
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "pre",
                                                                    "preference");
                                                    intent_lingqu.putExtra(
                                                            "banner", "1");
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "urls",
                                                                    Const.COUPON
                                                                            + "?id="
                                                                            + datalist
                                                                            .get(3)
                                                                            .getCoupon());
                                                    intent_lingqu
                                                            .putExtra(
                                                                    "image",
                                                                    datalist
                                                                            .get(3)
                                                                            .getImage());
                                                    startActivity(intent_lingqu);
                                                    getActivity()
                                                            .overridePendingTransition(
                                                                    R.anim.push_left_in,
                                                                    R.anim.push_left_out);
                                                }
                                            }
                                        });
                                    }
                                }
                            } else {
                                utils.auto_Login(Result.getCode(),
                                        getActivity());
                            }
                        }
                    }
                });
    }

    /**
     * Builds a two-layer TransitionDrawable that cross-fades from the shared transparent drawable
     * to the bitmap over 500 ms. startTransition must come after setImageDrawable so the fade runs
     * on the drawable actually shown.
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[]{
                        TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(imageView.getResources(), bitmap)});
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    /**
     * Static, so it is built once when the class is first loaded, from
     * MyApplication.getinstance(). The application instance must already exist by then, and every
     * fade shares this one drawable as its start layer.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
            MyApplication.getinstance().getResources()
                    .getColor(R.color.transparent));

    /**
     * Bitmap callback for xUtils: onLoading ignores progress and onLoadCompleted fades the
     * finished bitmap in through fadeInDisplay.
     */
    public class CustomBitmapLoadCallBack extends
            DefaultBitmapLoadCallBack<ImageView> {

        @Override
        public void onLoading(ImageView container, String uri,
                              BitmapDisplayConfig config, final long total, final long current) {
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri,
                                    Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            // Scales the height to keep the bitmap's aspect ratio at screen width. Example: a 640
            // × 300 bitmap on a 1080 px wide screen gives 300 × 1080 / 640 = 506.25, which the
            // cast truncates to 506. getActivity() must be non-null when the load completes.
            double bwidth = bitmap.getWidth();
            double bheight = bitmap.getHeight();
            WindowManager wm = (WindowManager) getActivity().getSystemService(
                    Context.WINDOW_SERVICE);
            double width = wm.getDefaultDisplay().getWidth();
            double height = bheight * (width / bwidth);
            new RelativeLayout.LayoutParams((int) width,
                    (int) height);
            fadeInDisplay(container, bitmap);
        }
    }

    /**
     * Claims a coupon for the logged-in user. The button is passed in so the reply can restyle the
     * exact row that was tapped.
     */
    private void Immediately_lingqu(String coupon_id, String shopID,
                                    final Button lingqu) {
        final String token = MyApplication.sp.getString(Const.TOKEN, null);
        if (token == null) {
            utils.t("请先登录");
            Intent intent_btn_login = new Intent();
            intent_btn_login.putExtra("flag", "other");
            intent_btn_login.setClass(getActivity(), ActivityLogin.class);
            startActivity(intent_btn_login);
            getActivity().overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        } else {
            RequestParams para = new RequestParams();
            para.addBodyParameter("method", "coupon_get");
            // The token goes under the key Const.TOKEN, while the other requests here use the
            // literal "token". The coupon id and shop id come from the tapped row.
            para.addBodyParameter(Const.TOKEN, token);
            para.addBodyParameter("id", coupon_id);
            para.addBodyParameter("shopid", shopID);
            para.addBodyParameter("format", "json");
            para.addBodyParameter("v", Const.APIVersion);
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
                        public void onFailure(HttpException error, String msg) {
                            utils.t("请检查网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Only a non-null bean with non-null data is acted on. A reply with
                            // code 0 but null data changes nothing and shows no toast.
                            StringBean Result = utils.json2Bean(responseInfo.result,
                                    StringBean.class);
                            if (Result != null && Result.getData() != null) {
                                if (Result.getCode() == 0) {
                                    MyApplication.editor.putString(
                                            "coupon_get", responseInfo.result);
                                    MyApplication.editor.commit();
                                    // On success the raw reply is cached under "coupon_get", and
                                    // the row's button gets the same claimed background that the
                                    // adapter uses when user_status is 1.
                                    lingqu.setBackgroundResource(R.drawable.lingqu);
                                    utils.t("领取成功");
                                } else {
                                    utils.auto_Login(Result.getCode(),
                                            getActivity());
                                }
                            }
                        }
                    });

        }
    }

    /**
     * 活动推荐
     */
    public void getRecommand() {
        // Posts app_recommend with is_recommend 1 and the token, which may be null when logged
        // out. On failure it falls back to showing the cached community name.
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        RequestParams para = new RequestParams();
        para.addBodyParameter("method", "app_recommend");
        para.addBodyParameter("token", token);
        para.addBodyParameter("format", "json");
        para.addBodyParameter("is_recommend", "1");
        para.addBodyParameter("v", Const.APIVersion);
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
                    public void onFailure(HttpException error, String msg) {
                        String name = MyApplication.sp.getString(Const.COMMUNITYNAME, null);
                        communityName.setText(name);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Drops the reply when the fragment is no longer attached, since the
                        // adapter and width lookup need the activity.
                        if (getActivity() == null) {
                            return;
                        }
                        ActivityRecommand Result = utils.json2Bean(
                                responseInfo.result, ActivityRecommand.class);
                        if (Result != null && Result.getData() != null) {
                            if (Result.getCode() == 0) {
                                List<ActivityRecommand.DataEntity.ListEntity> datas = Result
                                        .getData().getList();
                                // An empty list leaves coupon_listview as it was. A non-empty one
                                // gets a new Recommand adapter, and then
                                // utils.setListViewHeightBasedOnChildren is called with the list
                                // and the screen width from utils.getWidth.
                                if (datas.size() > 0) {
                                    coupon_listview.setVisibility(View.VISIBLE);
                                    Recommand adapter = new Recommand(datas,
                                            getActivity());
                                    coupon_listview.setAdapter(adapter);
                                    utils.setListViewHeightBasedOnChildren(
                                            coupon_listview,
                                            utils.getWidth(getActivity()));
                                }
                            } else {
                                utils.auto_Login(Result.getCode(),
                                        getActivity());
                            }
                        }
                    }
                });
    }

    /**
     * 发现
     */
    public void getFaXian() {
        // Same shape and same ActivityRecommand bean as getRecommand, but it posts method
        // app_article and fills profession_listview through Recommand1, whose only difference is
        // the web view title.
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        RequestParams para = new RequestParams();
        para.addBodyParameter("method", "app_article");
        para.addBodyParameter("token", token);
        para.addBodyParameter("format", "json");
        para.addBodyParameter("is_recommend", "1");
        para.addBodyParameter("v", Const.APIVersion);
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
                    public void onFailure(HttpException error, String msg) {
                        String name = MyApplication.sp.getString(Const.COMMUNITYNAME, null);
                        communityName.setText(name);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (getActivity() == null) {
                            return;
                        }
                        ActivityRecommand Result = utils.json2Bean(
                                responseInfo.result, ActivityRecommand.class);
                        if (Result != null && Result.getData() != null) {
                            if (Result.getCode() == 0) {
                                List<ActivityRecommand.DataEntity.ListEntity> datas = Result
                                        .getData().getList();
                                if (datas.size() > 0) {
                                    profession_listview.setVisibility(View.VISIBLE);
                                    Recommand1 adapter = new Recommand1(datas,
                                            getActivity());
                                    profession_listview.setAdapter(adapter);
                                    utils.setListViewHeightBasedOnChildren(
                                            profession_listview,
                                            utils.getWidth(getActivity()));
                                }
                            } else {
                                utils.auto_Login(Result.getCode(),
                                        getActivity());
                            }
                        }
                    }
                });
    }

    /**
     * 精选
     */
    public void getPreference() {
        // Posts app_goods with recommend 1 and limit 5, so at most five goods are asked for. The
        // reply is parsed into NearByPreference.
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        RequestParams para = new RequestParams();
        para.addBodyParameter("method", "app_goods");
        para.addBodyParameter("recommend", "1");
        para.addBodyParameter("token", token);
        para.addBodyParameter("limit", "5");
        para.addBodyParameter("format", "json");
        para.addBodyParameter("v", Const.APIVersion);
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
                    public void onFailure(HttpException error, String msg) {
                        String name = MyApplication.sp.getString(Const.COMMUNITYNAME, null);
                        communityName.setText(name);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (getActivity() == null) {
                            return;
                        }
                        NearByPreference Result = utils.json2Bean(
                                responseInfo.result, NearByPreference.class);
                        // Only the bean is null-checked here. getData() is used directly when the
                        // code is 0.
                        if (Result != null) {
                            if (Result.getCode() == 0) {
                                List<NearByPreference.DataEntity> datas = Result
                                        .getData();
                                if (datas.size() > 0) {
                                    // The Preference adapter shares the single bitmapUtils. The
                                    // list height is set the same way as for the other two lists.
                                    Preference adapter = new Preference(datas,
                                            getActivity());
                                    preference_listview.setVisibility(View.VISIBLE);
                                    preference_listview.setAdapter(adapter);
                                    utils.setListViewHeightBasedOnChildren(
                                            preference_listview,
                                            utils.getWidth(getActivity()));
                                }
                            } else {
                                utils.auto_Login(Result.getCode(),
                                        getActivity());
                            }
                        }
                    }
                });
    }

    /**
     * 获取用户已经绑定的社区名称
     */
    public void getPropertyName() {
        // Requests the user's communities only when a token is stored. Logged out, nothing is sent
        // and the header keeps its previous state.
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        if (token != null) {
            RequestParams para = new RequestParams();
            para.addBodyParameter("method", "user_compound");
            para.addBodyParameter("token", token);
            para.addBodyParameter("format", "json");
            para.addBodyParameter("v", Const.APIVersion);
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
                        public void onFailure(HttpException error, String msg) {
                            String name = MyApplication.sp.getString(Const.COMMUNITYNAME, null);
                            communityName.setText(name);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            CollectCommunityBean Result = utils.json2Bean(
                                    responseInfo.result, CollectCommunityBean.class);
                            if (Result != null && Result.getData() != null) {
                                if (Result.getCode() == 0) {
                                    List<CollectCommunityBean.CommunityData> home = Result
                                            .getData().getHome();

                                    // No home entries clears both cached keys. Otherwise only the
                                    // first entry's compound and name are stored, so a reply with
                                    // two communities binds the first one.
                                    if (home.size() == 0) {
                                        MyApplication.editor.putString(
                                                Const.COMPOUND, null);
                                        MyApplication.editor.putString(
                                                Const.COMMUNITYNAME, null);
                                        MyApplication.editor.commit();
                                    } else {
                                        MyApplication.editor.putString(
                                                Const.COMPOUND, home.get(0)
                                                        .getCompound());
                                        MyApplication.editor.putString(
                                                Const.COMMUNITYNAME, home.get(0)
                                                        .getName());
                                        MyApplication.editor.commit();
                                    }
                                    // The name is read back from the preferences rather than from
                                    // the bean, and initBind then redraws the header from the same
                                    // committed values.
                                    String name = MyApplication.sp.getString(Const.COMMUNITYNAME, "");
                                    communityName.setText(name);
                                    initBind();

                                } else {
                                    utils.auto_Login(Result.getCode(),
                                            getActivity());

                                }
                            }
                        }
                    });
        }
    }

    /**
     * homeid is read when the dialog is built and captured as a final, so confirming unbinds the
     * community that was shown, even if the preferences change while the dialog is open.
     */
    public void dialog_quit_collect() {
        final String homeid = MyApplication.sp.getString(Const.COMPOUND, null);
        String homename = MyApplication.sp
                .getString(Const.COMMUNITYNAME, null);
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setMessage("是否取消收藏社区：" + homename);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm sends the unfollow request with type "home" before the dialog is
                // dismissed; cancel only dismisses it.
                quitCollect(homeid, "home");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Posts compound_unfollow for the given id and type, and failures are silent. With code 0 it
     * caches the reply and clears the stored compound and name before it looks at isData. initBind
     * is called only when isData is true.
     */
    public void quitCollect(String id, String type) {
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        RequestParams para = new RequestParams();
        para.addBodyParameter("method", "compound_unfollow");
        para.addBodyParameter("token", token);
        para.addBodyParameter("compound", id);
        para.addBodyParameter("type", type);
        para.addBodyParameter("format", "json");
        para.addBodyParameter("v", Const.APIVersion);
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
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        BooleanBean Result = utils.json2Bean(responseInfo.result,
                                BooleanBean.class);
                        if (Result != null) {
                            if (Result.getCode() == 0) {
                                MyApplication.editor.putString(
                                        "compound_unfollow", responseInfo.result);
                                MyApplication.editor.putString(Const.COMPOUND, null);
                                MyApplication.editor.putString(
                                        Const.COMMUNITYNAME, null);
                                MyApplication.editor.commit();
                                if (Result.isData()) {
                                    utils.t("解绑成功");
                                    initBind();
                                } else {
                                    utils.t("解绑失败");
                                }
                            } else {
                                utils.auto_Login(Result.getCode(),
                                        getActivity());
                            }

                        }
                    }
                });
    }

    /**
     * 活动推荐
     *
     */
    class Recommand extends BaseAdapter {
        /**
         * Context used to inflate rows; the list reference is kept as given, not copied.
         */
        private Context context;

        private List<ActivityRecommand.DataEntity.ListEntity> datas;

        public Recommand(List<ActivityRecommand.DataEntity.ListEntity> datas, Context context) {
            this.datas = datas;
            this.context = context;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Standard ViewHolder reuse: a row is inflated once, with a null parent, and its holder is
         * kept in the tag. The Umeng service object is fetched once per inflated row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(
                        R.layout.activity_life_item, null);
                holder = new ViewHolder();
                holder.preffion_image = (ImageView) convertView.findViewById(R.id.preffion_image);
                holder.preffion_layout = (LinearLayout) convertView.findViewById(R.id.preffion_layout);
                holder.mController = UMServiceFactory
                        .getUMSocialService("com.umeng.share");
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Image size comes from the screen width in integer arithmetic. On a 1080 px screen
            // the row is 1074 px wide with 3 px margins on each side, and 1080 × 300 / 640 = 506
            // px high, which keeps a 640:300 shape.
            int width = utils.getScreenWidth(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    width - 6, width * 300 / 640);
            lp.setMargins(3, 0, 3, 0);
            holder.preffion_image.setLayoutParams(lp);
            bitmapUtils.display(holder.preffion_image, datas.get(position)
                    .getImage());
            // The listener is set again on every bind, so a recycled row opens the item at its
            // current position. The token is read at click time, so logging in later changes the
            // result without reloading.
            holder.preffion_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String token = MyApplication.sp.getString(Const.TOKEN, null);
                    if (token == null) {
                        utils.t("请先登录");
                        Intent intent_btn_login = new Intent();
                        intent_btn_login.putExtra("flag", "other");
                        intent_btn_login.setClass(getActivity(), ActivityLogin.class);
                        startActivity(intent_btn_login);
                        getActivity().overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    } else {
                        Intent intent_lingqu = new Intent(getActivity(),
                                ActivityWebView.class);
                        intent_lingqu.putExtra("title", "商品详情");
                        intent_lingqu.putExtra("pre", "preference");
                        intent_lingqu.putExtra("name", datas.get(position).getTitle());
                        intent_lingqu.putExtra("urls", datas.get(position).getLink());
                        intent_lingqu.putExtra("image", datas.get(position).getImage());
                        // Same token rule as the banner links: the "url" extra gets the token only
                        // for links that pass utils.isAppHost, while "urls" always carries the raw
                        // link.
                        if (!utils.isAppHost(datas.get(position).getLink())) {
                            intent_lingqu.putExtra("url", datas.get(position).getLink()); // the token goes only to the app's own pages
                        } else if(datas.get(position).getLink().contains("?")) {
                            intent_lingqu.putExtra("url", datas.get(position).getLink() + "&token=" + token);
                        }else{
                            intent_lingqu.putExtra("url", datas.get(position).getLink() + "?token=" + token);
                        }
                        startActivity(intent_lingqu);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            });

            return convertView;
        }

        public class ViewHolder {
            ImageView preffion_image;
            LinearLayout preffion_layout;
            UMSocialService mController;
        }
    }

    /**
     * 发现
     *
     */
    class Recommand1 extends BaseAdapter {
        /**
         * Adapter for the article list from getFaXian. It has the same layout, sizing and click
         * flow as Recommand and differs only in the title passed to the web view.
         */
        private Context context;

        private List<ActivityRecommand.DataEntity.ListEntity> datas;

        public Recommand1(List<ActivityRecommand.DataEntity.ListEntity> datas, Context context) {
            this.datas = datas;
            this.context = context;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(
                        R.layout.activity_life_item, null);
                holder = new ViewHolder();
                holder.preffion_image = (ImageView) convertView.findViewById(R.id.preffion_image);
                holder.preffion_layout = (LinearLayout) convertView.findViewById(R.id.preffion_layout);
                holder.mController = UMServiceFactory
                        .getUMSocialService("com.umeng.share");
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Same 640:300 sizing as Recommand: at 720 px wide a row is 714 × 337 px, since 720 ×
            // 300 / 640 = 337.5 truncates to 337.
            int width = utils.getScreenWidth(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width - 6, width * 300 / 640);
            lp.setMargins(3, 0, 3, 0);
            holder.preffion_image.setLayoutParams(lp);
            bitmapUtils.display(holder.preffion_image, datas.get(position)
                    .getImage());
            holder.preffion_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String token = MyApplication.sp.getString(Const.TOKEN, null);
                    if (token == null) {
                        utils.t("请先登录");
                        Intent intent_btn_login = new Intent();
                        intent_btn_login.putExtra("flag", "other");
                        intent_btn_login.setClass(getActivity(), ActivityLogin.class);
                        startActivity(intent_btn_login);
                        getActivity().overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    } else {
                        Intent intent_lingqu = new Intent(getActivity(),
                                ActivityWebView.class);
                        intent_lingqu.putExtra("title", "发现");
                        intent_lingqu.putExtra("pre", "preference");
                        intent_lingqu.putExtra("name", datas.get(position).getTitle());
                        intent_lingqu.putExtra("urls", datas.get(position).getLink());
                        intent_lingqu.putExtra("image", datas.get(position).getImage());
                        if (!utils.isAppHost(datas.get(position).getLink())) {
                            intent_lingqu.putExtra("url", datas.get(position).getLink()); // the token goes only to the app's own pages
                        } else if(datas.get(position).getLink().contains("?")) {
                            intent_lingqu.putExtra("url", datas.get(position).getLink() + "&token=" + token);
                        }else{
                            intent_lingqu.putExtra("url", datas.get(position).getLink() + "?token=" + token);
                        }
                        startActivity(intent_lingqu);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            });

            return convertView;
        }

        public class ViewHolder {
            ImageView preffion_image;
            LinearLayout preffion_layout;
            UMSocialService mController;
        }
    }


    /**
     * 精选
     *
     */
    class Preference extends BaseAdapter {
        /**
         * Adapter for the goods from getPreference. A click opens a share panel instead of a web
         * page.
         */
        private Context context;

        private List<NearByPreference.DataEntity> datas;

        public Preference(List<NearByPreference.DataEntity> datas,
                          Context context) {
            this.datas = datas;
            this.context = context;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(
                        R.layout.activity_life_item, null);
                holder = new ViewHolder();
                holder.preffion_image = (ImageView) convertView.findViewById(R.id.preffion_image);
                holder.preffion_layout = (LinearLayout) convertView.findViewById(R.id.preffion_layout);
                holder.mController = UMServiceFactory
                        .getUMSocialService("com.umeng.share");
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int width = utils.getScreenWidth(getActivity());
            // Height is width / 2.5, truncated: a 1080 px screen gives 432 px and a 720 px screen
            // gives 288 px.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    width - 6, (int) (width / 2.5));
            lp.setMargins(3, 0, 3, 0);
            holder.preffion_image.setLayoutParams(lp);
            // Goods rows load getApp_img_url, not getImage like the other two adapters, and the
            // same URL becomes the share image.
            bitmapUtils.display(holder.preffion_image, datas.get(position)
                    .getApp_img_url());
            // The holder is copied into a final so the click listener can reach its share
            // controller.
            final ViewHolder holder1 = holder;
            holder.preffion_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String token = MyApplication.sp.getString(Const.TOKEN, null);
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
                        // Sets two share contents on the row's controller, one for WeChat chats
                        // and one for WeChat Moments. Both use the goods URL as the target and the
                        // goods name as the text, with a fixed prefix in the title.
                        WeiXinShareContent weixinContent = new WeiXinShareContent();
                        weixinContent.setTitle("快发优选-" + datas.get(position).getGoods_name());
                        weixinContent.setTargetUrl(datas.get(position).getGoods_url());
                        weixinContent.setShareImage(new UMImage(getActivity(), datas.get(position).getApp_img_url()));
                        weixinContent.setShareContent(datas.get(position).getGoods_name());
                        holder1.mController.setShareMedia(weixinContent);

                        CircleShareContent circleMedia = new CircleShareContent();
                        circleMedia.setShareImage(new UMImage(getActivity(), datas.get(position).getApp_img_url()));
                        circleMedia.setTargetUrl(datas.get(position).getGoods_url());
                        circleMedia.setShareContent(datas.get(position).getGoods_name());
                        circleMedia.setTitle("快发优选-" + datas.get(position).getGoods_name());
                        holder1.mController.setShareMedia(circleMedia);

                        // Removes the SINA, TENCENT, QQ and QZONE entries from the controller's
                        // config before the panel opens.
                        holder1.mController
                                .getConfig()
                                .removePlatform(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
                        // 打开分享面板
                        holder1.mController.openShare(getActivity(), false);
                    }
                }
            });

            return convertView;
        }

        public class ViewHolder {
            ImageView preffion_image;
            LinearLayout preffion_layout;
            UMSocialService mController;
        }
    }

    /**
     * 附近优惠券
     *
     */
    public class nearbyCouponListViewAdapter extends BaseAdapter {

        /**
         * Coupon rows that can be claimed directly. Rows are inflated with the fragment's inflate
         * field, so getView only works after initView has set it.
         */
        private ArrayList<CouponBean.Data.CouponData> datalist;

        public nearbyCouponListViewAdapter(
                ArrayList<CouponBean.Data.CouponData> datalist) {
            this.datalist = datalist;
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.fragment_coupon_item, null);
                holder = new ViewHolder();
                holder.conpon_image = (ImageView) convertView.findViewById(R.id.conpon_image);
                holder.coupon_title = (TextView) convertView.findViewById(R.id.coupon_title);
                holder.coupon_money = (TextView) convertView.findViewById(R.id.coupon_money);
                holder.lingqu = (Button) convertView.findViewById(R.id.lingqu);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.coupon_title.setText(datalist.get(position).getTitle());
            // The money field is parsed as an integer and divided by 100 in integer arithmetic:
            // "1250" shows 12 and "99" shows 0. A non-numeric value throws NumberFormatException
            // from getView.
            holder.coupon_money.setText(Integer.parseInt(datalist.get(position)
                    .getMoney()) / 100 + "元");
            final String coupon_id = datalist.get(position).getCoupon();
            final String shopID = datalist.get(position).getShop_id();
            // user_status 1 gives the button the claimed background; other values leave the
            // background the row already had. A non-numeric status also throws.
            if (Integer.parseInt(datalist.get(position).getUser_status()) == 1) {
                holder.lingqu.setBackgroundResource(R.drawable.lingqu);
            }

            final ViewHolder holder1 = holder;
            holder.lingqu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Claiming goes through Immediately_lingqu with this row's coupon and shop
                    // ids, so the reply can restyle this exact button.
                    Immediately_lingqu(coupon_id, shopID, holder1.lingqu
                    );
                }
            });

            holder.layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String token = MyApplication.sp.getString(Const.TOKEN, null);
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
                        Intent intent_lingqu = new Intent(getActivity(),
                                ActivityWebView.class);
                        intent_lingqu.putExtra("title", "优惠券");
                        // Opens the coupon page with the token and coupon id in the query. Unlike
                        // the slot listeners it passes no "urls", "image" or "banner" extras.
                        intent_lingqu.putExtra("url", Const.COUPON
                                + "?token="
                                + MyApplication.sp.getString(Const.TOKEN, "")
                                + "&id=" + datalist.get(position).getCoupon());
                        startActivity(intent_lingqu);
                        getActivity().overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder {
            ImageView conpon_image;
            TextView coupon_title;
            TextView coupon_money;
            Button lingqu;
            LinearLayout layout;
        }
    }

    /**
     * 首页轮播条适配器
     *
     */
    class bannnerPagerAdapter extends PagerAdapter {
        /**
         * Pager adapter that hands back the prebuilt ImageViews themselves as page keys.
         */
        List<ImageView> imgList;

        public bannnerPagerAdapter(List<ImageView> imgList) {
            this.imgList = imgList;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the ImageView itself, so identity is the
            // right test.
            return view == object;
        }

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view for that position. It stays in imgList, so instantiateItem can add
            // it back later.
            container.removeView(imgList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // The base PagerAdapter reports POSITION_UNCHANGED, so existing pages are never
            // re-placed; each refresh swaps in a new adapter instead.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view is both added to the container and returned as its key, which is what
            // isViewFromObject and destroyItem depend on.
            ImageView view = imgList.get(position);
            container.addView(view);
            return imgList.get(position);
        }
    }

}
