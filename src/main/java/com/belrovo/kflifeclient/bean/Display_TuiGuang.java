/*
 * JSON response holder for a list of items, each with a media string, an order string and a list
 * of link entries.
 */
package com.belrovo.kflifeclient.bean;

import java.util.List;

public class Display_TuiGuang {

	private int code;
	private List<DataEntity> data;

	public int getCode() {
		return code;
	}

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {

		private String media;
		private String order;
		private List<LinkEntity> link;

		public String getMedia() {
			return media;
		}

		public String getOrder() {
			return order;
		}

		public List<LinkEntity> getLink() {
			return link;
		}

		/**
		 * Unlike LinkBean, whose news, active and coupon are strings, these four counters parse as
		 * int and stay zero when a key is absent.
		 */
		public static class LinkEntity {

			private int news;
			private int active;
			private int coupon;
			private int scene;

			public int getNews() {
				return news;
			}

			public int getActive() {
				return active;
			}

			public int getCoupon() {
				return coupon;
			}

			public int getScene() {
				return scene;
			}
		}
	}
}
