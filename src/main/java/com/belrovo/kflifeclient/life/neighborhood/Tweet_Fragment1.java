/*
 * Topic list screen: initTopic posts tweet_topic, merges the mine, tweet and display lists in that
 * order into one duplicate-free topics list, and shows each entry as "#topic#". A tap looks up the
 * topic by position and passes it to onTopic, which subclasses override; here it opens
 * Activity_Tweet_All.
 */
package com.belrovo.kflifeclient.life.neighborhood;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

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

/**
 * 话题:列出 tweet_topic 的全部话题(我的、热门、互助),点击打开该话题的冒泡
 */
public class Tweet_Fragment1 extends Fragment {

	ListView topic_list;
	/**
	 * Its order must match the adapter rows, since a tap reads topics.get(position).
	 */
	List<String> topics = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tweet_fragment_topic, container, false);
		topic_list = (ListView) v.findViewById(R.id.topic_list);
		topic_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onTopic(topics.get(position));
			}
		});
		// Requested on every view creation; the list stays empty until the reply arrives.
		initTopic();
		return v;
	}

	/**
	 * 点击一个话题
	 */
	protected void onTopic(String topic) {
		Intent in = new Intent(getActivity(), Activity_Tweet_All.class);
		in.putExtra("topic", topic);
		startActivity(in);
	}

	public void initTopic() {
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "tweet_topic");
		// The body key is the value of Const.TOKEN itself rather than a fixed string.
		para.addBodyParameter(Const.TOKEN, MyApplication.sp.getString(Const.TOKEN, null));
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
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
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				AddTweedBenNew Result = utils.json2Bean(response.result, AddTweedBenNew.class);
				// A parsed reply with code 0 needs data; a non-zero code goes to auto_Login even
				// without data; anything else, including a parse failure, is ignored.
				if (Result != null && (Result.getData() != null || Result.getCode() != 0)) {
					if (Result.getCode() == 0) {
						// Cleared first so that repeated loads do not stack old topics.
						topics.clear();
						if (Result.getData().getMine() != null) {
							for (AddTweedBenNew.DataEntity.MineEntity item : Result.getData().getMine()) {
								addTopic(item.getTopic());
							}
						}
						if (Result.getData().getTweet() != null) {
							for (AddTweedBenNew.DataEntity.TweetEntity item : Result.getData().getTweet()) {
								addTopic(item.getTopic());
							}
						}
						if (Result.getData().getDisplay() != null) {
							for (AddTweedBenNew.DataEntity.DisplayEntity item : Result.getData().getDisplay()) {
								addTopic(item.getTopic());
							}
						}
						// Example: mine [A], tweet [B, A] and display [C] give topics [A, B, C]
						// and the rows #A#, #B#, #C#.
						List<String> names = new ArrayList<String>();
						for (String topic : topics) {
							names.add("#" + topic + "#");
						}
						topic_list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
					} else {
						utils.auto_Login(Result.getCode(), getActivity());
					}
				}
			}
		});
	}

	/**
	 * Uses exact string matching; a null topic is also kept, once.
	 */
	private void addTopic(String topic) {
		if (!topics.contains(topic)) {
			topics.add(topic);
		}
	}
}
