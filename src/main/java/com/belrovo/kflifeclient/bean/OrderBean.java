/*
 * JSON response holder whose data carries three string lists, news, active and coupon, matching
 * LinkBean's three keys.
 */
package com.belrovo.kflifeclient.bean;

import java.util.ArrayList;

public class OrderBean {

	private int code;
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {

		private ArrayList<String> news;
		private ArrayList<String> active;
		private ArrayList<String> coupon;

		public ArrayList<String> getNews() {
			return news;
		}

		public ArrayList<String> getActive() {
			return active;
		}

		public ArrayList<String> getCoupon() {
			return coupon;
		}
	}
}
