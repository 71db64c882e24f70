/*
 * Lets the user search the compounds of one city, or near a location, and follow one of them.
 * initView wires a text watcher so every edit reruns getCityList with the current keyword. Each
 * successful reply replaces the contents of the shared data list, which MyAdapter reads directly,
 * so notifyDataSetChanged is enough to refresh it. Tapping a row passes that row's compound id and
 * position to AddCommnity, which posts a compound_follow request whose type depends on the
 * COMMUNITY_TYPE extra. On a successful follow the screen closes with result 25 carrying judge and
 * home; the back button or a key press returns 26 instead.
 */
package com.belrovo.kflifeclient.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.BooleanBean;
import com.belrovo.kflifeclient.bean.NearByCommunityBean;
import com.belrovo.kflifeclient.bean.NearByCommunityBean.Data.CompoundData;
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
import java.util.HashMap;
import java.util.List;

public class ActivityMyCommunityChoiceNew extends BaseActivity {
	/**
	 * These views are filled by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.choice_new_listview)
	ListView choice_new_listview;
	@ViewInject(R.id.autocomple)
	AutoCompleteTextView autocomple;

	@ViewInject(R.id.tv)
	TextView tv;
	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;

	private List<HashMap<String, String>> list;
	/**
	 * Rows behind the list view; MyAdapter holds this same instance, so getCityList must clear and
	 * refill it in place rather than assign a new list.
	 */
	private ArrayList<CompoundData> data;

	/**
	 * Latest search text; it stays null until the first edit, so the first request goes out
	 * without a keyword parameter.
	 */
	private String keyword;

	/**
	 * Created on the first successful search and reused after that.
	 */
	private MyAdapter adapter;
	/**
	 * City id from the "id" extra, sent as the city parameter; on the location path this extra is
	 * not set and the field stays null.
	 */
	private String id;

