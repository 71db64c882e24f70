/*
 * JSON response holder for one post's detail view. It has the same post fields as NeighborhoodBean
 * minus source, compound and topic. Its like and comment types extend NeighborhoodBean's, so code
 * that takes those parent types also accepts them.
 */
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

	/**
	 * Adds nothing. It gives this bean's lists their own element type while keeping them
	 * assignable to the parent type.
	 */
	public static class LikeListData extends NeighborhoodBean.LikeListData {
	}

	/**
	 * Adds the commenter's avatar, which the feed's comment type does not carry.
	 */
	public static class CommentListData extends NeighborhoodBean.CommentListData {

		private String useravatar;

		public String getUseravatar() {
			return useravatar;
		}
	}
}
