/*
 * Serializable value holding one ad's ID, image URL, link URL and link type, all as strings; only
 * id and link_url can change after construction.
 */
package cn.lordalio.tuangou.domain;

import java.io.Serializable;

/**
 * 广告
 */
public class Advertising implements Serializable {
	/**
	 * Fixed at 1, so serialized copies stay readable as long as the fields keep their names and
	 * types.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String image_url;
	private String link_url;
	private String link_type;

	public Advertising(String id, String image_url, String link_url, String link_type) {
		this.id = id;
		this.image_url = image_url;
		this.link_url = link_url;
		this.link_type = link_type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public String getLink_type() {
		return link_type;
	}
}
