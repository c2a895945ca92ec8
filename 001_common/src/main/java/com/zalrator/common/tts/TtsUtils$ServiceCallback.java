package com.zalrator.common.tts;

import android.os.Bundle;
import android.os.Message;

import com.zalrator.service.tts.TtsServiceCallback;

/**
 * Service calls arrive on binder threads. Each method only posts a message to ttsUtils.handler so
 * listeners run on the handler's thread. Codes 100–106 must match TtsMessageHandler.
 */
class TtsUtils$ServiceCallback extends TtsServiceCallback.Stub {
	private TtsUtils ttsUtils;
	
	TtsUtils$ServiceCallback(TtsUtils tu) {
		ttsUtils = tu;
	}
	
	public void onInit(int status) {
		ttsUtils.debugd("[ServiceCallback] onInit()");
		// status travels in arg1.
		Message msg = ttsUtils.handler.obtainMessage(100, status, 0);
		ttsUtils.handler.sendMessage(msg);
	}
	
	public void onSpeakBegin() {
		ttsUtils.handler.sendEmptyMessage(101);
	}
	
	public void onSpeakPaused() {
		ttsUtils.handler.sendEmptyMessage(102);
	}
	
	public void onSpeakResumed() {
		ttsUtils.handler.sendEmptyMessage(103);
	}
	
	public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		Message msg = ttsUtils.handler.obtainMessage();
		msg.what = 104;
		// Keys must match those read in TtsMessageHandler; a key that is absent reads there as 0
		// or null.
		Bundle msgData = new Bundle();
		msgData.putInt("percent", percent);
		msgData.putInt("beginPos", beginPos);
		msgData.putInt("endPos", endPos);
		msgData.putString("info", info);
		msg.setData(msgData);
		ttsUtils.handler.sendMessage(msg);
	}
	
	public void onSpeakProgress(int percent, int beginPos, int endPos) {
		Message msg = ttsUtils.handler.obtainMessage();
		msg.what = 105;
		Bundle msgData = new Bundle();
		msgData.putInt("percent", percent);
		msgData.putInt("beginPos", beginPos);
		msgData.putInt("endPos", endPos);
		msg.setData(msgData);
		ttsUtils.handler.sendMessage(msg);
	}
	
	public void onCompleted(String error) {
		Message msg = ttsUtils.handler.obtainMessage(106, error);
		ttsUtils.handler.sendMessage(msg);
	}
}
