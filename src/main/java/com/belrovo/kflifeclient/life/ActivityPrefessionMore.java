/*
 * Shows a pull-to-refresh list of goods from the app_goods API method and lets a logged-in user
 * share any item to WeChat. onCreate runs init first, which posts a request limited to 10 items
 * and, when the answer arrives, replaces the list and the adapter. After that, pulls on the
 * XListView call onRefresh or onLoadMore. Each waits two seconds on mHandler and then calls
 * refeshchange or onLoadMores, which clear the shared data list, refill it from the response and
 * notify the adapter. The page size lives in account: it is raised by 10 before each load-more and
 * lowered again if that request fails.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovo.kflifeclient.ActivityLogin;
import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.life.neighborhood.NearByPreference;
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
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class ActivityPrefessionMore extends BaseActivity implements XListView.IXListViewListener{
    private TextView title;
    private Button right;
    private XListView xListView;
    private Handler mHandler;
    private BitmapUtils bitmapUtils;
    /**
     * Backing list shared with the adapter. Refreshes change it in place so notifyDataSetChanged
     * sees the new rows, while a successful init swaps in a new list and a new adapter.
     */
    private ArrayList<NearByPreference.DataEntity> data = new ArrayList<NearByPreference.DataEntity>();
    private GoodsAdapter adapter;
    /**
     * Item count sent as limit by load-more. It starts at 10 to match init's first page, so the
     * first load-more asks for 20, the next for 30.
     */
    private int account = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefession_layout);
        // init only starts the request; its callback uses xListView, which the following lines
        // assign before the main thread can handle the response.
        init();
        xListView = (XListView) findViewById(R.id.xlistview);
        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(true);
        // An adapter over the still-empty list is attached at once, so refresh callbacks always
        // have an adapter to notify even before the first answer.
        adapter = new GoodsAdapter(data);
        xListView.setAdapter(adapter);

        title = (TextView) findViewById(R.id.title);
        right = (Button) findViewById(R.id.right);
        title.setText("快发优选");
        right.setText("");

    }

    @Override
    public void initView() {

    }

    @Override
    public void onclick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                break;
        }
    }
    /**
     * 初始化数据
     */
    public void init(){
        // Created on the UI thread inside onCreate, so the delayed runnables posted by onRefresh
        // and onLoadMore run there and may touch views.
        mHandler = new Handler();
        bitmapUtils = new BitmapUtils(this);
        // RGB_565 stores 2 bytes per pixel instead of 4, and the max size caps decoded images at a
        // third of the screen, keeping list images small in memory.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
        // Unlike refresh and load-more, the first load is sent even when no token is stored.
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        RequestParams para = new RequestParams();
        para.addBodyParameter("method", "app_goods");
        para.addBodyParameter("token", token);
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
            public void onSuccess(ResponseInfo<String> responseInfo) {

                NearByPreference Result = utils.json2Bean(responseInfo.result, NearByPreference.class);
                // A null result or null data is ignored without feedback; code 0 means success,
                // and any other code is handed to utils.auto_Login.
                if (Result != null && Result.getData() != null) {
                    if (Result.getCode() == 0) {
                        // The cast assumes getData returns an ArrayList; from here on, data is
                        // this new list, and later refreshes mutate it through the new adapter.
                        data = (ArrayList<NearByPreference.DataEntity>) Result.getData();
                        adapter = new GoodsAdapter(data);
                        xListView.setAdapter(adapter);

                    } else {
                        utils.auto_Login(Result.getCode(),ActivityPrefessionMore.this);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed first load only shows a toast; the list stays as it was.
                utils.t("请检查网络");
            }

        });


    }
    /**
     * 刷新的适配器
     */
    public void  refeshchange(){
        // Reloads the list with no limit parameter and replaces its whole contents; without a
        // token it sends nothing.
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        if (token != null) {
            RequestParams para = new RequestParams();
            para.addBodyParameter("method", "app_goods");
            para.addBodyParameter("token", token);
            para.addBodyParameter("format", "json");
            para.addBodyParameter("v", Const.APIVersion);
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    NearByPreference Result = utils.json2Bean(responseInfo.result, NearByPreference.class);
                    if (Result != null && Result.getData() != null) {
                        if (Result.getCode() == 0) {
                            // Clearing and refilling the same list object keeps the adapter's
                            // reference valid, which notifyDataSetChanged relies on.
                            data.clear();
                            data.addAll(Result.getData());
                            adapter.notifyDataSetChanged();
                            // Ends both pull indicators and stamps the refresh time only after the
                            // new rows are in place.
                            onLoad();
                        } else {
                            utils.auto_Login(Result.getCode(),ActivityPrefessionMore.this);
                        }
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    utils.t("请检查网络");
                    // On failure only the refresh header is stopped; the time stamp is left
                    // unchanged.
                    xListView.stopRefresh();
                }
            });
        } else {
            onLoad(); // nothing is sent without a token, so the pull ends here
        }
    }
    /**
     * 加载更多数据
     */
    public void  onLoadMores(){
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        if (token != null) {
            RequestParams para = new RequestParams();
            para.addBodyParameter("method", "app_goods");
            para.addBodyParameter("token", token);
            para.addBodyParameter("format", "json");
            // The page size grows with each load-more, so the response holds the first account
            // items. The list is then replaced, not appended: after two load-mores the limit is
            // 30, and the list becomes those 30 rows.
            para.addBodyParameter("limit", account+"");
            para.addBodyParameter("v", Const.APIVersion);
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    NearByPreference Result = utils.json2Bean(responseInfo.result, NearByPreference.class);
                    if (Result != null && Result.getData() != null) {
                        if (Result.getCode() == 0) {
                            data.clear();
                            data.addAll(Result.getData());
                            adapter.notifyDataSetChanged();
                            onLoad();
                        } else {
                            utils.auto_Login(Result.getCode(),ActivityPrefessionMore.this);
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Undoes the increment made in onLoadMore so a retry asks for the same size: a
                    // failed request for 20 drops account back to 10, and the next pull asks for
                    // 20 again.
                    account-=10;
                    utils.t("请检查网络");
                    xListView.stopLoadMore();
                }
            });
        } else {
            onLoad(); // nothing is sent without a token, so the pull ends here
        }
    }


    @Override
    public void onRefresh() {
        // The request starts two seconds after the pull, while the header stays in its refreshing
        // state.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refeshchange();
            }
        }, 2000);
    }

    /**
     * Shared end step for both pulls: stops refresh and load-more, then shows the current time as
     * the last refresh time.
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(utils.getYearDateHourMinSS(System.currentTimeMillis()));
    }

    @Override
    public void onLoadMore() {
        utils.l("jiazaigengtduo");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // account is raised before the request so onLoadMores sends the larger limit; the
                // failure callback lowers it again.
                account+=10;
                onLoadMores();
            }
        }, 2000);
    }


    /**
     * 自定义的适配器
     */
    class GoodsAdapter extends BaseAdapter {

        /**
         * Keeps the list by reference, so changes the activity makes to that same list show after
         * notifyDataSetChanged.
         */
        private ArrayList<NearByPreference.DataEntity> datalist;
        private LayoutInflater inflater ;
        public GoodsAdapter(ArrayList<NearByPreference.DataEntity> datalist) {
            this.datalist = datalist;
            inflater = LayoutInflater.from(ActivityPrefessionMore.this);
        }

        @Override
        public int getCount() {
            return this.datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return this.datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the id; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A holder is built only when a new row view is inflated; recycled rows bring their
            // holder back through the tag.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.activity_prefession_item,null);
                final ViewHolder holder=new ViewHolder();
                holder.preffion_image = (ImageView) convertView.findViewById(R.id.preffion_image);
                holder.preffion_layout= (LinearLayout) convertView.findViewById(R.id.preffion_layout);
                // Each holder gets its own social service controller; every click sets that
                // controller's share content before opening the panel.
                holder.mController = UMServiceFactory.getUMSocialService("com.umeng.share");
                convertView.setTag(holder);
            }
            final ViewHolder holder=(ViewHolder) convertView.getTag();
            // The image is rebound on every call because a recycled row may have shown another
            // item.
            bitmapUtils.display(holder.preffion_image, this.datalist.get(position).getApp_img_url());
            // The listener is replaced on each bind so the captured position always matches the
            // item now in this row.
            holder.preffion_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String token = MyApplication.sp.getString(Const.TOKEN,null);
                    // Without a token the user is sent to the login screen with flag "other"
                    // instead of sharing.
                    if(token==null){
                        utils.t("请先登录");
                        Intent intent_btn_login=new Intent();
                        intent_btn_login.putExtra("flag","other");
                        intent_btn_login.setClass(ActivityPrefessionMore.this,ActivityLogin.class);
                        startActivity(intent_btn_login);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }else{

                        // WeChat friend content and Moments content are built from the same item:
                        // title prefixed with the list name, goods URL as target, app image and
                        // goods name as text.
                        WeiXinShareContent weixinContent = new WeiXinShareContent();
                        weixinContent.setTitle("快发优选-" + datalist.get(position).getGoods_name());
                        weixinContent.setTargetUrl(datalist.get(position).getGoods_url());
                        weixinContent.setShareImage(new UMImage(ActivityPrefessionMore.this, datalist.get(position).getApp_img_url()));
                        weixinContent.setShareContent(datalist.get(position).getGoods_name());
                        holder.mController.setShareMedia(weixinContent);

                        // 朋友圈信息
                        CircleShareContent circleMedia = new CircleShareContent();
                        circleMedia.setShareImage(new UMImage(ActivityPrefessionMore.this, datalist.get(position).getApp_img_url()));
                        circleMedia.setTargetUrl(datalist.get(position).getGoods_url());
                        circleMedia.setShareContent(datalist.get(position).getGoods_name());
                        circleMedia.setTitle("快发优选-" + datalist.get(position).getGoods_name());
                        holder.mController.setShareMedia(circleMedia);

                        // These platforms are removed from the controller's config so the share
                        // panel leaves them out.
                        holder.mController.getConfig().removePlatform(SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,
                                SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
                        // Opens the share panel for the content set above.
                        holder.mController.openShare(ActivityPrefessionMore.this, false);

                    }
                }
            });

            return convertView;
        }
        public class ViewHolder{
            ImageView preffion_image;
            LinearLayout preffion_layout;
            UMSocialService mController;
        }

    }

}
