/*
 * Shows a pull-to-refresh list of coupons and lets a signed-in user claim one or open its detail
 * page. The list comes from a POST to Const.apiUrl with method "coupon_search", a result limit
 * held in account, the stored token and, when known, the device location. initNearByCoupon loads
 * the first page on start, while refresh and load-more re-request the whole list from the start
 * with the current limit and replace its contents in place. CouponMoreAdapter builds each row, and
 * row clicks either claim the coupon through Immediately_lingqu or open a web view. Each
 * successful response is also written raw into shared preferences.
 */
package com.belrovo.kflifeclient.life;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovo.kflifeclient.ActivityLogin;
import com.belrovo.kflifeclient.ActivityWebView;
import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.CouponBean;
import com.belrovo.kflifeclient.bean.StringBean;
import com.belrovo.kflifeclient.utils.Const;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * 优惠券更多
 */
public class ActivityCouponMore extends BaseActivity implements
        XListView.IXListViewListener {
    @ViewInject(R.id.back)
    private Button back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.right)
    private Button right;
    @ViewInject(R.id.listView)
    private XListView listview;

    /**
     * Holds the rows the adapter shows. initNearByCoupon swaps in a new list and a new adapter
     * built on it, so later clear and addAll calls in place reach that adapter.
     */
    private ArrayList<CouponBean.Data.CouponData> list = new ArrayList<CouponBean.Data.CouponData>();// 数据
    private CouponMoreAdapter adapter;// 适配器
    /**
     * Value sent as "limit". It starts at 10, rises by 10 on each load-more and drops back by 10
     * if that request fails, so with 3 successful load-mores the request asks for up to 40
     * coupons.
     */
    private int account = 10;// 默认请求每次十调
    /**
     * Used only to delay the refresh and load-more requests by 2000 ms.
     */
    private Handler mHandler;

    /**
     * Image loader for the row pictures, created in initView; getView relies on it being set by
     * the time rows are drawn.
     */
    BitmapUtils bitmapUtils;
    private String[] id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponmore);
        ViewUtils.inject(this); // 注入view和事件
        this.initView();
    }

    @Override
    public void initView() {
        // The request starts first, but the list is filled only when the asynchronous response
        // arrives, so the adapter created below starts with the empty list.
        initNearByCoupon();// 请求优惠券
        title.setText("优惠券");
        right.setText("");
        mHandler = new Handler();
        listview.setXListViewListener(this);
        // Enables the footer pull, which leads to onLoadMore.
        listview.setPullLoadEnable(true);
        adapter = new CouponMoreAdapter(list);
        listview.setAdapter(adapter);
        bitmapUtils = new BitmapUtils(this);
        // RGB_565 stores 2 bytes per pixel with no alpha, halving memory compared with ARGB_8888.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // Caps decoded bitmaps at the screen size scaled down by a factor of 3, so large coupon
        // images are decoded smaller.
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
                .getScreenSize(this).scaleDown(3));
    }

    /**
     * Only the back button is handled; the slide-out animation must be set right after finish to
     * replace the default exit transition.
     */
    @Override
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                this.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * First load. It posts the same parameters as refeshchange and onLoadMores, but on success it
     * replaces the list object and adapter instead of updating them in place. Its failure path
     * shows a toast and touches no list indicator.
     */
    public void initNearByCoupon() {
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        RequestParams para = new RequestParams();
        para.addBodyParameter("method", "coupon_search");
        para.addBodyParameter("limit", "" + account);
        para.addBodyParameter(Const.TOKEN, token);
        // Location is optional; without it "lng" and "lat" are left out of the request.
        if (MyApplication.mlocation != null) {
            para.addBodyParameter("lng", "" + MyApplication.mlocation.getLongitude());
            para.addBodyParameter("lat", "" + MyApplication.mlocation.getLatitude());
        }
        para.addBodyParameter("v", Const.APIVersion);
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
                    public void onFailure(HttpException exception,
                                          String message) {
                        utils.t("请检查网络");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A body that does not parse to a CouponBean, or has no data, is ignored
                        // with no message.
                        CouponBean Result = utils.json2Bean(
                                responseInfo.result, CouponBean.class);
                        if (Result != null && Result.getData() != null) {
                            // Code 0 means success. Any other code goes to utils.auto_Login
                            // together with this activity.
                            if (Result.getCode() == 0) {
                                // The raw JSON is cached under "coupon_search" on every successful
                                // load.
                                MyApplication.editor.putString(
                                        "coupon_search",
                                        responseInfo.result);
                                MyApplication.editor.commit();

                                // 获取优惠券列表成功
                                list = Result.getData().getList();
                                // A new adapter is needed here because list now points to a
                                // different object than the one the old adapter holds.
                                adapter = new CouponMoreAdapter(list);
                                listview.setAdapter(adapter);
                                handler.sendEmptyMessage(1);
                            } else {
                                utils.auto_Login(Result.getCode(),
                                        ActivityCouponMore.this);
                            }
                        }
                    }
                });
    }

    /**
     * Pull-down refresh. It fetches with the current limit, so after two load-mores a refresh
     * still asks for 30 items.
     */
    public void refeshchange() {
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        RequestParams para = new RequestParams();
        para.addBodyParameter("method", "coupon_search");
        para.addBodyParameter("limit", "" + account);
        para.addBodyParameter(Const.TOKEN, token);
        if (MyApplication.mlocation != null) {
            para.addBodyParameter("lng", "" + MyApplication.mlocation.getLongitude());
            para.addBodyParameter("lat", "" + MyApplication.mlocation.getLatitude());
        }
        para.addBodyParameter("v", Const.APIVersion);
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
                    public void onFailure(HttpException exception,
                                          String message) {
                        utils.t("请检查网络");
                        // Stops the header spinner so a failed refresh does not leave it running.
                        listview.stopRefresh();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CouponBean Result = utils.json2Bean(
                                responseInfo.result, CouponBean.class);
                        if (Result != null && Result.getData() != null) {
                            if (Result.getCode() == 0) {
                                utils.l("result====" + responseInfo.result);
                                MyApplication.editor.putString(
                                        "coupon_search",
                                        responseInfo.result);
                                MyApplication.editor.commit();

                                // 刷新列表
                                list.clear();
                                list.addAll(Result.getData().getList());
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                // Stops both indicators and stamps the refresh time.
                                onLoad();
                            } else {
                                utils.auto_Login(Result.getCode(),
                                        ActivityCouponMore.this);
                            }
                        }
                    }
                });
    }

    /**
     * Load-more request, sent after onLoadMore has already raised account by 10. The server
     * returns the whole list up to the new limit, not just the next 10 rows.
     */
    public void onLoadMores() {
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        RequestParams para = new RequestParams();
        para.addBodyParameter("method", "coupon_search");
        para.addBodyParameter("limit", "" + account);
        para.addBodyParameter(Const.TOKEN, token);
        if (MyApplication.mlocation != null) {
            para.addBodyParameter("lng", "" + MyApplication.mlocation.getLongitude());
            para.addBodyParameter("lat", "" + MyApplication.mlocation.getLatitude());
        }
        para.addBodyParameter("v", Const.APIVersion);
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
                    public void onFailure(HttpException exception,
                                          String message) {
                        // Undoes the increment from onLoadMore so the next attempt asks for the
                        // same count again, for example back from 20 to 10.
                        account = account - 10;
                        utils.t("请检查网络");
                        // Stops the footer indicator on failure.
                        listview.stopLoadMore();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CouponBean Result = utils.json2Bean(
                                responseInfo.result, CouponBean.class);
                        if (Result != null && Result.getData() != null) {
                            if (Result.getCode() == 0) {

                                MyApplication.editor.putString(
                                        "coupon_search",
                                        responseInfo.result);
                                MyApplication.editor.commit();

                                // 刷新列表
                                list.clear();
                                list.addAll(Result.getData().getList());
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                onLoad();
                                listview.setBottom(listview.getBottom());
                            } else {
                                utils.auto_Login(Result.getCode(),
                                        ActivityCouponMore.this);
                            }
                        }
                    }
                });
    }

    /**
     * Called by XListView on pull-down; the request runs 2000 ms later on mHandler.
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 刷新数据
                refeshchange();
            }
        }, 2000);
    }

    /**
     * Ends both the refresh and the load-more state, since refresh and load-more share this path,
     * and shows the current time as the last refresh.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime(utils
                .getYearDateHourMinSS(System.currentTimeMillis()));
    }

    /**
     * Called by XListView on pull-up. The limit is raised inside the delayed task, just before the
     * request is built, so the request uses the new value.
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 加载更多
                account = account + 10;
                onLoadMores();
            }
        }, 2000);
    }

    /**
     * Adapter over a list it shares with the activity. It binds image, title, face value and claim
     * button state for each coupon and wires row and button clicks.
     */
    class CouponMoreAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<CouponBean.Data.CouponData> datalist;

        public CouponMoreAdapter(ArrayList<CouponBean.Data.CouponData> datalist) {
            this.datalist = datalist;
            inflater = LayoutInflater.from(ActivityCouponMore.this);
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
            // The position doubles as the id, so ids are not stable across a list replacement.
            return position;
        }

        /**
         * Recycles rows through a ViewHolder stored as the view tag. Every field and listener is
         * set again on each call, so a recycled row never keeps another coupon's state.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no view to reuse; otherwise the cached
            // holder saves the findViewById lookups.
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.fragment_coupon_item, null);
                holder = new ViewHolder();
                holder.conpon_image = (ImageView) convertView
                        .findViewById(R.id.conpon_image);
                holder.coupon_title = (TextView) convertView
                        .findViewById(R.id.coupon_title);
                holder.coupon_money = (TextView) convertView
                        .findViewById(R.id.coupon_money);
                holder.lingqu = (Button) convertView.findViewById(R.id.lingqu);
                holder.layout = (LinearLayout) convertView
                        .findViewById(R.id.layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The callback gets the holder so it can size this row's image once the bitmap
            // arrives.
            bitmapUtils.display(holder.conpon_image,
                    datalist.get(position).getImage(),
                    new CustomBitmapLoadCallBack(holder)); // 缓存
            holder.coupon_title.setText(datalist.get(position).getTitle());
            // money must be an integer string in hundredths of a unit. Integer division drops the
            // remainder, so "500" shows 5 and "250" shows 2.
            int money = Integer.parseInt(datalist.get(position).getMoney())
                    / (100);

            holder.coupon_money.setText("" + money); // 面值

            // Captured as final so the click listener below keeps the values of this row's
            // position.
            final String coupon_id = datalist.get(position).getCoupon();// 优惠券的id
            final String shopID = datalist.get(position).getShop_id(); // 发行商户的id
            final ViewHolder finalHolder = holder;
            holder.lingqu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Claims this coupon and lets the request change the same button afterwards.
                    Immediately_lingqu(coupon_id, shopID, finalHolder.lingqu);
                }
            });
            utils.l("position=======" + position + "====getStatus===="
                    + datalist.get(position).getStatus()
                    + "===datalist.get(position).==="
                    + datalist.get(position).getUser_status());

            // Three button states: an active activity with an unclaimed coupon gets btn_lingqu and
            // is clickable; an active one already claimed gets lingqu and is disabled; an ended
            // activity gets qiangguang and is disabled.
            if (datalist.get(position).getStatus().equals("1")) {// 活动是否进行中状态（0：已结束、1：进行中）

                if ((datalist.get(position).getUser_status().equals("0"))) {// 券是否被领取状态（0：未领取、1：已领取）
                    holder.lingqu.setBackgroundResource(R.drawable.btn_lingqu);
                    holder.lingqu.setEnabled(true);// 按钮可以点击

                } else {
                    holder.lingqu.setBackgroundResource(R.drawable.lingqu);
                    holder.lingqu.setEnabled(false);// 按钮不能点击
                }
            } else {
                holder.lingqu.setBackgroundResource(R.drawable.qiangguang);
                holder.lingqu.setEnabled(false);// 按钮不能点击

            }
            // Tapping the row, as opposed to the claim button, opens details or asks the user to
            // sign in.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String token = MyApplication.sp.getString(Const.TOKEN, null);
                    // With no stored token the user is sent to ActivityLogin with flag "other"
                    // instead of the detail page.
                    if (token == null) {
                        utils.t("请先登录");
                        Intent intent_btn_login = new Intent();
                        intent_btn_login.putExtra("flag", "other");
                        intent_btn_login.setClass(ActivityCouponMore.this,
                                ActivityLogin.class);
                        startActivity(intent_btn_login);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    } else {
                        Intent intent_lingqu = new Intent(
                                ActivityCouponMore.this, ActivityWebView.class);
                        intent_lingqu.putExtra("title", "优惠券");
                        // The page URL carries the token and the coupon id as query parameters.
                        intent_lingqu.putExtra("url", Const.COUPON + "?token="
                                + MyApplication.sp.getString(Const.TOKEN, "")
                                + "&id=" + datalist.get(position).getCoupon());

                        intent_lingqu.putExtra("pre", "preference");
                        intent_lingqu.putExtra("banner", "1");
                        // "urls" is the same page address without the token.
                        intent_lingqu.putExtra("urls", Const.COUPON + "?id="
                                + datalist.get(position).getCoupon());
                        intent_lingqu.putExtra("image", datalist.get(position)
                                .getImage());
                        startActivity(intent_lingqu);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                }
            });

            return convertView;
        }

        /**
         * Caches a row's child views so getView looks them up once per inflated row.
         */
        public class ViewHolder {
            ImageView conpon_image;
            TextView coupon_title, coupon_money;
            Button lingqu;
            LinearLayout layout;
        }
    }

    /**
     * Shared first layer of every fade-in; the bitmap is faded in over it.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
            android.R.color.transparent);

    /**
     * Resizes each loaded image to fill the screen width, keeping its aspect ratio, and then fades
     * it in.
     */
    public class CustomBitmapLoadCallBack extends
            DefaultBitmapLoadCallBack<ImageView> {
        /**
         * Holder of the row whose image this load fills.
         */
        private final CouponMoreAdapter.ViewHolder holder;

        public CustomBitmapLoadCallBack(CouponMoreAdapter.ViewHolder holder) {
            this.holder = holder;
        }

        /**
         * Scales the row image to the screen width. A 300 by 150 bitmap on a 1080-pixel-wide
         * screen gives height 150 * (1080 / 300) = 540.
         */
        @Override
        public void onLoadCompleted(ImageView container, String uri,
                                    Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            // Kept as doubles so the width ratio is not cut to an integer before the
            // multiplication.
            double bwidth = bitmap.getWidth();
            double bheight = bitmap.getHeight();
            WindowManager wm = (WindowManager) ActivityCouponMore.this
                    .getSystemService(Context.WINDOW_SERVICE);
            double width = wm.getDefaultDisplay().getWidth();

            double height = bheight * (width / bwidth);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    (int) width, (int) height);
            // The params are RelativeLayout ones, so the image's parent in the row layout must be
            // a RelativeLayout.
            holder.conpon_image.setLayoutParams(lp);
            holder.conpon_image.setMaxWidth((int) width);
            // The max height is five screen widths, which allows tall images of up to a 1:5
            // width-to-height ratio.
            holder.conpon_image.setMaxHeight(((int) width) * 5);
            // The bitmap is shown through fadeInDisplay instead of the default display, so the
            // image appears with the transition.
            fadeInDisplay(container, bitmap);
        }

        /**
         * Left empty, so no progress is shown while an image downloads.
         */
        @Override
        public void onLoading(ImageView container, String uri,
                              BitmapDisplayConfig config, long total, long current) {

        }
    }

    /**
     * Cross-fades from the transparent layer to the bitmap over 500 ms. The TransitionDrawable
     * must be set on the view before startTransition so the animation is drawn there.
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[]{TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(imageView.getResources(), bitmap)});
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);// 设置动画时间
    }

    // 立即领取
    private void Immediately_lingqu(String coupon, String shopID,
                                    final Button lingqu) {
        // Posts method "coupon_get" with the token, coupon id and shop id, then updates the given
        // row button from the response.
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        RequestParams para = new RequestParams();
        para.addBodyParameter("method", "coupon_get");
        para.addBodyParameter(Const.TOKEN, token);
        para.addBodyParameter("id", coupon);
        para.addBodyParameter("shopid", shopID);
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
                    public void onFailure(HttpException exception,
                                          String message) {
                        // A network failure only shows a toast, and the button keeps its state.
                        utils.t("请检查网络");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        StringBean Result = utils.json2Bean(
                                responseInfo.result, StringBean.class);
                        // A response that does not parse, or has no data, leaves the button
                        // unchanged.
                        if (Result != null && Result.getData() != null) {
                            if (Result.getCode() == 0) {
                                // 领取优惠券成功
                                MyApplication.editor.putString("coupon_get",
                                        responseInfo.result);
                                // The raw response of the last claim is cached under "coupon_get".
                                MyApplication.editor.commit();
                                // Switches to the same claimed-look drawable that getView uses for
                                // coupons the user already holds.
                                lingqu.setBackgroundResource(R.drawable.lingqu);
                                utils.t("领取成功");
                                utils.l("***123");
                            } else {
                                // Any nonzero code disables the button for this row until the row
                                // is next bound.
                                lingqu.setEnabled(false);
                            }
                        }
                    }
                });
    }
}
