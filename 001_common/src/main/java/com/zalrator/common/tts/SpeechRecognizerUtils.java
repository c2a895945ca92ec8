/*
 * Wraps one platform SpeechRecognizer made in the constructor. updateLocalLexicon replaces the
 * stored word list and echoes the words to the listener. Each later recognizeSpeech starts a
 * free-form recognition biased towards that list, and onResults hands only the top candidate to
 * the listener. destroy releases the recognizer.
 */
package com.zalrator.common.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Voice commands through the platform's SpeechRecognizer; the lexicon biases the next
 * recognition towards its words.
 */
public class SpeechRecognizerUtils {
	private SpeechRecognizer recognizer;
	private SpeechRecognizerListener listener;
	/**
	 * Starts empty, so a recognizeSpeech before any updateLocalLexicon sends an empty biasing
	 * list.
	 */
	private ArrayList<String> lexicon = new ArrayList<String>();

	public SpeechRecognizerUtils(Context context, SpeechRecognizerListener listener) {
		this.listener = listener;
		recognizer = SpeechRecognizer.createSpeechRecognizer(context);
		// Registered here, before any startListening, so every result reaches the inner listener
		// below.
		recognizer.setRecognitionListener(recognitionListener);
	}

	/**
	 * words holds one word or phrase a line, e.g. "Music\nRadio\n".
	 */
	public void updateLocalLexicon(String words) {
		// split drops trailing empty strings, so "Music\nRadio\n" gives [Music, Radio]; a null
		// words throws before the listener is told.
		lexicon = new ArrayList<String>(Arrays.asList(words.split("\n")));
		// The error argument is null on every call in this class.
		listener.onLexiconUpdated(words, null);
	}

	public void recognizeSpeech() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Sends the list as it stands now, so an update made after this call affects only the next
		// recognition.
		intent.putStringArrayListExtra(RecognizerIntent.EXTRA_BIASING_STRINGS, lexicon);
		recognizer.startListening(intent);
	}

	public void destroy() {
		recognizer.destroy();
	}

	private RecognitionListener recognitionListener = new RecognitionListener() {
		@Override
		public void onResults(Bundle results) {
			// The best result comes first.
			ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			// A missing or empty result list is dropped, and the listener hears nothing for that
			// recognition.
			if (texts != null && !texts.isEmpty()) {
				// isLast is always true here, because partial results are ignored.
				listener.onResult(texts.get(0), true);
			}
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
		}

		@Override
		public void onBeginningOfSpeech() {
		}

		@Override
		public void onRmsChanged(float rmsdB) {
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onError(int error) {
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}
	};
}
