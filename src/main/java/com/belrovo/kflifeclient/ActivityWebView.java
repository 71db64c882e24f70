/*
 * Shows a web page passed in by Intent extras inside an in-app WebView and adds a share panel for
 * QQ, QZone, WeChat and WeChat Moments. onCreate injects the annotated views, registers the QQ
 * sign-on handlers, and then initView sets up the WebView and its clients. The WebViewClient saves
 * each loaded page's title into title_share and share_content, which the share button reads later.
 * Taps on "tel:" links open a call dialog instead of loading. Sign-on results coming back through
 * onActivityResult are passed to the handler that mController holds for that request code.
 */
package com.belrovo.kflifeclient;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.CustomDialog;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.zhy.view.HorizontalProgressBarWithNumber;

public class ActivityWebView extends BaseActivity {

	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.more)
	ImageView more;
	@ViewInject(R.id.webview)
	WebView webview;
	@ViewInject(R.id.mprogressbar)
	HorizontalProgressBarWithNumber mprogressbar;
	BitmapUtils bitmapUtils;
	private String title_share;
	private String share_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		ViewUtils.inject(this);
		initShare();
		initView();
	}

	/**
	 * Registers the QZone and QQ sign-on handlers with the social SDK so that mController can use
	 * those platforms when the share panel opens.
	 */
	private void initShare() {
		 //QQ分享
		QZoneSsoHandler qZoneSsoHandler =new QZoneSsoHandler(ActivityWebView.this,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(ActivityWebView.this,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
    }
	/**
	 * Shared by the share click handler and onActivityResult, so sign-on results reach the same
	 * controller that opened the panel.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * A field, not a local, so its title and content carry over between taps; with a banner value
	 * other than null or "1", the previous tap's text stays in place.
	 */
	final WeiXinShareContent weixinContent = new WeiXinShareContent();
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void initView() {
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
		Intent intent = getIntent();
		String atitle = intent.getStringExtra("title");
		final String url = intent.getStringExtra("url");
		String pre = intent.getStringExtra("pre");
		final String name=intent.getStringExtra("name");
		final String banner=intent.getStringExtra("banner");
		final String urls=intent.getStringExtra("urls");
		final String image=intent.getStringExtra("image");
		// The "more" share button is shown only when "pre" is "preference"; when "pre" is absent
		// it is hidden, and any other value leaves the layout's default visibility.
		right.setVisibility(View.GONE);
		if(pre!=null){
			if (pre.equals("preference")) {
				more.setVisibility(View.VISIBLE);
			}
		}else{
			more.setVisibility(View.GONE);
		}
		title.setText(atitle);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setSupportZoom(true);  
		webview.getSettings().setLoadWithOverviewMode(true);  
		webview.getSettings().setBuiltInZoomControls(true); 
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		// Chooses the default zoom by exact screen density; for example 240 or 320 dpi give FAR
		// and 120 gives CLOSE, while an unlisted density such as 480 falls to MEDIUM.
		if (mDensity == 240) {
			webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == 160) {
			webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == 120) {
			webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}else if(mDensity == 320){
			webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}else if(mDensity == 213){
			webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}else {
			webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}
		webview.requestFocusFromTouch();
		final WebChromeClient m_chromeClient = new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar stays visible while loading is below 100 and is hidden once the value
				// reaches 100.
				if(newProgress<100){
					mprogressbar.setVisibility(View.VISIBLE);
					mprogressbar.setProgress(newProgress);
				}else{
					mprogressbar.setVisibility(View.GONE);
					mprogressbar.setProgress(newProgress);
				}
			}
		};
        webview.setWebChromeClient(m_chromeClient);
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					// Takes the prefix off and trims, so "tel: 4001234567" becomes "4001234567".
					dialog(url.replace("tel:", "").trim());
				}else{
					view.loadUrl(url);
				}
				return true;
			}
			

			@Override
			public void onPageFinished(WebView view, String url) {
				// The page title fills both the share title and the share text; until a page
				// finishes loading, both are still null.
				title_share= view.getTitle();
				share_content= view.getTitle();
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling the handler stops any page with a certificate error from loading.
				handler.cancel();
			}
		});
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs a stored token; without one, the login screen opens with flag
				// "other".
				String token=MyApplication.sp.getString(Const.TOKEN, null);
				if(token==null){
					utils.t("请先登录");
					Intent intent_btn_login=new Intent();
					intent_btn_login.putExtra("flag", "other");
					intent_btn_login.setClass(ActivityWebView.this, ActivityLogin.class);
					startActivity(intent_btn_login);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					QQShareContent qqShareContent = new QQShareContent();
					// For QQ, no banner means the "name" extra or a fixed fallback text is used;
					// banner "1" uses the loaded page's title, the "image" extra and the "urls"
					// link.
					if (banner==null) {
						if(name==null){
							qqShareContent.setTitle("限时特惠");
							qqShareContent.setShareContent("限时特惠");
						}else{
							qqShareContent.setTitle(name);
							qqShareContent.setShareContent(name);
						}
						mController.setShareMedia(qqShareContent);
					}else{
						if (banner.equals("1")) {
							qqShareContent.setShareContent(share_content);
							qqShareContent.setTitle(title_share);
							qqShareContent.setShareImage(new UMImage(ActivityWebView.this, image));
							qqShareContent.setTargetUrl(urls);
							// With any other banner value no QQ content is handed over.
							mController.setShareMedia(qqShareContent);
						}
					}
					QZoneShareContent qzone = new QZoneShareContent();
					if (banner==null) {
						if(name==null){
							qzone.setTitle("限时特惠");
							qzone.setShareContent("限时特惠");
						}else{
							qzone.setTitle(name);
							qzone.setShareContent(name);
						}
						mController.setShareMedia(qzone);
					}else{
						if (banner.equals("1")) {
							qzone.setShareContent(share_content);
							qzone.setTargetUrl(urls);
							qzone.setTitle(title_share);
							// As with QQ, other banner values hand over no QZone content.
							mController.setShareMedia(qzone);
						}
					}
					
					if (banner==null) {
						if(name==null){
							weixinContent.setTitle("限时特惠");
							weixinContent.setShareContent("限时特惠");
						}else{
							weixinContent.setTitle(name);
							weixinContent.setShareContent(name);
						}
					}else{
						if (banner.equals("1")) {
							weixinContent.setTitle(title_share);
							weixinContent.setShareContent(share_content);
						}
					}
					// WeChat always gets the "urls" link, and it gets the "image" extra unless
					// that is absent, in which case the bundled placeholder is used.
					weixinContent.setTargetUrl(urls);
					if (image==null) {
						weixinContent.setShareImage(new UMImage(ActivityWebView.this, R.drawable.share_placeholder));
					}else{
						weixinContent.setShareImage(new UMImage(ActivityWebView.this, image));
					}
					mController.setShareMedia(weixinContent);
					
					CircleShareContent circleMedia = new CircleShareContent();
					// Moments always uses the placeholder image, whatever "image" holds.
					circleMedia.setShareImage(new UMImage(ActivityWebView.this, R.drawable.share_placeholder));
					circleMedia.setTargetUrl(urls);
					if (banner==null) {
						if(name==null){
							circleMedia.setTitle("限时特惠");
							circleMedia.setShareContent("限时特惠");
						}else{
							circleMedia.setTitle(name);
							circleMedia.setShareContent(name);
						}
					}else{
						if (banner.equals("1")) {
							circleMedia.setTitle(title_share);
							circleMedia.setShareContent(share_content);
						}
					}
					// Sina sign-on is attached and the Tencent platform is removed before
					// openShare, so the panel opens with that configuration.
					mController.getConfig().setSsoHandler(new SinaSsoHandler());
					mController.setShareMedia(circleMedia);
					mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
					mController.openShare(ActivityWebView.this, false);
					// These calls run after openShare has already been started for this tap.
					mController.setShareContent("快发生活"+urls);
					mController.setShareMedia(new UMImage(ActivityWebView.this, R.drawable.kic));
					UMServiceFactory.getUMSocialService("com.umeng.login");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Looks up the sign-on handler registered for this request code; a null result means the
		// code does not belong to the share SDK, and nothing is forwarded.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		// Back closes the page with a slide-out-to-the-right animation, the mirror of the slide-in
		// used when opening screens.
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Every pause reloads the current page.
		webview.reload();
		super.onPause();
	}
	
	/**
	 * Shows the number with Call and Cancel buttons; Call sends an ACTION_CALL intent, which dials
	 * straight away and needs the CALL_PHONE permission.
	 */
	public void dialog(final String phone){
		CustomDialog.Builder builder=new CustomDialog.Builder(this);
		builder.setMessage(phone);
		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+phone));  
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
