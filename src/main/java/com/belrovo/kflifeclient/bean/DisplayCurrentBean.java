/*
 * JSON response holder that gathers several feeds in one data object. It holds displays with a
 * name and a toward value, notices with sign, title and content, and three media lists for text,
 * card and media items. Only MediaData adds an order and a link to its media string.
 */
package com.belrovo.kflifeclient.bean;

import java.util.ArrayList;
import java.util.List;

public class DisplayCurrentBean {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		/**
		 * display is typed as List while the other four are ArrayList, so a caller that needs
		 * ArrayList methods must copy it.
		 */
		private List<DisplayData> display;
		private ArrayList<noticeData> notice;
		private ArrayList<TextData> text;
		private ArrayList<CardData> card;
		private ArrayList<MediaData> media;

		public List<DisplayData> getDisplay() {
			return display;
		}

		public ArrayList<noticeData> getNotice() {
			return notice;
		}

		public ArrayList<TextData> getText() {
			return text;
		}

		public ArrayList<CardData> getCard() {
			return card;
		}

		public ArrayList<MediaData> getMedia() {
			return media;
		}
	}

	public static class DisplayData {

		private String name;
		private String toward;

		public String getName() {
			return name;
		}

		public String getToward() {
			return toward;
		}
	}

	public static class noticeData {

		private String sign;
		private String title;
		private String content;

		public String getSign() {
			return sign;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}
	}

	/**
	 * TextData and CardData have the same single media field but are separate types, so one list
	 * cannot be assigned to the other.
	 */
	public static class TextData {

		private String media;

		public String getMedia() {
			return media;
		}
	}

	public static class CardData {

		private String media;

		public String getMedia() {
			return media;
		}
	}

	public static class MediaData {

		private String media;
		private String order;
		private String link;

		public String getMedia() {
			return media;
		}

		public String getOrder() {
			return order;
		}

		public String getLink() {
			return link;
		}
	}
}
