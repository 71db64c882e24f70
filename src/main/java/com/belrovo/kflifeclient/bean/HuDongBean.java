/*
 * JSON response holder for a list of entries with an id, title, icon and type. All four are kept
 * as strings, so callers compare type by its text.
 */
package com.belrovo.kflifeclient.bean;

import java.util.ArrayList;

public class HuDongBean {

	private int code;
	private ArrayList<Data> data;

	public int getCode() {
		return code;
	}

	public ArrayList<Data> getData() {
		return data;
	}

	public static class Data {

		private String id;
		private String title;
		private String icon;
		private String type;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getIcon() {
			return icon;
		}

		public String getType() {
			return type;
		}
	}
}
