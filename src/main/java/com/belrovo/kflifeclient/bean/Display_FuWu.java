/*
 * JSON response holder whose data is a list of items, each holding only a media string.
 */
package com.belrovo.kflifeclient.bean;

import java.util.List;

public class Display_FuWu {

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

		public String getMedia() {
			return media;
		}
	}
}
