/*
 * Mutable serializable bean for one push message. Type, title, content, link URL and ID are all
 * strings set through setters, since the only constructor takes no arguments.
 */
package cn.lordalio.tuangou.domain;

import java.io.Serializable;

/**
 * 推送消息
 */
public class Push implements Serializable {
	private static final long serialVersionUID = 1L;

	private String push_type;
	private String title;
	private String content;
	/**
	 * PushService reads this by type: a tab number for types 1 and 2, a shop ID for 3 and a web
	 * address for 4.
	 */
	private String link_url;
	private String id;

	public Push() {
	}

	public String getPush_type() {
		return push_type;
	}

	public void setPush_type(String push_type) {
		this.push_type = push_type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
