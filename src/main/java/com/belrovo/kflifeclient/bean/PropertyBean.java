/*
 * JSON response holder for a list of entries with title, content and sign. Only Data is
 * Serializable, so a single entry can go into an Intent or Bundle but the whole bean cannot.
 */
package com.belrovo.kflifeclient.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PropertyBean {

	private int code;
	private ArrayList<Data> data;

	public int getCode() {
		return code;
	}

	public ArrayList<Data> getData() {
		return data;
	}

	public static class Data implements Serializable {

		private String title;
		private String content;
		private String sign;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getSign() {
			return sign;
		}
	}
}
