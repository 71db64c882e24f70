/*
 * JSON response holder with two codes: the outer status code and a separate int code inside data.
 */
package com.belrovo.kflifeclient.bean;

public class SmsCodeBean {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private int code;

		public int getCode() {
			return code;
		}
	}
}
