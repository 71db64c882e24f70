/*
 * JSON response holder for a list of entries, each pairing a coupon string with an image string.
 */
package com.belrovo.kflifeclient.bean;

import java.util.List;

public class ShakeCouponBean {

	private int code;
	private List<Data> data;

	public int getCode() {
		return code;
	}

	public List<Data> getData() {
		return data;
	}

	public static class Data {

		private String coupon;
		private String image;

		public String getCoupon() {
			return coupon;
		}

		public String getImage() {
			return image;
		}
	}
}
