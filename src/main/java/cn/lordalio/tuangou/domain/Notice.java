/*
 * Serializable record filled by one of two constructors. The seven-argument one makes a
 * notification with a type, read flag and URL. The six-argument one makes a comment with an author
 * ID and a nickname. Fields outside the chosen set stay null.
 */
package cn.lordalio.tuangou.domain;

import java.io.Serializable;

/**
 * 通知, 也用作评论
 */
public class Notice implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String coupon_id;
	/**
	 * Boxed Boolean, so it is null after the comment constructor or the no-arg one, and unboxing
	 * it then throws NullPointerException.
	 */
	private Boolean is_read;
	private String content;
	private String created;
	private String url;
	private String user_id;
	private String nickname;

	public Notice() {
	}

	public Notice(String id, String type, String coupon_id, Boolean is_read, String content, String created, String url) {
		this.id = id;
		this.type = type;
		this.coupon_id = coupon_id;
		this.is_read = is_read;
		this.content = content;
		this.created = created;
		this.url = url;
	}

	/**
	 * Leaves type, is_read and url null. coupon_id and user_id have no setters, so the values
	 * given here are final for the object.
	 */
	public Notice(String id, String coupon_id, String user_id, String nickname, String content, String created) {
		this.id = id;
		this.coupon_id = coupon_id;
		this.user_id = user_id;
		this.nickname = nickname;
		this.content = content;
		this.created = created;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCoupon_id() {
		return coupon_id;
	}

	public Boolean getIs_read() {
		return is_read;
	}

	public void setIs_read(Boolean is_read) {
		this.is_read = is_read;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
