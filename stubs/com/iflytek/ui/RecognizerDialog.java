// Stand-in for the iFlytek voice recognizer dialog (a voice service that can't be had here). No
// speech is heard: show() hands back, as the recognition result, the text of the setting
// "iflytek.text" (a system property), then ends; with no text it ends with an error.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("语音识别");
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	@Override
	public void show() {
		super.show();
		String text = System.getProperty("iflytek.text", "");
		if (listener != null) {
			if (text.length() > 0) {
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(new RecognizerResult(text));
				listener.onResults(results, true);
				listener.onEnd(null);
			} else {
				listener.onEnd(new SpeechError("no speech"));
			}
		}
		dismiss();
	}
}
