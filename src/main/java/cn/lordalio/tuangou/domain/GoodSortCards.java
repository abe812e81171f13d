/*
 * Serializable bean that pairs a numeric ID with a count num and an info text, all changeable
 * through setters.
 */
package cn.lordalio.tuangou.domain;

import java.io.Serializable;

/**
 * 我的卡券
 */
public class GoodSortCards implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * A plain int with no range check; any value, including a negative one, is stored as given.
	 */
	private int num;
	private String info;

	public GoodSortCards(int id, int num, String info) {
		this.id = id;
		this.num = num;
		this.info = info;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
