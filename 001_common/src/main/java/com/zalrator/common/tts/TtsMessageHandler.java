/*
 * Routes the numbered messages that TtsUtils.ServiceCallback posts to listener calls. It runs on
 * the looper that TtsUtils' handler was built on, so listeners are called on that thread and not
 * on the binder thread. The static ttsListener gets every kind of event, and the instance's
 * completedListener gets only completion.
 */
package com.zalrator.common.tts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Message codes must match those posted by TtsUtils.ServiceCallback. 102 and 103 (paused, resumed)
 * fall to default and reach no listener.
 */
class TtsMessageHandler implements Handler.Callback {
	private TtsUtils ttsUtils;

	TtsMessageHandler(TtsUtils tu) {
		ttsUtils = tu;
	}
	
	/**
	 * Returns false for every code, so the Handler's own handleMessage still runs afterwards. A
	 * null listener means the message is simply dropped.
	 */
	public boolean handleMessage(Message msg) {
		Bundle msgData;
		switch (msg.what) {
		case 100:// 语音合成服务的初始化回调
			if (TtsUtils.ttsListener != null) {
				TtsUtils.ttsListener.onInit(msg.arg1);
			}
			break;
		case 101:// 开始播放语音回调函数
			if (TtsUtils.ttsListener != null) {
				TtsUtils.ttsListener.onSpeakBegin();
			}
			break;
		case 104:// 语音合成缓冲进度回调函数
			// The keys read here are the same ones ServiceCallback.onBufferProgress puts into the
			// Bundle. A key that is missing reads back as 0 or null.
			msgData = msg.getData();
			if (msgData != null) {
				int percent = msgData.getInt("percent");
				int beginPos = msgData.getInt("beginPos");
				int endPos = msgData.getInt("endPos");
				String info = msgData.getString("info");
				if (TtsUtils.ttsListener != null) {
					TtsUtils.ttsListener.onBufferProgress(percent, beginPos, endPos, info);
				}
			}
			break;
		case 105:// 语音朗读进度回调函数
			msgData = msg.getData();
			if (msgData != null) {
				int percent = msgData.getInt("percent");
				int beginPos = msgData.getInt("beginPos");
				int endPos = msgData.getInt("endPos");
				if (TtsUtils.ttsListener != null) {
					TtsUtils.ttsListener.onSpeakProgress(percent, beginPos, endPos);
				}
			}
			break;
		case 106:// 语音朗读完成回调函数
			// The completedListener is told first, and only while isValidListener is true. The
			// static ttsListener is told in every case. msg.obj carries the string handed to
			// onCompleted, and that string may be null.
			if (ttsUtils.completedListener != null && ttsUtils.isValidListener) {
				ttsUtils.completedListener.onCompleted((String)msg.obj);
			}
			if (TtsUtils.ttsListener != null) {
				TtsUtils.ttsListener.onCompleted((String)msg.obj);
			}
			break;
		default:
			break;
		}
		
		return false;
	}
}
