/*
 * JSON response holder for the coupons in a user's wallet. Each coupon has id, title, money,
 * expired, used, shop and shop_id strings.
 */
package com.belrovo.kflifeclient.bean;

import java.util.ArrayList;

public class MyWalletCouponBean {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private ArrayList<CouponData> list;

		public ArrayList<CouponData> getList() {
			return list;
		}

		public static class CouponData {

			private String id;
			private String title;
			private String money;
			/**
			 * expired and used are strings rather than booleans or dates, so any check on them
			 * compares text.
			 */
			private String expired;
			private String used;
			private String shop;
			private String shop_id;

			public String getId() {
				return id;
			}

			public String getTitle() {
				return title;
			}

			public String getMoney() {
				return money;
			}

			public String getExpired() {
				return expired;
			}

			public String getUsed() {
				return used;
			}

			public String getShop() {
				return shop;
			}

			public String getShop_id() {
				return shop_id;
			}
		}
	}
}
