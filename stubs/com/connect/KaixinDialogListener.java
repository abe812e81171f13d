// Stand-in for the Kaixin sign-in SDK (a sign-in service that can't be had here): the page callbacks.
package com.connect;

public interface KaixinDialogListener {
	int onPageBegin(String url);

	void onPageFinished(String url);

	boolean onPageStart(String url);

	void onReceivedError(int errorCode, String description, String failingUrl);
}
