/*
 * A result built from parts rather than parsed: status is set to 1 so isSuccess holds, info
 * carries the order text, and the user fields come along with it.
 */
package cn.lordalio.tuangou.domain;

/**
 * 支付订单信息及服务器返回的用户信息
 */
public class MRsa extends MResult {
	private String user_id;
	private String session;
	private String isTmp;

	public MRsa(String info, String user_id, String session, String isTmp) {
		status = 1;
		setInfo(info);
		this.user_id = user_id;
		this.session = session;
		this.isTmp = isTmp;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getSession() {
		return session;
	}

	public String getIsTmp() {
		return isTmp;
	}
}
