/*
 * Fetches the user's order list from the server and shows it on four swipeable pages, one per
 * order status, each with one list of text orders and one of image orders. A tab row and an
 * animated cursor image track the selected page. onCreateView injects the views and builds the
 * pages once; every onResume posts an "order_search" request. A successful reply is parsed,
 * cached, split by status and type into eight lists, and the pages are installed in a new
 * ViewPager adapter. The fields bmpW, offset and currIndex are shared between initImageView and
 * the page listener that slides the cursor.
 */
package com.belrovo.kflifeclient.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.OrderListBean;
import com.belrovo.kflifeclient.bean.OrderListBean.OrderData;
import com.belrovo.kflifeclient.utils.Const;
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

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")             //加上这个注释就屏蔽掉警告
public class FragmentRelease extends Fragment {
	@ViewInject(R.id.tobepaid)
	TextView tobepaid;
	@ViewInject(R.id.upload)
	TextView upload;
	@ViewInject(R.id.pending)
	TextView pending;
	@ViewInject(R.id.overdue)
	TextView overdue;
	@ViewInject(R.id.cursor)
	ImageView cursor;
	@ViewInject(R.id.viewPagerRlease)
	ViewPager viewPagerRlease;

	/**
	 * Replaced by the server's list on each successful reply; it starts empty.
	 */
	ArrayList<OrderListBean.OrderData> listAll;

	/**
	 * Four page roots, inflated once in initView and reused by each new pager adapter; their list
	 * order is 0 tobepaid, 1 upload, 2 pending, 3 overdue.
	 */
	View page_tobepaid;
	View page_upload;
	View page_pending;
	View page_overdue;

