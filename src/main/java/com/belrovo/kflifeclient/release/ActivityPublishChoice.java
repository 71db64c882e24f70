/*
 * Lets the user pick publishing targets by drilling down from cities to districts to compounds to
 * displays, with each level fetched from the API and shown in one ListView. The SIGN_TYPE extra
 * sets maxStep, the level whose rows carry checkboxes. Rows above that level drill down when
 * tapped, and the back button climbs one level by reloading the parent list. initListView loads
 * every level: it posts the level's request and, on a good reply, swaps in a new choiceListAdapter
 * and sets step. Checked positions live in each adapter's isSelected map, which
 * returnCheckedResult turns into parallel name and id lists for the caller.
 */
package com.belrovo.kflifeclient.release;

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
import com.belrovo.kflifeclient.bean.CityAndDistrictBean;
import com.belrovo.kflifeclient.bean.CityAndDistrictBean.CityData;
import com.belrovo.kflifeclient.bean.DisplayBean;
import com.belrovo.kflifeclient.bean.DisplayBean.DisplayData;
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

/**
 * 选择发布区域
 */
public class ActivityPublishChoice extends BaseActivity {

	@ViewInject(R.id.signListView)
	ListView signListView;
	private LayoutInflater inflater;
	/**
	 * There is one list per level, each replaced by the data of the latest good reply for that
	 * level. The adapter for a level holds the same list object, so returnCheckedResult can index
	 * both by position.
	 */
	private ArrayList<CityData> cities;
	private ArrayList<CityData> districts;
	private ArrayList<CompoundData> compounds;
	ArrayList<DisplayData> displays;
	private choiceListAdapter cityAdapter;
	private choiceListAdapter districtAdapter;
	private choiceListAdapter compoundAdapter;
	private choiceListAdapter displayAdapter;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;
	@ViewInject(R.id.bottom)
	LinearLayout bottom;
	/**
	 * Shown as the title until the first list loads, and matched against ActivityPublish.SIGN_TYPE
	 * to pick maxStep.
	 */
	String KEY_type;
	
