/*
 * Serializable bean with a numeric type and a referral text; referral can be set but not read
 * through this class.
 */
package cn.lordalio.tuangou.domain;

import java.io.Serializable;

/**
 * 特色卡
 */
public class GoodSortCard implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private String referral;

	public GoodSortCard() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setReferral(String referral) {
		this.referral = referral;
	}
}
