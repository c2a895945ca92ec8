package com.zalrator.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrator.common.tts.TtsCompletedListener;
import com.zalrator.common.tts.TtsUtils;
import com.zalrator.common.utils.dialog.PromptListener;

/**
 * @ClassName: PromptDialog
 * @Description: This is a dialog box with only text as an indication.
 * Press either key to close the dialog box and pass the key event, or you can choose not to pass the key through relevant settings.
 */
public class PromptDialog extends Dialog {
	private String hintText = ""; //Tips
	private Context context = null;
	private int ttsMode = TtsUtils.TTS_QUEUE_FLUSH; //Broadcasting mode
	private PromptListener promptListener = null;
	private Handler handler = null;
	private int handlerWhat = 0;
	private boolean keyTransfer = false; //Whether to pass the key through or not
	private boolean keyPressed = false; //Whether the key has already been pressed

	public PromptDialog(Context context, String hintText) {
		super(context, ResourceUtils.getIdByName(context, "style", "common_dialog_prompt"));
		this.hintText = hintText;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(ResourceUtils.getIdByName(context, "layout", "common_dialog_prompt"), null);

		Tools tools = new Tools(context);
		view.setBackgroundColor(tools.getDlgBackgroundColor());
		setContentView(view);

		TextView hint = (TextView)view.findViewById(ResourceUtils.getIdByName(context, "id", "common_dialog_prompt_hint"));
		hint.setText(hintText);
		hint.setTextColor(tools.getDlgFontColor());
		hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, tools.getFontPixel());
		//Broadcast the message and register the speak completed listener. At this time, do not set the key receive flag.
		TtsUtils.getInstance().setListenerFlag(false);
		TtsUtils.getInstance().setCompletedListener(new TtsCompletedListener(){
			@Override
			public void onCompleted(String error) {
				if (!keyPressed) complete();
			}
		});
		TtsUtils.getInstance().speak(hintText, ttsMode);
		TtsUtils.getInstance().setListenerFlag(true);

		//Set the size of dialog.
		Window dialogWindow = this.getWindow();  
		WindowManager.LayoutParams p = dialogWindow.getAttributes();   
		p.width = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.9);
		dialogWindow.setAttributes(p);
	}
	
	public void setPromptListener(PromptListener listener) {
		this.promptListener = listener;
	}
	
	/**
	 * You can register a handler that receives an empty message with the given flag when the dialog completes.
	 */
	public void setHandler(Handler handler, int handlerWhat) {
		this.handler = handler;
		this.handlerWhat = handlerWhat;
	}
	
	/**
	 * Set the broadcast mode used when speaking the hint.
	 * @param ttsMode the TTS broadcast mode
	 */
	public void setTtsMode(int ttsMode) {
		this.ttsMode = ttsMode;
	}
	
	/**
	 * Whether to pass the key through the prompt box.
	 * @param isTransfer true, passes the key;
	 */
	public void setKeyTransfer(boolean isTransfer) {
		this.keyTransfer = isTransfer;
	}
	
	/**
	 * Process when the key is pressed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		keyPressed = true;
		return false;
	}

	/**
	 * Process when the key is popped.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyPressed) {
			complete();

			if (keyTransfer) {
				CommonUtils.sendKeyEvent(keyCode);
			}
		}
		return false;
	}

	/* Broadcast and delegate completed, processed after the broadcast is completed or the key is popped.*/
	final void complete() {
		TtsUtils.getInstance().stop();
		TtsUtils.getInstance().setCompletedListener(null);
		if (handler != null) {
			handler.sendEmptyMessage(handlerWhat);
		}
		
		if (promptListener != null) {	
			promptListener.onComplete();
		}
		this.dismiss();
	}
}
