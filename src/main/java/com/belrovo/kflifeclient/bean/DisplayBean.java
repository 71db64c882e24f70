/*
 * JSON response holder for a list of displays, each an id and a name. DisplayData is declared at
 * the top level beside Data, not inside it.
 */
package com.belrovo.kflifeclient.bean;

import java.util.ArrayList;

public class DisplayBean {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private ArrayList<DisplayData> display;

		public ArrayList<DisplayData> getDisplay() {
			return display;
		}
	}

	public static class DisplayData {

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
