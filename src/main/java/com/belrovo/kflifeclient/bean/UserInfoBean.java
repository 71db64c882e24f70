/*
 * JSON response holder for one user's full profile. It holds every field of CardUserInfoBean.Data
 * and adds id, email, tel and city.
 */
package com.belrovo.kflifeclient.bean;

public class UserInfoBean {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	/**
	 * Not a subclass of CardUserInfoBean.Data, so a profile of one type cannot be passed where the
	 * other is expected.
	 */
	public static class Data {

		private String id;
		private String username;
		private String name;
		private String avatar;
		private String sex;
		private String email;
		private String tel;
		private String city;
		private String signature;
		private String hobby;
		private String profession;

		public String getId() {
			return id;
		}

		public String getUsername() {
			return username;
		}

		public String getName() {
			return name;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getSex() {
			return sex;
		}

		public String getEmail() {
			return email;
		}

		public String getTel() {
			return tel;
		}

		public String getCity() {
			return city;
		}

		public String getSignature() {
			return signature;
		}

		public String getHobby() {
			return hobby;
		}

		public String getProfession() {
			return profession;
		}
	}
}
