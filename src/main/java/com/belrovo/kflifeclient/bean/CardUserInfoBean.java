/*
 * JSON response holder for one user's profile: a status code plus a single Data object with
 * username, name, avatar, sex, signature, hobby and profession strings.
 */
package com.belrovo.kflifeclient.bean;

public class CardUserInfoBean {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	/**
	 * Nested as one object rather than a list, so callers read the fields straight from getData.
	 */
	public static class Data {

		private String username;
		private String name;
		private String avatar;
		private String sex;
		private String signature;
		private String hobby;
		private String profession;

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
