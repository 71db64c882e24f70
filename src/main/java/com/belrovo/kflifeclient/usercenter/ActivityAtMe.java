/*
 * Shows the signed-in user's mention notices in a pull-to-refresh list and opens the related user
 * or post when one is tapped. initView wires the swipe and scroll listeners and calls getMessage.
 * getMessage posts a tweet_at_me request with the stored token and a limit held in account. Its
 * onSuccess replaces the contents of datas with the returned list, then either notifies the
 * existing MessageAdapter or builds one. A pull-down and reaching the bottom both call getMessage
 * again, the second after raising the limit by 10, so the whole list is fetched again rather than
 * appended to. MessageAdapter splits each notice's text into two green clickable ranges backed by
 * Clickable spans.
 */
package com.belrovo.kflifeclient.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.AtMeBen;
import com.belrovo.kflifeclient.life.neighborhood.ActivityNeighborhoodDetail;
import com.belrovo.kflifeclient.life.neighborhood.ActivityUserInfo;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.HtmlContent;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.twotoasters.jazzylistview.JazzyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件名：ActivityAtMe.java
 * 文件描述：@我的
 */
public class ActivityAtMe extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.back)
    Button back;
    @ViewInject(R.id.swipeRefreshLayout_atme)
    SwipeRefreshLayout swipeRefreshLayout_atme;
    @ViewInject(R.id.jazzlistView_atme)
    JazzyListView jazzlistView_atme;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.right)
    Button right;

    private Handler mHandler;
    /**
     * Backing list shared with MessageAdapter by reference: getMessage clears and refills this
     * same list object, which is why calling notifyDataSetChanged on the adapter is enough to show
     * new data.
     */
    private List<AtMeBen.DataEntity.ListEntity> datas;
    @ViewInject(R.id.pull_up_refresh_progressbar_atme)
    ProgressBar pull_up_refresh_progressbar_atme;
    private String string;
    /**
     * Number of notices sent as the limit parameter. It starts at 10, grows by 10 at every idle
     * stop on the last row and is never reduced, so a later pull-to-refresh requests the enlarged
     * count again.
     */
    private int account = 10;
    /**
     * Stays null until the first successful response that arrives while datas is empty; see
     * onSuccess.
     */
    private MessageAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atme_layout);
        ViewUtils.inject(this);
        initView();
        // Result code 1 is set up front, so the calling screen receives it however this screen is
        // closed.
        setResult(1);
    }

    @Override
    public void initView() {
        title.setText("@我的");
        right.setVisibility(View.GONE);
        // This activity is its own refresh listener; its onRefresh simply calls getMessage.
        swipeRefreshLayout_atme.setOnRefreshListener(this);
        swipeRefreshLayout_atme.setColorSchemeResources(R.color.green);

        jazzlistView_atme.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                /**
                 * 当不滚动时
                 */
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // Only an idle scroll state whose last visible row is the final row counts
                        // as reaching the bottom. With 10 rows, seeing row index 9 shows the
                        // bottom progress bar, raises account to 20 and requests again.
                        pull_up_refresh_progressbar_atme.setVisibility(View.VISIBLE);
                        account += 10;
                        getMessage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        // datas is created after the listeners are set but before getMessage runs, because the
        // request callback writes into it.
        datas = new ArrayList<AtMeBen.DataEntity.ListEntity>();
        mHandler = new Handler();
        getMessage();
    }

    @Override
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    public void getMessage() {
        // With no stored token no request is sent; only the refresh spinner is stopped and the
        // list stays as it is.
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        if (token == null) {
            swipeRefreshLayout_atme.setRefreshing(false);
        } else {
            RequestParams para = new RequestParams();
            para.addBodyParameter("method", "tweet_at_me");
            para.addBodyParameter("v", Const.APIVersion);
            // limit carries the cumulative count rather than a page offset, so each response
            // replaces the full list from the first item.
            para.addBodyParameter("limit", account + "");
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
                        public void onFailure(HttpException error, String msg) {
                            utils.t("请检查网络");
                            swipeRefreshLayout_atme.setRefreshing(false);
                            pull_up_refresh_progressbar_atme.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String jsonstring = responseInfo.result;
                            utils.l(responseInfo.result);
                            // Every backslash-quote pair in the raw response is removed before
                            // parsing, so escaped quotes inside string values never reach
                            // json2Bean.
                            jsonstring = jsonstring.replace("\\\"", "");
                            // A null Result ends the callback here and leaves the spinner and the
                            // bottom progress bar as they were.
                            AtMeBen Result = utils.json2Bean(jsonstring, AtMeBen.class);
                            if (Result != null) {
                                if (Result.getCode() == 0) {
                                    // The branch depends only on whether datas held items before
                                    // this response. With items already shown, the existing
                                    // adapter is notified. With an empty list, as on the first
                                    // load or after an empty response, a new MessageAdapter is
                                    // built and attached to the list view.
                                    if (datas.size() > 0) {
                                        datas.clear();
                                        datas.addAll(Result.getData().getList());
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        datas.clear();
                                        datas.addAll(Result.getData().getList());
                                        adapter = new MessageAdapter(datas, ActivityAtMe.this);
                                        jazzlistView_atme.setAdapter(adapter);
                                    }
                                    swipeRefreshLayout_atme.setRefreshing(false);
                                    pull_up_refresh_progressbar_atme.setVisibility(View.INVISIBLE);
                                } else {
                                    // On a non-zero code the spinner and the bottom progress bar
                                    // are left unchanged.
                                    utils.auto_Login(Result.getCode(), ActivityAtMe.this);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses the current account value, so it reloads as many items as the
        // last bottom scroll asked for.
        getMessage();
    }

    /**
     * Adapter over the activity's datas list. Rows are recycled through a ViewHolder kept in the
     * view tag, and each getView call rebuilds the span text and the click listeners for its
     * position.
     */
    class MessageAdapter extends BaseAdapter {
        private List<AtMeBen.DataEntity.ListEntity> datas;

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
            // The position doubles as the id; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            final ViewHolder holder;
            // A recycled convertView already carries its ViewHolder in its tag, so inflation and
            // findViewById run only for new rows.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.activity_layout_atme_item, parent, false);
                holder.atme_itme_text1 = (TextView) convertView
                        .findViewById(R.id.atme_itme_text1);
                holder.atme_itme_text2 = (TextView) convertView
                        .findViewById(R.id.atme_itme_text2);
                holder.atme_itme_rela = (RelativeLayout) convertView
                        .findViewById(R.id.atme_itme_rela);
                holder.atme_itme_image = (ImageView) convertView
                        .findViewById(R.id.atme_itme_image);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The unread dot follows the item, as a recycled row may have shown another. A click on
            // the row or on either link turns it off.
            if (datas.get(position).getUnread().equals("1")) {
                holder.iv.setVisibility(View.VISIBLE);
            } else {
                holder.iv.setVisibility(View.GONE);
            }
            // LinkMovementMethod routes touches on the text to the ClickableSpans set below;
            // without it the spans would draw but not respond.
            holder.atme_itme_text1.setMovementMethod(LinkMovementMethod
                    .getInstance());
            // 文本
            String str = HtmlContent.parseToText(datas.get(position).getAt_html());
            // The commenter's id is captured in a final local, so the user-link listener keeps the
            // id of this row's item.
            final String atuser_id = datas.get(position).getComment_userid();
            // Spans are attached to this copy of the plain text; str itself is used only to work
            // out the ranges.
            SpannableString spanString = new SpannableString(str);
            // Opens the mentioning user's profile and hides the unread dot.
            final View.OnClickListener userListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.iv.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.putExtra("id", atuser_id);
                    intent.setClass(ActivityAtMe.this, ActivityUserInfo.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            };
            // Opens the post with its tweet id and the commenter's id. It reads datas at click
            // time through the captured position.
            final View.OnClickListener detailListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.iv.setVisibility(View.GONE);
                    Intent intent_detail = new Intent();
                    intent_detail.putExtra("id", datas.get(position).getTweet_id());
                    intent_detail.putExtra("userid", datas.get(position)
                            .getComment_userid());
                    intent_detail.setClass(context, ActivityNeighborhoodDetail.class);
                    startActivity(intent_detail);
                }
            };
            // A topic of "0" splits the text on "在冒泡"; any other topic value splits it on "在话题".
            // Both separators are three characters long, which is where the +3 in the offsets
            // comes from.
            if (datas.get(position).getTopic().equals("0")) {
                String[] strss = str.split("在冒泡");
                String[] strsss = strss[1].split("中提到了你");
                ForegroundColorSpan span1 = new ForegroundColorSpan(getResources()
                        .getColor(R.color.font_green));
                ForegroundColorSpan span2 = new ForegroundColorSpan(getResources()
                        .getColor(R.color.font_green));
                // The user link covers the text before the separator. The detail link covers the
                // text between the separator and "中提到了你". For "AB在冒泡XYZ中提到了你", strss[0] is "AB"
                // and strsss[0] is "XYZ", which gives a user range of 0 to 2 and a detail range of
                // 5 to 8.
                spanString.setSpan(new Clickable(userListener), 0, strss[0].length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(
                        new Clickable(detailListener),
                        strss[0].length() + 3,
                        strss[0].length() + strsss[0].length() + 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Each clickable range also gets its own green ForegroundColorSpan. Setting one
                // span object again only moves it to the new range, so two instances are needed.
                spanString.setSpan(span1, 0, strss[0].length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(
                        span2,
                        strss[0].length() + 3,
                        strss[0].length() + strsss[0].length() + 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Same range arithmetic as the other branch, using the topic separator.
                String[] strss = str.split("在话题");
                String[] strsss = strss[1].split("中提到了你");
                ForegroundColorSpan span1 = new ForegroundColorSpan(getResources()
                        .getColor(R.color.font_green));
                ForegroundColorSpan span2 = new ForegroundColorSpan(getResources()
                        .getColor(R.color.font_green));
                spanString.setSpan(new Clickable(userListener), 0, strss[0].length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(
                        new Clickable(detailListener),
                        strss[0].length() + 3,
                        strss[0].length() + strsss[0].length() + 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spanString.setSpan(span1, 0, strss[0].length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(
                        span2,
                        strss[0].length() + 3,
                        strss[0].length() + strsss[0].length() + 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A tap elsewhere on the row opens the same detail screen as the detail link.
            holder.atme_itme_rela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.iv.setVisibility(View.GONE);
                    Intent intent_detail = new Intent();
                    intent_detail.putExtra("id", datas.get(position).getTweet_id());
                    intent_detail.putExtra("userid", datas.get(position)
                            .getComment_userid());
                    intent_detail.setClass(context, ActivityNeighborhoodDetail.class);
                    startActivity(intent_detail);
                }
            });

            holder.atme_itme_text1.setText(spanString);
            // comment_time is read as seconds and parsed as an int. Multiplying by 1000L makes the
            // product a long in milliseconds, so "1500000000" becomes 1500000000000.
            holder.atme_itme_text2.setText(utils.getYearDateHourMinSS(Long.valueOf(Integer.parseInt((datas.get(position).getComment_time())) * 1000L)));
            return convertView;
        }

        /**
         * The list is kept by reference, so changes the activity makes to datas appear after
         * notifyDataSetChanged.
         */
        public MessageAdapter(List<AtMeBen.DataEntity.ListEntity> datas, Context context) {
            super();
            this.datas = datas;
            this.context = context;
        }

        class ViewHolder {
            TextView atme_itme_text1;
            TextView atme_itme_text2;
            RelativeLayout atme_itme_rela;
            ImageView atme_itme_image;
            ImageView iv;
        }

        /**
         * Context used to inflate rows and as the source of the detail intents.
         */
        private Context context;
    }

    /**
     * A ClickableSpan that passes its onClick to a supplied View.OnClickListener, so the same
     * listener objects can serve spans in the text.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the link drawing state, including the underline; only the underline is
            // turned off afterwards.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }
    }

}
