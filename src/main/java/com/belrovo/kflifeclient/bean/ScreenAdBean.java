/*
 * JSON response holder for a list of entries, each pairing an image string with a link string.
 */
package com.belrovo.kflifeclient.bean;

import java.util.ArrayList;

public class ScreenAdBean {

	private int code;
	private ArrayList<Data> data;

	public int getCode() {
		return code;
	}

	public ArrayList<Data> getData() {
		return data;
	}

	public static class Data {

		private String image;
		private String link;

		public String getImage() {
			return image;
		}

		public String getLink() {
			return link;
		}
	}
}
