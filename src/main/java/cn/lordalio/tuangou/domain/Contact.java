/*
 * Serializable contact entry keyed by phone number and user ID. The two-argument constructor
 * leaves name and photo_url null until their setters run, and the phone number cannot change after
 * construction.
 */
package cn.lordalio.tuangou.domain;

import java.io.Serializable;

/**
 * 联系人 / 好友
 */
public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;

	private String phoneNum;
	private String name;
	/**
	 * Can be changed through setUid, unlike phoneNum.
	 */
	private String uid;
	private String photo_url;

	public Contact(String phoneNum, String uid) {
		this.phoneNum = phoneNum;
		this.uid = uid;
	}

	public Contact(String phoneNum, String name, String uid, String photo_url) {
		this.phoneNum = phoneNum;
		this.name = name;
		this.uid = uid;
		this.photo_url = photo_url;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}
}
