/*
 * JSON response holder for a list of compounds. Each compound has an id, a name, coordinates, a
 * virtual flag and a display_num count.
 */
package com.belrovo.kflifeclient.bean;

import java.util.ArrayList;

public class NearByCommunityBean {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private ArrayList<CompoundData> compound;

		public ArrayList<CompoundData> getCompound() {
			return compound;
		}

		public static class CompoundData {

			private String id;
			private String name;
			/**
			 * lat and lng stay strings, so they must be parsed to numbers before any distance or
			 * map use, and parsing empty text throws.
			 */
			private String lat;
			private String lng;
			private String virtual;
			private String display_num;

			public String getId() {
				return id;
			}

			public String getName() {
				return name;
			}

			public String getLat() {
				return lat;
			}

			public String getLng() {
				return lng;
			}

			public String getVirtual() {
				return virtual;
			}

			public String getDisplay_num() {
				return display_num;
			}
		}
	}
}
