/*
 * Serializable record for one group-buying site with ID, name, count text and icon; icon can be
 * set but has no getter here.
 */
package cn.lordalio.tuangou.domain;

import java.io.Serializable;

/**
 * 团购网站
 */
public class Website implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Text, not a number, so parse it before comparing or adding.
	 */
	private String count;
	private String icon;

	public Website(String id, String name, String count, String icon) {
		this.id = id;
		this.name = name;
		this.count = count;
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
