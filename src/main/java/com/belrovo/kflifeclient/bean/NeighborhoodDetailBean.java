package com.belrovo.kflifeclient.bean;

import java.util.ArrayList;
import java.util.List;

public class NeighborhoodDetailBean {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private List<ListData> list;

		public List<ListData> getList() {
			return list;
		}
	}

	public static class ListData {

		private String tweet_id;
		private String tweet_userid;
		private String tweet_nickname;
		private String tweet_useravatar;
		private String tweet_create;
		private String tweet_content;
		private String liked;
		private ArrayList<LikeListData> like_list;
		private ArrayList<CommentListData> comment_list;

		public String getTweet_id() {
			return tweet_id;
		}

		public String getTweet_userid() {
			return tweet_userid;
		}

		public String getTweet_nickname() {
			return tweet_nickname;
		}

		public String getTweet_useravatar() {
			return tweet_useravatar;
		}

		public String getTweet_create() {
			return tweet_create;
		}

		public String getTweet_content() {
			return tweet_content;
		}

		public String getLiked() {
			return liked;
		}

		public ArrayList<LikeListData> getLike_list() {
			return like_list;
		}

		public ArrayList<CommentListData> getComment_list() {
			return comment_list;
		}
	}

	public static class LikeListData {

		private String userid;
		private String useravatar;

		public String getUserid() {
			return userid;
		}

		public String getUseravatar() {
			return useravatar;
		}
	}

	public static class CommentListData {

		private String comment_id;
		private String userid;
		private String username;
		private String nickname;
		private String useravatar;
		private String at_userid;
		private String at_nickname;
		private String comment_content;
		private String comment_time;

		public String getComment_id() {
			return comment_id;
		}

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

		public String getAt_userid() {
			return at_userid;
		}

		public String getAt_nickname() {
			return at_nickname;
		}

		public String getComment_content() {
			return comment_content;
		}

		public String getComment_time() {
			return comment_time;
		}
	}
}
