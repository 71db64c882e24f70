/*
 * Plain holder for three strings, news, active and coupon, with no status code of its own.
 */
package com.belrovo.kflifeclient.bean;

public class LinkBean {

	private String news;
	private String active;
	private String coupon;

	public String getNews() {
		return news;
	}

	public String getActive() {
		return active;
	}

	public String getCoupon() {
		return coupon;
	}
}
