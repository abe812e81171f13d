/*
 * Mutable serializable user record. The one-argument constructor makes an error carrier that holds
 * only errorCode. The three-argument one makes a logged-in user with session key, nickname and ID.
 */
package cn.lordalio.tuangou.domain;

import java.io.Serializable;

/**
 * 用户
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String nickname;
	private String sessionKey;
	private String errorCode;
	private String isTmp;
	private String photo;

	public User() {
	}

	public User(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * The arguments run session key, nickname, id, the reverse of the field order; because all
	 * three are strings, swapping them still compiles.
	 */
	public User(String sessionKey, String nickname, String id) {
		this.sessionKey = sessionKey;
		this.nickname = nickname;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getIsTmp() {
		return isTmp;
	}

	public void setIsTmp(String isTmp) {
		this.isTmp = isTmp;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
