/*
 * JSON response holder for a list of orders. Each order has media, status, remark, type and three
 * time strings: create, start and end.
 */
package com.belrovo.kflifeclient.bean;

import java.util.ArrayList;

public class OrderListBean {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private ArrayList<OrderData> list;

		public ArrayList<OrderData> getList() {
			return list;
		}
	}

	public static class OrderData {

		private String media;
		private String status;
		private String remark;
		private String type;
		/**
		 * The three times are raw strings, so ordering or range checks need parsing first.
		 */
		private String create;
		private String start;
		private String end;

		public String getMedia() {
			return media;
		}

		public String getStatus() {
			return status;
		}

		public String getRemark() {
			return remark;
		}

		public String getType() {
			return type;
		}

		public String getCreate() {
			return create;
		}

		public String getStart() {
			return start;
		}

		public String getEnd() {
			return end;
		}
	}
}
