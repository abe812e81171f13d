/*
 * Serializable record with two separate field sets, one for each constructor. The five-argument
 * constructor fills the startup fields: status, notice, version, category and tag time. The
 * three-argument one fills a category's id, name and count. Fields of the other set stay null, so
 * a caller must know which kind it holds.
 */
package cn.lordalio.tuangou.domain;

import java.io.Serializable;

/**
 * 分类; 键 1000 下保存启动信息 (类型, 公告, 版本, 分类, 标签时间)
 */
public class Category implements Serializable {
	private static final long serialVersionUID = 1L;

	private String status;
	private String notice;
	private String version;
	/**
	 * Set only by the startup constructor, and this class has no getter for it.
	 */
	private String category;
	private String tag_time;
	private String id;
	private String name;
	/**
	 * Kept as text, so callers parse it before any arithmetic.
	 */
	private String count;

	public Category(String status, String notice, String version, String category, String tag_time) {
		this.status = status;
		this.notice = notice;
		this.version = version;
		this.category = category;
		this.tag_time = tag_time;
	}

	public Category(String id, String name, String count) {
		this.id = id;
		this.name = name;
		this.count = count;
	}

	public String getStatus() {
		return status;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getVersion() {
		return version;
	}

	public String getTag_time() {
		return tag_time;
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
}