	/**
	 * Each page holds a text list and an image list, found by the same ids inside that page's own
	 * inflated tree.
	 */
	ListView textListView_tobepaid;
	ListView imgListView_tobepaid;
	ListView textListView_upload;
	ListView imgListView_upload;
	ListView textListView_pending;
	ListView imgListView_pending;
	ListView textListView_overdue;
	ListView imgListView_overdue;

	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	/**
	 * bmpW is the cursor bitmap width, offset its left margin within a tab, and currIndex the page
	 * the cursor last moved to.
	 */
	int bmpW = 0;
	int offset = 0;
	int currIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_release, container, false);
		// Must run before initView, which uses the injected tabs, cursor and pager.
		ViewUtils.inject(this, v);

		initView(v);

		return v;
	}

	private void initView(View v) {
		listAll = new ArrayList<OrderListBean.OrderData>();

		// Kept in a field because both adapters inflate their rows with it.
		inflater = LayoutInflater.from(getActivity());
		bitmapUtils = new BitmapUtils(getActivity());

		// All four pages inflate the same layout, so each needs its own findViewById calls on its
		// root below.
		page_upload = inflater.inflate(
				R.layout.fragment_release_tobepaid, null);
		page_overdue = inflater.inflate(
				R.layout.fragment_release_tobepaid, null);
		page_pending = inflater.inflate(
				R.layout.fragment_release_tobepaid, null);
		page_tobepaid = inflater.inflate(
				R.layout.fragment_release_tobepaid, null);

		textListView_tobepaid = (ListView) page_tobepaid.findViewById(R.id.textListView);
		imgListView_tobepaid = (ListView) page_tobepaid.findViewById(R.id.imgListView);
		textListView_upload = (ListView) page_upload.findViewById(R.id.textListView);
		imgListView_upload = (ListView) page_upload.findViewById(R.id.imgListView);
		textListView_overdue = (ListView) page_overdue.findViewById(R.id.textListView);
		imgListView_overdue = (ListView) page_overdue.findViewById(R.id.imgListView);
		textListView_pending = (ListView) page_pending.findViewById(R.id.textListView);
		imgListView_pending = (ListView) page_pending.findViewById(R.id.imgListView);
		// Four is the number of tabs, so the cursor is centred in a quarter of the screen width.
		initImageView(4, cursor);
		// Each tab index equals its page's position in the view list built on a successful reply.
		tobepaid.setOnClickListener(new mOnClickListener(0, viewPagerRlease));
		upload.setOnClickListener(new mOnClickListener(1, viewPagerRlease));
		pending.setOnClickListener(new mOnClickListener(2, viewPagerRlease));
		overdue.setOnClickListener(new mOnClickListener(3, viewPagerRlease));
		viewPagerRlease.setOnPageChangeListener(new mOnPageChangeListener());
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the lists are fetched again each time the fragment comes back
		// into view.
		initOrderList();
	}
	public void initOrderList() {
		String token = MyApplication.sp.getString(Const.TOKEN, null);

		// With no stored token no request is sent and the pages keep whatever they show.
		if(token!=null){
			//请求订单列表接口
			RequestParams para = new RequestParams();
			para.addBodyParameter("method","order_search");
			para.addBodyParameter("limit","100");
			para.addBodyParameter("token",token);
			para.addBodyParameter("format","json");
			para.addBodyParameter("v", Const.APIVersion);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				// On failure nothing changes; the previous adapters stay in place.
				@Override
				public void onFailure(HttpException error, String msg) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String resultString= responseInfo.result;
					// Removes every backslash-quote pair from the body before parsing; the cache
					// below stores the unmodified body.
					resultString=	resultString.replace("\\\"","");

					OrderListBean Result = utils.json2Bean(resultString, OrderListBean.class);
					// A reply that does not parse, or has no data, is ignored, so the null check
					// after this always passes.
					if (Result == null || Result.getData() == null) {
						return;
					}
					if (Result != null) {
						utils.l("(Result.getCode() ===release==" + Result.getCode());
						if (Result.getCode() == 0) {
							// Caches the raw reply in shared preferences under "order_search" only
							// when the code is 0.
							MyApplication.editor.putString("order_search", responseInfo.result);
							MyApplication.editor.commit();

							listAll = Result.getData().getList();

							ArrayList<OrderData> list_tobepaid_text = new ArrayList<OrderData>();
							ArrayList<OrderData> list_upload_text = new ArrayList<OrderData>();
							ArrayList<OrderData> list_pending_text = new ArrayList<OrderData>();
							ArrayList<OrderData> list_overdue_Text = new ArrayList<OrderData>();

							ArrayList<OrderData> list_tobepaid_image = new ArrayList<OrderData>();
							ArrayList<OrderData> list_upload_image = new ArrayList<OrderData>();
							ArrayList<OrderData> list_pending_image = new ArrayList<OrderData>();
							ArrayList<OrderData> list_overdue_image = new ArrayList<OrderData>();

							if (listAll.size() > 0) {
								// Sorts each order into one of eight lists by status and type.
								for (int i = 0; i < listAll.size(); i++) {

									OrderData data = listAll.get(i);
									String status = data.getStatus();
									String type = data.getType();

									// Orders with a status outside "0" to "3", or a type other
									// than "image" or "text", fall into no list and are not shown.
									if (status.equals("0")) {//待支付

										if ("image".equals(type)) {
											list_tobepaid_image.add(data);

										} else if("text".equals(type)){
											list_tobepaid_text.add(data);
										}

									} else if (status.equals("1")) {
										if ("image".equals(type)) {
											list_upload_image.add(data);

										} else if("text".equals(type)){
											list_upload_text.add(data);
										}

									} else if (status.equals("2")) {
										if ("image".equals(type)) {
											list_pending_image.add(data);

										} else if("text".equals(type)){
											list_pending_text.add(data);
										}

									} else if (status.equals("3")) {
										if ("image".equals(type)) {
											list_overdue_image.add(data);

										} else if("text".equals(type)){
											list_overdue_Text.add(data);
										}
									}
								}
							}

							//待支付
							textAdapter tadp_tobepaid=new textAdapter(list_tobepaid_text);
							imgAdapter iadp_tobepaid=new imgAdapter(list_tobepaid_image);

							textListView_tobepaid.setAdapter(tadp_tobepaid);
							imgListView_tobepaid.setAdapter(iadp_tobepaid);

							// Called after setAdapter so the helper works on the new adapter's
							// rows.
							utils.setListViewHeightBasedOnChildren(textListView_tobepaid);
							utils.setListViewHeightBasedOnChildren(imgListView_tobepaid);

							//待上传
							textAdapter tadp_upload=new textAdapter(list_upload_text);
							imgAdapter iadp_upload=new imgAdapter(list_upload_image);

							textListView_upload.setAdapter(tadp_upload);
							imgListView_upload.setAdapter(iadp_upload);

							utils.setListViewHeightBasedOnChildren(textListView_upload);
							utils.setListViewHeightBasedOnChildren(imgListView_upload);

							//待审
							textAdapter tadp_pending=new textAdapter(list_pending_text);
							imgAdapter iadp_pending=new imgAdapter(list_pending_image);

							textListView_pending.setAdapter(tadp_pending);
							imgListView_pending.setAdapter(iadp_pending);

							utils.setListViewHeightBasedOnChildren(textListView_pending);
							utils.setListViewHeightBasedOnChildren(imgListView_pending);

							//已审
							textAdapter tadp_overdue=new textAdapter(list_overdue_Text);
							imgAdapter iadp_overdue=new imgAdapter(list_overdue_image);

							textListView_overdue.setAdapter(tadp_overdue);
							imgListView_overdue.setAdapter(iadp_overdue);

							utils.setListViewHeightBasedOnChildren(textListView_overdue);
							utils.setListViewHeightBasedOnChildren(imgListView_overdue);


							// The order here fixes page positions: a tab's index and
							// onPageSelected's position both refer to it.
							List<View> viewList=new ArrayList<View>();// 将要分页显示的View装入数组中
							viewList.add(page_tobepaid);
							viewList.add(page_upload);
							viewList.add(page_pending);
							viewList.add(page_overdue);

							MpagerAdapter mpagerAdapter = new MpagerAdapter(viewList);
							viewPagerRlease.setAdapter(mpagerAdapter);
							// Each new adapter opens on page 2, the pending page.
							viewPagerRlease.setCurrentItem(2);

						} else {
							// A nonzero code is passed to utils.auto_Login together with the
							// activity.
							utils.auto_Login(Result.getCode(), getActivity());
						}
					}

				}

			});

		}
	}

	/**
	 * Sets bmpW and offset and moves the cursor to the centre of the first tab.
	 */
	public void initImageView(int columns, ImageView imageView) {// 根据标题列数初始化ImageView滑动条
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度

		// Only the cursor field is handled; any other ImageView is left unchanged.
		if (imageView == cursor) {
			bmpW = BitmapFactory.decodeResource(getResources(),
					R.drawable.bb).getWidth();// 获取图片宽度
			// Example: a 1080 px screen, 4 columns and a 60 px bitmap give (270 - 60) / 2 = 105
			// px; integer division drops any remainder.
			offset = (screenW / columns - bmpW) / 2;// 计算偏移量
			Matrix matrix = new Matrix();
			matrix.postTranslate(offset, 0);
			imageView.setImageMatrix(matrix);// 设置动画初始位置

		}
	}

	public class mOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// One tab's width: with the example above, 105 * 2 + 60 = 270 px, so moving from page
			// 1 to page 3 animates x from 270 to 810.
			int one = offset * 2 + bmpW;
			Animation animation = new TranslateAnimation(one * currIndex, one
					* position, 0, 0);
			// Updated after the animation is built, so the start point uses the old page.
			currIndex = position;
			// Keeps the cursor at its end point; the next animation starts from currIndex times
			// the tab width, matching this end.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

	}

	/**
	 * Lists image orders; each row shows a status button, a 1-based number, the media image and
	 * the order's dates.
	 */
	class imgAdapter extends BaseAdapter{
		private List<OrderData> list;

		public imgAdapter(List<OrderData> list){
			this.list=list;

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A new row is inflated only when no recycled view is given; its looked-up children
			// are kept in a holder tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.fragment_release_img_listview_item, null);

				holder.button = (Button) convertView.findViewById(R.id.button);
				holder.num = (TextView) convertView
						.findViewById(R.id.num);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.start_date = (TextView) convertView.findViewById(R.id.start_date);
				holder.end_date = (TextView) convertView.findViewById(R.id.end_date);
				holder.create = (TextView) convertView.findViewById(R.id.create);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			OrderData oda = list.get(position);
			String status = oda.getStatus();

			// Every order reaching this adapter was sorted by a status of "0" to "3", so one
			// branch always sets the text.
			if ("0".equals(status)) {//待支付

				holder.button.setText("支付");

			} else if ("1".equals(status)) {
				holder.button.setText("上传");

			} else if ("2".equals(status)) {
				holder.button.setText("待审");

			} else if ("3".equals(status)) {
				holder.button.setText("已审");
			}

			// Position 0 shows "1.", position 4 shows "5.".
			holder.num.setText((position + 1) + ".");
			// The media value is handed to the shared BitmapUtils to load into the row's image.
			bitmapUtils.display(holder.img, oda.getMedia());

			String create_date=oda.getCreate();
			String start_date=oda.getStart();
			String end_date=oda.getEnd();

			// Each date string is parsed as a long and formatted by utils.LongToDate; a null date
			// leaves that TextView's current text unchanged, which on a recycled row is the
			// previous order's.
			if(create_date!=null){
				holder.create.setText(utils.LongToDate(Long.parseLong(create_date))+"创建");
			}
			if(start_date!=null){
				holder.start_date.setText(utils.LongToDate(Long.parseLong(start_date)));
			}
			if(end_date!=null){
				holder.end_date.setText("到"+utils.LongToDate(Long.parseLong(end_date)));
			}

			return convertView;
		}

		class ViewHolder {
			Button button;
			TextView num;
			ImageView img;
			TextView start_date;
			TextView end_date;
			TextView create;

		}
	}


	/**
	 * Same rows as imgAdapter, but the media value is shown as text rather than loaded as an
	 * image.
	 */
	class textAdapter extends BaseAdapter{
		private ArrayList<OrderData> list;

		public textAdapter(ArrayList<OrderData> list){
			this.list=list;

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.fragment_release_text_listview_item, null);

				holder.button = (Button) convertView.findViewById(R.id.button);
				holder.num = (TextView) convertView
						.findViewById(R.id.num);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.start_date = (TextView) convertView.findViewById(R.id.start_date);
				holder.end_date = (TextView) convertView.findViewById(R.id.end_date);
				holder.create = (TextView) convertView.findViewById(R.id.create);


				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			OrderData oda = list.get(position);
			String status = oda.getStatus();

			if ("0".equals(status)) {//待支付

				holder.button.setText("支付");

			} else if ("1".equals(status)) {
				holder.button.setText("上传");

			} else if ("2".equals(status)) {
				holder.button.setText("待审");

			} else if ("3".equals(status)) {
				holder.button.setText("已审");
			}

			holder.num.setText((position + 1) + ".");
			// For text orders the media field holds the text itself.
			holder.text.setText(oda.getMedia());

			String create_date=oda.getCreate();
			String start_date=oda.getStart();
			String end_date=oda.getEnd();

			if(create_date!=null){
				holder.create.setText(utils.LongToDate(Long.parseLong(create_date))+"创建");
			}
			if(start_date!=null){
				holder.start_date.setText(utils.LongToDate(Long.parseLong(start_date)));
			}
			if(end_date!=null){
				holder.end_date.setText("到"+utils.LongToDate(Long.parseLong(end_date)));
			}

			return convertView;
		}

		class ViewHolder {
			Button button;
			TextView num;
			TextView text;
			TextView start_date;
			TextView end_date;
			TextView create;

		}
	}
	/**
	 * Tab click handler; the page index is fixed when it is built.
	 */
	public class mOnClickListener implements View.OnClickListener {
		private int index = 0;
		private ViewPager viewPager;

		public mOnClickListener(int i, ViewPager viewPager) {// 点击title的标签，跳至相应的页面
			index = i;
			this.viewPager = viewPager;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * Pages the four prebuilt views; the views themselves serve as the page keys.
	 */
	public class MpagerAdapter extends PagerAdapter {

		private List<View> viewList;// 分页显示的view的数组

		public MpagerAdapter(List<View> viewList) {
			this.viewList = viewList;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the view it added.
			return view == object;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// Keeps PagerAdapter's default answer, which reports each page as unchanged.
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Adds the prebuilt page to the container; destroyItem removes the same view again.
			view.addView(viewList.get(position));
			return viewList.get(position);
		}
	}
}
