/*
 * JSON response holder for a list of user cards. Each entry carries the id, account name,
 * nickname, avatar, sex, hobby, profession and signature as strings.
 */
package com.belrovo.kflifeclient.bean;

import java.util.List;

public class BussinessCardBean {

	private int code;
	private DataEntity data;

	public int getCode() {
		return code;
	}

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		private List<ListEntity> list;

		public List<ListEntity> getList() {
			return list;
		}

		/**
		 * Every field is a string, sex included, so a caller that compares one must match the
		 * exact parsed text rather than a number.
		 */
		public static class ListEntity {

			private String userid;
			private String username;
			private String nickname;
			private String useravatar;
			private String sex;
			private String hobby;
			private String profession;
			private String signature;

			public String getUserid() {
				return userid;
			}

			public String getUsername() {
				return username;
			}

			public String getNickname() {
				return nickname;
			}

			public String getUseravatar() {
				return useravatar;
			}

			public String getSex() {
				return sex;
			}

			public String getHobby() {
				return hobby;
			}

			public String getProfession() {
				return profession;
			}

			public String getSignature() {
				return signature;
			}
		}
	}
}
