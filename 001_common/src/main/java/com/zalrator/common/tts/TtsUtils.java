/*
 * Wraps a TTS service that runs as a separate app, reached through an AIDL interface, and passes
 * speak, stop, pause, parameter and state calls on to it. The constructor starts a bind that
 * finishes later, and until onServiceConnected runs ttsManage is null. While it is null, control
 * calls do nothing and getters return fixed defaults, but speak saves text in offlineSpeech so it
 * can be spoken after the connection is made. On connect, a ServiceCallback binder is registered
 * with the service. Its methods post numbered messages to handler, which TtsMessageHandler turns
 * into listener calls. The listener fields are static, so every instance shares them, and destroy
 * unregisters the callback, unbinds and clears the singleton.
 */
package com.zalrator.common.tts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.zalrator.common.utils.ResourceUtils;
import com.zalrator.common.utils.Tools;
import com.zalrator.service.tts.TtsServiceCallback;
import com.zalrator.service.tts.ZalratorTtsManage;

public class TtsUtils {
	/**
	 * Queue modes for speak. The one-argument speak always uses FLUSH.
	 */
	public final static int TTS_QUEUE_FLUSH = 0;
	public final static int TTS_QUEUE_ADD = 1;
	
	/**
	 * Each flag is a distinct single bit, so flags can be joined with OR. For example, VOLUME|DATE
	 * = 1|4 = 5.
	 */
	public static final int COMMON_SPEAKING_VOLUME		= (1 << 0);// 音量
	public static final int COMMON_SPEAKING_TIME	 	= (1 << 1);// 时间
	public static final int COMMON_SPEAKING_DATE 		= (1 << 2);// 日期
	public static final int COMMON_SPEAKING_BATTERY 	= (1 << 3);// 电池
	public static final int COMMON_SPEAKING_REPEAT		= (1 << 4);// 重复
	
	private Context context;
	/**
	 * Set by getInstance and cleared by destroy.
	 */
	private static TtsUtils instance = null;
	ServiceCallback serviceCallback=null;
	ZalratorTtsManage ttsManage=null;
	TtsCompletedListener completedListener = null;
	/**
	 * When the service is not bound, text passed to speak is appended here after a space, and
	 * spoken once the service connects.
	 */
	String offlineSpeech = "";
	
