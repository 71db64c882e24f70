/*
 * JSON response holder for notices. It has the same shape as AtMeBen, except that the HTML
 * fragment is read from an html field instead of at_html.
 */
package com.belrovo.kflifeclient.bean;

import java.util.List;

public class NoticeBen {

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

		public static class ListEntity {

			/**
			 * unread, like every field here, is a string, so testing it means comparing text
			 * rather than a boolean.
			 */
			private String unread;
			private String html;
			private String comment_userid;
			private String tweet_id;
			private String topic;
			private String comment_time;

			public String getUnread() {
				return unread;
			}

			public String getHtml() {
				return html;
			}

			public String getComment_userid() {
				return comment_userid;
			}

			public String getTweet_id() {
				return tweet_id;
			}

			public String getTopic() {
				return topic;
			}

			public String getComment_time() {
				return comment_time;
			}
		}
	}
}
