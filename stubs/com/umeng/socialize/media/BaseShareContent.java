// Plain stand-in for the share service: the title, text, image and link of one platform's share.
package com.umeng.socialize.media;

public class BaseShareContent {
	public String title, text, targetUrl;
	public UMImage image;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String text) {
		this.text = text;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
