// Plain stand-in for the share service: an image to share, given as a URL or a drawable id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	/** The URL (String) or the drawable id (Integer). */
	public final Object source;

	public UMImage(Context context, String url) {
		source = url;
	}

	public UMImage(Context context, int drawableId) {
		source = drawableId;
	}
}
