/*
 * JSON response holder for a list of entries with sign, title and content strings. It has the same
 * shape as noticeData in DisplayCurrentBean and as PropertyBean.Data.
 */
package com.belrovo.kflifeclient.bean;

import java.util.List;

public class Display_GongGao {

	private int code;
	private List<DataEntity> data;

	public int getCode() {
		return code;
	}

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {

		private String sign;
		private String title;
		private String content;

		public String getSign() {
			return sign;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}
	}
}
