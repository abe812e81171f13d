/*
 * Serializable mutable holder for a position, with latitude and longitude as doubles plus city and
 * address text.
 */
package cn.lordalio.tuangou.domain;

import java.io.Serializable;

/**
 * 定位结果
 */
public class MLocation implements Serializable {
	private static final long serialVersionUID = 1L;

	private double lat;
	private double lng;
	private String city;
	private String address;

	/**
	 * Leaves lat and lng at 0.0 and city and address null, so a real position of 0.0 cannot be
	 * told apart from an unset one.
	 */
	public MLocation() {
	}

	public MLocation(double lat, double lng, String city, String address) {
		this.lat = lat;
		this.lng = lng;
		this.city = city;
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
