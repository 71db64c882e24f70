/*
 * Shows the signed-in user's comment and like notices in a pull-to-refresh list, and turns each
 * notice's text into tappable user and post links. getMessage posts a tweet_notice request with
 * the saved token and a row limit held in account. Each successful reply replaces the whole shared
 * list, which MessageAdapter reads by reference. Pulling down re-sends the same limit. Stopping a
 * scroll on the last row first adds 10 to account, so paging works by fetching a bigger batch
 * rather than by appending.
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
import com.belrovo.kflifeclient.bean.NoticeBen;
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
 * Implements OnRefreshListener so the swipe layout calls onRefresh on a pull-down gesture.
 */
public class ActivityNotice extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.back)
    Button back;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.right)
    Button right;
    @ViewInject(R.id.pull_up_refresh_progressbar_notice)
    ProgressBar pull_up_refresh_progressbar_notice;
    @ViewInject(R.id.jazzlistView_notice)
    JazzyListView jazzlistView_notice;
    @ViewInject(R.id.swipeRefreshLayout_notice)
    SwipeRefreshLayout swipeRefreshLayout_notice;
    /**
     * Filled only in getMessage's success path. The same instance is handed to MessageAdapter, so
     * clearing and refilling it here changes what the adapter shows once notifyDataSetChanged
     * runs.
     */
    private List<NoticeBen.DataEntity.ListEntity> list;
    private MessageAdapter adapter;
    /**
     * Number of notices asked for per request. It starts at 10, grows by 10 per scroll to the
     * bottom and is never lowered, e.g. after two such scrolls a pull-to-refresh still asks for
     * 30.
     */
    private int account = 10;// 请求的条数
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_layout);
        // Fills the @ViewInject fields; it must run before initView, which uses them.
        ViewUtils.inject(this);
        initView();
        // Result code 2 is set up front, so the caller receives it however this screen closes,
        // back key included.
        setResult(2);
    }


    @Override
    public void initView() {
        title.setText("评论");
        right.setVisibility(View.GONE);
        swipeRefreshLayout_notice.setOnRefreshListener(this);
        swipeRefreshLayout_notice.setColorSchemeResources(R.color.green);


        // Loads more only when scrolling comes to rest with the final row on screen. Each such
        // stop shows the bottom progress bar, raises the limit and refetches the full list.
        jazzlistView_notice.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) { // 滚到最后一行
                    pull_up_refresh_progressbar_notice
                            .setVisibility(View.VISIBLE);
                    account += 10;
                    getMessage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // list is created before the first getMessage call, whose success callback fills it.
        list = new ArrayList<>();
        mHandler = new Handler();
        getMessage();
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

    /**
     * Sends one asynchronous POST to Const.apiUrl for the newest account notices. Nothing here
     * waits for the reply; the list and the indicators are updated later in the callback.
     */
    public void getMessage() {

        String token = MyApplication.sp.getString(Const.TOKEN, null);
        // With no saved token no request is made, and only the swipe spinner is stopped.
        if (token == null) {
            swipeRefreshLayout_notice.setRefreshing(false);
        } else {

            RequestParams para = new RequestParams();
            para.addBodyParameter("method", "tweet_notice");
            para.addBodyParameter("v", Const.APIVersion);
            para.addBodyParameter("token", token);
            // The limit is sent as a decimal string, e.g. "20" after one load-more.
            para.addBodyParameter("limit", "" + account);
            para.addBodyParameter("format", "json");
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, Const.apiUrl,
                    para, new RequestCallBack<String>() {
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
                            swipeRefreshLayout_notice.setRefreshing(false);
                            pull_up_refresh_progressbar_notice.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            // Every backslash-quote pair is deleted from the raw reply before
                            // parsing. The cleaned string is also what gets logged.
                            String jsonstring = response.result.replace("\\\"", "");
                            NoticeBen Result = utils.json2Bean(jsonstring, NoticeBen.class);
                            utils.l("notice===" + jsonstring);
                            // A reply that fails to parse gives null and is dropped without
                            // touching the list or the indicators.
                            if (Result != null) {
                                if (Result.getCode() == 0) {

                                    // Both branches replace the list contents. The first load,
                                    // while the list is still empty, also creates the adapter and
                                    // attaches it; later loads only notify the existing adapter.
                                    // If a reply brings no rows, the list stays empty, so the next
                                    // success takes the second branch again.
                                    if (list.size() > 0) {
                                        list.clear();
                                        list.addAll(Result.getData().getList());
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        list.clear();
                                        list.addAll(Result.getData().getList());
                                        adapter = new MessageAdapter(list, ActivityNotice.this);
                                        jazzlistView_notice.setAdapter(adapter);
                                    }
                                    // Both progress indicators are cleared on code 0 and on a
                                    // failed request. Other codes leave them as they were.
                                    swipeRefreshLayout_notice.setRefreshing(false);
                                    pull_up_refresh_progressbar_notice.setVisibility(View.INVISIBLE);
                                } else {
                                    // Any non-zero code is handed, together with this activity, to
                                    // utils.auto_Login, and the list is left as it was.
                                    utils.auto_Login(Result.getCode(), ActivityNotice.this);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down reuses the current account value, so a refresh reloads as many rows as the
        // last load asked for.
        getMessage();
    }

    /**
     * Binds each ListEntity to an activity_layout_notice_item row and reuses row views through
     * ViewHolder tags. The click listeners are rebuilt on every getView call, so each one captures
     * the position it was bound for.
     */
    class MessageAdapter extends BaseAdapter {
        private Context context;
        private List<NoticeBen.DataEntity.ListEntity> list;

        public MessageAdapter(List<NoticeBen.DataEntity.ListEntity> list, Context context) {
            this.list = list;
            this.context = context;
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
            // The list position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates against the parent without attaching to it, then caches the child views in
            // the tag so that a recycled row skips findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_layout_notice_item, parent, false);
                holder.atme_itme_text1 = (TextView) convertView.findViewById(R.id.notice_itme_text1);
                holder.atme_itme_text2 = (TextView) convertView.findViewById(R.id.notice_itme_text2);
                holder.atme_itme_rela = (RelativeLayout) convertView.findViewById(R.id.notice_itme_rela);
                holder.atme_itme_image = (ImageView) convertView.findViewById(R.id.notice_itme_image);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // An unread value of "1" shows the iv marker; any other value hides it, which also
            // clears a marker left on a recycled row.
            if (list.get(position).getUnread().equals("1")) {
                holder.iv.setVisibility(View.VISIBLE);
            } else {
                holder.iv.setVisibility(View.GONE);
            }

            // LinkMovementMethod is what routes taps on text1 to the ClickableSpans set below.
            // Without it the spans are drawn but never fire.
            holder.atme_itme_text1.setMovementMethod(LinkMovementMethod.getInstance());
            final ViewHolder finalHolder = holder;
            // A tap anywhere on the row opens the post detail with the entry's tweet_id and
            // comment_userid, the same extras that the post span below sends.
            holder.atme_itme_rela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the unread marker on this row view only.
                    finalHolder.iv.setVisibility(View.GONE);
                    Intent intent_detail = new Intent();
                    intent_detail.putExtra("id", list.get(position).getTweet_id());
                    intent_detail.putExtra("userid", list.get(position).getComment_userid());
                    intent_detail.setClass(context, ActivityNeighborhoodDetail.class);
                    startActivity(intent_detail);
                }
            });
            // 新数据，重新设置内容
            final String atuser_id = list.get(position).getComment_userid();
            // Spans are placed on the plain text that HtmlContent.parseToText makes from the
            // entry's html, so the offsets below count characters of that text.
            String text = HtmlContent.parseToText(list.get(position).getHtml());
            SpannableString spanString = new SpannableString(text);
            //点击用户，跳转到用户详情界面
            View.OnClickListener userListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.iv.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.putExtra("id", atuser_id);
                    // Opens ActivityUserInfo for the commenter and plays the slide-left animation
                    // pair.
                    intent.setClass(ActivityNotice.this, ActivityUserInfo.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            };
            //点击话题，跳转到动态详情界面
            View.OnClickListener detailListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.iv.setVisibility(View.GONE);
                    Intent intent_detail = new Intent();
                    intent_detail.putExtra("id", list.get(position).getTweet_id());
                    intent_detail.putExtra("userid", list.get(position).getComment_userid());
                    intent_detail.setClass(context, ActivityNeighborhoodDetail.class);
                    startActivity(intent_detail);
                }
            };
            // Each branch below follows one pattern: split the text on a fixed phrase, make the
            // part before it (split[0]) a green user link, and make everything after the phrase a
            // green post link. The added offset equals the phrase length. For "AB回复了你的冒泡XYZ",
            // split[0] is "AB", so the user span covers 0..2 and the post span covers 2+7=9..12.
            // The phrase itself gets no span, and text that contains none of the phrases is shown
            // without links.
            String[] split;
            //冒泡消息
            if (list.get(position).getTopic().equals("0")) {
                //消息说回复了你的冒泡
                if (text.contains("回复了你的冒泡")) {
                    // Reached when topic is "0". The offset 7 is the length of 回复了你的冒泡.
                    split = text.split("回复了你的冒泡");
                    ForegroundColorSpan colorSpan_user = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
                    ForegroundColorSpan colorSpan_topic = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
                    spanString.setSpan(new Clickable(userListener), 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(new Clickable(detailListener), split[0].length() + 7, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(colorSpan_user, 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(colorSpan_topic, split[0].length() + 7, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //消息说回复了冒泡
                else if (text.contains("回复了冒泡")) {
                    split = text.split("回复了冒泡");
                    ForegroundColorSpan colorSpan_user = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
                    ForegroundColorSpan colorSpan_topic = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
                    spanString.setSpan(new Clickable(userListener), 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The offset 5 is the length of 回复了冒泡.
                    spanString.setSpan(new Clickable(detailListener), split[0].length() + 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(colorSpan_user, 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(colorSpan_topic, split[0].length() + 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //消息说赞了你的冒泡
                else if (text.contains("赞了你的冒泡")) {
                    split = text.split("赞了你的冒泡");
                    ForegroundColorSpan colorSpan_user = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
                    ForegroundColorSpan colorSpan_topic = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
                    spanString.setSpan(new Clickable(userListener), 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The offset 6 is the length of 赞了你的冒泡.
                    spanString.setSpan(new Clickable(detailListener), split[0].length() + 6, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(colorSpan_user, 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(colorSpan_topic, split[0].length() + 6, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //消息说赞了冒泡
                else if (text.contains("赞了冒泡")) {
                    split = text.split("赞了冒泡");
                    ForegroundColorSpan colorSpan_user = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
                    ForegroundColorSpan colorSpan_topic = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
                    spanString.setSpan(new Clickable(userListener), 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The offset 4 is the length of 赞了冒泡.
                    spanString.setSpan(new Clickable(detailListener), split[0].length() + 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(colorSpan_user, 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(colorSpan_topic, split[0].length() + 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            //话题消息
            else {
                //消息说赞了你的话题
                if (text.contains("赞了你的话题")) {
                    // Reached for any topic value other than "0". The offset 6 is the length of
                    // 赞了你的话题.
                    split = text.split("赞了你的话题");
                    ForegroundColorSpan colorSpan_user = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
                    ForegroundColorSpan colorSpan_topic = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
                    spanString.setSpan(new Clickable(userListener), 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(new Clickable(detailListener), split[0].length() + 6, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(colorSpan_user, 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(colorSpan_topic, split[0].length() + 6, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //消息说赞了话题
                else if (text.contains("赞了话题")) {
                    split = text.split("赞了话题");
                    ForegroundColorSpan colorSpan_user = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
                    ForegroundColorSpan colorSpan_topic = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
                    spanString.setSpan(new Clickable(userListener), 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The offset 4 is the length of 赞了话题.
                    spanString.setSpan(new Clickable(detailListener), split[0].length() + 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(colorSpan_user, 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(colorSpan_topic, split[0].length() + 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //消息说回复了你的话题
                else if (text.contains("回复了你的话题")) {
                    split = text.split("回复了你的话题");
                    ForegroundColorSpan colorSpan_user = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
                    ForegroundColorSpan colorSpan_topic = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
                    spanString.setSpan(new Clickable(userListener), 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The offset 7 is the length of 回复了你的话题.
                    spanString.setSpan(new Clickable(detailListener), split[0].length() + 7, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(colorSpan_user, 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(colorSpan_topic, split[0].length() + 7, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //消息说回复了话题
                else if (text.contains("回复了话题")) {
                    split = text.split("回复了话题");
                    ForegroundColorSpan colorSpan_user = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
                    ForegroundColorSpan colorSpan_topic = new ForegroundColorSpan(getResources().getColor(R.color.font_green));
                    spanString.setSpan(new Clickable(userListener), 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The offset 5 is the length of 回复了话题.
                    spanString.setSpan(new Clickable(detailListener), split[0].length() + 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(colorSpan_user, 0, split[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(colorSpan_topic, split[0].length() + 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            holder.atme_itme_text1.setText(spanString);
            // comment_time holds seconds as a decimal string. It is parsed as an int and
            // multiplied by 1000L to get milliseconds; the L suffix makes the multiplication
            // happen in long, so "1500000000" becomes 1500000000000 instead of wrapping at int
            // range.
            holder.atme_itme_text2.setText(utils.getYearDateHourMinSS(Long.valueOf(Integer.parseInt(list.get(position).getComment_time()) * 1000L)));
            return convertView;
        }

        /**
         * Holds one row's child views, stored as the row's tag.
         */
        class ViewHolder {
            TextView atme_itme_text1,// 内容
                    atme_itme_text2;// 时间
            ImageView atme_itme_image, iv;
            RelativeLayout atme_itme_rela;
        }

        /**
         * Lets the user and post listeners act as text spans; a tap on the span is passed straight
         * to the wrapped listener.
         */
        class Clickable extends ClickableSpan implements View.OnClickListener {
            private final View.OnClickListener mListener;

            public Clickable(View.OnClickListener listener) {
                mListener = listener;
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link color and underline; the underline is then
                // switched off.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View v) {
                mListener.onClick(v);
            }
        }
    }

    /**
     * 禁用下拉刷新。
     */
    protected final void disableRefreshing() {
        // Only this helper checks for null. The other three assume that ViewUtils.inject has
        // already run in onCreate.
        if (swipeRefreshLayout_notice != null) {
            swipeRefreshLayout_notice.setEnabled(false);
        }
    }

    /**
     * 启用或禁用下拉刷新。
     */
    protected final void enableSwipeRefresh(boolean enable) {
        swipeRefreshLayout_notice.setEnabled(enable);
    }

    /**
     * 检查是否正在刷新。
     *
     * @return 是否正在刷新。
     */
    protected final boolean isRefreshing() {
        return swipeRefreshLayout_notice.isRefreshing();
    }

    /**
     * 设置刷新状态。
     */
    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout_notice.setRefreshing(refreshing);
    }
}