	/** 当前页面 */
	private int step = 0;
	/** 可勾选选项的步骤 */
	private int maxStep = 0;
	/**
	 * Parent ids kept so that deeper levels and the back button can send them again. Both are
	 * empty until a level 1 or 2 load sets them.
	 */
	private String cityId = "";
	private String districtId = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_choice);
		ViewUtils.inject(this);
		KEY_type = getIntent().getStringExtra("SIGN_TYPE");
		title.setText(KEY_type);
		right.setVisibility(View.GONE);
		initView();
	}

	@Override
	public void initView() {
		inflater = LayoutInflater.from(this);
		
		// Maps the type to the checkable level. For example, AREA gives maxStep 1, so cities drill
		// down and districts get checkboxes. A type that matches none of the four keeps 0.
		if(KEY_type.equals(ActivityPublish.SIGN_TYPE.CITY)){
			maxStep = 0;
		}else if(KEY_type.equals(ActivityPublish.SIGN_TYPE.AREA)){
			maxStep = 1;
		}else if(KEY_type.equals(ActivityPublish.SIGN_TYPE.COMMUNITY)){
			maxStep = 2;
		}else if(KEY_type.equals(ActivityPublish.SIGN_TYPE.SIGN)){
			maxStep = 3;
		}
		
		cities = new ArrayList<CityData>();
		districts = new ArrayList<CityData>();
		compounds = new ArrayList<CompoundData>();
		displays = new ArrayList<DisplayData>();

		// Level 0 needs no parent ids, so all three are null.
		initListView(null, null,null, 0);// 初始化初始城市列表
		
		signListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// Rows only toggle while the shown level is the checkable one, so the adapter
				// updated below is the one on screen. The holder comes from the tag set in
				// getView. The new state is written to isSelected, so it survives rebinding and
				// reaches returnCheckedResult.
				if(step == maxStep){
					choiceListAdapter.ViewHolder holder = (choiceListAdapter.ViewHolder) view.getTag();
					holder.checkbox.toggle();
					if(maxStep == 0){
						cityAdapter.getIsSelected().put(position, holder.checkbox.isChecked());
					}else if(maxStep == 1){
						districtAdapter.getIsSelected().put(position, holder.checkbox.isChecked());
					}else if(maxStep == 2){
						compoundAdapter.getIsSelected().put(position, holder.checkbox.isChecked());
					}else if(maxStep == 3){
						displayAdapter.getIsSelected().put(position, holder.checkbox.isChecked());
					}
				}
			}
		});
	}

	/**
	 * stepnum picks the API method and the bean parsed from the reply. Levels 1 and 2 store the
	 * city and district ids so the back button can reload the level above. step becomes stepnum
	 * only when the level's list is shown; a level that fails to load leaves the list and step as
	 * they were.
	 */
	public void initListView(String city, String district, String id, final int stepnum) {
		// The token is read from preferences on each load and is null when none is stored.
		final String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		
		if (stepnum == 0) {
			para.addBodyParameter("method", "base_city");
		} else if (stepnum == 1) {
			cityId = city;
			para.addBodyParameter("method", "base_district");
			para.addBodyParameter("city", city);
		} else if (stepnum == 2) {
			cityId = city;
			districtId = district;
			para.addBodyParameter("method", "compound_search");
			para.addBodyParameter("city", city);
			para.addBodyParameter("district", district);
			// Compound and display requests ask for up to 1000 entries in one reply.
			para.addBodyParameter("limit", "1000");
		} else if (stepnum == 3) {
			para.addBodyParameter("method", "compound_display");
			para.addBodyParameter("limit", "1000");
			para.addBodyParameter("compound", id);
		}
		
		// These common fields are sent for every level, after the level-specific ones.
		para.addBodyParameter("token", token);
		para.addBodyParameter("format", "json");
		para.addBodyParameter("virtual", "0");
		para.addBodyParameter("v", Const.APIVersion);
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					// On failure the current list, adapter and step stay as they were.
					@Override
					public void onFailure(HttpException error, String msg) {
						utils.t("请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The bottom bar appears as soon as a reply for the checkable level
						// arrives, before the body is parsed.
						if(maxStep == stepnum){
							bottom.setVisibility(View.VISIBLE);
						}
						if (stepnum == 3) {
							DisplayBean Result = utils.json2Bean(
									responseInfo.result, DisplayBean.class);
							// A reply is accepted when it has a non-zero code or has data. Code 0
							// with data shows the displays, and any non-zero code goes to
							// utils.auto_Login. Code 0 with no data does nothing.
							if (Result != null && (Result.getCode() != 0 || Result.getData() != null)) {
								if (Result.getCode() == 0) {
									displays = Result.getData().getDisplay();
									// The extra boolean selects the display constructor, because
									// ArrayList<DisplayData> and ArrayList<CityData> erase to the
									// same type and cannot overload on their own.
									displayAdapter = new choiceListAdapter(displays, 3,
											true);
									signListView.setAdapter(displayAdapter);
									step = stepnum;
									title.setText("标牌");
								} else {
									utils.auto_Login(Result.getCode(),
											ActivityPublishChoice.this);
								}
							}
						} else if (stepnum == 2) {
							final NearByCommunityBean Result = utils.json2Bean(
									responseInfo.result, NearByCommunityBean.class);
							// Levels 0 to 2 need both data and code 0. Unlike level 3, other codes
							// get no handling here.
							if (Result != null && Result.getData() != null) {
								if (Result.getCode() == 0) {
									// The raw reply is committed to preferences under the
									// request's method name before the list is shown.
									MyApplication.editor.putString("compound_search", responseInfo.result);
									MyApplication.editor.commit();
									compounds = Result.getData().getCompound();
									compoundAdapter = new choiceListAdapter(compounds, 2);
									signListView.setAdapter(compoundAdapter);
									step = stepnum;
									title.setText("社区");
								}
							}
						} else if (stepnum == 1) {
							CityAndDistrictBean Result = utils.json2Bean(
									responseInfo.result, CityAndDistrictBean.class);
							if (Result != null && Result.getData() != null) {
								if (Result.getCode() == 0) {
									MyApplication.editor.putString("base_district", responseInfo.result);
									MyApplication.editor.commit();
									// Districts use the same CityData bean as cities, so they go
									// through the city constructor and the Citylist branches of
									// the adapter.
									districts = Result.getData();
									districtAdapter = new choiceListAdapter(districts, 1);
									signListView.setAdapter(districtAdapter);
									step = stepnum;
									title.setText("区域");
								}
							}
						} else if (stepnum == 0) {
							CityAndDistrictBean Result = utils.json2Bean(
									responseInfo.result, CityAndDistrictBean.class);
							if (Result != null && Result.getData() != null) {
								if (Result.getCode() == 0) {
									MyApplication.editor.putString("base_city", responseInfo.result);
									MyApplication.editor.commit();
									cities = Result.getData();
									cityAdapter = new choiceListAdapter(cities, 0);
									signListView.setAdapter(cityAdapter);
									step = stepnum;
									title.setText("城市");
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
			// Back climbs one level from the shown step. From 0 it closes the screen; otherwise it
			// reloads the parent list and hides the bottom bar. For example, at step 2 the
			// district list is fetched again with the saved cityId.
			if (step == 0) {
				finish();
			} else if (step == 1) {
				initListView(null, null,null, 0);
				bottom.setVisibility(View.GONE);
			} else if (step == 2) {
				// step becomes 2 only in the same branch that sets compoundAdapter, so the adapter
				// exists here. Its checks are reset before the parent level loads.
				for (int i = 0; i < compoundAdapter.getIsSelected().size(); i++) {
					compoundAdapter.getIsSelected().put(i, false);
				}
				initListView(cityId, null,null, 1);
				bottom.setVisibility(View.GONE);
			} else if (step == 3) {
				for (int i = 0; i < displayAdapter.getIsSelected().size(); i++) {
					displayAdapter.getIsSelected().put(i, false);
				}
				// districtId was saved when level 2 was loaded.
				initListView(cityId, districtId,null, 2);
				bottom.setVisibility(View.GONE);
			}
			break;
		// Confirm hands back the checked items, while cancel closes without setting a result.
		case R.id.confirm:
			returnCheckedResult();
			break;
		case R.id.cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	/** 返回选择结果 */
	public void returnCheckedResult(){
		Intent intent = new Intent();
		Bundle b = new Bundle();
		ArrayList<String> listName = new ArrayList<String>();
		ArrayList<String> listId = new ArrayList<String>();
		// Only the adapter for the maxStep level is read, walking indices 0 to size-1, which
		// initDate filled. Names and ids are added in pairs, so index i of each list is the same
		// item. For example, isSelected {0=false, 1=true, 2=true} yields the names and ids of
		// items 1 and 2.
		if(maxStep == 0){
			for(int i=0; i < cityAdapter.getIsSelected().size(); i++){
				if(cityAdapter.getIsSelected().get(i)){
					listName.add(cities.get(i).getName());
					listId.add(cities.get(i).getId());
				}
			}
		}else if(maxStep == 1){
			for(int i=0; i < districtAdapter.getIsSelected().size(); i++){
				if(districtAdapter.getIsSelected().get(i)){
					listName.add(districts.get(i).getName());
					listId.add(districts.get(i).getId());
				}
			}
		}else if(maxStep == 2){
			for(int i=0; i < compoundAdapter.getIsSelected().size(); i++){
				if(compoundAdapter.getIsSelected().get(i)){
					listName.add(compounds.get(i).getName());
					listId.add(compounds.get(i).getId());
				}
			}
		}else if(maxStep == 3){
			for(int i=0; i < displayAdapter.getIsSelected().size(); i++){
				if(displayAdapter.getIsSelected().get(i)){
					listName.add(displays.get(i).getName());
					listId.add(displays.get(i).getId());
				}
			}
		}
		b.putStringArrayList("names", listName);
		b.putStringArrayList("ids", listId);
		intent.putExtras(b);
		// The result code passed is ActivityPublish.REQUESTCODE_SIGN_TYPE, and the lists travel
		// under the keys names and ids.
		setResult(ActivityPublish.REQUESTCODE_SIGN_TYPE, intent);
		finish();
	}
	
	public void AddCommnity(){
		
	}

	/**
	 * Adapter for one level. stepnum says which of the three lists is filled, and initDate,
	 * getCount, getItem and getView each branch on it, with 0 and 1 both reading Citylist.
	 */
	class choiceListAdapter extends BaseAdapter {
		ArrayList<CityData> Citylist;
		List<CompoundData> compoundlist;
		ArrayList<DisplayData> Displaylist;
		int stepnum;
		private HashMap<Integer, Boolean> isSelected;// 用来控制CheckBox的选中状况  

		public choiceListAdapter(List<CompoundData> compoundlist, int stepnum) {
			this.compoundlist = compoundlist;
			this.stepnum = stepnum;
			isSelected = new HashMap<Integer, Boolean>();
			initDate();
		}

		public choiceListAdapter(ArrayList<CityData> Citylist, int stepnum) {
			this.Citylist = Citylist;
			this.stepnum = stepnum;
			isSelected = new HashMap<Integer, Boolean>();
			initDate();
		}

		public choiceListAdapter(ArrayList<DisplayData> Displaylist, int stepnum, boolean flag) {
			
			this.Displaylist = Displaylist;
			this.stepnum = stepnum;
			isSelected = new HashMap<Integer, Boolean>();
			initDate();
		}

		// 初始化isSelected的数据  
		private void initDate(){
			// Each position gets an explicit false, so getView and returnCheckedResult can unbox
			// get(position) without reading null.
			if (stepnum == 3) {
				for (int i = 0; i < Displaylist.size(); i++) {
					getIsSelected().put(i, false);
				}
			} else if (stepnum == 2) {
				for (int i = 0; i < compoundlist.size(); i++) {
					getIsSelected().put(i, false);
				}
			} else{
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
			return stepnum == 3 ? Displaylist.size()
					: (stepnum == 2 ? compoundlist.size() : Citylist.size());
		}

		@Override
		public Object getItem(int position) {
			return stepnum == 3 ? Displaylist.get(position)
					: (stepnum == 2 ? compoundlist.get(position)
							: Citylist.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A new row stores its views in a ViewHolder tag, which the list's item click listener
			// also reads to reach the checkbox.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.activity_publish_choice_item, null);
				holder.communityName = (TextView) view
						.findViewById(R.id.communityName);
				holder.img = (ImageView) view.findViewById(R.id.img);
				holder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
				holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// On the checkable level the checkbox shows the state kept in isSelected. Above that
			// level, a tap on the row layout loads the next level, with this row's id captured in
			// the listener.
			if (stepnum == 0) {
				holder.communityName.setText(Citylist.get(position).getName());
				if(maxStep == stepnum){
					holder.img.setVisibility(View.GONE);
					holder.checkbox.setVisibility(View.VISIBLE);
					holder.checkbox.setChecked(getIsSelected().get(position));
				}else{
					holder.img.setVisibility(View.VISIBLE);
					holder.checkbox.setVisibility(View.GONE);
					final String id = Citylist.get(position).getId();
					holder.layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							initListView(id,null, null, 1);
						}
					});
				}
			} else if (stepnum == 1) {
				holder.communityName.setText(Citylist.get(position).getName());
				if(maxStep == stepnum){
					holder.img.setVisibility(View.GONE);
					holder.checkbox.setVisibility(View.VISIBLE);
					holder.checkbox.setChecked(getIsSelected().get(position));
				}else{
					holder.img.setVisibility(View.VISIBLE);
					holder.checkbox.setVisibility(View.GONE);
					final String id = Citylist.get(position).getId();
					holder.layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The district row adds its own id to the saved cityId, so level 2
							// receives both parent ids.
							initListView(cityId, id,null, 2);
						}
					});
				}
			} else if (stepnum == 2) {
				holder.communityName.setText(compoundlist.get(position)
						.getName());
				if(maxStep == stepnum){
					holder.img.setVisibility(View.GONE);
					holder.checkbox.setVisibility(View.VISIBLE);
					holder.checkbox.setChecked(getIsSelected().get(position));
				}else{
					holder.img.setVisibility(View.VISIBLE);
					holder.checkbox.setVisibility(View.GONE);
					final String id = compoundlist.get(position).getId();
					holder.layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// For level 3 only the compound id is sent; cityId and districtId are
							// kept for the trip back.
							initListView(cityId, districtId, id,3);
						}
					});
				}
			} else if (stepnum == 3) {
				holder.communityName.setText(Displaylist.get(position)
						.getName());
				if(maxStep == stepnum){
					holder.img.setVisibility(View.GONE);
					holder.checkbox.setVisibility(View.VISIBLE);
					holder.checkbox.setChecked(getIsSelected().get(position));
				}
			}

			return view;
		}

		/**
		 * Views of one row, looked up once when the row is inflated.
		 */
		class ViewHolder {
			public TextView communityName;
			ImageView img;
			CheckBox checkbox;
			RelativeLayout layout;
		}
	}
}
