// Stand-in for the iFlytek voice SDK (a voice service that can't be had here): its sample rates.
package com.iflytek.speech;

public class SpeechConfig {
	public enum RATE { rate8k, rate11k, rate16k, rate22k }
}
