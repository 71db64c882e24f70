/*
 * JSON response holder for a list of items, each pairing a media string with an avatar string.
 */
package com.belrovo.kflifeclient.bean;

import java.util.List;

public class Display_LingLi {

	private int code;
	private List<DataEntity> data;

	public int getCode() {
		return code;
	}

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {

		private String media;
		private String avatar;

		public String getMedia() {
			return media;
		}

		public String getAvatar() {
			return avatar;
		}
	}
}
