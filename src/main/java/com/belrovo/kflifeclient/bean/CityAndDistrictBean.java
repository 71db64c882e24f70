/*
 * JSON response holder whose data is a list of id and name pairs; CityList reads only the names to
 * fill its list view.
 */
package com.belrovo.kflifeclient.bean;

import java.util.ArrayList;

public class CityAndDistrictBean {

	private int code;
	private ArrayList<CityData> data;

	public int getCode() {
		return code;
	}

	public ArrayList<CityData> getData() {
		return data;
	}

	public static class CityData {

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
