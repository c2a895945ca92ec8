/*
 * Stand-in for the device's TTS service, a separate speech program that can't be had here; it is
 * not part of the library. It does the service's side of ZalratorTtsManage without sound: keeps
 * what it is asked to say, tells the registered callbacks when speech begins, pauses, resumes and
 * ends (speech ends when the main looper runs on), and keeps parameters, state and flag.
 */
package com.zalrator.service.tts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TtsServiceStandIn extends ZalratorTtsManage.Stub {
	public static final String ACTION = "com.zalrator.service.tts.START_SERVICE";
	public static final String PACKAGE = "com.zalrator.service.tts";

	/** Every text it was asked to say, in order. */
	public final List<String> heard = new ArrayList<String>();
	/** What is being said now: queue mode flush (0) replaces it, add appends. */
	public final List<String> queue = new ArrayList<String>();
	public final Map<String, String> parameters = new HashMap<String, String>();
	private final List<TtsServiceCallback> callbacks = new ArrayList<TtsServiceCallback>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean speaking = false;
	private boolean paused = false;
	private boolean state = true;
	private int flag = 0;
	private String last = null;

	private final Runnable finish = new Runnable() {
		@Override
		public void run() {
			speaking = false;
			queue.clear();
			for (TtsServiceCallback callback : new ArrayList<TtsServiceCallback>(callbacks)) {
				try {
					callback.onCompleted(null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Makes this the service that binding TtsUtils's Intent reaches, as installing the service
	 * would on the device.
	 */
	public static TtsServiceStandIn bind(Application application) {
		TtsServiceStandIn service = new TtsServiceStandIn();
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ACTION).setPackage(PACKAGE), new ComponentName(PACKAGE, PACKAGE + ".TtsService"), service);
		return service;
	}

	@Override
	public void speak(String text, int queueMode) throws RemoteException {
		if (queueMode == 0) {
			queue.clear();
		}
		queue.add(text);
		heard.add(text);
		last = text;
		handler.removeCallbacks(finish);
		speaking = true;
		paused = false;
		for (TtsServiceCallback callback : callbacks) {
			callback.onSpeakBegin();
		}
		handler.post(finish);
	}

	@Override
	public void stop() {
		handler.removeCallbacks(finish);
		queue.clear();
		speaking = false;
		paused = false;
	}

	@Override
	public void pause() throws RemoteException {
		if (speaking && !paused) {
			handler.removeCallbacks(finish);
			paused = true;
			for (TtsServiceCallback callback : callbacks) {
				callback.onSpeakPaused();
			}
		}
	}

	@Override
	public void resume() throws RemoteException {
		if (paused) {
			paused = false;
			for (TtsServiceCallback callback : callbacks) {
				callback.onSpeakResumed();
			}
			handler.post(finish);
		}
	}

	@Override
	public void repeat() throws RemoteException {
		if (last != null) {
			speak(last, 0);
		}
	}

	@Override
	public String getParameter(String param) {
		return parameters.get(param);
	}

	@Override
	public void setParameter(String param, String value) {
		parameters.put(param, value);
	}

	@Override
	public boolean isSpeaking() {
		return speaking && !paused;
	}

	@Override
	public boolean getState() {
		return state;
	}

	@Override
	public void setState(boolean onOff) {
		state = onOff;
	}

	@Override
	public int getZalratorParameter() {
		return flag;
	}

	@Override
	public void setZalratorParameter(int flag) {
		this.flag = flag;
	}

	@Override
	public void registerCallback(TtsServiceCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	@Override
	public void unregisterCallback(TtsServiceCallback callback) {
		callbacks.remove(callback);
	}
}
