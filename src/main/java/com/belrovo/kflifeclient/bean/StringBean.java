/*
 * JSON response holder that pairs a status code with one string result.
 */
package com.belrovo.kflifeclient.bean;

public class StringBean {

	private int code;
	private String data;

	public int getCode() {
		return code;
	}

	public String getData() {
		return data;
	}
}
