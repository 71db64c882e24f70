/*
 * Lets a user write a short text post, choose target items of one kind (city, area, community or
 * sign), pick an hour range and submit it to the API by POST. onCreate injects the views, then
 * initView sets the default range, asks the server for a summary (publishInit), builds the
 * chosen-item grid (initSign) and a row of four label checkboxes (initLabel). The parallel lists
 * names and ids and the kind in KEY_type are shared by initSign, onActivityResult and publishMsg,
 * and changing the kind empties both lists. The eight date fields go to the time screen as extras
 * and come back the same way. Submit checks that the text is not empty, then calls publishMsg.
 */
package com.belrovo.kflifeclient.release;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovo.kflifeclient.ActivityLogin;
import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.PublishBen;
import com.belrovo.kflifeclient.life.ActivityMessageRecord;
import com.belrovo.kflifeclient.utils.ButtonTimeUtil;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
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
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPublish extends BaseActivity {

    /**
     * Display names of the chosen items, kept in step with ids so that the same index means the
     * same item in both lists. Filled from the choice screen's result and emptied when the kind
     * changes.
     */
    List<String> names;
    /**
     * Item ids matching names by index. publishMsg joins them with commas into the objid
     * parameter.
     */
    List<String> ids;
    /**
     * Request code for the choice screen, matched in onActivityResult. REQUESTCODE_Time does the
     * same for the time screen.
     */
    public static int REQUESTCODE_SIGN_TYPE = 1;
    public static int REQUESTCODE_Time = 2;

    @ViewInject(R.id.back)
    Button back;

    @ViewInject(R.id.right)
    Button right;

    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.label_LinearLayout)
    LinearLayout label_LinearLayout;

    @ViewInject(R.id.jilu)
    TextView jilu;

    @ViewInject(R.id.input)
    EditText input;

    @ViewInject(R.id.count)
    TextView count;

    @ViewInject(R.id.button1)
    Button button1;

    @ViewInject(R.id.start_date)
    TextView start_date;

    @ViewInject(R.id.end_date)
    TextView end_date;

    @ViewInject(R.id.sign_RadioGroup)
    RadioGroup sign_RadioGroup;

    @ViewInject(R.id.sign_LinearLayout)
    LinearLayout sign_LinearLayout;

    @ViewInject(R.id.nearnews)
    TextView nearnews;

    LayoutInflater inflater;

    @ViewInject(R.id.image_imageView1)
    ImageView image_imageView1;

    @ViewInject(R.id.tv1)
    TextView tv1;

    @ViewInject(R.id.tv2)
    TextView tv2;

    @ViewInject(R.id.tv3)
    TextView tv3;

    @ViewInject(R.id.tv4)
    TextView tv4;

    /**
     * Months are zero-based as in Calendar.MONTH, so every displayed date adds 1. Hours are
     * HOUR_OF_DAY (0 to 23). The time screen gets and returns these under extras with the same
     * names.
     */
    private int startYear, startMonth, startDay, startHour, endYear, endMonth, endDay, endHour;
    /**
     * Used by the publishInit callback to load the avatar into image_imageView1.
     */
    BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        ViewUtils.inject(this);
        // initView reads the @ViewInject fields, so it must run after ViewUtils.inject has filled
        // them.
        initView();
    }

    /**
     * The chosen value goes to the choice screen as the SIGN_TYPE extra. publishMsg maps it to
     * objtype: city, area, compound or display.
     */
    public static class SIGN_TYPE {
        public static String CITY = "城市";
        public static String AREA = "区域";
        public static String COMMUNITY = "社区";
        public static String SIGN = "标牌";
    }

    /**
     * Starts as CITY. Only the radio group listener in initView changes it.
     */
    public String KEY_type = SIGN_TYPE.CITY;

    /**
     * Sets up the image loader and the click listeners, shows the default one-day range and the
     * remaining-character count, creates the two lists and then builds the summary, item grid and
     * label row.
     */
    @SuppressLint("InflateParams")
    @Override
    public void initView() {

        bitmapUtils = new BitmapUtils(this);
        // RGB_565 uses 2 bytes per pixel and has no alpha, so decoded avatars take half the memory
        // of ARGB_8888.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(ActivityPublish.this).scaleDown(3));

        inflater = LayoutInflater.from(this);
        title.setText("发布屏幕互助信息");
        right.setVisibility(View.GONE);
        button1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityPublish.this, ActivityAdd.class);
                // onActivityResult has no branch for request code 10 itself. A result from this
                // screen reaches the last branch, which acts only on resultCode 29 and puts the
                // returned "name" extra into the input.
                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        jilu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActivityPublish.this, ActivityMessageRecord.class);
                startActivity(intent);
            }
        });
        nearnews.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActivityPublish.this, ActivityNearNews.class);
                startActivity(intent);
            }
        });
        // The default range runs from now to the same hour on the next day. Minutes are not kept.
        Calendar calendar = Calendar.getInstance();
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        startHour = calendar.get(Calendar.HOUR_OF_DAY);
        endHour = startHour;
        // calendar.add carries over into month and year. On the last day of a month, endDay
        // becomes 1 of the next month, and on the last day of the year endYear is startYear + 1.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);

        // startMonth + 1 turns the zero-based month into the usual number, so Calendar.MONTH 0 is
        // shown as 1.
        start_date.setText(startYear + "年" + (startMonth + 1) + "月" + startDay + "日" + startHour + "点");
        end_date.setText(endYear + "年" + (endMonth + 1) + "月" + endDay + "日" + endHour + "点");

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the Enter key so it has no effect in the input. The keyboard's action
                // button comes with no key event.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        //显示还可输入的字数
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The outer class is named explicitly because onTextChanged's parameter named
                // count hides the field. With 12 characters typed, this shows 70 - 12 = 58.
                ActivityPublish.this.count.setText("还可输入" + (70 - s.length()) + "字");
            }
        });
        // Both lists must exist before initSign reads them a few lines below.
        names = new ArrayList<String>();
        ids = new ArrayList<String>();

        // publishInit only starts an asynchronous request or opens the login screen. initSign then
        // finds both lists empty and draws only the add cell.
        publishInit();
        initSign();
        initLabel();
        // The listener is set after the first build. Clearing names and ids on every change means
        // ids chosen for one kind are never sent with another kind's objtype.
        sign_RadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.city:
                        KEY_type = SIGN_TYPE.CITY;
                        break;
                    case R.id.area:
                        KEY_type = SIGN_TYPE.AREA;
                        break;
                    case R.id.community:
                        KEY_type = SIGN_TYPE.COMMUNITY;
                        break;
                    case R.id.sign:
                        KEY_type = SIGN_TYPE.SIGN;
                        break;

                    default:
                        break;
                }
                //重新选择后清除选择的项目
                names.clear();
                ids.clear();
                initSign();
            }
        });

    }

    /**
     * Rebuilds the grid in rows of up to three cells: one cell per chosen name, then one add cell.
     * With count 3 there are 2 rows, items 0 to 2 in the first and the add cell alone in the
     * second. With count 5, row two holds items 3 and 4 and then the add cell.
     */
    private void initSign() {
        sign_LinearLayout.removeAllViews();
        int firstrowcount = 1;
        int count = 0;
        if (names != null) {
            count = names.size();
            // Integer division gives one row more than the full rows of items, which leaves room
            // for the add cell. For count 6 this is 6/3 + 1 = 3 rows, and the third holds only the
            // add cell.
            firstrowcount = count / 3 + 1;
        }
        for (int j = 0; j < firstrowcount; j++) {

            LinearLayout inside = new LinearLayout(this);
            inside.setGravity(Gravity.CENTER);
            inside.setOrientation(LinearLayout.HORIZONTAL);
            inside.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            int cur = 3;
            // With fewer than three items, the loop runs count + 1 times, so count 1 gives an item
            // cell and the add cell. From three items on, cur stays 3 and the break below ends the
            // last row.
            if (count < 3) {
                cur = count + 1;
            }
            for (int i = 0; i < cur; i++) {
                // An index past count is beyond the add cell, so the rest of this row stays empty.
                if (j * 3 + i > count) {
                    break;
                }
                if (j * 3 + i < count) {

                    LinearLayout morenLayout = (LinearLayout) inflater.inflate(R.layout.activity_publish_choice_module, null);
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1;
                    morenLayout.setLayoutParams(layoutParams);
                    TextView morenTextView = (TextView) morenLayout.findViewById(R.id.name);
                    morenTextView.setText(names.get(j * 3 + i));
                    // The view id stores the item's index in both lists. Each removal rebuilds the
                    // grid, so the ids are reassigned and stay in step with the shortened lists.
                    morenLayout.setId(j * 3 + i);
                    inside.addView(morenLayout);
                    morenLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getId returns an int, so this is List.remove(int index). The same
                            // position is removed from names and from ids.
                            names.remove(v.getId());
                            ids.remove(v.getId());
                            initSign();
                        }
                    });
                } else if (j * 3 + i == count) {
                    LinearLayout addLayout = new LinearLayout(this);
                    ImageView addImageView = new ImageView(this);
                    addImageView.setScaleType(ScaleType.FIT_CENTER);
                    addImageView.setImageResource(R.drawable.btn_add_n);
                    LayoutParams addLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    addLayoutParams.setMargins(10, 10, 10, 10);
                    addImageView.setLayoutParams(addLayoutParams);
                    LayoutParams addLayParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    addLayParams.weight = 1;
                    addLayout.setLayoutParams(addLayParams);
                    addLayout.addView(addImageView);
                    inside.addView(addLayout);
                    addImageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ActivityPublish.this, ActivityPublishChoice.class);
                            // Tells the choice screen which kind of item to offer.
                            intent.putExtra("SIGN_TYPE", KEY_type);
                            startActivityForResult(intent, REQUESTCODE_SIGN_TYPE);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                }
            }
            sign_LinearLayout.addView(inside);
        }
    }

    /**
     * Handles three cases. Chosen items are appended to both lists, so choices build up over
     * several visits, and an item returned twice appears twice. A time result replaces all eight
     * fields, and any extra that is missing reads as 0. A resultCode of 29 from any other request
     * fills the input.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果是选择标签
        if (requestCode == REQUESTCODE_SIGN_TYPE && data != null) {
            List<String> mnames;
            List<String> mids;
            mnames = data.getStringArrayListExtra("names");
            mids = data.getStringArrayListExtra("ids");
            // names and ids grow by the same amounts only if the choice screen returns lists of
            // equal length.
            names.addAll(mnames);
            ids.addAll(mids);
            initSign();

        } else //如果是选择时间
            if (requestCode == REQUESTCODE_Time && data != null) {
                startYear = data.getIntExtra("startYear", 0);
                startMonth = data.getIntExtra("startMonth", 0);
                startDay = data.getIntExtra("startDay", 0);
                startHour = data.getIntExtra("startHour", 0);
                endYear = data.getIntExtra("endYear", 0);
                endMonth = data.getIntExtra("endMonth", 0);
                endDay = data.getIntExtra("endDay", 0);
                endHour = data.getIntExtra("endHour", 0);

                start_date.setText(startYear + "年" + (startMonth + 1) + "月" + startDay + "日" + startHour + "点");
                end_date.setText(endYear + "年" + (endMonth + 1) + "月" + endDay + "日" + endHour + "点");
            } else if (resultCode == 29) {
                input.setText(data.getStringExtra("name"));
                input.setSelection(data.getStringExtra("name").length());
            }
    }

    /**
     * Adds one horizontal row of four equally weighted checkboxes. The first is checked by
     * default. The default check mark is replaced by a transparent drawable, so each
     * state-dependent background image shows the state.
     */
    private void initLabel() {
        int ids[] = new int[]{R.drawable.publish_biaoqian_checka,
                R.drawable.publish_biaoqian_checkb, R.drawable.publish_biaoqian_checkc,
                R.drawable.publish_biaoqian_checkd};
        LinearLayout inside = new LinearLayout(this);
        inside.setGravity(Gravity.CENTER);
        inside.setOrientation(LinearLayout.HORIZONTAL);
        inside.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < 4; i++) {
            CheckBox chbox = new CheckBox(this);
            chbox.setText("check" + i);
            chbox.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
            if (i == 0) {
                chbox.setBackgroundResource(R.drawable.publish_biaoqian_checka);
                chbox.setChecked(true);
            } else if (i == 1) {
                chbox.setBackgroundResource(R.drawable.publish_biaoqian_checkb);
            } else if (i == 2) {
                chbox.setBackgroundResource(R.drawable.publish_biaoqian_checkc);
            } else if (i == 3) {
                chbox.setBackgroundResource(R.drawable.publish_biaoqian_checkd);
            } else {
                chbox.setBackgroundResource(ids[i % 4]);
            }
            chbox.setTextSize(12);
            chbox.setGravity(Gravity.CENTER);
            // parseColor reads the eight hex digits as AARRGGBB, so the leading bf makes the text
            // partly transparent.
            chbox.setTextColor(Color.parseColor("#bf242b2f"));
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 0, 10, 0);
            layoutParams.weight = 1;
            chbox.setLayoutParams(layoutParams);
            inside.addView(chbox);
        }
        label_LinearLayout.addView(inside);

    }

    // 验证输入是否合法
    private boolean verification() {

        // Text made only of spaces is not empty, so it passes this check.
        if (null == input || input.getText().toString().equals("")) {
            Toast.makeText(this, "发布内容不可以为空", Toast.LENGTH_LONG).show();

            return false;
        }

        return true;
    }

    /**
     * Reads the saved token. Without one it opens the login screen with flag "other" and sends
     * nothing. Otherwise it posts order_text_display and fills the summary views from the reply.
     */
    public void publishInit() {
        // 获取到当前缓存 token 判断当前 是否可以提交
        String token = MyApplication.sp.getString(Const.TOKEN, null);

        if (token == null) {
            utils.t("请先登录");
            Intent intent_btn_login = new Intent();

            intent_btn_login.putExtra("flag", "other");

            intent_btn_login.setClass(this, ActivityLogin.class);
            startActivity(intent_btn_login);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {

            // The compound parameter is sent only if a compound has been saved. Otherwise the
            // request goes out without it.
            String homeid = MyApplication.sp.getString(Const.COMPOUND, null);

            RequestParams para = new RequestParams();

            para.addBodyParameter("method", "order_text_display");
            if (homeid != null) {
                para.addBodyParameter("compound", homeid);
            }
            para.addBodyParameter("token", token);
            para.addBodyParameter("v", Const.APIVersion);
            para.addBodyParameter("format", "json");

            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, // 请求方式
                    Const.apiUrl, // 路径：服务器cgi请求数据路径
                    para, // 请求数据参数
                    new RequestCallBack<String>() {
                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // 服务器请求成功
                            // 解析json为bean
                            PublishBen Result = utils.json2Bean(
                                    responseInfo.result, PublishBen.class);

                            // A null bean or a nonzero code leaves the summary views unchanged.
                            // Failures are ignored by the empty onFailure.
                            if (Result != null && Result.getCode() == 0) {

                                // Only the first my_text entry is shown: its avatar, media and
                                // nickname.
                                if (Result.getData().getMy_text().size() > 0) {

                                    bitmapUtils.display(image_imageView1, Result.getData().getMy_text().get(0).getUser_avatar());

                                    tv1.setText(Result.getData().getMy_text().get(0).getMedia());
                                    tv2.setText(Result.getData().getMy_text().get(0).getNickname());
                                }

                                // Counts are shown with a suffix only when the server sends them,
                                // so a missing count keeps the layout's text.
                                if (Result.getData().getDisplay_text_num() != null) {
                                    tv3.setText(Result.getData().getDisplay_text_num().toString() + "个");
                                }
                                if (Result.getData().getMy_text_num() != null) {
                                    tv4.setText(Result.getData().getMy_text_num().toString() + "个");
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                        }
                    });

        }

    }

    // 提交服务器创建订单
    public void publishMsgNew() {
        // 获取到当前缓存 token 判断当前 是否可以提交
        String token = MyApplication.sp.getString(Const.TOKEN, null);

        // Posts a fixed window from now to one week later, not the range chosen on screen. The
        // target is the saved compound, sent as objtype compound, or an empty objid if none is
        // saved.
        if (token == null) {
            utils.t("请先登录");
            Intent intent_btn_login = new Intent();

            intent_btn_login.putExtra("flag", "other");

            intent_btn_login.setClass(this, ActivityLogin.class);
            startActivity(intent_btn_login);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            RequestParams para = new RequestParams();
            para.addBodyParameter("method", "order_text");
            para.addBodyParameter("content", input.getText().toString());
            // Seconds since the epoch, because the server takes times in whole seconds.
            para.addBodyParameter("start", System.currentTimeMillis() / 1000 + "");
            // 一周时间的毫秒数
            para.addBodyParameter("end", (System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000) / 1000 + "");

            para.addBodyParameter("objid", MyApplication.sp.getString(Const.COMPOUND, ""));
            para.addBodyParameter("objtype", "compound");

            para.addBodyParameter("token", token);
            para.addBodyParameter("v", Const.APIVersion);

            para.addBodyParameter("format", "json");
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, // 请求方式
                    Const.apiUrl, // 路径：服务器cgi请求数据路径
                    para, // 请求数据参数
                    new RequestCallBack<String>() {
                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // 服务器请求成功
                            String mresult = responseInfo.result;
                            // Success means the body contains the text "orderid" anywhere.
                            // Anything else is parsed as JSON, and its message, if present, is
                            // shown. A body that is not JSON is only logged.
                            if (mresult.contains("orderid")) {
                                utils.t("发布成功");
                                finish();
                            } else {
                                //不包含 提示服务器返回的消息
                                JSONObject obj = null;

                                try {
                                    obj = new JSONObject(mresult);
                                    if (!obj.isNull("message")) {

                                        String value = obj
                                                .getString("message");

                                        utils.t(value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                        }
                    });
        }

    }


    // 提交服务器创建订单
    public void publishMsg() {
        // 获取到当前缓存 token 判断当前 是否可以提交
        String token = MyApplication.sp.getString(Const.TOKEN, null);

        // Sends the text with the chosen hour range, the chosen item ids and the objtype that
        // matches KEY_type. Without a token it opens the login screen instead, just as publishInit
        // does.
        if (token == null) {
            utils.t("请先登录");
            Intent intent_btn_login = new Intent();

            intent_btn_login.putExtra("flag", "other");

            intent_btn_login.setClass(this, ActivityLogin.class);
            startActivity(intent_btn_login);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {

            RequestParams para = new RequestParams();
            Calendar startTime = Calendar.getInstance();
            // set with five fields puts the minutes at 0, but the seconds and milliseconds keep
            // the values from when each Calendar was created.
            startTime.set(startYear, startMonth, startDay, startHour, 0);
            Calendar endTime = Calendar.getInstance();
            endTime.set(endYear, endMonth, endDay, endHour, 0);

            String objid = "";
            // For ids ["12", "7"] the loop builds "12,7,", and the substring removes the trailing
            // comma to give "12,7". With no ids, no objid parameter is sent.
            if (ids.size() > 0) {


                for (int i = 0; i < ids.size(); i++) {
                    objid += ids.get(i) + ",";
                }
                objid = objid.substring(0, objid.length() - 1);

                para.addBodyParameter("objid", objid);
            }


            // objid, method and content are added before the range check, but the params are sent
            // only from the branch below.
            para.addBodyParameter("method", "order_text");
            para.addBodyParameter("content", input.getText().toString());
            // 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int. The request is sent
            // only when the chosen range is at most one week; otherwise only the toast is shown.
            // A second send within 10 s of the last (a double tap on submit) is dropped.
            if (endTime.getTimeInMillis() - startTime.getTimeInMillis() > 7 * 24 * 60 * 60 * 1000) {
                utils.t("时间间隔不能超过7天，请重新选择时间");

            } else if (!ButtonTimeUtil.isFastDoubleClick_10000()) {
                para.addBodyParameter("start", startTime.getTimeInMillis() / 1000 + "");
                para.addBodyParameter("end", endTime.getTimeInMillis() / 1000 + "");
                // The four kind strings map to the server's objtype values. KEY_type is never
                // null, so equals is called on it directly.
                if (KEY_type.equals(SIGN_TYPE.CITY)) {
                    para.addBodyParameter("objtype", "city");
                } else if (KEY_type.equals(SIGN_TYPE.AREA)) {
                    para.addBodyParameter("objtype", "area");
                } else if (KEY_type.equals(SIGN_TYPE.COMMUNITY)) {
                    para.addBodyParameter("objtype", "compound");
                } else if (KEY_type.equals(SIGN_TYPE.SIGN)) {
                    para.addBodyParameter("objtype", "display");
                }

                para.addBodyParameter("v", Const.APIVersion);
                para.addBodyParameter("token", token);

                para.addBodyParameter("format", "json");

                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST, // 请求方式
                        Const.apiUrl, // 路径：服务器cgi请求数据路径
                        para, // 请求数据参数
                        new RequestCallBack<String>() {
                            @Override
                            public void onLoading(long total, long current,
                                                  boolean isUploading) {
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // 服务器请求成功
                                String mresult = responseInfo.result;
                                // Unlike publishMsgNew, success closes the screen without a toast.
                                if (mresult.contains("orderid")) {
                                    finish();
                                } else {
                                    //不包含 提示服务器返回的消息
                                    JSONObject obj = null;

                                    try {
                                        obj = new JSONObject(mresult);
                                        if (!obj.isNull("message")) {

                                            String value = obj
                                                    .getString("message");

                                            utils.t(value);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {

                            }
                        });
            }

        }

    }

    /**
     * Handles clicks by view id for the record, back, date range and submit views.
     */
    @Override
    public void onclick(View v) {

        switch (v.getId()) {
            // 右边记录
            case R.id.right:
                // 跳转记录
                Intent intent = new Intent();
                intent.setClass(ActivityPublish.this,
                        ActivityMessageRecord.class);
                startActivity(intent);
                break;
            case R.id.back:
                // 退出按钮
                this.finish();
                break;
            // The current eight fields are passed so the time screen opens on them. Its reply is
            // read by the REQUESTCODE_Time branch.
            case R.id.cycle_date:
                Intent intentTime = new Intent();
                intentTime.setClass(ActivityPublish.this,
                        ActivityStartEndTime.class);
                intentTime.putExtra("startYear", startYear);
                intentTime.putExtra("startMonth", startMonth);
                intentTime.putExtra("startDay", startDay);
                intentTime.putExtra("startHour", startHour);
                intentTime.putExtra("endYear", endYear);
                intentTime.putExtra("endMonth", endMonth);
                intentTime.putExtra("endDay", endDay);
                intentTime.putExtra("endHour", endHour);
                startActivityForResult(intentTime, REQUESTCODE_Time);
                break;
            // The submit button sends through publishMsg, with the dates and items chosen on this
            // screen.
            case R.id.submit:
                // The empty-text check comes first, so an empty post never reaches the token check
                // or the week limit.
                if (verification()) {
                    // 提交服务器
                    publishMsg();
                }
                break;
            default:
                break;
        }
    }
}