	/**
	 * These are static, so the last getInstance or setTtsListener call chooses the listener for
	 * every TtsUtils object.
	 */
	static TtsListener ttsListener;
	static TtsBindListener bindListener = null;
	public boolean isValidListener = true;// 为false时不通知completedListener
	private boolean muted = false;
	/**
	 * Created on the first speakSymbol call. symbolReplacements[j] is the text that replaces
	 * symbols[j].
	 */
	private String[] symbols;
	private String[] symbolReplacements;
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// This keeps any proxy that already exists. It is null only on the first connect or
			// after onServiceDisconnected.
			if(ttsManage == null){
				ttsManage = ZalratorTtsManage.Stub.asInterface(service);
			}
			registerServiceCallback();
			// Speaks the text saved while unbound, and trim removes the leading space that speak
			// adds. If nothing was saved, the empty string makes speak return at once. The buffer
			// must be cleared after this call, because speak no longer appends now that ttsManage
			// is set.
			speak(offlineSpeech.trim());
			offlineSpeech = "";
			debugd("[onServiceConnected]ttsManage:"+(ttsManage==null));
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With the proxy set to null, later speak calls go back to filling offlineSpeech until
			// the next connect. serviceCallback is kept and registered again at that point.
			ttsManage = null;
			if(bindListener!=null){
				bindListener.serviceDisconnect();
			}
		}
    };                     
    
    /**
     * Handler(Callback) takes the Looper of the thread that runs this initializer, so a TtsUtils
     * must be built on a thread that has a Looper.
     */
    Handler handler = new Handler(new TtsMessageHandler(this));
	
	public TtsUtils(Context cxt, TtsListener listener){
		// The application context outlives any activity that is passed in, and the same context is
		// used later to unbind.
		this.context = cxt.getApplicationContext();
		ttsListener = listener;
		debugd("[TtsUtilsClient]initTtsUtils()");
		
		// Setting the package means the intent can only reach the TTS service app, and
		// BIND_AUTO_CREATE starts that service if it is not running. If the bind cannot be made,
		// onServiceConnected never runs and speech keeps building up in offlineSpeech.
		Intent intent = new Intent("com.zalrator.service.tts.START_SERVICE");
		intent.setPackage("com.zalrator.service.tts");
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Only the first call creates and binds an instance. Later calls ignore cxt and replace only
	 * the static listener.
	 */
	public static TtsUtils getInstance(Context cxt, TtsListener listener) {
		if (instance == null) {
			instance = new TtsUtils(cxt, listener);
		} else {
			ttsListener = listener;
		}
		return instance;
	}
	
	/**
	 * Sets the static bind listener on every call, even when the instance already exists.
	 */
	public static TtsUtils getInstance(Context cxt, TtsListener listener, TtsBindListener bListener) {
		bindListener = bListener;
		if (instance == null) {
			instance = new TtsUtils(cxt, listener);
		} else {
			ttsListener = listener;
		}
		return instance;
	}

	/**
	 * Returns null before the first getInstance(Context, ...) call and again after destroy.
	 */
	public static TtsUtils getInstance(){
		return instance;
	}

	/**
	 * Unregisters the callback while the proxy can still be used, and only then unbinds. Clearing
	 * instance makes the next getInstance build and bind a new TtsUtils.
	 */
	public void destroy() {
		try {	
			if(serviceCallback!=null && ttsManage!=null){
				ttsManage.unregisterCallback(serviceCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		serviceCallback = null;
		context.unbindService(serviceConnection);
		instance = null;
	}
	
	public void repeat() {
		try {
			if(ttsManage == null) {
				return;
			}	
			ttsManage.repeat();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void speak(String text) {
		speak(text, TTS_QUEUE_FLUSH);
	}
	
	public void speak(String text, int queueMode) {
		// Muted or empty text is thrown away, not saved. Text must not be null, because isEmpty
		// runs outside the try.
		if (muted || text.isEmpty()) {
			return;
		}

		try {
			if(ttsManage == null) {
				// Saved pieces are joined with spaces and later spoken as one FLUSH call, whatever
				// queueMode was passed here. For example, speak("a") then speak("b") gives " a b",
				// which is trimmed to "a b".
				offlineSpeech = offlineSpeech + " " + text;
				debuge("[speak] mZalratorTtsManage = null");
				return;
			}
			
			ttsManage.speak(text, queueMode);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Swaps each '.', ',', '?' or ':' for the string at the same index in the
	 * escape_character_maplist resource array, then speaks the result. For example, "1.5" becomes
	 * "1" + replacement[0] + "5".
	 */
	public void speakSymbol(String text, int queueMode) {
		if (symbols == null) {
			symbols = new String[]{".", ",", "?", ":"};
			// The resource array needs at least four entries, in the same order as symbols.
			int id = ResourceUtils.getIdByName(context, "array", "escape_character_maplist");
			symbolReplacements = context.getResources().getStringArray(id);
		}
		
		String newText = "";
		for (int i = 0; i < text.length(); i++) {// 用于替换输入文本中的标点符号
			// Works one char at a time, so each half of a surrogate pair is compared alone,
			// matches nothing, and passes through unchanged.
			String itemStr = text.substring(i, i + 1);
			for (int j = 0; j < symbols.length; j++) {
				if(itemStr.equals(symbols[j])) {
					itemStr = symbolReplacements[j];
					break;
				}
			}
			newText = newText + itemStr;
		}
		
		speak(newText, queueMode);
	}
	
	public void stop() {
		try {
			if(ttsManage == null) {
				return;
			}
			
			ttsManage.stop();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void pause() {
		try {
			if(ttsManage == null) {
				return;
			}
			
			ttsManage.pause();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void resume() {
		try {
			if(ttsManage == null) {
				return;
			}
			
			ttsManage.resume();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the service is unbound or the remote call throws.
	 */
	public String getParameter(String param) {
		String ret = null;
		try {
			if(ttsManage != null) {
				ret = ttsManage.getParameter(param);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public void setParameter(String param, String value) {
		try {
			if(ttsManage == null) {
				return;
			}
			
			ttsManage.setParameter(param, value);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isSpeaking() {
		boolean bRet = false;
		try {
			if(ttsManage != null) {
				bRet = ttsManage.isSpeaking();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
	public boolean getState() {
		// Falls back to true when the service is unbound or the call fails, while isSpeaking falls
		// back to false.
		boolean bRet = true;
		try {
			if(ttsManage != null) {
				bRet = ttsManage.getState();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
    }
	
	public void setState(boolean bOnOff) {
		try {
			if(ttsManage == null) {
				return;
			}
			
			ttsManage.setState(bOnOff);
		}catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	public int getZalratorParameter() {
		// 255 is the fallback when the service is unbound or the call throws.
		int iRet = 255;
		try {
			if(ttsManage != null) {
				iRet = ttsManage.getZalratorParameter();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return iRet;
    }
	
	public void setZalratorParameter(int flag) {
		try {
			if(ttsManage == null) {
				return;
			}
			
			ttsManage.setZalratorParameter(flag);
		}catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Only speak checks this flag (speakSymbol goes through speak), and text sent while muted is
	 * thrown away.
	 */
	public void setMuteFlag(boolean flag){
		muted = flag;
	}
	
	public void setListenerFlag(boolean isValid) {
		isValidListener = isValid;
	}
	
	/**
	 * Sends the values stored through Tools to the service, turning numbers into decimal strings,
	 * and always resets effect to "0". Does nothing while unbound, and a RemoteException skips the
	 * remaining sets.
	 */
	public void restoreSettingParameters() {
		if(ttsManage == null) {
			return;
		}		
		Tools tools = new Tools(context);
		
		try {
			ttsManage.setParameter("voice_name", tools.getSpeaker());
			ttsManage.setParameter("speed", tools.getVoiceSpeed() + "");
			ttsManage.setParameter("pitch", tools.getVoiceTone() + "");
			ttsManage.setParameter("volume", tools.getVoiceVolume() + "");
			ttsManage.setParameter("effect", "0");
			ttsManage.setParameter("language", tools.getLangtype());

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void setCompletedListener(TtsCompletedListener listener) {
		completedListener = listener;
	}
	
	public void setTtsListener(TtsListener listener) {
		ttsListener = listener;
	}
	
	public void debugd(String msg) {// 程序调试信息
		Log.d("TestTTS", "[TtsUtils]"+msg);
	}
	
	public void debuge(String msg) {// 程序错误信息
		Log.e("TestTTS", "[TtsUtils]"+msg);
	}

	// 向TTS服务注册回调
	private void registerServiceCallback() {
		// The same callback binder is reused across reconnects, so destroy unregisters the object
		// that was actually registered.
		if(serviceCallback == null){
			serviceCallback = new ServiceCallback(this);
		}
		try {
			ttsManage.registerCallback(serviceCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * These methods run on a binder thread, so they only pack their arguments into messages for
	 * handler. The what codes 100 to 106 must match the cases in TtsMessageHandler.
	 */
	static class ServiceCallback extends TtsServiceCallback.Stub {
		private TtsUtils ttsUtils;

		ServiceCallback(TtsUtils tu) {
			ttsUtils = tu;
		}

		public void onInit(int status) {
			ttsUtils.debugd("[ServiceCallback] onInit()");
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
			// obtainMessage takes a pooled Message whose target is already set to handler.
			Message msg = ttsUtils.handler.obtainMessage();
			msg.what = 104;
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
			// The error string travels in msg.obj, which case 106 casts back to String.
			Message msg = ttsUtils.handler.obtainMessage(106, error);
			ttsUtils.handler.sendMessage(msg);
		}
	}
}
