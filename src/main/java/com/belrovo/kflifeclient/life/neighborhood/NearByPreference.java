/*
 * Holds a parsed response with a numeric code and a list of goods, each with a name, a goods
 * address and an app image address; it has only getters.
 */
package com.belrovo.kflifeclient.life.neighborhood;

import java.util.List;

public class NearByPreference {

	private int code;
	private List<DataEntity> data;

	public int getCode() {
		return code;
	}

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {

		private String goods_name;
		private String goods_url;
		private String app_img_url;

		public String getGoods_name() {
			return goods_name;
		}

		public String getGoods_url() {
			return goods_url;
		}

		public String getApp_img_url() {
			return app_img_url;
		}
	}
}
