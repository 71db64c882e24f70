/*
 * Shows the business cards of users in the current user's bound compound, fetched from the server
 * and fetched again on each pull-to-refresh. onCreateView injects the annotated views and then
 * calls initView. initView wires the swipe layout and the footer Retry button and makes the first
 * request. getBussinessCard posts a user_search call with the stored token and compound; on
 * success it puts a new CardAdapter over the returned list into the list view. Each row opens the
 * user's profile when tapped and a chat screen from its message button, both passing the user id
 * under "id".
 */
package com.belrovo.kflifeclient.life.neighborhood;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.BussinessCardBean;
import com.belrovo.kflifeclient.life.neighborhood.message.MessageChatActivity;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
import com.belrovo.kflifeclient.widget.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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

import java.util.List;

/**
 * 名片
 *
 */
public class FragmentBusinessCard extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * ViewUtils.inject in onCreateView fills these fields from the ids in their annotations, so
     * they stay null until then and every method that touches them must run after that call.
     */
    @ViewInject(R.id.jazzlistView)
    JazzyListView jazzlistView;
    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * pull_up_refresh_LinearLayout is shown after a failed request and hidden on success or when
     * Retry is tapped; the progress bar is shown by Retry and hidden when a request ends or is not
     * sent.
     */
    @ViewInject(R.id.pull_up_refresh_LinearLayout)
    LinearLayout pull_up_refresh_LinearLayout;//尾部刷新
    @ViewInject(R.id.pull_up_refresh_progressbar)
    ProgressBar pull_up_refresh_progressbar;//尾部刷新
    @ViewInject(R.id.pull_up_refresh_btnRetry)
    Button pull_up_refresh_btnRetry;
    @ViewInject(R.id.pull_up_refresh_message)
    TextView pull_up_refresh_message;
    BitmapUtils bitmapUtils;
    /**
     * Set in initView and used by CardAdapter.getView to inflate rows, so rows can only be built
     * after initView has run.
     */
    private LayoutInflater mInflater;
    /**
     * Each successful load replaces this with a fresh adapter over the new response list, so the
     * list shows only the latest result and nothing is merged with earlier pages.
     */
    CardAdapter cardAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_businesscard, container, false);
        // Injection must come before initView, which uses the injected views at once.
        ViewUtils.inject(this, v);
        initView(v);
        return v;
    }
    /**
     * Builds display options and a loader configuration and initializes the process-wide
     * ImageLoader singleton with them; displayImage and every row's avatar rely on that loader.
     */
    public void applyImg(){
        // RGB_565 stores 2 bytes per pixel, so a 480x800 bitmap at the cache size limit takes
        // 480*800*2 = 768,000 bytes, and the 2 * 1024 * 1024 = 2,097,152-byte memory cache holds
        // two such bitmaps. The disc cache is capped at 50 MB and 100 files, with file names made
        // from the MD5 of the URI.
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ia)  //默认图片
                .showImageForEmptyUri(R.drawable.ia)      //Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ia)  //加载图片出现问题，显示的图片
                .showStubImage(R.drawable.blank)   //加载期间显示的图片
                .cacheInMemory(true)        //是否缓存都内存中
                .cacheOnDisc(true)       //是否缓存到sd卡上
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)   //设置图片的缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565)       //设置图片的解码类型
                .resetViewBeforeLoading(true)  //设置图片在下载前是否重置，复位
                .displayer(new RoundedBitmapDisplayer(20))  //是否设置为圆角，弧度为多少
                .displayer(new FadeInBitmapDisplayer(100))   //是否图片加载好后渐入的动画时间
                .build();

//初始化配置类,采用建造者设计模式
        ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(getActivity())
                .memoryCacheExtraOptions(480, 800)
                .discCacheExtraOptions(480, 800, null)
//界面加载操作比较频繁，但图片加载不是特别多，可以适当调高加载线程数量
                .threadPoolSize(10)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))    //设置内存的大小
                .memoryCacheSize(2 * 1024 * 1024)       //设置缓存的大小
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100) //缓存的文件数量
                .defaultDisplayImageOptions(options)
                .imageDownloader(new BaseImageDownloader(getActivity(), 5 * 1000, 30 * 1000)) //connectTimeout (5s), readTimeout (30s)超时时间
