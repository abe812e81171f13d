// Stand-in for the iFlytek voice SDK (a voice service that can't be had here): one recognition result.
package com.iflytek.speech;

public class RecognizerResult {
	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
