// Plain stand-in for the share service: keeps the media handed over (one per kind) and, when the share
// panel is opened, records them in lastShare so that a test can see what was shared.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
	/** The media of the last openShare, in the order they were first handed over. */
	public static List<Object> lastShare;

	private final Map<Class<?>, Object> media = new LinkedHashMap<Class<?>, Object>();
	private final SocializeConfig config = new SocializeConfig();

	public SocializeConfig getConfig() {
		return config;
	}

	/** A share content or an image; it replaces the one of the same kind. */
	public void setShareMedia(Object shareMedia) {
		media.put(shareMedia.getClass(), shareMedia);
	}

	/**
	 * Drops the text, which the real service would share.
	 */
	public void setShareContent(String text) {
	}

	public void openShare(Activity activity, boolean forceLogin) {
		lastShare = new ArrayList<Object>(media.values());
	}
}
