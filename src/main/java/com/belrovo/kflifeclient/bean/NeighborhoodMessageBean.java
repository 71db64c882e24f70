/*
 * JSON response holder for a chat thread. chatto_user describes one user by id, username, nickname
 * and avatar, and list holds the messages in the order they were parsed.
 */
package com.belrovo.kflifeclient.bean;

import java.util.List;

public class NeighborhoodMessageBean {

	private int code;
	private DataEntity data;

	public int getCode() {
		return code;
	}

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		private ChattoUserEntity chatto_user;
		private List<ListEntity> list;

		public ChattoUserEntity getChatto_user() {
			return chatto_user;
		}

		public List<ListEntity> getList() {
			return list;
		}

		public static class ChattoUserEntity {

			private String userid;
			private String username;
			private String nickname;
			private String useravatar;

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
		}

		public static class ListEntity {

			/**
			 * Each message has only send, message and time strings and no user fields of its own,
			 * so user details come from chatto_user.
			 */
			private String send;
			private String message;
			private String time;

			public String getSend() {
				return send;
			}

			public String getMessage() {
				return message;
			}

			public String getTime() {
				return time;
			}
		}
	}
}
