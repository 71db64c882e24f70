/*
 * JSON response holder for a list of coupons, each giving the coupon id, shop id, title, image,
 * money amount and two status strings.
 */
package com.belrovo.kflifeclient.bean;

import java.util.ArrayList;

public class CouponBean {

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

			private String coupon;
			private String shop_id;
			private String title;
			private String image;
			private String money;
			/**
			 * status and user_status are two separate flags kept as raw strings, and money is a
			 * string too, so any comparison or arithmetic on them needs parsing first.
			 */
			private String status;
			private String user_status;

			public String getCoupon() {
				return coupon;
			}

			public String getShop_id() {
				return shop_id;
			}

			public String getTitle() {
				return title;
			}

			public String getImage() {
				return image;
			}

			public String getMoney() {
				return money;
			}

			public String getStatus() {
				return status;
			}

			public String getUser_status() {
				return user_status;
			}
		}
	}
}
