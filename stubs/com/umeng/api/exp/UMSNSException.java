// Stand-in for the Umeng SNS SDK's exception (a sign-in service that can't be had here).
package com.umeng.api.exp;

public class UMSNSException extends Exception {
	public UMSNSException(String message) {
		super(message);
	}
}
