/*
 * Shows one neighborhood post with its comment thread and lets the user comment, reply, delete
 * their own comments, like and share it. initDetail posts a tweet_search request; on success the
 * reply fills listdatas, initHead rebuilds the list header (author, HTML body in a WebView, like
 * avatars, buttons), and the adapter draws the first entry's comment list as rows. Every action
 * that changes server state ends by calling initDetail again, so header and rows are redrawn from
 * fresh data; pull-to-refresh does the same. sendTextID and sendTextATID hold the target of the
 * next comment and are set by the comment button or a tap on a comment row, then read by
 * sendText_method.
 */
package com.belrovo.kflifeclient.life.neighborhood;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovo.kflifeclient.ActivityLogin;
import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.NeighborhoodDetailBean;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.CustomDialog;
import com.belrovo.kflifeclient.utils.HtmlContent;
import com.belrovo.kflifeclient.utils.utils;
import com.belrovo.kflifeclient.widget.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the pull-down gesture of swipeRefreshLayout calls onRefresh,
 * which reloads the post.
 */
public class ActivityNeighborhoodDetail extends BaseActivity implements
		OnRefreshListener {
	private LayoutInflater mInflater;
	@ViewInject(R.id.listView)
	ListView listView;

	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;

	@ViewInject(R.id.commonEnterRoot)
	FrameLayout commonEnterRoot;
	@ViewInject(R.id.sendText)
	TextView sendText;
	@ViewInject(R.id.comment)
	EditText comment;

	BitmapUtils bitmapUtils;
	NeighborhoodDetailListViewAdapter adapter;
	/**
	 * Shared by reference with the adapter, so initDetail can clear and refill it and only notify
	 * the adapter. Only index 0 is ever read: it is the post, and its comment list supplies the
	 * rows.
	 */
	ArrayList<NeighborhoodDetailBean.ListData> listdatas;
	/**
	 * The header view currently attached to listView, kept so initHead can remove it before adding
	 * a new one.
	 */
	View mListHead;
	/**
	 * Post id from the launching intent; every reload and every like request uses it.
	 */
	String id = "";
	String userid = "";
	
	/**
	 * Selects the API method in delete_maopao: 0 sends tweet_delete, 1 sends tweet_comment_delete.
	 */
	int TYPE_delete_tweet = 0;
	int TYPE_delete_comment = 1;
	// HTML template from assets; the tweet content replaces ${webview_content}
	String bubble;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maopao_detail);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {
		try {
			// If the asset cannot be opened the exception is ignored and bubble stays null.
			bubble = readTextFile(getAssets().open("bubble"));
		} catch (Exception e1) {
		}
		title.setText("冒泡详情");
		right.setText("");
		Drawable drawable = getResources().getDrawable(
				R.drawable.morebtn_nav2x);
		// setCompoundDrawables draws a drawable only within the bounds set on it, so the 30x30
		// bounds are what make the icon appear on the right button.
		drawable.setBounds(0, 0, 30, 30);
		right.setCompoundDrawables(null, null, drawable, null);

		commonEnterRoot.setVisibility(View.VISIBLE);
		InputMethodManager inputManager = (InputMethodManager) comment
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// Keeps the soft keyboard closed on entry, although the comment bar is made visible.
		inputManager.hideSoftInputFromWindow(
				comment.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
		comment.setText("");

		bitmapUtils = new BitmapUtils(this);
		mInflater = LayoutInflater.from(this);
		listdatas = new ArrayList<NeighborhoodDetailBean.ListData>();
		
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		userid = intent.getStringExtra("userid");
		// The default comment target is the post itself, with no mentioned user, until a comment
		// row is tapped.
		sendTextID = id;
		initDetail(id);
		sendText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText_method();
			}
		});

		swipeRefreshLayout.setOnRefreshListener(this);
		// Shows the spinner for the first load; both callbacks of initDetail clear it, except when
		// the parsed result is null.
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
	}
	  /**
	   * Reads the whole stream in 1 KB chunks into memory and decodes it with the platform default
	   * charset. An IOException is swallowed, and whatever was read before it is returned,
	   * possibly an empty string.
	   */
	  private String readTextFile(InputStream inputStream) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte buf[] = new byte[1024];
			int len;
			try {
				while ((len = inputStream.read(buf)) != -1) {
					outputStream.write(buf, 0, len);
				}
				outputStream.close();
				inputStream.close();
			} catch (IOException e) {

			}
			return outputStream.toString();
		}
	/**
	 * Loads the post with its comments and likes. Control passes to initHead and the adapter only
	 * when the server returns code 0 and a non-empty list; any other code goes to utils.auto_Login
	 * with that code.
	 */
	public void initDetail(String id) {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "tweet_search");
		para.addBodyParameter("token", token);
		para.addBodyParameter("tweet", id);
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("format", "json");
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, Const.apiUrl, para,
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

						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						utils.l("detail===" + responseInfo.result);
						swipeRefreshLayout.setRefreshing(false);

						// Every backslash-quote pair in the raw reply is removed before the JSON
						// is mapped to NeighborhoodDetailBean.
						String jsonstring = responseInfo.result.replace("\\\"", "")
								.trim();
						utils.l("jsonstring=detail=tweet_search===" + jsonstring);

						NeighborhoodDetailBean Result = utils
								.json2Bean(jsonstring,
										NeighborhoodDetailBean.class);
						if (Result != null) {
							if (Result.getCode() == 0) {
								// The unmodified reply, not the stripped string, is cached in
								// shared preferences under tweet_search.
								MyApplication.editor.putString("tweet_search",
										responseInfo.result);
								MyApplication.editor.commit();

								ArrayList<NeighborhoodDetailBean.ListData> linshilist = (ArrayList<NeighborhoodDetailBean.ListData>) Result
										.getData().getList();
								
								// An empty list leaves listdatas, the header and the rows exactly
								// as they were and only shows a toast.
								if(linshilist !=null&&linshilist.size()==0){
									utils.t("冒泡可能已经不存在");
									return;
								}else{
									// On a reload the adapter already exists and holds this same
									// list, so refilling it and notifying is enough. On the first
									// load the header is added before setAdapter, since older
									// platform versions of ListView accept header views only
									// before an adapter is set.
									if (listdatas.size() > 0) {
										listdatas.clear();
										listdatas.addAll(linshilist);
										initHead();
										adapter.notifyDataSetChanged();
									} else {
										listdatas.clear();
										listdatas.addAll(linshilist);
										initHead();
										adapter = new NeighborhoodDetailListViewAdapter(
												listdatas);
										listView.setAdapter(adapter);
									}
								}

							} else {
								utils.auto_Login(Result.getCode(),
										ActivityNeighborhoodDetail.this);
							}
						}
					}
				});
	}

	/**
	 * Caches the row's child views; getView stores it as a keyed tag under R.id.Commentlayout.
	 */
	static class ViewHolder {
		TextView time;
		TextView name;
		TextView content;
		ImageView icon;
		RelativeLayout Commentlayout;

	}

	/**
	 * Rows are the comments of datas.get(0); the post itself is drawn as the list header, not as a
	 * row.
	 */
	public class NeighborhoodDetailListViewAdapter extends BaseAdapter {
		private ArrayList<NeighborhoodDetailBean.ListData> datas;

		public NeighborhoodDetailListViewAdapter(
				ArrayList<NeighborhoodDetailBean.ListData> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			// Counts the comments of the first entry, not the entries, because each row is one
			// comment.
			return datas != null ? datas.get(0).getComment_list().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return datas.get(0).getComment_list() != null
					&& position < getCount() ? datas.get(0).getComment_list()
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.activity_maopao_detail_item, parent, false);
				holder.Commentlayout = (RelativeLayout) convertView
						.findViewById(R.id.Commentlayout);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				// Uses the keyed tag rather than setTag(Object), so the holder is read back with
				// the same key below.
				convertView.setTag(R.id.Commentlayout, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.Commentlayout);
			}
			// Every row reads the same post entry; position indexes only into its comment list.
			final NeighborhoodDetailBean.ListData data = datas.get(0);
			final NeighborhoodDetailBean.CommentListData commentdata = data
					.getComment_list().get(position);

			bitmapUtils.display(holder.icon, commentdata.getUseravatar());
			final String commentUserId = commentdata.getUserid();
			holder.icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", commentUserId);
					intent.setClass(ActivityNeighborhoodDetail.this,
							ActivityUserInfo.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});

			holder.name.setText(commentdata.getNickname());
			// Comment times arrive in seconds and are multiplied by 1000 to get milliseconds, e.g.
			// 1400000000 becomes 1400000000000.
			holder.time.setText(utils.getYearDateHourMinSS(Long
					.parseLong(commentdata.getComment_time()) * 1000));

			holder.content.setClickable(true);
			// LinkMovementMethod is needed for the ClickableSpan below to receive taps; the link
			// colour is made transparent so the ForegroundColorSpan sets the visible colour.
			holder.content.setLinkTextColor(Color.TRANSPARENT);
			holder.content.setMovementMethod(LinkMovementMethod.getInstance());

			final String atuser_name = commentdata.getAt_nickname();
			final String atuser_id = commentdata.getAt_userid();
			final String user_name = commentdata.getUsername();
			final String user_id = commentdata.getUserid();
			final String comment_id = commentdata.getComment_id();
			if (atuser_name != null) {
				OnClickListener atListener = new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("id", atuser_id);
						intent.setClass(ActivityNeighborhoodDetail.this,
								ActivityUserInfo.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				};

				String tmpstring = "";
				// A mention is prefixed only when the text does not already contain "@name", so it
				// is never shown twice.
				if (commentdata.getComment_content().contains(
						"@" + atuser_name)) {
					tmpstring = commentdata.getComment_content();
				} else {
					tmpstring = "@" + atuser_name + " "
							+ commentdata.getComment_content();
				}

				SpannableString spanString = new SpannableString(tmpstring);
				ForegroundColorSpan span = new ForegroundColorSpan(
						getResources().getColor(R.color.font_green));
				// The range covers "@" plus the name at the start of the text; for a name "Li" the
				// span runs from 0 to 3, covering "@Li". A tap on it opens that user's profile.
				spanString.setSpan(new Clickable(atListener), 0, atuser_name.length() + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(span, 0, atuser_name.length() + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.content.setText(spanString);
			} else {
				holder.content.setText(commentdata.getComment_content());
			}
			// Tapping a row of your own (prefs Const.ID equals the commenter) asks to delete that
			// comment; tapping anyone else's turns the comment bar into a reply to them.
			holder.Commentlayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (MyApplication.sp.getString(Const.ID, "").equals(
							user_id)) {
						dialog_delete(comment_id,TYPE_delete_comment);
					}else{
					commonEnterRoot.setVisibility(View.VISIBLE);
					comment.setFocusable(true);
					comment.setFocusableInTouchMode(true);
					comment.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) comment
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(comment, 0);
					comment.setHint("回复:" + user_name);
					// Replies still go to the post id, with the commenter sent as at_user by
					// sendText_method.
					sendTextID = data.getTweet_id();
					sendTextATID = user_id;
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Rebuilds the whole header from listdatas.get(0) on every successful load; callers must first
	 * make sure the list is not empty.
	 */
	void initHead() {
		final NeighborhoodDetailBean.ListData data = listdatas.get(0);
		// Removing the previous header keeps reloads from stacking one header per refresh; because
		// the view is freshly inflated, the like avatars added below never pile up either.
		if (mListHead != null)
			listView.removeHeaderView(mListHead);
		mListHead = mInflater.inflate(R.layout.activity_maopao_detail_head,
				null, false);
		// The false flag makes the header not selectable, so taps on it do not act as a list item
		// click.
		listView.addHeaderView(mListHead, null, false);
		ImageView icon = (ImageView) mListHead.findViewById(R.id.icon);
		bitmapUtils.display(icon, data.getTweet_useravatar());
		final String tweet_userid = data.getTweet_userid();
		icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", tweet_userid);
				intent.setClass(ActivityNeighborhoodDetail.this,
						ActivityUserInfo.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		TextView name = (TextView) mListHead.findViewById(R.id.name);
		name.setText(data.getTweet_nickname());
		TextView time = (TextView) mListHead.findViewById(R.id.time);
		// Post times are also in seconds and are scaled to milliseconds before formatting.
		time.setText(utils.getYearDateHourMinSS(Long.parseLong(data.getTweet_create()) * 1000));
		WebView webView = (WebView) mListHead.findViewById(R.id.comment);
		webView.getSettings().setJavaScriptEnabled(true);
		
		// Below API 16 the WebView background is set to 0, fully transparent; from 16 on it is
		// black with alpha 1 of 255.
		if(Build.VERSION.SDK_INT<16){
			webView.setBackgroundColor(0);
		}else{
			webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		}
		
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Newlines become <br> and each pair of spaces becomes a non-breaking space entity, so the
		// plain post text keeps its line and space layout inside HTML.
		String s = data.getTweet_content().replace("\n", "<br>");
			s=s.replace("  ", "&nbsp");
		// each ![..](url) of the content shows as its image, linked to the url (opens ImagePagerActivity)
		s = s.replaceAll("!\\[[^\\]]*\\]\\(([^)]+)\\)", "<a href=\"$1\"><img src=\"$1\"></a>");
		// The template placeholder is replaced by the converted body, and the page is loaded with
		// no base URL, so only absolute image links resolve.
		String replaceContent = bubble.replace("${webview_content}", s);
        
		webView.loadDataWithBaseURL(null, replaceContent, "text/html", "UTF-8", null);
		// collect the distinct image urls contained in the tweet
		final ArrayList<String> imageUrls = new ArrayList<String>();
		Matcher matcher = pattern.matcher(data.getTweet_content().trim());
		while (matcher.find()) {
			String ipath = matcher.group();
			boolean flag=true;
			for (int i = 0; i < imageUrls.size(); i++) {
				if (ipath.equals(imageUrls.get(i))) {
					flag=false;
				}
			}
			if(flag){
			imageUrls.add(matcher.group());
			}
			
		}

		// Both the share button and the right title button build the same share: title and text
		// are the post's plain text, or fixed placeholders if it is empty; the first collected
		// image URL or a placeholder drawable is the picture. Without a token the login screen
		// opens instead.
		mListHead.findViewById(R.id.shareBtn).setOnClickListener(
				new OnClickListener() {// 分享

					@Override
					public void onClick(View view) {
						String token = MyApplication.sp.getString(Const.TOKEN,
								null);
						if (token == null) {
							utils.t("请先登录");
							Intent intent_btn_login = new Intent();
							intent_btn_login.putExtra("flag", "other");
							intent_btn_login.setClass(
									ActivityNeighborhoodDetail.this,
									ActivityLogin.class);
							startActivity(intent_btn_login);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						} else {

							UMSocialService mController = UMServiceFactory
									.getUMSocialService("com.umeng.share");
							WeiXinShareContent weixinContent = new WeiXinShareContent();
							if (HtmlContent.parseToText(
									listdatas.get(0).getTweet_content())
									.equals("")) {
								weixinContent.setTitle("暂无标题");
								weixinContent.setShareContent("暂无内容");
							} else {
								weixinContent
										.setTitle(HtmlContent
												.parseToText(listdatas.get(0)
														.getTweet_content()));
								weixinContent
										.setShareContent(HtmlContent
												.parseToText(listdatas.get(0)
														.getTweet_content()));
							}
							if (token != null) {
								weixinContent
										.setTargetUrl("http://center.tweetshare.example/app/tweet.php?id="
												+ listdatas.get(0).getTweet_id());
							}
							if (imageUrls.size() > 0) {
								weixinContent.setShareImage(new UMImage(
										ActivityNeighborhoodDetail.this,
										imageUrls.get(0)));
							} else {
								weixinContent.setShareImage(new UMImage(
										ActivityNeighborhoodDetail.this,
										R.drawable.share_placeholder));
							}
							mController.setShareMedia(weixinContent);

							final CircleShareContent circleMedia = new CircleShareContent();
							if (imageUrls.size() > 0) {
								circleMedia.setShareImage(new UMImage(
										ActivityNeighborhoodDetail.this,
										imageUrls.get(0)));
							} else {
								circleMedia.setShareImage(new UMImage(
										ActivityNeighborhoodDetail.this,
										R.drawable.share_placeholder));
							}
							if (token != null) {
								circleMedia
										.setTargetUrl("http://center.tweetshare.example/app/tweet.php?id="
												+ listdatas.get(0).getTweet_id());
							}
							// 设置朋友圈title
							if (HtmlContent.parseToText(
									listdatas.get(0).getTweet_content())
									.equals("")) {
								circleMedia.setShareContent("暂无内容");
								circleMedia.setTitle("暂无标题");
							} else {
								circleMedia
										.setShareContent(HtmlContent
												.parseToText(listdatas.get(0)
														.getTweet_content()));
								circleMedia.setTitle(HtmlContent
										.parseToText(listdatas.get(0)
												.getTweet_content()));
							}
							mController.setShareMedia(circleMedia);
							// Removing these platforms leaves the WeChat friend and moments
							// entries configured above in the share panel.
							mController.getConfig().removePlatform(
									SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,
									SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
							mController.openShare(ActivityNeighborhoodDetail.this,
									false);

						}
					}
				});
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String token = MyApplication.sp.getString(Const.TOKEN, null);
				if (token == null) {
					utils.t("请先登录");
					Intent intent_btn_login = new Intent();
					intent_btn_login.putExtra("flag", "other");
					intent_btn_login.setClass(ActivityNeighborhoodDetail.this,
							ActivityLogin.class);
					startActivity(intent_btn_login);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {

					UMSocialService mController = UMServiceFactory
							.getUMSocialService("com.umeng.share");
					WeiXinShareContent weixinContent = new WeiXinShareContent();
					if (HtmlContent.parseToText(
							listdatas.get(0).getTweet_content()).equals("")) {
						weixinContent.setTitle("暂无标题");
						weixinContent.setShareContent("暂无内容");
					} else {
						weixinContent.setTitle(HtmlContent.parseToText(listdatas
								.get(0).getTweet_content()));
						weixinContent
								.setShareContent(HtmlContent
										.parseToText(listdatas.get(0)
												.getTweet_content()));
					}
					if (token != null) {
						weixinContent
								.setTargetUrl("http://center.tweetshare.example/app/tweet.php?id="
										+ listdatas.get(0).getTweet_id());
					}
					if (imageUrls.size() > 0) {
						weixinContent.setShareImage(new UMImage(
								ActivityNeighborhoodDetail.this, imageUrls
										.get(0)));
					} else {
						weixinContent.setShareImage(new UMImage(
								ActivityNeighborhoodDetail.this,
								R.drawable.share_placeholder));
					}
					mController.setShareMedia(weixinContent);

					final CircleShareContent circleMedia = new CircleShareContent();
					if (imageUrls.size() > 0) {
						circleMedia.setShareImage(new UMImage(
								ActivityNeighborhoodDetail.this, imageUrls
										.get(0)));
					} else {
						circleMedia.setShareImage(new UMImage(
								ActivityNeighborhoodDetail.this,
								R.drawable.share_placeholder));
					}
					if (token != null) {
						circleMedia
								.setTargetUrl("http://center.tweetshare.example/app/tweet.php?id="
										+ listdatas.get(0).getTweet_id());
					}
					// 设置朋友圈title
					if (HtmlContent.parseToText(listdatas.get(0).getTweet_content()).equals("")) {
						circleMedia.setShareContent("暂无内容");
						circleMedia.setTitle("暂无标题");
					} else {
						circleMedia.setShareContent(HtmlContent
								.parseToText(listdatas.get(0)
										.getTweet_content()));
						circleMedia.setTitle(HtmlContent.parseToText(listdatas
								.get(0).getTweet_content()));
					}
					mController.setShareMedia(circleMedia);
					mController.getConfig().removePlatform(SHARE_MEDIA.SINA,
							SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ,
							SHARE_MEDIA.QZONE);
					mController.openShare(ActivityNeighborhoodDetail.this, false);

				}
			}
		});
		// Links inside the page never navigate by default: returning true hands each one to this
		// method. URLs containing an image extension open ImagePagerActivity over all collected
		// images; any other link is loaded into the same WebView.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("gif") || url.contains("jpg")
						|| url.contains("png") || url.contains("jpeg")
						|| url.contains("bmp")) {
					Intent intent = new Intent(ActivityNeighborhoodDetail.this,
							ImagePagerActivity.class);
					// pageNum is the index of the tapped URL in imageUrls; if the URL was not
					// collected, no pageNum extra is sent.
					for (int i = 0; i < imageUrls.size(); i++) {
						if (imageUrls.get(i).equals(url)) {
							intent.putExtra("pageNum", i);
						}
					}
					intent.putExtra("flag", "home");
					intent.putStringArrayListExtra("imageUrls", imageUrls);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});

		LinearLayout likeUsersLayout = (LinearLayout) mListHead
				.findViewById(R.id.likeUsersLayout);
		ArrayList<NeighborhoodDetailBean.LikeListData> likelista = data.getLike_list();
		// An empty like list hides the row; the avatars below are added to the freshly inflated
		// layout either way.
		if (likelista.size() == 0) {

			likeUsersLayout.setVisibility(View.GONE);
		} else {
			likeUsersLayout.setVisibility(View.VISIBLE);
		}
		// Each avatar takes 80 px across (60 px wide plus 10 px margins each side). If all of them
		// would not fit, only screenWidth/80 - 2 avatars are shown followed by a count button;
		// e.g. a 720 px screen and 10 likes give 800 > 694, so 7 avatars plus a button reading 10.
		if (likelista.size() * 80 > utils.getScreenWidth(this) - 26) {
			// The overflow condition guarantees this number is smaller than the like count, so the
			// loop below never reads past the list.
			int number = utils.getScreenWidth(this) / 80 - 2;

			utils.l("unmber" + number);
			for (int i = 0; i < number; i++) {
				CircleImageView cimage = new CircleImageView(this);
				bitmapUtils.display(cimage, likelista.get(i).getUseravatar());

				final String likeid = likelista.get(i).getUserid();
				LayoutParams lp = new LayoutParams(60, 60);
				lp.setMargins(10, 2, 10, 2);
				cimage.setLayoutParams(lp);
				likeUsersLayout.addView(cimage);
				cimage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("id", likeid);
						intent.setClass(ActivityNeighborhoodDetail.this,
								ActivityUserInfo.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});
			}
			LayoutParams lp = new LayoutParams(60, 60);
			lp.setMargins(10, 2, 10, 0);// 设置控件的外边距
			Button countButton = new Button(this);
			countButton.setText("" + likelista.size());
			countButton.setBackgroundResource(R.drawable.avast_tou);
			countButton.setTextSize(13f);
			countButton.setLayoutParams(lp);
			likeUsersLayout.addView(countButton);

		} else {

			for (int i = 0; i < likelista.size(); i++) {

				CircleImageView cimage = new CircleImageView(this);
				bitmapUtils.display(cimage, likelista.get(i).getUseravatar());

				final String likeid = likelista.get(i).getUserid();
				LayoutParams lp = new LayoutParams(60, 60);
				lp.setMargins(10, 2, 10, 2);
				cimage.setLayoutParams(lp);
				likeUsersLayout.addView(cimage);
				cimage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("id", likeid);
						intent.setClass(ActivityNeighborhoodDetail.this,
								ActivityUserInfo.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});
			}
		}

		CheckBox likeBtn = (CheckBox) mListHead.findViewById(R.id.likeBtn);
		// The box follows the server's liked flag; any value other than "0" or "1" leaves it in
		// its inflated default.
		if ("0".equals(data.getLiked())) {
			likeBtn.setChecked(false);
		} else if ("1".equals(data.getLiked())) {
			likeBtn.setChecked(true);
		}

		likeBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Uses the post id from the intent, then the reload in like resets the box
						// from the server's answer.
						like(id);
					}
				});
		mListHead.findViewById(R.id.commentBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						comment.setFocusable(true);
						comment.setFocusableInTouchMode(true);
						comment.requestFocus();
						InputMethodManager inputManager = (InputMethodManager) comment
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(comment, 0);
						comment.setHint("");
						comment.setText("");
						// Aims the next comment at the post itself and clears any reply target
						// left by a comment-row tap.
						sendTextID = id;
						sendTextATID = "";
					}
				});
		return;
	}

	/**
	 * Asks for confirmation before delete_maopao; despite the parameter name, the id may be a
	 * comment id, and type chooses which delete method is sent.
	 */
	public void dialog_delete(final String tweet_id,final int type) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("是否要删除信息");
		builder.setPositiveButton("删除",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						delete_maopao(tweet_id,type);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create()
				.show();
	}

	/**
	 * Sends the id under "id" for both delete methods. On code 0 it hides the keyboard and reloads
	 * the post; otherwise it shows the server message if present and passes the code to
	 * utils.auto_Login. A reply without a code is ignored.
	 */
	public void delete_maopao(String tweet_id,int type) {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		if(type==TYPE_delete_tweet){
			para.addBodyParameter("method", "tweet_delete");
		}else if(type==TYPE_delete_comment){
			para.addBodyParameter("method", "tweet_comment_delete");
		}
		
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("token", token);
		para.addBodyParameter("id", tweet_id);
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
						utils.t("连接服务器失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							if (!obj.isNull("code")) {
								int code = obj.getInt("code");
								if (code == 0) {
									InputMethodManager inputManager = (InputMethodManager) comment
											.getContext().getSystemService(
													Context.INPUT_METHOD_SERVICE);
									inputManager.hideSoftInputFromWindow(
											comment.getWindowToken(),
											0);
									initDetail(id);
								} else {
									if (!obj.isNull("message")) {
										String value = obj.getString("message");
										utils.t(value);
									}
									utils.auto_Login(code,
											ActivityNeighborhoodDetail.this);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Target of the next comment: sendTextID is the post id, sendTextATID is the user being
	 * replied to, or empty for a plain comment.
	 */
	String sendTextID = "";
	String sendTextATID = "";

	/**
	 * Empty input only raises a toast. at_user is sent only when sendTextATID is non-empty, so a
	 * plain comment carries no mention.
	 */
	public void sendText_method() {
		if (comment.getText().toString().length() == 0) {
			utils.t("内容不能为空");
		} else {
			String token = MyApplication.sp.getString(Const.TOKEN, null);
			RequestParams para = new RequestParams();
			para.addBodyParameter("method", "tweet_comment_add");
			para.addBodyParameter("token", token);
			para.addBodyParameter("id", sendTextID);
			if (sendTextATID.length() != 0) {
				para.addBodyParameter("at_user", sendTextATID);
			}
			para.addBodyParameter("v", Const.APIVersion);
			para.addBodyParameter("content", comment.getText().toString());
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
							utils.t("连接服务器失败");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject obj = new JSONObject(responseInfo.result);
								if (!obj.isNull("code")) {
									int code = obj.getInt("code");
									if (code == 0) {
										utils.t("发布成功");
										InputMethodManager inputManager = (InputMethodManager) comment
												.getContext().getSystemService(
														Context.INPUT_METHOD_SERVICE);
										inputManager.hideSoftInputFromWindow(
												comment.getWindowToken(),
												0);
										// After a successful post the input, hint and reply target
										// are all reset, so the next message is a plain comment
										// unless a row is tapped again; sendTextID keeps its last
										// value.
										comment.setText("");
										comment.setHint("");
										sendTextATID = "";
										comment.clearFocus();
										initDetail(id);
									} else {
										if (!obj.isNull("message")) {
											String value = obj
													.getString("message");
											utils.t(value);
										}
										utils.auto_Login(code,
												ActivityNeighborhoodDetail.this);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		}

	}

	/**
	 * Posts a tweet_like request for the given id; on code 0 it reloads the post so the like
	 * count, avatars and checkbox state come from the server.
	 */
	public void like(String tweet_id) {
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "tweet_like");
		para.addBodyParameter("token", token);
		para.addBodyParameter("id", tweet_id);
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

					// A network failure is silent here: no toast and no reload.
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							if (!obj.isNull("code")) {
								int code = obj.getInt("code");
								if (code == 0) {
									initDetail(id);
								} else {
									if (!obj.isNull("message")) {
										String value = obj.getString("message");
										utils.t(value);
									}
									utils.auto_Login(code,
											ActivityNeighborhoodDetail.this);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		InputMethodManager inputManager = (InputMethodManager) comment
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(
				comment.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
		initDetail(id);
	}

	class Clickable extends ClickableSpan implements OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		/**
		 * 重写父类点击事件
		 */
		@Override
		public void onClick(View v) {
			// ClickableSpan declares onClick(View) as abstract, so this one method serves both the
			// span and the OnClickListener interface.
			mListener.onClick(v);
		}

		/**
		 * 重写父类updateDrawState方法 我们可以给TextView设置字体各种效果
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);

			// Removes the default link underline so the mention looks like green text only.
			ds.setUnderlineText(false); // 去掉下划线
		}

	}

	/**
	 * Of these helpers, only this one checks for a null swipeRefreshLayout; the others assume view
	 * injection has already run.
	 */
	protected final void disableRefreshing() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(false);
		}
	}

	protected final void enableSwipeRefresh(boolean enable) {
		swipeRefreshLayout.setEnabled(enable);
	}

	protected final boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}

	protected final void setRefreshing(boolean refreshing) {
		swipeRefreshLayout.setRefreshing(refreshing);
	}
	@SuppressWarnings("static-access")
		final String imageString = "(http|https):.*?.[.]{1}(gif|jpg|png|bmp)";
		Pattern pattern = Pattern.compile(imageString);

}
