/*
 * Html.fromHtml tag handler that makes inline images clickable. When it is called for a closing
 * body tag, it covers each image span that has a source with a clickable span. Clicking that span
 * opens the source with ACTION_VIEW through the stored context.
 */
package com.belrovo.kflifeclient.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import org.xml.sax.XMLReader;

/**
 * Html.fromHtml的标签处理：内容结束时让其中的图片可点击，点击打开图片地址
 */
public class MxgsaTagHandler implements Html.TagHandler {
	private Context context;

	public MxgsaTagHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// Opening tags and every other tag are ignored. Acting only at the end means every image
		// span already exists in output.
		if (opening || !"body".equalsIgnoreCase(tag)) {
			return;
		}
		for (ImageSpan image : output.getSpans(0, output.length(), ImageSpan.class)) {
			final String source = image.getSource();
			// An image without a source has nothing to open, so it stays unclickable.
			if (source == null) {
				continue;
			}
			// The clickable span covers exactly the image's range. The final source variable is
			// captured per image, so each span opens its own address.
			output.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(source)));
				}
			}, output.getSpanStart(image), output.getSpanEnd(image), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
