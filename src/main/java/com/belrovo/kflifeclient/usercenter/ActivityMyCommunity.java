/*
 * Shows the signed-in user's communities in three lists (home, work and other), loaded from the
 * API with a POST of method user_compound. Tapping a row opens a confirmation dialog; confirming
 * posts compound_unfollow, and when the server reports success, handler message 1 runs initCollect
 * again to reload all three lists. The zhu, work and collect buttons open ActivityMyConuityChoice
 * with a COMMUNITY_TYPE extra, and a returned result that carries data also triggers a reload. Raw
 * responses are cached in shared preferences, and the first home community is stored as the
 * current compound and community name.
 */
package com.belrovo.kflifeclient.usercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.BooleanBean;
import com.belrovo.kflifeclient.bean.CollectCommunityBean;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.CustomDialog;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

//我的社区页面
public class ActivityMyCommunity extends BaseActivity {
	/**
	 * Bound by ViewUtils.inject in onCreate; these fields stay null until that call, so nothing
	 * may use them earlier.
	 */
	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;
	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.collectListView)
	ListView collectListView;
	@ViewInject(R.id.zhuListView)
	ListView zhuListView;
	@ViewInject(R.id.workListView)
	ListView workListView;

	/**
	 * Set in initView and used by the adapter's getView to inflate rows, so it must be set before
	 * any adapter is shown.
	 */
	private LayoutInflater inflater;
	/**
	 * Passed to startActivityForResult in onclick and matched in onActivityResult; the three
	 * values must stay distinct or results would be confused.
	 */
	static public int REQUESTCODE_zhu = 1;
	static public int REQUESTCODE_work = 2;
	static public int REQUESTCODE_collect = 3;

	/**
	 * 社区的类型，分为居住的，工作的，收藏的。
	 */
	static public class COMMUNITY_TYPE {
		/**
		 * Sent as the COMMUNITY_TYPE extra so the choice screen knows which kind of community is
		 * being picked.
		 */
		public static String ZHU = "在住的社区";
		public static String WORK = "工作的社区";
		public static String COLLECT = "收藏的社区";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycommunity);
		// Injection must come before the next two lines, which dereference right and title.
		ViewUtils.inject(this);
		right.setVisibility(View.GONE);
		title.setText("我的社区");
		// initView sets inflater before calling initCollect, so the adapters built in the request
		// callback can inflate rows.
		initView();
	}

	@Override
	public void initView() {
		inflater = LayoutInflater.from(this);
		initCollect();
	}

	@Override
	public void onclick(View v) {
		// All three community buttons start the same screen and differ only in the type extra and
		// the request code.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.zhu:
			Intent intent_zhu = new Intent(ActivityMyCommunity.this,
					ActivityMyConuityChoice.class);
			intent_zhu.putExtra("COMMUNITY_TYPE", COMMUNITY_TYPE.ZHU);
			startActivityForResult(intent_zhu, REQUESTCODE_zhu);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.work:
			Intent intent_work = new Intent(ActivityMyCommunity.this,
					ActivityMyConuityChoice.class);
			intent_work.putExtra("COMMUNITY_TYPE", COMMUNITY_TYPE.WORK);
			startActivityForResult(intent_work, REQUESTCODE_work);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.collect:
			Intent intent_collect = new Intent(ActivityMyCommunity.this,
					ActivityMyConuityChoice.class);
			intent_collect.putExtra("COMMUNITY_TYPE", COMMUNITY_TYPE.COLLECT);
			startActivityForResult(intent_collect, REQUESTCODE_collect);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
	}

	// 取消收藏
	public void quitCollect(String id, String type) {
		// Falls back to null when no token is saved.
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "compound_unfollow");
		para.addBodyParameter("token", token);
		para.addBodyParameter("compound", id);
		// Type is the list key that dialog passes on: "home", "work" or "other".
		para.addBodyParameter("type", type);
		para.addBodyParameter("format", "json");
		para.addBodyParameter("v", Const.APIVersion);
		HttpUtils http = new HttpUtils();
		// 发送post请求
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					// Failures are ignored: no message is shown and the lists stay as they were.
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						BooleanBean Result = utils.json2Bean(responseInfo.result,
								BooleanBean.class);
						if (null != Result) {
							// Code 0 means the call was accepted, and isData then tells whether
							// the unfollow happened; any other code is handed to utils.auto_Login.
							if (Result.getCode() == 0) {
								MyApplication.editor.putString(
										"compound_unfollow", responseInfo.result);
								MyApplication.editor.commit();
								if (Result.isData()) {
									utils.t("取消收藏成功");
									// Message 1 makes the handler call initCollect, so the removed
									// community disappears from its list.
									handler.sendEmptyMessage(1);
								} else {
									utils.t("取消收藏失败");
								}
							} else {
								utils.auto_Login(Result.getCode(),
										ActivityMyCommunity.this);
							}
						}
					}
				});
	}

	// 获取收藏的社区列表
	public void initCollect() {
		// Each successful call builds new adapters for all three lists, replacing whatever was
		// shown before.
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "user_compound");
		para.addBodyParameter("token", token);
		para.addBodyParameter("format", "json");
		para.addBodyParameter("v", Const.APIVersion);
		HttpUtils http = new HttpUtils();
		// 发送post请求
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
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CollectCommunityBean Result = utils.json2Bean(
								responseInfo.result, CollectCommunityBean.class);
						// A null parse result, or code 0 with missing data, is ignored, so the lists
						// on screen stay as they were.
						if (Result != null) {
							if (Result.getData() != null || Result.getCode() != 0) {
								MyApplication.editor.commit();
								// On code 0 the raw JSON is cached under user_compound before the
								// lists are built.
								if (Result.getCode() == 0) {
									MyApplication.editor.putString("user_compound",
											responseInfo.result);
									MyApplication.editor.commit();
									utils.l("收藏=====" + responseInfo.result);
									final List<CollectCommunityBean.CommunityData> home = Result
											.getData().getHome();
									// The first home community becomes the stored current
									// compound. For example, if home is [A, B], COMPOUND gets A's
									// compound and COMMUNITYNAME gets A's name; if home is empty,
									// both keys are set to null.
									if (home.size() != 0) {
										MyApplication.editor.putString(
												Const.COMPOUND, home.get(0)
														.getCompound());
										MyApplication.editor.putString(
												Const.COMMUNITYNAME, home.get(0).getName());
										MyApplication.editor.commit();
									} else {
										MyApplication.editor.putString(
												Const.COMPOUND, null);
										MyApplication.editor.putString(
												Const.COMMUNITYNAME, null);
										MyApplication.editor.commit();
									}
									// The lists are final so the click listeners can read them.
									// Each listener indexes its own list by the tapped position,
									// so tapping row 0 of workListView uses work.get(0).
									final List<CollectCommunityBean.CommunityData> work = Result
											.getData().getWork();
									final List<CollectCommunityBean.CommunityData> other = Result
											.getData().getOther();
									myCommunityAdapter homeyadp = new myCommunityAdapter(
											home);
									myCommunityAdapter workyadp = new myCommunityAdapter(
											work);
									myCommunityAdapter otheryadp = new myCommunityAdapter(
											other);
									zhuListView.setAdapter(homeyadp);
									utils.setListViewHeightBasedOnChildren(zhuListView);
									zhuListView
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, int position,
														long id) {
													// The third argument becomes the type sent with
													// compound_unfollow, so it must match the list the
													// row came from.
													dialog(home.get(position).getName(),
															home.get(position).getCompound(),
															"home");
												}
											});
									workListView.setAdapter(workyadp);
									utils.setListViewHeightBasedOnChildren(workListView);
									workListView
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, int position,
														long id) {
													dialog(work.get(position).getName(),
															work.get(position).getCompound(),
															"work");
												}
											});
									collectListView.setAdapter(otheryadp);
									utils.setListViewHeightBasedOnChildren(collectListView);
									collectListView
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, int position,
														long id) {
													dialog(other.get(position).getName(),
															other.get(position).getCompound(),
															"other");
												}
											});
								} else {
									// A nonzero code skips the list update and goes to
									// utils.auto_Login with this activity.
									utils.auto_Login(Result.getCode(),
											ActivityMyCommunity.this);
								}
							}
						}
					}
				});
	}

	/**
	 * Wraps one list as given, with no copy. Count and items are read straight from it, so the
	 * list must not be null.
	 */
	class myCommunityAdapter extends BaseAdapter {
		List<CollectCommunityBean.CommunityData> list;

		public myCommunityAdapter(
				List<CollectCommunityBean.CommunityData> mylist) {
			list = mylist;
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
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused: a new row is inflated and its ViewHolder stored in the tag only
			// when convertView is null; later calls read the holder back and skip the findViewById
			// lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(
								R.layout.activity_mycommunity_mycollection_listview_item,
								null);
				holder.communityName = (TextView) convertView
						.findViewById(R.id.communityName);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.communityName.setText(list.get(position).getName());
			// Every row's checkbox is set checked and then hidden, so it is never shown in these
			// lists.
			holder.checkbox.setChecked(true);
			holder.checkbox.setVisibility(View.INVISIBLE);
			return convertView;
		}

		class ViewHolder {
			TextView communityName;
			ImageView img;
			CheckBox checkbox;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result is handled only when data is non-null, and all three request codes lead to the
		// same full reload.
		if (requestCode == REQUESTCODE_zhu && data != null) {
			//用户居住的社区列表
			initCollect();
		} else if (requestCode == REQUESTCODE_work && data != null) {
			initCollect();
		} else if (requestCode == REQUESTCODE_collect && data != null) {
			initCollect();
		}
	}

	/**
	 * Only message 1 does anything, and it reloads the lists; every other value is ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initCollect();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Asks the user to confirm removing the named community. The positive button calls quitCollect
	 * with the compound id and list type, then dismisses the dialog; the negative button only
	 * dismisses it.
	 */
	public void dialog(String name, final String id, final String type) {
		CustomDialog.Builder builder = new CustomDialog.Builder(
				ActivityMyCommunity.this);
		builder.setMessage("是否取消收藏社区：" + name);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 这里取消收藏。
						quitCollect(id, type);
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

}
