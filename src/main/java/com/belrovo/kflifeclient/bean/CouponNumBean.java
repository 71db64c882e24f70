/*
 * JSON response holder whose data holds one coupon value, kept as a string.
 */
package com.belrovo.kflifeclient.bean;

public class CouponNumBean {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private String coupon;

		public String getCoupon() {
			return coupon;
		}
	}
}
