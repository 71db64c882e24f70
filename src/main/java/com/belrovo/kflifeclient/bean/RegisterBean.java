/*
 * JSON response holder whose data returns only the registered username.
 */
package com.belrovo.kflifeclient.bean;

public class RegisterBean {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private String username;

		public String getUsername() {
			return username;
		}
	}
}
