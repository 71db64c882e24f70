/*
 * JSON response holder made of a status code and a data object. The data object groups topics into
 * three lists, mine, tweet and display, and each entry carries only a topic string.
 */
package com.belrovo.kflifeclient.bean;

import java.util.List;

public class AddTweedBenNew {

	private int code;
	private DataEntity data;

	public int getCode() {
		return code;
	}

	public DataEntity getData() {
		return data;
	}

	public static class DataEntity {

		private List<MineEntity> mine;
		private List<TweetEntity> tweet;
		private List<DisplayEntity> display;

		public List<MineEntity> getMine() {
			return mine;
		}

		public List<TweetEntity> getTweet() {
			return tweet;
		}

		public List<DisplayEntity> getDisplay() {
			return display;
		}

		/**
		 * MineEntity is the only entry type with a setter, so its topic can be changed after
		 * parsing; the other two are read-only.
		 */
		public static class MineEntity {

			private String topic;

			public String getTopic() {
				return topic;
			}

			public void setTopic(String topic) {
				this.topic = topic;
			}
		}

		public static class TweetEntity {

			private String topic;

			public String getTopic() {
				return topic;
			}
		}

		public static class DisplayEntity {

			private String topic;

			public String getTopic() {
				return topic;
			}
		}
	}
}
