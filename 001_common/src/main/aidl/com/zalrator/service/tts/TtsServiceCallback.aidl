package com.zalrator.service.tts;

/**
 * Told by the TTS service how speech goes; implemented by TtsUtils.ServiceCallback.
 */
interface TtsServiceCallback {
	void onInit(int status);
	void onSpeakBegin();
	void onSpeakPaused();
	void onSpeakResumed();
	void onBufferProgress(int percent, int beginPos, int endPos, String info);
	void onSpeakProgress(int percent, int beginPos, int endPos);
	void onCompleted(String error);
}
