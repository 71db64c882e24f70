/*
 * JSON response holder whose data groups plain string lists under four keys, news, active, coupon
 * and scene, with no nested entry objects. Display_TuiGuang uses the same four keys as integers in
 * its link entries.
 */
package com.belrovo.kflifeclient.bean;

import java.util.List;

public class Display_Image {

	private int code;
	private DataEntity data;

	public int getCode() {
		return code;
	}

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		private List<String> news;
		private List<String> active;
		private List<String> coupon;
		private List<String> scene;

		public List<String> getNews() {
			return news;
		}

		public List<String> getActive() {
			return active;
		}

		public List<String> getCoupon() {
			return coupon;
		}

		public List<String> getScene() {
			return scene;
		}
	}
}
