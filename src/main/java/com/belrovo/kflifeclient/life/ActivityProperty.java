/*
 * Shows the property-management page for the user's community: the newest notice, the management
 * phone number and entries to the repair, complaint, activity and history web pages. onCreate
 * injects the views, sets the header, then starts two independent requests. compound_notice fills
 * the notice area and dataList, and compound_property fills compoundphone. Click handlers read
 * those fields later and treat null as not yet loaded. The token kept in tokens is reused in the
 * web page URLs.
 */
package com.belrovo.kflifeclient.life;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovo.kflifeclient.ActivityWebView;
import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.CompoundPhone;
import com.belrovo.kflifeclient.bean.PropertyBean;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.CustomDialog;
import com.belrovo.kflifeclient.utils.MxgsaTagHandler;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 物业信息的界面
 */
public class ActivityProperty extends BaseActivity {

	@ViewInject(R.id.textView1)
	private TextView textView1;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.right)
	Button right;
	@ViewInject(R.id.property_image)
	ImageView property_image;
    @ViewInject(R.id.image)
    ImageView image;
	@ViewInject(R.id.property_title)
	TextView property_title;
	@ViewInject(R.id.property_content)
	TextView property_content;
	@ViewInject(R.id.contact_property)
	TextView contact_property;
	@ViewInject(R.id.textViewmore)
	TextView textViewmore;
	@ViewInject(R.id.back)
	Button back;
	/**
	 * Notices from the last successful compound_notice answer; null until then, which
	 * textViewButton checks before opening the full list.
	 */
	private ArrayList<PropertyBean.Data> dataList;
	/**
	 * Set by initPhone and again by initProperty; appended to the repair, complaint and activity
	 * URLs.
	 */
	private String tokens;
	private String ids;
	/**
	 * Null until compound_property succeeds, and may be empty if the answer holds no number; the
	 * contact button checks both cases.
	 */
	private String compoundphone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property);
		// Injection must come before initView and the requests, since the annotated view fields
		// are null until then.
		ViewUtils.inject(this);
		initView();
		initProperty();
		initPhone();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so a community chosen on another screen shows when the user comes
		// back.
		String name = MyApplication.sp.getString(Const.COMMUNITYNAME, null);
		textView1.setText(name);
	}



	private void initPhone() {
		tokens = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "compound_property");
		para.addBodyParameter(Const.TOKEN, tokens);
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {
					// A failure is ignored; compoundphone stays null and the contact button then
					// reports that no phone is available.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CompoundPhone phones = utils.json2Bean(
								responseInfo.result, CompoundPhone.class);
						if (phones != null && phones.getData() != null) {
							if (phones.getCode() == 0) {
								CompoundPhone.Data data = phones.getData();
								if (data != null) {
									compoundphone = data.getPhone();
								}
							} else {
								utils.auto_Login(phones.getCode(),
										ActivityProperty.this);
							}
						}
					}
				});
	}
	
	@Override
	public void initView() {
		title.setText("物业");
		right.setText("历史");
	}

	/**
	 * 初始物业信息
	 */
	private void initProperty() {
		
		tokens = MyApplication.sp.getString(Const.TOKEN, null);
		ids = MyApplication.sp.getString(Const.COMPOUND, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "compound_notice");
		para.addBodyParameter("format", "json");
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter(Const.TOKEN, tokens);
		para.addBodyParameter("compound", ids);
		
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Backslash-quote sequences are stripped from the raw answer before
						// parsing, and this stripped text is also what gets cached.
						String sresult=responseInfo.result.replace("\\\"", "");
						PropertyBean propertyBean = utils.json2Bean(sresult, PropertyBean.class);
						
						if (propertyBean != null) {
							if(propertyBean.getData()!=null){
								if (propertyBean.getCode() == 0) {	
									
									// Caches the stripped answer under "app_prop" in shared
									// preferences; commit writes it before continuing.
									MyApplication.editor.putString("app_prop", sresult);
									MyApplication.editor.commit();
									
									dataList = propertyBean.getData();
									if (dataList != null) {
										if (dataList.size() > 0) {
											// Only the first notice is shown here; the full list
											// is reached through textViewmore.
											property_title.setText(dataList.get(0).getTitle());
											
											String sText = dataList.get(0).getContent();
											BitmapUtils bitmapUtils = new BitmapUtils(ActivityProperty.this);
											bitmapUtils.display(image, dataList.get(0).getSign());
											// MxgsaTagHandler handles tags that Html.fromHtml does
											// not, and LinkMovementMethod lets links in the
											// content be tapped.
											property_content.setText(Html.fromHtml(sText, null, new MxgsaTagHandler(ActivityProperty.this)));
											property_content.setClickable(true);
										    property_content.setMovementMethod(LinkMovementMethod.getInstance());
										    
										} else {
											// The placeholder image is shown when the answer has
											// no notices.
											property_image.setVisibility(View.VISIBLE);
										}
									}else{
										property_image.setVisibility(View.VISIBLE);
									}
								} else {
									utils.auto_Login(propertyBean.getCode(),ActivityProperty.this);
								}
							}
						}
					}
				});
	}
	@OnClick(R.id.textViewmore)
	public void textViewButton(View view){
		// 通知列表尚未加载时不跳转
		if (dataList == null) {
			return;
		}
		Intent intent = new Intent(ActivityProperty.this, ActivityPropertyMore.class);
		// toArray yields an Object[] that travels as a Serializable extra; ActivityPropertyMore
		// casts each element back to PropertyBean.Data.
		intent.putExtra("list",dataList.toArray());
		startActivity(intent);
	}


	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.right:
			/**
			 * 跳转历史记录的界面
			 */
			Intent intentcontact_lishi = new Intent(ActivityProperty.this,
					ActivityWebView.class);
			String token = MyApplication.sp.getString(Const.TOKEN,null);
			intentcontact_lishi.putExtra("title","历史");
			// The history URL reads the token fresh from preferences instead of using tokens.
			intentcontact_lishi.putExtra("url", Const.HISTORY + "?token=" +token);
			startActivity(intentcontact_lishi);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.back:	
			/**
			 * 返回上一界面
			 */
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.contact_property:
			/**
			 * 拨打电话
			 */
			if(compoundphone!= null){
				if(compoundphone.length()>0){
					dialog(compoundphone);
				}else{ 
					utils.t("暂未提供物业电话");
				}
			}else{
				utils.t("暂未提供物业电话");
			}
			break;
		case R.id.repair:
			/**
			 * 跳转报修的界面
			 */
			Intent intentrepair = new Intent(ActivityProperty.this,ActivityWebView.class);
			intentrepair.putExtra("title","报修");
			// The token from the last request is passed as a query parameter so the web page can
			// identify the user.
			intentrepair.putExtra("url", "http://center.community.example/app/repair.php?token="+tokens);	
			startActivity(intentrepair);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.pay:
			Toast.makeText(ActivityProperty.this, "此功能暂未开通", Toast.LENGTH_SHORT).show();
			break;
		case R.id.suggest:
			/**
			 * 跳转投诉建议的界面
			 */
			Intent intentsuggest = new Intent(ActivityProperty.this,ActivityWebView.class);
			intentsuggest.putExtra("title","投诉建议");
			intentsuggest.putExtra("url", "http://center.community.example/app/suggest.php?token="+tokens);
			startActivity(intentsuggest);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity:
			/**
			 * 跳转活动
			 */
			Intent intentactivity = new Intent(ActivityProperty.this,ActivityWebView.class);
			intentactivity.putExtra("title","活动");
			// The activity page also gets the community id read by initProperty.
			intentactivity.putExtra("url", "http://center.community.example/app/active.php?token="+tokens+"&compound="+ids);
			startActivity(intentactivity);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	/**
	 * 拨打电话的弹出框
	 */
	public void dialog(final String phone) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(phone);
		builder.setPositiveButton("呼叫",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Cancel only closes the dialog; nothing is dialed.
		builder.create().show();
	}

	
}
