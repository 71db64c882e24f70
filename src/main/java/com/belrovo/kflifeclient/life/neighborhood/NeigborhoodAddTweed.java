/*
 * Lets the user pick a topic tag and hands it back to the calling screen. Text typed into the edit
 * box becomes a live extra row in the first list. applyTweed posts a topic request whose response
 * fills up to three lists. The first list's rows, the typed entry plus the server topics, live in
 * one ArrayList that the activity and Adapter share, so changes show after notifyDataSetChanged or
 * a new adapter. Each adapter shows rows wrapped in '#'. A tap sets result code 1 with a "topic"
 * extra and finishes the activity.
 */
package com.belrovo.kflifeclient.life.neighborhood;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.AddTweedBenNew;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class NeigborhoodAddTweed extends BaseActivity{

	private EditText edit;
	private Adapter  adapter;
	private Button right;
	private Button back;
	/**
	 * Backs the first list; Adapter stores this same reference rather than a copy, so entries
	 * added or removed here appear in that list once it is refreshed.
	 */
	private List<AddTweedBenNew.DataEntity.MineEntity> list;
	/**
	 * Becomes 1 once a typed entry has been appended and never goes back to 0; while it is 1, the
	 * last element of list is that entry, which afterTextChanged and the insertion index in
	 * onSuccess both rely on.
	 */
	private int judge=0;
	private TextView title;
	private ListView neighobr_add_tweed;
	private ListView hot_add_tweed;
	private ListView huzhu_add_tweed;
	/**
	 * Section containers for the own/typed topics, hot topics and display topics; code here only
	 * ever makes them visible, when their section gets data.
	 */
	private LinearLayout linear1;
	private LinearLayout linear2;
	private LinearLayout linear3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tweed);
		initView();
	}

	@Override
	public void initView() {
		neighobr_add_tweed       =(ListView) findViewById(R.id.neighobr_add_tweed);
		hot_add_tweed				=(ListView) findViewById(R.id.hot_add_tweed);
		huzhu_add_tweed			=(ListView) findViewById(R.id.huzhu_add_tweed);
		linear1			=(LinearLayout) findViewById(R.id.linear1);
		linear2			=(LinearLayout) findViewById(R.id.linear2);
		linear3			=(LinearLayout) findViewById(R.id.linear3);
		
		list=new ArrayList<AddTweedBenNew.DataEntity.MineEntity>();
		title    =(TextView) findViewById(R.id.title);
		title.setText("标签列表");
		right   =(Button) findViewById(R.id.right);
		right.setVisibility(View.GONE);
		back     =(Button) findViewById(R.id.back);
		edit     =(EditText) findViewById(R.id.edit);
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// the typed text is kept as the last entry of the list and replaced on every change
				if(!s.toString().equals("")){

					// A keystroke can arrive before the server response, when no adapter exists
					// yet; then one is built over list, otherwise the existing one is refreshed.
					if(adapter==null){
						linear1.setVisibility(View.VISIBLE);
						neighobr_add_tweed.setVisibility(View.VISIBLE);
						AddTweedBenNew.DataEntity.MineEntity adm=new AddTweedBenNew.DataEntity.MineEntity();
						adm.setTopic(s.toString());
						if(judge==0){
							list.add(adm);
							judge=1;
						}else{
							// Example: typing "ab" after "a" removes the "a" entry at the end and
							// appends "ab", so the list size stays the same.
							list.remove(list.size()-1);
							list.add(adm);
						}
						adapter=new Adapter(NeigborhoodAddTweed.this,list);
						neighobr_add_tweed.setAdapter(adapter);
						// The list height is recomputed after every content change.
						utils.setListViewHeightBasedOnChildren(neighobr_add_tweed);
						
					}else{
						linear1.setVisibility(View.VISIBLE);
						neighobr_add_tweed.setVisibility(View.VISIBLE);
						AddTweedBenNew.DataEntity.MineEntity adm=new AddTweedBenNew.DataEntity.MineEntity();
						adm.setTopic(s.toString());
						if(judge==0){
							list.add(adm);
							judge=1;
						}else{
							list.remove(list.size()-1);
							list.add(adm);
						}
						adapter.notifyDataSetChanged();
						utils.setListViewHeightBasedOnChildren(neighobr_add_tweed);
					}
					
				}
				
			}
		});
		
		applyTweed();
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
	public void applyTweed(){
		// The token is read with null as the default and added to the request without a check.
		final String token=MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para=new RequestParams();
		para.addBodyParameter("method", "tweet_topic");
		para.addBodyParameter(Const.TOKEN, token);
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http=new HttpUtils();
		// onStart, onLoading and onFailure are empty, so a failed request leaves the lists as they
		// are and shows no message.
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {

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
				AddTweedBenNew Result=utils.json2Bean(response.result, AddTweedBenNew.class);
				
				// A null result, or code 0 with null data, is dropped without any message.
				if(Result!=null&&(Result.getData()!=null||Result.getCode()!=0)){
					// Code 0 is the success path; mine, tweet and display are each handled on
					// their own, and a null part leaves its section untouched.
					if(Result.getCode()==0){
						if(Result.getData().getMine()!=null){
							// Server topics go into the shared list before any entry already
							// typed (judge counts it), which stays last for afterTextChanged.
							list.addAll(list.size()-judge, Result.getData().getMine());
							linear1.setVisibility(View.VISIBLE);
							neighobr_add_tweed.setVisibility(View.VISIBLE);
							// A new Adapter replaces any one the text watcher made; both wrap the
							// same list, so the typed entry survives. Example: with one typed
							// entry (judge 1) and three server topics, the topics take indexes 0
							// to 2 and the typed entry moves to index 3.
							adapter=new Adapter(NeigborhoodAddTweed.this,list);
							neighobr_add_tweed.setAdapter(adapter);
							utils.setListViewHeightBasedOnChildren(neighobr_add_tweed);
						}
						if(Result.getData().getTweet()!=null){
							linear2.setVisibility(View.VISIBLE);
							hot_add_tweed.setVisibility(View.VISIBLE);
							// This local name shadows the field adapter, so the text watcher still
							// refreshes only the first list's adapter.
							Adapter1 adapter=new Adapter1(NeigborhoodAddTweed.this,Result.getData().getTweet());
							hot_add_tweed.setAdapter(adapter);
							utils.setListViewHeightBasedOnChildren(hot_add_tweed);
						}
						if(Result.getData().getDisplay()!=null){
							linear3.setVisibility(View.VISIBLE);
							huzhu_add_tweed.setVisibility(View.VISIBLE);
							Adapter2 adapter=new Adapter2(NeigborhoodAddTweed.this,Result.getData().getDisplay());
							huzhu_add_tweed.setAdapter(adapter);
							utils.setListViewHeightBasedOnChildren(huzhu_add_tweed);
						}
					}else{
						// Any non-zero code goes to utils.auto_Login together with this activity.
						utils.auto_Login(Result.getCode(), NeigborhoodAddTweed.this);
					}
				}
		}
			
		});}
	/**
	 * Shows list entries as '#topic#' rows. A tap sets result code 1 with the extra "topic" and
	 * finishes; for example, the topic garden returns "#garden#".
	 */
	class Adapter extends BaseAdapter{

		private Context context;
		private List<AddTweedBenNew.DataEntity.MineEntity> list;
		public Adapter(Context context,
				List<AddTweedBenNew.DataEntity.MineEntity> list) {
			this.context=context;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Logs each topic as its row is bound.
			utils.l("----------"+list.get(position).getTopic());
			Holder holder;
			// Rows are inflated only when no recycled view is offered; otherwise the Holder stored
			// in the view's tag supplies the child views.
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.activity_add_tweed_item, null);
				holder=new Holder();
				holder.neighobr_add_tweed_item=(TextView) convertView.findViewById(R.id.neighobr_add_tweed_item);
				holder.linearlayout=(LinearLayout) convertView.findViewById(R.id.linearlayout);
				convertView.setTag(holder);
				
			}else{
				holder=(Holder) convertView.getTag();
			}
			
			
			holder.neighobr_add_tweed_item.setText("#"+list.get(position).getTopic()+"#");
			// The listener is set again on every bind, so a recycled row returns the topic at its
			// current position, not the one it first showed.
			holder.linearlayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("topic", "#"+list.get(position).getTopic()+"#");
					setResult(1,intent);
					finish();
				}
			});
		return convertView;
		}
		
	}
	/**
	 * Caches a row's text view and clickable container so recycled rows skip findViewById.
	 */
	class Holder{
		TextView neighobr_add_tweed_item;
		LinearLayout linearlayout;
	}
	/**
	 * Same binding and tap result as Adapter, but over the server's tweet entries in
	 * hot_add_tweed; this list is never changed after binding.
	 */
	class Adapter1 extends BaseAdapter{

		private Context context;
		private List<AddTweedBenNew.DataEntity.TweetEntity> list;
		public Adapter1(Context context,
				List<AddTweedBenNew.DataEntity.TweetEntity> list) {
			this.context=context;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
		Holder1 holder1;
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.activity_add_tweed_item, null);
				holder1=new Holder1();
				holder1.neighobr_add_tweed_item=(TextView) convertView.findViewById(R.id.neighobr_add_tweed_item);
				holder1.linearlayout=(LinearLayout) convertView.findViewById(R.id.linearlayout);
				convertView.setTag(holder1);
				
			}else{
				holder1=(Holder1) convertView.getTag();
			}
			
			
			holder1.neighobr_add_tweed_item.setText("#"+list.get(position).getTopic()+"#");
			holder1.linearlayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("topic", "#"+list.get(position).getTopic()+"#");
					setResult(1,intent);
					finish();
				}
			});
		return convertView;
		}
		
	}
	/**
	 * Same role as Holder, for Adapter1 rows.
	 */
	class Holder1{
		TextView neighobr_add_tweed_item;
		LinearLayout linearlayout;
	}
	/**
	 * Same as Adapter1, but over the server's display entries in huzhu_add_tweed.
	 */
	class Adapter2 extends BaseAdapter{

		private Context context;
		private List<AddTweedBenNew.DataEntity.DisplayEntity> list;
		public Adapter2(Context context,
				List<AddTweedBenNew.DataEntity.DisplayEntity> list) {
			this.context=context;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
		Holder2 holder2;
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.activity_add_tweed_item, null);
				holder2=new Holder2();
				holder2.neighobr_add_tweed_item=(TextView) convertView.findViewById(R.id.neighobr_add_tweed_item);
				holder2.linearlayout=(LinearLayout) convertView.findViewById(R.id.linearlayout);
				convertView.setTag(holder2);
				
			}else{
				holder2=(Holder2) convertView.getTag();
			}
			
			
			holder2.neighobr_add_tweed_item.setText("#"+list.get(position).getTopic()+"#");
			holder2.linearlayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("topic", "#"+list.get(position).getTopic()+"#");
					setResult(1,intent);
					finish();
				}
			});
		return convertView;
		}
		
	}
	/**
	 * Same role as Holder, for Adapter2 rows.
	 */
	class Holder2{
		TextView neighobr_add_tweed_item;
		LinearLayout linearlayout;
	}
	}
