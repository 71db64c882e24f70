/*
 * Turns stored content into plain text. It removes markdown-style image markers and one following
 * space, turns br tags into newlines, strips all other tags and decodes five entities. Null input
 * gives an empty string.
 */
package com.belrovo.kflifeclient.utils;

/**
 * 内容转纯文本：去掉图片标记和html标签
 */
public class HtmlContent {

	public static String parseToText(String content) {
		if (content == null) {
			return "";
		}
		// "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
		return content.replaceAll("!\\[[^\\]]*\\]\\([^)]*\\) ?", "")
				.replaceAll("(?i)<br\\s*/?>", "\n")
				.replaceAll("<[^>]*>", "")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&")
				.trim();
	}
}
