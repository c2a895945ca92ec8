package com.zalrator.common.tts;

/**
 * Told when speech ends; error is the service's error text, or null.
 */
public interface TtsCompletedListener {
	void onCompleted(String error);
}
