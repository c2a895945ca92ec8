package com.zalrator.service.tts;

import com.zalrator.service.tts.TtsServiceCallback;

/**
 * The device's TTS service, bound by TtsUtils.
 */
interface ZalratorTtsManage {
	void speak(String text, int queueMode);
	void stop();
	void pause();
	void resume();
	void repeat();
	String getParameter(String param);
	void setParameter(String param, String value);
	boolean isSpeaking();
	boolean getState();
	void setState(boolean onOff);
	int getZalratorParameter();
	void setZalratorParameter(int flag);
	void registerCallback(TtsServiceCallback callback);
	void unregisterCallback(TtsServiceCallback callback);
}
