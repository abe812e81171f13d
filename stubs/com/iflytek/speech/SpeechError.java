// Stand-in for the iFlytek voice SDK (a voice service that can't be had here): a recognition error.
package com.iflytek.speech;

public class SpeechError extends Exception {
	public SpeechError(String message) {
		super(message);
	}
}
