package com.zalrator.common.tts;

/**
 * The TTS service's callbacks, as TtsMessageHandler delivers them; each does nothing unless
 * overridden. onResult takes a recognised text.
 */
public abstract class TtsListener {
	public void onInit(int status) {
	}

	public void onSpeakBegin() {
	}

	public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
	}

	public void onSpeakProgress(int percent, int beginPos, int endPos) {
	}

	public void onCompleted(String error) {
	}

	public void onError(String error) {
	}

	public void onResult(String result) {
	}
}
