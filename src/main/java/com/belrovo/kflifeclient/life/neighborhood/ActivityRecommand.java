/*
 * Holds a parsed response: a numeric code and a data object whose list carries recommended
 * entries, each with a title, an image address and a link. It has only getters.
 */
package com.belrovo.kflifeclient.life.neighborhood;

import java.util.List;

public class ActivityRecommand {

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

			private String title;
			private String image;
			private String link;

			public String getTitle() {
				return title;
			}

			public String getImage() {
				return image;
			}

			public String getLink() {
				return link;
			}
		}
	}
}
