/*
 * JSON response holder for a user's published texts. It holds a list of items with media, nickname
 * and avatar, plus two counts, display_text_num and my_text_num.
 */
package com.belrovo.kflifeclient.bean;

import java.util.List;

public class PublishBen {

	private int code;
	private DataEntity data;

	public int getCode() {
		return code;
	}

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		private List<MyTextEntity> my_text;
		/**
		 * Both counts are strings, so they must be parsed before any arithmetic or comparison.
		 */
		private String display_text_num;
		private String my_text_num;

		public List<MyTextEntity> getMy_text() {
			return my_text;
		}

		public String getDisplay_text_num() {
			return display_text_num;
		}

		public String getMy_text_num() {
			return my_text_num;
		}

		public static class MyTextEntity {

			private String media;
			private String nickname;
			private String user_avatar;

			public String getMedia() {
				return media;
			}

			public String getNickname() {
				return nickname;
			}

			public String getUser_avatar() {
				return user_avatar;
			}
		}
	}
}
