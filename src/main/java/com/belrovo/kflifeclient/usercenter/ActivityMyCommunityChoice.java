/*
 * Lets the user pick a city, then a district, then one compound from server lists shown in a
 * single ListView, and asks the server to follow that compound under the type passed in the
 * intent. initCity posts the request for a level and, on a reply with code 0, puts a new
 * choiceListAdapter for that level on the list and sets step. Row clicks inside the adapter call
 * initCity for the next level, and the back button calls it for the level above. At the compound
 * level, clicks mark one row in the adapter's isSelected map, which confirm reads before
 * AddCommnity sends the follow request and finishes with a result code chosen from COMMUNITY_TYPE.
 */
package com.belrovo.kflifeclient.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.BooleanBean;
import com.belrovo.kflifeclient.bean.CityAndDistrictBean;
import com.belrovo.kflifeclient.bean.NearByCommunityBean;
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

/**
 * 我的社区 三级联动Activity
 * 
 */

public class ActivityMyCommunityChoice extends BaseActivity {
	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.right)
	Button right;
	@ViewInject(R.id.signListView)
	ListView signListView;
	@ViewInject(R.id.bottom)
	LinearLayout bottom;
	/**
	 * One adapter per level; each is replaced by a new instance whenever that level's reply
	 * arrives, so its isSelected map starts all false.
	 */
	private choiceListAdapter cityAdapter, districtAdapter, communityAdapter;

	/**
	 * Checkbox of the compound row chosen last, kept so the next choice can uncheck it; null until
	 * the first choice.
	 */
	private CheckBox checkBoxMemory;
	private LayoutInflater inflater;

	private ArrayList<CityAndDistrictBean.CityData> cityList;
	private ArrayList<CityAndDistrictBean.CityData> districtList;
	private ArrayList<NearByCommunityBean.Data.CompoundData> communityList;
	/**
	 * Level currently shown: 0 cities, 1 districts, 2 compounds. Click handlers set it before
	 * sending the request, so it can run ahead of the adapter until the response arrives; the
	 * reply, or a failure, sets it back to the level of the list shown.
	 */
	private int step = 0;// 步进
	/**
	 * City id sent with the last district request; the district-row click and the back button at
	 * the compound level reuse it to ask for compounds or to reload districts.
	 */
	private String cityId = "";

	/**
	 * Label from the COMMUNITY_TYPE intent extra; it titles the screen and, compared with the
	 * ActivityMyCommunity.COMMUNITY_TYPE values, picks the follow type and the result code.
	 */
	String community_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_choice);
		ViewUtils.inject(this);
		community_type = getIntent().getStringExtra("COMMUNITY_TYPE");
		title.setText(community_type);
		right.setVisibility(View.GONE);
		initView();
	}

	@Override
	public void initView() {
		inflater = LayoutInflater.from(this);
		cityList = new ArrayList<CityAndDistrictBean.CityData>();
		districtList = new ArrayList<CityAndDistrictBean.CityData>();
		communityList = new ArrayList<NearByCommunityBean.Data.CompoundData>();

		// Loads the first level; city and district are not read when stepnum is 0.
		initCity(null, null, 0);

		// Only compound rows react here; city and district rows are handled by the click listener
		// that getView sets on their inner layout.
		signListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (step == 2) {
					if (checkBoxMemory != null) {
						checkBoxMemory.setChecked(false);
					}
					// 获取点击item的ViewHolder
					choiceListAdapter.ViewHolder holder = (choiceListAdapter.ViewHolder) view.getTag();
					checkBoxMemory = holder.checkbox;
					holder.checkbox.setChecked(true);
					// Clearing every flag before setting this position keeps at most one compound
					// selected. For example, picking row 3 after row 1 leaves only key 3 true.
					communityAdapter.initDate();
					communityAdapter.getIsSelected().put(position,
							holder.checkbox.isChecked());
				}
			}
		});
	}

	/**
	 * Builds the request for level stepnum (0 cities, 1 districts of a city, 2 up to 1000
	 * compounds of a city and district), adds the token, format and API version, and posts it to
	 * Const.apiUrl. The callback captures stepnum, so each reply is shown at the level it was
	 * asked for.
	 */
	public void initCity(String city, String district, int stepnum) {
		// 读取本地token
		String token = MyApplication.sp.getString(Const.TOKEN, null);

		RequestParams para = new RequestParams();
		if (stepnum == 0) {
			para.addBodyParameter("method", "base_city");
		} else if (stepnum == 1) {
			// Remembered so the compound request and the back button can send the city again.
			cityId = city;
			para.addBodyParameter("method", "base_district");
			para.addBodyParameter("city", city);
		} else if (stepnum == 2) {
			para.addBodyParameter("method", "compound_search");
			para.addBodyParameter("city", city);
			para.addBodyParameter("district", district);
			para.addBodyParameter("limit", "1000");
		}
		para.addBodyParameter("token", token);
		para.addBodyParameter("format", "json");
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
						utils.t("请检查网络");
						// The level goes back to the list still shown.
						step = signListView.getAdapter() == null ? 0 : ((choiceListAdapter) signListView.getAdapter()).stepnum;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Compound replies use their own bean; a nonzero code here leaves the list
						// as it is and does not call auto_Login.
						if (stepnum == 2) {
							NearByCommunityBean Result = utils.json2Bean(
									responseInfo.result,
									NearByCommunityBean.class);
							if ((Result != null) && (Result.getData() != null)) {
								int code = Result.getCode();
								if (code == 0) {
									// The raw reply is stored in shared preferences under the
									// method name, replacing the one stored before.
									MyApplication.editor.putString(
											"compound_search",
											responseInfo.result);
									MyApplication.editor.commit();
									communityList = Result.getData()
											.getCompound();
									communityAdapter = new choiceListAdapter(
											communityList, 2);
									signListView.setAdapter(communityAdapter);
									step = 2;
									// The bottom layout is shown only once compounds are listed;
									// the back button hides it again.
									bottom.setVisibility(View.VISIBLE);
								}
							}
						} else {
							CityAndDistrictBean Result = utils.json2Bean(
									responseInfo.result,
									CityAndDistrictBean.class);
							// True when data is present or the code is nonzero, so an error code
							// with no data still reaches auto_Login below.
							if ((Result != null) && (Result.getData() != null || Result.getCode() != 0)) {
								int code = Result.getCode();

								if (code == 0) {
									if (stepnum == 0) {
										MyApplication.editor.putString(
												"base_city",
												responseInfo.result);
										MyApplication.editor.commit();
										cityList = Result.getData();
										cityAdapter = new choiceListAdapter(
												cityList, 0);
										signListView.setAdapter(cityAdapter);
										step = 0;
									} else if (stepnum == 1) {
										MyApplication.editor.putString(
												"base_district",
												responseInfo.result);
										MyApplication.editor.commit();
										districtList = Result.getData();
										districtAdapter = new choiceListAdapter(
												districtList, 1);
										signListView
												.setAdapter(districtAdapter);
										step = 1;
									}

								} else {
									utils.auto_Login(
											Result.getCode(),
											ActivityMyCommunityChoice.this);
								}
							}
						}

					}
				});
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (step == 0) {
				finish();
			} else if (step == 1) {
				step = 0;
				initCity(null, null, 0);
				bottom.setVisibility(View.GONE);
			} else if (step == 2) {
				step = 1;
				// No compound list yet when back comes before its reply
				for (int i = 0; communityAdapter != null && i < communityAdapter.getIsSelected().size(); i++) {
					communityAdapter.getIsSelected().put(i, false);
				}
				// Reloads the districts of the city remembered in cityId.
				initCity(cityId, null, 1);
				bottom.setVisibility(View.GONE);
			}
			break;
		case R.id.cancel:
			finish();
			break;
		case R.id.confirm:
			// Confirm goes ahead only if some flag in the compound adapter's map is true.
			boolean b = false;
			for (int i = 0; i < communityAdapter.getIsSelected().size(); i++) {
				if (communityAdapter.getIsSelected().get(i)) {
					b = true;
				}
			}
			if (b) {
				AddCommnity();
			} else {
				utils.t("请选择一个社区");
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Posts compound_follow with the id of each selected compound, the token, the API version and
	 * a type of home, work or other by community_type; any other value sends no type. On code 0 it
	 * stores the reply, shows a toast from the boolean data, sets the matching REQUESTCODE
	 * constant as the result code with an empty intent, and finishes. A failed request does
	 * nothing.
	 */
	public void AddCommnity() {
		// 读取本地token
		String token = MyApplication.sp.getString(Const.TOKEN, null);

		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "compound_follow");
		para.addBodyParameter("token", token);
		para.addBodyParameter("v", Const.APIVersion);

		for (int i = 0; i < communityAdapter.getIsSelected().size(); i++) {
			if (communityAdapter.getIsSelected().get(i)) {
				// Map keys are list positions, so key i indexes communityList directly.
				para.addBodyParameter("compound", communityList.get(i).getId());
			}
		}

		if (community_type.equals(ActivityMyCommunity.COMMUNITY_TYPE.ZHU)) {
			para.addBodyParameter("type", "home");
		} else if (community_type
				.equals(ActivityMyCommunity.COMMUNITY_TYPE.WORK)) {
			para.addBodyParameter("type", "work");
		} else if (community_type
				.equals(ActivityMyCommunity.COMMUNITY_TYPE.COLLECT)) {
			para.addBodyParameter("type", "other");
		}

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

						if (Result != null) {
							int code = Result.getCode();

							if (code == 0) {
								MyApplication.editor.putString(
										"compound_follow", responseInfo.result);
								MyApplication.editor.commit();
								// Code 0 with false data still shows the failure toast, sets the
								// result and finishes.
								if (Result.isData()) {
									utils.t("收藏成功");
								} else {
									utils.t("收藏失败");
								}
								Intent intent = new Intent();
								if (community_type
										.equals(ActivityMyCommunity.COMMUNITY_TYPE.ZHU)) {
									setResult(
											ActivityMyCommunity.REQUESTCODE_zhu,
											intent);
								} else if (community_type
										.equals(ActivityMyCommunity.COMMUNITY_TYPE.WORK)) {
									setResult(
											ActivityMyCommunity.REQUESTCODE_work,
											intent);
								} else if (community_type
										.equals(ActivityMyCommunity.COMMUNITY_TYPE.COLLECT)) {
									setResult(
											ActivityMyCommunity.REQUESTCODE_collect,
											intent);
								}
								finish();
							} else {
								utils.auto_Login(Result.getCode(),
										ActivityMyCommunityChoice.this);
							}
						}

					}
				});
	}

	/**
	 * Serves one level's rows from Citylist (levels 0 and 1) or compoundlist (level 2), chosen by
	 * stepnum. isSelected maps each position to its checked state and is only shown at level 2.
	 */
	class choiceListAdapter extends BaseAdapter {
		ArrayList<CityAndDistrictBean.CityData> Citylist;
		List<NearByCommunityBean.Data.CompoundData> compoundlist;
		int stepnum;
		private HashMap<Integer, Boolean> isSelected;

		/**
		 * Used for the compound level with stepnum 2; the other constructor serves cities and
		 * districts.
		 */
		public choiceListAdapter(List<NearByCommunityBean.Data.CompoundData> compoundlist, int stepnum) {
			this.compoundlist = compoundlist;
			this.stepnum = stepnum;
			isSelected = new HashMap<Integer, Boolean>();
			initDate();
		}

		public choiceListAdapter(ArrayList<CityAndDistrictBean.CityData> Citylist, int stepnum) {
			this.Citylist = Citylist;
			this.stepnum = stepnum;
			isSelected = new HashMap<Integer, Boolean>();
			initDate();
		}

		// 初始化 设置所有item都为未选择
		private void initDate() {
			// Sizes the map from the list that stepnum selects, so that list must be set first, as
			// both constructors do.
			if (stepnum == 2) {
				for (int i = 0; i < compoundlist.size(); i++) {
					getIsSelected().put(i, false);
				}
			} else {
				for (int i = 0; i < Citylist.size(); i++) {
					getIsSelected().put(i, false);
				}
			}

		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}

		@Override
		public int getCount() {
			return stepnum == 2 ? compoundlist.size() : Citylist.size();
		}

		@Override
		public Object getItem(int position) {
			return stepnum == 2 ? compoundlist.get(position) : Citylist
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Rows are inflated once and reused through the ViewHolder kept in the tag;
			// onItemClick reads the same tag to reach the checkbox.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_publish_choice_item, null);
				holder.communityName = (TextView) convertView
						.findViewById(R.id.communityName);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.layout);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (stepnum == 0) {
				holder.communityName.setText(Citylist.get(position).getName());
				holder.img.setVisibility(View.VISIBLE);
				holder.checkbox.setVisibility(View.GONE);
				final String id = Citylist.get(position).getId();
				// The listener is set on every bind, so a reused row sends the id of the city it
				// now shows. Setting step first lets the back button act on the level being
				// loaded.
				holder.layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						utils.l("开始第一级跳转==id==" + id);
						step = 1;
						initCity(id, null, 1);
					}
				});
			} else if (stepnum == 1) {
				holder.communityName.setText(Citylist.get(position).getName());
				holder.img.setVisibility(View.VISIBLE);
				holder.checkbox.setVisibility(View.GONE);
				final String id = Citylist.get(position).getId();
				holder.layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						step = 2;
						// cityId holds the city whose districts are shown, set when they were
						// requested.
						initCity(cityId, id, 2);
					}
				});
			} else if (stepnum == 2) {
				holder.communityName.setText(compoundlist.get(position)
						.getName());
				holder.img.setVisibility(View.GONE);
				holder.checkbox.setVisibility(View.VISIBLE);
				// Check state comes from the map on every bind, because a reused row may still
				// show the checkbox state of another position.
				holder.checkbox.setChecked(getIsSelected().get(position));
			}

			return convertView;
		}

		class ViewHolder {
			TextView communityName;
			ImageView img;
			CheckBox checkbox;
			RelativeLayout layout;
		}
	}

}
