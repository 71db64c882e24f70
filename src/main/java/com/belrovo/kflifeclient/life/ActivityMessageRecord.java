/*
 * Lists the user's records from the "order_search" API method, each with a coloured approval
 * state, inside a SwipeRefreshLayout. initView turns the spinner on and starts the first request,
 * and each swipe calls initOrderList again. That method raises limitnum by 10 when the last result
 * filled it, so a refresh can also fetch more rows. A successful response is saved in
 * MyApplication's preferences under "order_search", and its list is copied into lists, which the
 * adapter shares.
 */
package com.belrovo.kflifeclient.life;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.OrderListBean;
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
import com.twotoasters.jazzylistview.JazzyListView;

import java.util.ArrayList;

public class ActivityMessageRecord extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.right)
	private Button right;
	@ViewInject(R.id.back)
	private Button back;
	/**
	 * Shared by reference with textAdapter. It is only cleared and refilled, never replaced.
	 */
	ArrayList<OrderListBean.OrderData> lists = new ArrayList<OrderListBean.OrderData>();
	@ViewInject(R.id.jazzlistView)
	JazzyListView jazzlistView;
	textAdapter tada;
	/**
	 * Row limit for order_search. It grows only when the previous result came back full.
	 */
	int limitnum = 10;
	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_record);
		// The @ViewInject fields stay null until this runs, so it must come before initView.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		swipeRefreshLayout.setOnRefreshListener(this);
		// The spinner is turned on before the first load; both request callbacks turn it off, and
		// so does initOrderList when no token is stored and nothing is sent.
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
		title.setText("记录");
		right.setVisibility(View.GONE);
		initOrderList();
	}

	/**
	 * Posts order_search with the current limit and fills lists from the reply. With no token
	 * stored, it only stops the spinner.
	 */
	public void initOrderList() {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		if (token != null) {
			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "order_search");
			// Example: a first load returns 10 rows, so on the next refresh 10 <= 10 and the limit
			// becomes 20. If only 7 rows came back, the limit stays at 10.
			if (limitnum <= lists.size()) {
				limitnum += 10;
			}
			para.addBodyParameter("limit", limitnum + "");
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
						public void onFailure(HttpException exception,
								String message) {
							// A failed request only stops the spinner and leaves the list as it
							// was.
							swipeRefreshLayout.setRefreshing(false);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The spinner is stopped before parsing, so it also ends when the body
							// cannot be parsed.
							swipeRefreshLayout.setRefreshing(false);
							// Each backslash-quote pair is removed from the body before it is
							// parsed. The copy saved to preferences below is the unmodified body.
							String resultString = responseInfo.result
									.replace("\\\"", "");
							utils.l("记录===" + resultString);
							OrderListBean Result = utils.json2Bean(
									resultString, OrderListBean.class);
							if (Result != null && Result != null) {
								utils.l("(Result.getCode() ===release=="
										+ Result.getCode());
								if (Result.getCode() == 0) {
									MyApplication.editor.putString(
											"order_search",
											responseInfo.result);
									MyApplication.editor.commit();
									ArrayList<OrderListBean.OrderData> listlinshi = Result
											.getData().getList();
									// The adapter is created the first time rows are stored, while
									// lists is still empty. After that the existing adapter is
									// notified.
									if (lists.size() > 0) {
										lists.clear();
										lists.addAll(listlinshi);
										tada.notifyDataSetChanged();
									} else {
										lists.clear();
										lists.addAll(listlinshi);
										tada = new textAdapter(lists);
										jazzlistView.setAdapter(tada);
									}
								} else {
									utils.auto_Login(Result.getCode(),
											ActivityMessageRecord.this);
								}
							}
						}
					});
		} else {
			swipeRefreshLayout.setRefreshing(false);
		}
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

	class textAdapter extends BaseAdapter {
		private ArrayList<OrderListBean.OrderData> list;

		public textAdapter(ArrayList<OrderListBean.OrderData> list) {
			this.list = list;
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
			return position;
		}

		ViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no recycled view. Otherwise the ViewHolder
			// stored in its tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = BInflater.inflate(
						R.layout.activity_message_record_text_listview_item,
						null);
				holder.state = (TextView) convertView
						.findViewById(R.id.state);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.beizhu = (TextView) convertView
						.findViewById(R.id.beizhu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.content.setText(list.get(position).getMedia());
			String s = list.get(position).getStatus();
			// a recycled row may still show the remark of a rejected item
			holder.beizhu.setVisibility(View.GONE);
			// Status "3" shows the approved label, "2" shows the pending label, and "-1" shows the
			// rejected label in red with the item's remark beneath it.
			if ("3".equals(s)) {
				holder.state.setText("审核成功");
				holder.state.setTextColor(getResources().getColor(
						R.color.rippelColor));
			} else if ("2".equals(s)) {
				holder.state.setText("待审核");
				holder.state.setTextColor(getResources().getColor(
						R.color.orange));
			} else if ("-1".equals(s)) {
				holder.state.setTextColor(getResources().getColor(
						R.color.merge_red));
				holder.beizhu.setVisibility(View.VISIBLE);
				holder.beizhu.setText(list.get(position).getRemark());
				holder.state.setText("审核被拒，可能含有不恰当的内容");
			}
			return convertView;
		}

		class ViewHolder {
			TextView state;
			TextView content;
			TextView beizhu;
		}
	}

	/**
	 * A swipe runs the same request as the first load, which can also raise limitnum.
	 */
	@Override
	public void onRefresh() {
		initOrderList();
	}

	/**
	 * Turns off the swipe gesture. The null check lets this run before the views are injected.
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
		return (swipeRefreshLayout.isRefreshing());
	}

	/**
	 * Only shows or hides the spinner. It does not start a request.
	 */
	protected final void setRefreshing(final boolean refreshing) {
		swipeRefreshLayout.setRefreshing(refreshing);
	}
}
