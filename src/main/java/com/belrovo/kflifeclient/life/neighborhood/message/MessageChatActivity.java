/*
 * Shows a chat thread between the logged-in user and the peer whose id and name come from the
 * launching Intent, loaded from and sent to the same JSON API. initView binds the views, builds
 * the adapter over the shared mDataArrays list and then asks for the user's own profile. Only when
 * that profile arrives does getMessage fetch the thread, because userId, the nickname and the
 * avatar are needed to mark each row as outgoing or incoming. Every fetched or sent message
 * becomes a ChatMsgEntity appended to mDataArrays, followed by notifyDataSetChanged and a scroll
 * to the last row. Server codes other than 0 go to utils.auto_Login.
 */
package com.belrovo.kflifeclient.life.neighborhood.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.BooleanBean;
import com.belrovo.kflifeclient.bean.NeighborhoodMessageBean;
import com.belrovo.kflifeclient.bean.UserInfoBean;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageChatActivity extends BaseActivity {

    private ListView mListView;
    private EditText mEditTextContent;
    private Button mBtnSend;
    private ChatMsgViewAdapter mAdapter;
    @ViewInject(R.id.back)
    Button back;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.right)
    Button right;
    private static final int COUNT = 12;
    String id;
    String name;
    /**
     * Page size sent as the limit of user_message_list. It grows by 10 only when the adapter holds
     * exactly this many rows, so a full page of 10 makes the next request ask for 20.
     */
    int currentNum=10;
    String userNickname;
    String userAvatar;
    String userId;
    String userUsername;
    
    private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
    private String[] msgArray = new String[]{"有大吗", "有！你呢？", "我也有", "那上吧", "打啊！你放大啊！",
            "你TM咋不放大呢？留大抢人头啊？CAO！你个菜B","2B不解释","尼滚...","今晚去网吧包夜吧？","有**吗？","你说呢？","OK,搞起！！"};
       
    private String[] dataArray = new String[] { "2012-09-22 18:00:02",
            "2012-09-22 18:10:22", "2012-09-22 18:11:24",
            "2012-09-22 18:20:23", "2012-09-22 18:30:31",
            "2012-09-22 18:35:37", "2012-09-22 18:40:13",
            "2012-09-22 18:50:26", "2012-09-22 18:52:57",
            "2012-09-22 18:55:11", "2012-09-22 18:56:45",
            "2012-09-22 18:57:33" };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_imitate_weixin_main);
            // Fills the @ViewInject fields back, title and right. It must run before initView,
            // which writes to title and right.
            ViewUtils.inject(this);
            initView();
    }

    @Override
    public void initView() {
    	
		Intent intent=getIntent();
    	// The peer's id is sent as "user" when fetching and as "addressee" when sending, so both
    	// requests target this one conversation.
    	id=intent.getStringExtra("id");
    	name=intent.getStringExtra("name");
    	title.setText("与 "+name+" 的聊天");
    	right.setVisibility(View.GONE);

        mListView = (ListView) findViewById(R.id.listview);                                                                                 
        
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        // initData creates mAdapter, so it must come before the getCount call below.
        initData();
        mListView.setSelection(mAdapter.getCount() - 1);
        
        initUserInfo();
    }

    // The logged-in user's own profile first (a cached copy may be missing or a previous
    // user's), then the messages.
    public void initUserInfo() {
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "user_info");
		// The token is read from shared preferences at call time and is null when none is stored.
		para.addBodyParameter("token", MyApplication.sp.getString(Const.TOKEN, null));
		para.addBodyParameter("format", "json");
		para.addBodyParameter("v", Const.APIVersion);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						utils.t("请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// The user's own id later decides which fetched messages count as
						// outgoing.
						UserInfoBean userinfoResult = utils.json2Bean(response.result,
								UserInfoBean.class);
						// A parsed bean goes on when it carries data or a nonzero code. A code-0
						// reply without data, or a reply that fails to parse, is ignored silently.
						if (userinfoResult != null && (userinfoResult.getData() != null || userinfoResult.getCode() != 0)) {
							if (userinfoResult.getCode() == 0) {
								userNickname=userinfoResult.getData().getName();
								userAvatar=userinfoResult.getData().getAvatar();
								userId=userinfoResult.getData().getId();
								userUsername=userinfoResult.getData().getUsername();
								// Fetching starts only here, after userId is set, so the
								// outgoing/incoming test in getMessage compares against the real
								// id.
								getMessage();
							} else {
								utils.auto_Login(userinfoResult.getCode(),
										MessageChatActivity.this);
							}
						}
					}
				});
    }

	@Override
	public void onclick(View v) {
		// Only the back and send buttons do anything; every other view id falls through.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_send:
			sendMessage();
			break;

		default:
			break;
		}
	}

    @SuppressWarnings("deprecation")
	public void initData() {
         
        mAdapter = new ChatMsgViewAdapter(MessageChatActivity.this, mDataArrays);
        mListView.setAdapter(mAdapter);            
    }
 
    /**
     * Timestamp for locally added rows, using the default time zone and a 24-hour year-month-day
     * hour:minute:second pattern that matches the dates built for fetched rows.
     */
    private String getDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }
    
    public void getMessage() {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "user_message_list");
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("token", token);
		para.addBodyParameter("user", id);
		// The count is read before the request is sent, so the larger limit applies to this fetch.
		if (mAdapter.getCount() == currentNum) {
			currentNum += 10;
		}
		para.addBodyParameter("limit", currentNum+"");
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
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						NeighborhoodMessageBean Result = utils
								.json2Bean(response.result,
										NeighborhoodMessageBean.class);
						if (Result!=null) {
							if (Result.getCode() == 0) {
								
								// The peer's profile comes once per response and is reused for
								// every incoming row.
								NeighborhoodMessageBean.DataEntity.ChattoUserEntity cue=Result.getData().getChatto_user();
					    		 String  chatNickname=cue.getNickname();  
								 String  chatAvatar=cue.getUseravatar();  
								 String  chatUsername=cue.getUsername();
								
								List<NeighborhoodMessageBean.DataEntity.ListEntity> list = Result.getData().getList();
								for (int i = 0; i < list.size(); i++) {
									NeighborhoodMessageBean.DataEntity.ListEntity data = list.get(i);
									ChatMsgEntity entity=new ChatMsgEntity();
									// The server time is seconds held as a string. Multiplying by
									// 1000 gives milliseconds, so "90" becomes 90000. A
									// non-numeric value makes parseLong throw
									// NumberFormatException.
									entity.setDate(utils.getYearDateHourMinSS(Long.parseLong(data.getTime())*1000));
									// A sender equal to the user's own id marks the row as
									// outgoing (msgType false, own avatar). Any other sender is
									// incoming (msgType true, peer avatar).
									if(data.getSend().equals(userId)){
										// When the nickname is null, the username is shown
										// instead; the same fallback is used for the peer below.
										if (userNickname!=null) {
											entity.setName(userNickname);
										}else{
											entity.setName(userUsername);
										}
										entity.setMsgType(false);
										entity.setPath(userAvatar);
									}else{
										if (chatNickname!=null) {
											entity.setName(chatNickname);
										}else{
											entity.setName(chatUsername);
										}
										entity.setMsgType(true);
										entity.setPath(chatAvatar);
									}
									
									entity.setMessage(data.getMessage()); 
									// Rows are appended to the list the adapter reads, and nothing
									// here clears it. Rows from an earlier call stay in front of
									// the new ones.
									mDataArrays.add(entity);
								}
								mAdapter.notifyDataSetChanged();
								// The scroll comes after notifyDataSetChanged so the count
								// includes the rows just added.
								mListView.setSelection(mAdapter.getCount() - 1);
							} else {
								utils.auto_Login(Result.getCode(),
										MessageChatActivity.this);
							}
						}
					}
				});
	}
    
    public void sendMessage() {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		// The text is captured before the request and made final so the callback adds exactly what
		// was sent, even if the field changes meanwhile.
		final String message = mEditTextContent.getText().toString();
		para.addBodyParameter("method", "user_message_send");
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("token", token);
		para.addBodyParameter("message", message);
		para.addBodyParameter("addressee", id);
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
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Logs the raw reply before parsing.
						utils.l("sendmessage==="+response.result);
						BooleanBean Result = utils
								.json2Bean(response.result,
										BooleanBean.class);
						if (Result!=null) {
							if (Result.getCode() == 0) {
								// The sent text is added locally and taken out of the field only
								// when the server returns code 0; what was typed after it stays.
								// On any other outcome the text stays in the field.
				        		// Empty input never adds a row, even after a successful send.
				        		if (message.length() > 0) {
				        			ChatMsgEntity entity = new ChatMsgEntity();
				        			if (userNickname!=null) {
				        				entity.setName(userNickname);
									}else{
										 entity.setName(userUsername);
									}
				        			entity.setDate(getDate());
				        			entity.setMessage(message);
				        			entity.setMsgType(false);
				        			entity.setPath(userAvatar);
				        			mDataArrays.add(entity);
				        			mAdapter.notifyDataSetChanged();
				        			String typed = mEditTextContent.getText().toString();
				        			// For example, typed "hi there" with message "hi" leaves "
				        			// there" in the field. If the field no longer begins with the
				        			// sent text, it is left untouched.
				        			if (typed.startsWith(message)) {
				        				mEditTextContent.setText(typed.substring(message.length()));
				        			}
				        			// This count comes from the ListView rather than the adapter,
				        			// but it is read after notifyDataSetChanged.
				        			mListView.setSelection(mListView.getCount() - 1);
				        		}
							} else {
								utils.auto_Login(Result.getCode(),
										MessageChatActivity.this);
							}
						}
					}
				});
	}
}
