/*
 * Screen that lists city names fetched from the server and returns the tapped name to the caller.
 * initView fills the title and current city from the launching Intent, wires the item click and
 * starts the request. getCityList posts a base_city call with the saved token and fills list on
 * success. A tap returns that row's name under cityname with RESULT_OK.
 */
package com.belrovo.kflifeclient.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.CityAndDistrictBean;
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
import java.util.List;

/**
 * 城市列表(base_city),选中的城市名以 "cityname" 返回
 */
public class CityList extends BaseActivity {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;
	@ViewInject(R.id.city_current)
	TextView city_current;
	@ViewInject(R.id.city_list)
	ListView city_list;

	/**
	 * Backing list for the adapter. Its positions match the list view rows, which the click
	 * handler relies on.
	 */
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		// Must run before initView, because the @ViewInject fields stay null until injection.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		title.setText(intent.getStringExtra("title"));
		right.setVisibility(View.GONE);
		// content is read as a CharSequence and concatenated, so a missing extra shows as the text
		// null.
		city_current.setText("当前城市:" + intent.getCharSequenceExtra("content"));
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent();
				in.putExtra("cityname", list.get(position));
				setResult(RESULT_OK, in);
				finish();
			}
		});
		getCityList();
	}

	public void getCityList() {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "base_city");
		para.addBodyParameter("token", token);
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
			public void onFailure(HttpException error, String msg) {
				utils.t("请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CityAndDistrictBean Result = utils.json2Bean(responseInfo.result, CityAndDistrictBean.class);
				// A response that does not parse or lacks data is ignored with no message. The
				// code is checked only when data is present, so a failure code with null data
				// never reaches auto_Login.
				if (Result != null && Result.getData() != null) {
					if (Result.getCode() == 0) {
						// Appends to list instead of replacing it, so a second call would show
						// each city twice.
						for (int i = 0; i < Result.getData().size(); i++) {
							list.add(Result.getData().get(i).getName());
						}
						city_list.setAdapter(new ArrayAdapter<String>(CityList.this, android.R.layout.simple_list_item_1, list));
					} else {
						utils.auto_Login(Result.getCode(), CityList.this);
					}
				}
			}
		});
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
}
