/*
 * JSON response holder that pairs a status code with one boolean result.
 */
package com.belrovo.kflifeclient.bean;

public class BooleanBean {

	private int code;
	private boolean data;

	public int getCode() {
		return code;
	}

	public boolean isData() {
		return data;
	}
}