//设置是否输入debug模式，如果调试模式会很多log
                .writeDebugLogs()
                .build();
//全局初始化配置
        ImageLoader.getInstance().init(config);
    }
    // 显示图片
    public static void displayImage(String uri, ImageView imageView) {

        // Goes through the ImageLoader singleton, so that loader must already be initialized, as
        // applyImg does, before any row is drawn; its default options then supply the loading,
        // empty and failure images.
        ImageLoader.getInstance()
                .displayImage(uri, imageView);
    }
    /*
    * 初始化
    * */
    private void initView(View v) {
        bitmapUtils = new BitmapUtils(getActivity());
        // The inflater comes from the hosting activity, so initView must run while the fragment is
        // attached.
        mInflater=LayoutInflater.from(getActivity());
        // The fragment is its own listener, so each pull gesture reaches onRefresh and starts a
        // new request.
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner is not scaled and travels from 0 to 100 pixels from the top of the layout.
        swipeRefreshLayout.setProgressViewOffset(false, 0, 100);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);

        // Retry hides the footer and shows the progress bar first, so the request's callbacks can
        // hide the bar again when it ends.
        pull_up_refresh_btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pull_up_refresh_LinearLayout.setVisibility(View.GONE);
                pull_up_refresh_progressbar.setVisibility(View.VISIBLE);
                getBussinessCard();
            }
        });
        // The first load runs every time the view is created; no earlier result is kept between
        // creations.
        getBussinessCard();
    }

    /*
    * 获取名片信息
    * */
    public void getBussinessCard() {
        // The token is read from shared preferences on every call, so a token stored elsewhere is
        // used by the next load.
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        RequestParams para = new RequestParams();
        para.addBodyParameter("method", "user_search");
        para.addBodyParameter("v", Const.APIVersion);
        para.addBodyParameter("token", token);

        para.addBodyParameter("limit", "0");
        String compound = MyApplication.sp.getString(Const.COMPOUND, null);
        // Without a stored compound the search is not sent, and the list keeps whatever adapter it
        // already had.
        if (compound == null) {
            utils.t("请绑定小区后再试");
            // Nothing is sent, so the pull and Retry spinners stop here.
            pull_up_refresh_progressbar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            para.addBodyParameter("compound", compound);
            para.addBodyParameter("format", "json");
            // Each call uses its own HttpUtils. A pull and a Retry can overlap, and the response
            // that arrives last sets the adapter.
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String message) {
                    // On failure the footer with Retry is shown in place of the progress bar, and
                    // the swipe spinner stops.
                    pull_up_refresh_progressbar.setVisibility(View.GONE);
                    pull_up_refresh_LinearLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Both spinners stop and the footer hides before parsing, so they are reset
                    // even when the response cannot be used.
                    pull_up_refresh_progressbar.setVisibility(View.GONE);
                    pull_up_refresh_LinearLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // If parsing gives null, nothing else happens and the old list stays on
                    // screen.
                    BussinessCardBean Result = utils.json2Bean(responseInfo.result, BussinessCardBean.class);
                    if (Result != null) {
                        // Code 0 means the list can be shown; any other code goes to
                        // utils.auto_Login together with the hosting activity.
                        if (Result.getCode() == 0) {
                            // getData() must be non-null here. A null list inside it still works,
                            // because CardAdapter then reports 0 rows.
                            List<BussinessCardBean.DataEntity.ListEntity> datas= Result.getData().getList();
                            cardAdapter=new CardAdapter(datas);
                            jazzlistView.setAdapter(cardAdapter);
                        } else {
                            utils.auto_Login(Result.getCode(), getActivity());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // SwipeRefreshLayout calls this when the user pulls down; it does the same full reload as
        // the first load.
        getBussinessCard();
    }

    /**
     * Only this helper checks for a null view, so it alone can be called before onCreateView; the
     * three helpers below need the injected layout.
     */
    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(final boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(final boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Non-static so that rows can use the fragment's inflater, resources and activity. It keeps
     * the given list itself, without copying it.
     */
    public  class CardAdapter extends BaseAdapter {
        private List<BussinessCardBean.DataEntity.ListEntity> datas;

        public CardAdapter(List<BussinessCardBean.DataEntity.ListEntity> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            // A null list gives 0 rows, so the list view shows nothing instead of failing.
            return datas != null ? datas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null list or for a position at or past the end.
            return (datas != null && position < getCount()) ? datas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // findViewById runs only when a row is first inflated; recycled rows get their views
            // back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.fragment_bussinesscard_listview_item, parent, false);
                holder.bussiness_card_layout = (RelativeLayout) convertView.findViewById(R.id.bussiness_card_layout);
                holder.be_good_at = (TextView) convertView.findViewById(R.id.be_good_at);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.occupation = (TextView) convertView.findViewById(R.id.occupation);
                holder.state = (TextView) convertView.findViewById(R.id.state);
                holder.message = (ImageButton) convertView.findViewById(R.id.message);
                holder.avast = (CircleImageView) convertView.findViewById(R.id.avast);
                holder.sex = (ImageView) convertView.findViewById(R.id.sex);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listeners are set again on every call because a recycled row still carries the
            // previous row's listeners; new closures over this row's userid keep taps on the right
            // user.
            final BussinessCardBean.DataEntity.ListEntity data = datas.get(position);
            final String userid = data.getUserid();
            holder.bussiness_card_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", userid);
                    intent.setClass(getActivity(), ActivityUserInfo.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
            String ipath=data.getUseravatar();
            displayImage(ipath,holder.avast);

            final String nametext = data.getNickname();
            // Hobby, profession and signature are typed as Object and shown through toString(); a
            // null hobby or profession blanks its field.
            final Object begoodattext = data.getHobby();
            final Object occtext =data.getProfession();
            final Object statetext = data.getSignature();
            // getSex() must not be null, or equals throws. Only the three literal values are
            // handled; the icon is cleared first, so 保密 or any other value shows none.
            holder.sex.setImageDrawable(null);
            if (data.getSex().equals("保密")) {
                holder.name.setCompoundDrawables(null, null, null
                        , null);
            } else if (data.getSex().equals("男")) {
                Drawable drawable = getResources().getDrawable(R.drawable.boy_card);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                        .getMinimumHeight());
                holder.sex.setImageDrawable(drawable);
            } else if (data.getSex().equals("女")) {
                Drawable drawable = getResources().getDrawable(R.drawable.girl_card);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                        .getMinimumHeight());
                holder.sex.setImageDrawable(drawable);
            }
            // Every field is set on both branches, so a recycled row never keeps the text of the
            // row it last showed. A nickname "x" is shown as "x ", and the username is used when
            // there is no nickname.
            if (nametext != null) {
                holder.name.setText(nametext+" ");
            } else {
                holder.name.setText(data.getUsername());
            }
            if (begoodattext != null) {
                holder.be_good_at.setText(begoodattext.toString());
            } else {
                holder.be_good_at.setText("");
            }
            if (occtext != null) {
                holder.occupation.setText(occtext.toString());
            } else {
                holder.occupation.setText("");
            }
            if (statetext != null) {
                holder.state.setText(statetext.toString());
            } else {
                // A missing signature shows a fixed placeholder line instead of a blank.
                holder.state.setText("这个人比较懒什么都没有写！");
            }
            // The chat screen gets the same name choice as the row, nickname first and then
            // username, but without the trailing space added for display.
            holder.message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", userid);
                    if (nametext != null) {
                        intent.putExtra("name", nametext);
                    } else {
                        intent.putExtra("name", data.getUsername());
                    }
                    intent.setClass(getActivity(), MessageChatActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
            return convertView;
        }

        /**
         * Caches a row's child views so getView looks each one up only once per inflated row.
         */
        public class ViewHolder {
            RelativeLayout bussiness_card_layout;
            TextView name;
            TextView occupation;
            TextView be_good_at;
            TextView state;
            CircleImageView avast;
            ImageButton message;
            ImageView sex;
        }
    }
}
