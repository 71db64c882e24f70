/*
 * JSON response holder for a login result: a token, the user's id and name, a compound name, and
 * the is_exist_display and shop strings.
 */
package com.belrovo.kflifeclient.bean;

public class LoginBean {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private String token;
		private String id;
		private String name;
		private String compound_name;
		/**
		 * is_exist_display is a string, not a boolean, so it must be compared by its text.
		 */
		private String is_exist_display;
		private String shop;

		public String getToken() {
			return token;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getCompound_name() {
			return compound_name;
		}

		public String getIs_exist_display() {
			return is_exist_display;
		}

		public String getShop() {
			return shop;
		}
	}
}
