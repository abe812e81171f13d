/*
 * Serializable record for one shop branch. lng and lat are strings that callers parse into
 * numbers, and street and phone are fixed at construction with no getters.
 */
package cn.lordalio.tuangou.domain;

import java.io.Serializable;

/**
 * 分店: 名称, 地址, 电话, 经纬度
 */
public class ShopInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String street;
	private String phone;
	/**
	 * In the constructor lng comes before lat, so check the argument order when building one.
	 */
	private String lng;
	private String lat;

	public ShopInfo(String name, String street, String phone, String lng, String lat) {
		this.name = name;
		this.street = street;
		this.phone = phone;
		this.lng = lng;
		this.lat = lat;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
}