	/**
	 * Decides the type parameter of the follow request.
	 */
	private String community_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_choice_new);
		// Must run before any injected view is touched; the title and right button below depend on
		// it.
		ViewUtils.inject(this);
		title.setText("在住的社区");
		right.setVisibility(View.GONE);

		Intent in = getIntent();
		community_type = in.getStringExtra("COMMUNITY_TYPE");

		id = in.getStringExtra("id");
		initView();
	}

	@Override
	public void initView() {
		list = new ArrayList<HashMap<String, String>>();
		data = new ArrayList<CompoundData>();

		// The row position indexes data directly, which matches because MyAdapter draws row n from
		// data.get(n).
		choice_new_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddCommnity(data.get(position).getId(),position);
			}
		});

		autocomple.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the whole current text rather than the changed part, so each request
				// searches the full query.
				keyword = autocomple.getText().toString();
				getCityList();
			}
		});

		// Initial load before any typing, with keyword still null.
		getCityList();
	}

	/**
	 * Posts compound_follow for compoundId; position is used only to read the followed compound's
	 * name from data when building the result.
	 */
	public void AddCommnity(String compoundId,final int position) {
		// Falls back to null when no token is saved.
		String token = MyApplication.sp.getString(Const.TOKEN, null);

		RequestParams para = new RequestParams();
		para.addBodyParameter("compound", compoundId);
		// ZHU maps to home, WORK to work, COLLECT to other; any other value, or a missing extra,
		// sends no type parameter at all.
		if (community_type != null) {
			if (community_type.equals(ActivityMyCommunity.COMMUNITY_TYPE.ZHU)) {
				para.addBodyParameter("type", "home");
			} else if (community_type.equals(ActivityMyCommunity.COMMUNITY_TYPE.WORK)) {
				para.addBodyParameter("type", "work");
			} else if (community_type.equals(ActivityMyCommunity.COMMUNITY_TYPE.COLLECT)) {
				para.addBodyParameter("type", "other");
			}
		}
		para.addBodyParameter("method", "compound_follow");
		para.addBodyParameter("token", token);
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
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						BooleanBean Result = utils.json2Bean(
								responseInfo.result, BooleanBean.class);
						// A null Result means the reply could not be parsed and is ignored; code 0
						// is success, and any other code is handed to utils.auto_Login.
						if (Result != null) {
							if (Result.getCode() == 0) {
								// 缓存到本地
								MyApplication.editor.putString(
										"compound_follow", responseInfo.result);
								MyApplication.editor.commit();

								// Code 0 alone is not enough: the data flag must also be true for
								// the follow to count.
								if (Result.isData()) {
									utils.t("收藏成功");
									Intent in = new Intent();
									in.putExtra("judge", "1");//关注社区成功
									in.putExtra("home", data.get(position).getName());//关注后社区名称
									// Result 25 with judge "1" and the compound name in home is
									// what the calling city screen forwards to its own caller.
									setResult(25, in);
									finish();
								} else {
									utils.t("收藏失败");
								}
								Intent it = new Intent();
								it.putExtra("ss", "sass");
							} else {
								// 重新登录
								utils.auto_Login(Result.getCode(),
										ActivityMyCommunityChoiceNew.this);
							}
						}
					}
				});
	}

	/**
	 * Posts compound_search for the city id with a limit of 1000, adding keyword when set and the
	 * location extras when present.
	 */
	public void getCityList() {
		String token = MyApplication.sp.getString(Const.TOKEN, null);

		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "compound_search");
		para.addBodyParameter("city", id);
		para.addBodyParameter("limit", "1000");
		Intent in = getIntent();
		// Both coordinates must be present; with only one, neither is sent.
		if (in.getStringExtra("lng") != null
				&& in.getStringExtra("lat") != null) {
			para.addBodyParameter("lng", in.getStringExtra("lng"));
			para.addBodyParameter("lat", in.getStringExtra("lat"));
		}

		para.addBodyParameter("token", token);
		para.addBodyParameter("format", "json");
		if (keyword != null) {
			para.addBodyParameter("keyword", keyword);
		}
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
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 返回数据
						NearByCommunityBean Result = utils.json2Bean(
								responseInfo.result, NearByCommunityBean.class);
						// Passes a null-data reply only when the code is nonzero, so it can reach
						// auto_Login; for example code 0 with no data is dropped, while any
						// nonzero code goes to the else branch.
						if (Result != null && (Result.getData() != null || Result.getCode() != 0)) {
							if (Result.getCode() == 0) {
								// Both lists are cleared first so each reply replaces the previous
								// results instead of appending to them.
								list.clear();
								for (int i = 0; i < Result.getData()
										.getCompound().size(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("name", Result.getData()
											.getCompound().get(i).getName());
									map.put("id", Result.getData().getCompound()
											.get(i).getId());
									list.add(map);
								}
								data.clear();
								data.addAll(Result.getData().getCompound());

								// Later replies only notify, because the adapter already holds the
								// same data list.
								if (adapter == null) {
									adapter = new MyAdapter(
											ActivityMyCommunityChoiceNew.this,
											data);
									choice_new_listview.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}

							} else {
								// 重新登录
								utils.auto_Login(Result.getCode(),
										ActivityMyCommunityChoiceNew.this);
							}
						}
					}
				});

	}

	@Override
	public void onclick(View v) {
		// Only the back button is handled; any other id does nothing.
		switch (v.getId()) {
		case R.id.back:
			Intent in = new Intent();
			// Result 26 carries no extras, so the caller sees no judge value.
			setResult(26, in);
			finish();
			break;
		}
	}

	/**
	 * Draws each compound's name from the shared data list.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<CompoundData> data;

		public MyAdapter(Context context, ArrayList<CompoundData> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// Shows at most 10 rows: with 37 compounds only the first 10 appear, with 4 all 4 do.
			if (data.size() <= 10) {

				return data.size();
			} else {
				return 10;
			}
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row is inflated only when no recycled view is offered; otherwise its Holder is
			// reused from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_choice_community_item_new, null);
				holder = new Holder();
				holder.choice_new_connuity_tv = (TextView) convertView
						.findViewById(R.id.choice_new_connuity_tv);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.choice_new_connuity_tv.setText(data.get(position).getName());

			return convertView;
		}

	}

	class Holder {
		TextView choice_new_connuity_tv;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets result 26 before any key reaches the default handling, so if Back closes the screen
		// the caller receives 26.
		Intent in = new Intent();
		setResult(26, in);
		
		return super.onKeyDown(keyCode, event);
	}
}
