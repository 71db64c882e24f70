/*
 * JSON response holder that carries a status code and one phone string inside data.
 */
package com.belrovo.kflifeclient.bean;

public class CompoundPhone {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private String phone;

		public String getPhone() {
			return phone;
		}
	}
}
