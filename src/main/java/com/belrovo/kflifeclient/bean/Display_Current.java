/*
 * JSON response holder whose data carries one image_toward string alongside the status code.
 */
package com.belrovo.kflifeclient.bean;

public class Display_Current {

	private int code;
	private DataEntity data;

	public int getCode() {
		return code;
	}

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		private String image_toward;

		public String getImage_toward() {
			return image_toward;
		}
	}
}
