/*
 * Receives SpeechRecognizerUtils' lexicon updates and recognised texts, among other callbacks.
 */
package com.zalrator.common.tts;

public interface SpeechRecognizerListener {
	void onBuildFinish();

	void onLexiconUpdated(String lexicon, String error);

	void onResult(String text, boolean isLast);
}
