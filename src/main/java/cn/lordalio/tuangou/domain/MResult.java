/*
 * Parses a server JSON reply into status, error code and data text, and isSuccess is true only
 * when status is 1. A parse failure is logged and leaves the defaults: status 0 and empty error
 * code and data. Parsing never sets info or page.
 */
package cn.lordalio.tuangou.domain;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 服务器返回结果: {"status":1,"error_code":"","data":...}
 */
public class MResult {
	public int status;
	public String data = "";
	private String errorCode = "";
	private String info;
	private boolean page;

	public MResult() {
	}

	public MResult(byte[] body) throws UnsupportedEncodingException {
		this(new String(body, "UTF-8"));
	}

	public MResult(String body) {
		try {
			JSONObject json = new JSONObject(body);
			status = json.optInt("status");
			errorCode = json.optString("error_code", "");
			Object d = json.opt("data");
			// Missing or JSON-null data becomes an empty string; an object or array is kept as
			// JSON text, which callers must parse again.
			data = d == null || d == JSONObject.NULL ? "" : d.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isSuccess() {
		return status == 1;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public boolean isPage() {
		return page;
	}

	public void setPage(boolean page) {
		this.page = page;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
