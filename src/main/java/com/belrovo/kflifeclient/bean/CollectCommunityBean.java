/*
 * JSON response holder that sorts communities into three lists, home, work and other. All three
 * use the CommunityData entry type, which has a compound string and a name.
 */
package com.belrovo.kflifeclient.bean;

import java.util.List;

public class CollectCommunityBean {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private List<CommunityData> home;
		private List<CommunityData> work;
		private List<CommunityData> other;

		public List<CommunityData> getHome() {
			return home;
		}

		public List<CommunityData> getWork() {
			return work;
		}

		public List<CommunityData> getOther() {
			return other;
		}
	}

	/**
	 * Declared at the top level so that each of the three lists can reuse it.
	 */
	public static class CommunityData {

		private String compound;
		private String name;

		public String getCompound() {
			return compound;
		}

		public String getName() {
			return name;
		}
	}
}
