/*
 * A single no-argument callback, serviceDisconnect, for a service disconnection.
 */
package com.zalrator.common.tts;

public interface TtsBindListener {
	void serviceDisconnect();
}
