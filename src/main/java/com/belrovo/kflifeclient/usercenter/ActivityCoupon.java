/*
 * Loads the user's coupons each time the screen resumes and sorts them into three lists inside one
 * scroll view: unused, used and expired. initCoupin posts a user_coupon request with a limit of
 * 1000 and caches the raw response in shared preferences. It then classifies each coupon by
 * comparing its expiry time in seconds with the current time and checking its used flag, and gives
 * each list its own CouponListViewAdapter. A delayed handler message then scrolls the view
 * slightly. Tapping a coupon opens a web page for it, or the login screen when no token is stored.
 */
package com.belrovo.kflifeclient.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrovo.kflifeclient.ActivityLogin;
import com.belrovo.kflifeclient.ActivityWebView;
import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.MyWalletCouponBean;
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

import java.util.ArrayList;

/**
 * 优惠券页面：
 * 分三类：
 * 已经使用过的优惠券
 * 没用过但没不过期 的优惠券
 * 过期的优惠券
 * <p/>
 * 过期的自动在第一种中筛选出
 */

public class ActivityCoupon extends BaseActivity {
    @ViewInject(R.id.back)
    Button back;
    @ViewInject(R.id.youhuiquanListView)
    ListView youhuiquanListView;
    @ViewInject(R.id.youhuiquanListView_yong)
    ListView youhuiquanListView_yong;
    @ViewInject(R.id.youhuiquanListView_guo)
    ListView youhuiquanListView_guo;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.right)
    Button right;
    @ViewInject(R.id.unused_index)
    LinearLayout unused_index;
    @ViewInject(R.id.used_index)
    LinearLayout used_index;
    @ViewInject(R.id.overdue_index)
    LinearLayout overdue_index;
    @ViewInject(R.id.scroll)
    ScrollView scroll;

    /**
     * Set in initView, which onCreate calls before onResume starts the request; every adapter uses
     * it to inflate rows.
     */
    private LayoutInflater inflater;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youhuiquan);
        ViewUtils.inject(this);
        right.setVisibility(View.GONE);
        title.setText("优惠券");
        initView();

    }

    /*
     * 初始化数据
     */
    @Override
    public void initView() {
        inflater = LayoutInflater.from(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate rebuilds the lists whenever the user comes back,
        // for example from the coupon web page or from login.
        initCoupin();
    }

    @Override
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }

    }


    /*
     * 获取优惠券数据--分布情况
     */
    public void initCoupin() {
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        RequestParams para = new RequestParams();
        para.addBodyParameter("method", "user_coupon");
        para.addBodyParameter(Const.TOKEN, token);
        para.addBodyParameter("limit", "1000");
        para.addBodyParameter("v", Const.APIVersion);
        para.addBodyParameter("format", "json");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        utils.l("mycoupon====" + responseInfo.result);
                        MyWalletCouponBean Result = utils.json2Bean(responseInfo.result, MyWalletCouponBean.class);
                        // Continues when a result was parsed and it either carries data or has a
                        // non-zero code. A code of 0 with no data is ignored, and a non-zero code
                        // goes to auto_Login.
                        if (Result != null&&(Result.getData()!=null||Result.getCode()!=0)) {
                            if (Result.getCode() == 0) {
                                // The raw response is stored under "user_coupon" only on success;
                                // commit writes it synchronously.
                                MyApplication.editor.putString("user_coupon", responseInfo.result);
                                MyApplication.editor.commit();
                                ArrayList<MyWalletCouponBean.Data.CouponData> datalist = Result.getData()
                                        .getList();
                                ArrayList<MyWalletCouponBean.Data.CouponData> nalist = new ArrayList<MyWalletCouponBean.Data.CouponData>();
                                ArrayList<MyWalletCouponBean.Data.CouponData> yalist = new ArrayList<MyWalletCouponBean.Data.CouponData>();
                                ArrayList<MyWalletCouponBean.Data.CouponData> galist = new ArrayList<MyWalletCouponBean.Data.CouponData>();
                                // Current time in seconds, the same unit as the expired field.
                                Long current = System.currentTimeMillis() / 1000;
                                for (int i = 0; i < datalist.size(); i++) {
                                    // A coupon past its expiry goes to the expired list whatever
                                    // its used flag. Otherwise, used 0 with the expiry still ahead
                                    // goes to unused, and used 1 goes to used. With current 1000:
                                    // expired 900 goes to expired; expired 1200 and used 0 goes to
                                    // unused; expired 1200 and used 1 goes to used. When current
                                    // equals expired exactly, a coupon with used 0 is put in no
                                    // list.
                                    Long used_state = Long.parseLong(datalist.get(i).getUsed());
                                    Long expired = Long.parseLong(datalist.get(i).getExpired());
                                    //优先判断过期的
                                    if (current > expired) {
                                        galist.add(datalist.get(i));
                                        // Section headers keep the layout's visibility and are
                                        // only ever switched on here, once their list receives an
                                        // item.
                                        overdue_index.setVisibility(View.VISIBLE);
                                    } else if (used_state == 0 && current < expired) {
                                        unused_index.setVisibility(View.VISIBLE);
                                        nalist.add(datalist.get(i));
                                    } else if (used_state == 1) {
                                        used_index.setVisibility(View.VISIBLE);
                                        yalist.add(datalist.get(i));
                                    }

                                }
                                //适配适配器
                                CouponListViewAdapter nada = new CouponListViewAdapter(nalist, 0);
                                // Used coupons share flag 0 with unused ones, and getView then
                                // picks their background from the used flag.
                                CouponListViewAdapter yada = new CouponListViewAdapter(yalist, 0);
                                CouponListViewAdapter gada = new CouponListViewAdapter(galist, 1);

                                youhuiquanListView.setAdapter(nada);
                                youhuiquanListView_guo.setAdapter(gada);
                                youhuiquanListView_yong.setAdapter(yada);
                                utils.setListViewHeightBasedOnChildren(youhuiquanListView);
                                utils.setListViewHeightBasedOnChildren(youhuiquanListView_guo);
                                utils.setListViewHeightBasedOnChildren(youhuiquanListView_yong);
                                // Two seconds after the lists are filled, message 1 scrolls the
                                // view to 20 pixels from the top.
                                handler.sendEmptyMessageDelayed(1, 2000);

                            } else {
                                utils.auto_Login(Result.getCode(), ActivityCoupon.this);
                            }

                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onStart() {

                    }
                });
    }

    /**
     * Created as a field on the main thread, so its messages are handled there; only what == 1 is
     * acted on.
     */
    Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    scroll.smoothScrollTo(0, 20);
                    break;
            }
        }
    };

    /*
     * 优惠券适配器
     */
    public class CouponListViewAdapter extends BaseAdapter {

        private ArrayList<MyWalletCouponBean.Data.CouponData> datalist;
        int expired_flag;

        //定义一个参数来区分是否为过期列表（1为过期的）
        public CouponListViewAdapter(ArrayList<MyWalletCouponBean.Data.CouponData> datalist, int expired_flag) {
            // An expired_flag of 1 marks the expired list; any other value is treated as not expired.
            this.datalist = datalist;
            this.expired_flag = expired_flag;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // New rows are inflated and their views looked up once, then kept in a ViewHolder
                // in the tag; recycled rows reuse it.
                convertView = inflater.inflate(
                        R.layout.activity_youhuiuqan_listview_item,
                        null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final String titlename = datalist.get(position).getTitle();
            holder.name.setText(datalist.get(
                    position).getTitle());
            // money is parsed as a long and divided by 100 with integer division, so "1250" shows
            // as 12 and the remainder is dropped.
            holder.money.setText(Long.parseLong(datalist.get(position).getMoney()) / 100 + "");
            final String coupon_id = datalist.get(position).getId();
            datalist.get(position).getShop_id();

            // expired is in seconds and is multiplied by 1000 into milliseconds before formatting.
            String expiredDate = utils.getYearDate(Long.parseLong(datalist.get(position).getExpired()) * 1000);

            holder.date.setText("有效期至：" + expiredDate);
            // On a list built with flag 0 the background follows used: 0 gives bg_quan and 1 gives
            // bg_quan_yong. Any other value sets no background, so a recycled row keeps its
            // earlier one. The expired list always uses bg_quan_guo.
            int used_state = Integer.parseInt(datalist.get(position).getUsed());
            //按是否过期和使用状态设置背景
            if (expired_flag == 0) {
                if (used_state == 0) {
                    holder.linear.setBackgroundResource(R.drawable.bg_quan);
                } else if (used_state == 1) {
                    holder.linear.setBackgroundResource(R.drawable.bg_quan_yong);
                }
            } else {
                holder.linear.setBackgroundResource(R.drawable.bg_quan_guo);
            }
            holder.shopname.setText(datalist.get(position).getShop());
            // The click listener is replaced on each bind; the title and coupon id it uses are
            // captured as finals for this position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The token is read at click time, so a login completed after the list was
                    // built takes effect on the next tap.
                    String token = MyApplication.sp.getString(Const.TOKEN, null);
                    if (token == null) {
                        utils.t("请先登录");
                        Intent intent_btn_login = new Intent();
                        // The login screen receives the flag value "other".
                        intent_btn_login.putExtra("flag", "other");
                        intent_btn_login.setClass(ActivityCoupon.this, ActivityLogin.class);
                        startActivity(intent_btn_login);

                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    } else {
                        Intent intent_lingqu = new Intent(ActivityCoupon.this,
                                ActivityWebView.class);
                        intent_lingqu.putExtra("title", titlename);
                        // The page URL is WALLET_YOUHUI with token and ticket query parameters,
                        // where the ticket is the coupon id.
                        intent_lingqu.putExtra("url", Const.WALLET_YOUHUI + "?token=" + token + "&ticket=" + coupon_id);
                        startActivity(intent_lingqu);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }

                }
            });

            return convertView;
        }

        public class ViewHolder {
            TextView name;
            TextView money;
            TextView date;
            LinearLayout linear;
            TextView shopname;
        }

    }
}
