/*
 * JSON response holder whose data is a flat list of users, each with an id, a nickname and an
 * avatar string, alongside the status code.
 */
package com.belrovo.kflifeclient.bean;

import java.util.List;

public class AllMessageListViewBean {

	private int code;
	private List<DataEntity> data;

	public int getCode() {
		return code;
	}

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {

		private String userid;
		private String nickname;
		private String useravatar;

		public String getUserid() {
			return userid;
		}

		public String getNickname() {
			return nickname;
		}

		public String getUseravatar() {
			return useravatar;
		}
	}
}
