package com.zalrator.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrator.common.menu.MenuGlobal;
import com.zalrator.common.tts.TtsUtils;
import com.zalrator.common.utils.dialog.ConfirmListener;

/**
 * @ClassName: ConfirmDialog
 * @Description: A custom dialog with a text prompt and confirm and cancel buttons.
 */
public class ConfirmDialog extends Dialog{

	private Context context;
	private Handler handler = null;
	private int handlerWhat;
	private ConfirmListener confirmListener = null;
	private String title = "";
	private String confirmText = ""; //Confirm button text
	private String cancelText = ""; //Cancel button text
	private TextView titleView, cancelView, confirmView;
	int focusIndex = 0;
	private TextView[] buttons = new TextView[2]; //Set two buttons.
	int confirmId, cancelId;
	private int backgroundColor, fontColor, highlightColor;
	private boolean exiting = false; //Control whether the dialog box is being closed.

	
	public ConfirmDialog(Context context, String title) {
		super(context, ResourceUtils.getIdByName(context, "style", "common_dialog_confirm"));
		this.context = context;
		this.title = title;
		int resId = ResourceUtils.getIdByName(context, "string", "common_dialog_confirm_yes");
		this.confirmText = context.getResources().getString(resId); //confirm
		resId = ResourceUtils.getIdByName(context, "string", "common_dialog_confirm_no");
		this.cancelText = context.getResources().getString(resId); //cancel
	}
	
	/** @param context context	title The text content, confirmationText=confirm, cancelText=cancel.*/
	public ConfirmDialog(Context context, String title, String confirmText, String cancelText) {
		super(context, ResourceUtils.getIdByName(context, "style", "common_dialog_confirm"));
		this.context = context;
		this.title = title;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
	}

	public ConfirmDialog(Context context, String title, String confirmText, String cancelText, Handler handler, int handlerWhat) {
		super(context, ResourceUtils.getIdByName(context, "style", "common_dialog_confirm"));
		this.context = context;
		this.title = title;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
		this.handler = handler;
		this.handlerWhat = handlerWhat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(ResourceUtils.getIdByName(context, "layout", "common_dialog_confirm"), null);

		Tools tools = new Tools(context);
		backgroundColor = tools.getDlgBackgroundColor();
		fontColor = tools.getDlgFontColor();
		highlightColor = tools.getDlgHighlightColor();

		view.setBackgroundColor(backgroundColor);
		setContentView(view);
		titleView = (TextView)view.findViewById(ResourceUtils.getIdByName(context, "id", "common_dialog_confirm_title"));
		confirmId = ResourceUtils.getIdByName(context, "id", "common_dialog_confirm_confirm");
		confirmView = (TextView)view.findViewById(confirmId);
		cancelId = ResourceUtils.getIdByName(context, "id", "common_dialog_confirm_cancel");
		cancelView = (TextView)view.findViewById(cancelId);
		buttons[0] = confirmView;
		buttons[1] = cancelView;
		
		titleView.setText(title);
		titleView.setTextColor(fontColor);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tools.getFontPixel());
		confirmView.setText(confirmText);
		confirmView.setTextColor(fontColor);
		confirmView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tools.getFontPixel());
		cancelView.setText(cancelText);
		cancelView.setTextColor(fontColor);
		cancelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tools.getFontPixel());
		//Make button focusable.
		confirmView.setFocusableInTouchMode(true);
		cancelView.setFocusableInTouchMode(true);
		//Highlight button by focus.
		buttons[focusIndex].setBackgroundColor(highlightColor);
		buttons[focusIndex].requestFocus();

		readTitleAndFocus();
		
		//Bind click event
		confirmView.setOnClickListener(new ClickListener());
		cancelView.setOnClickListener(new ClickListener());

		//Set the size of dialog.
		Window dialogWindow = this.getWindow();  
		WindowManager.LayoutParams p = dialogWindow.getAttributes();  
		p.width = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.9);
		dialogWindow.setAttributes(p);
	}
	
	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}
	
	/**
	 * You can register a handler, where the return value represents the quit by which button
	 * @param	handler the handler
	 * @param	handlerWhat The specified number of flags
	 */
	public void setHandler(Handler handler, int handlerWhat) {
		this.handler = handler;
		this.handlerWhat = handlerWhat;
	}
	
	/*
	 * Processing when the key is pressed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/*
		 * Directly intercept all button events within the dialog box.
		 * Normal key processing:
		 * Key process after uplifting;
		*/
		if (exiting) return true;
		boolean isKeyConsumed = true; //Is the key consumed?
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			break;
			
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_UP:
				focusIndex--;
				focusIndex = Math.abs(focusIndex) % buttons.length;
				refreshFocus();
			break;
			
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				focusIndex++;
				focusIndex = Math.abs(focusIndex) % buttons.length;
				refreshFocus();
			break;
			
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				exit();
			break;
			
			default:
				isKeyConsumed = false;
			break;
		}
		return isKeyConsumed;
	}
	
	/*
	 * Processing after the key is lifted.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		/*
		 * Directly intercept all button events within the dialog box.
		 * Normal key processing:
		 * Key process after uplifting;
		*/
		boolean isKeyConsumed = true; //Is the key consumed?
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				focusIndex = 1;
				exit();
			break;
		
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			break;
			
			default:
				isKeyConsumed = false;
			break;
		}
		return isKeyConsumed;
	}
	
	/*
	 * Refresh focus control.
	 */
	final void refreshFocus() {
		for(int i = 0; i < buttons.length; i++){
			buttons[i].setBackgroundColor(backgroundColor);
			buttons[i].setTextColor(fontColor);
		}
		
		buttons[focusIndex].setBackgroundColor(highlightColor);
		TtsUtils.getInstance().speak(buttons[focusIndex].getText().toString());
		buttons[focusIndex].requestFocus();
	}
	
	/*
	 * Exit dialog controller.
	 */
	final void exit() {
		if (exiting) return;
		exiting = true;
		MenuGlobal.debug("[exitDialog]index = " + focusIndex);
		
		//Return the status code using the given handler.
		if (this.handler != null) {
			Message msg = handler.obtainMessage(this.handlerWhat, this.focusIndex, 0);
			this.handler.sendMessage(msg);
		}
		
		//Execute different callbacks based on listener return values.
		if(confirmListener != null) {
			if (focusIndex == 0) {
				confirmListener.doConfirm();
			} else {
				confirmListener.doCancel();
			}
		}
		this.dismiss();
	}
	
	/**
	 * Set the title of the dialog box.
	 * @param title the new title
	 */
	public void setTitle(String title) {
		this.title = title;
		if (titleView != null) titleView.setText(title);
	}
	
	/**
	 * Set the confirm button text of the dialog box.
	 * @param confirmText the new confirm text
	 */
	public void setConfirmText(String confirmText) {
		this.confirmText = confirmText;
		if (confirmView != null) confirmView.setText(confirmText);
	}
	
	/**
	 * Set the cancel button text of the dialog box.
	 * @param cancelText the new cancel text
	 */
	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
		if (cancelView != null) cancelView.setText(cancelText);
	}
	
	public void readTitleAndFocus() {
		String text = title + "," + buttons[focusIndex].getText().toString();
		TtsUtils.getInstance().speak(text);
	}

	private class ClickListener implements View.OnClickListener {
	    @Override
	    public void onClick(View v) {
	        int id = v.getId();
	        if (id == confirmId) {
	            focusIndex = 0;
	        } else if (id == cancelId) {
	            focusIndex = 1;
	        }
	        // A click on the focused button exits; otherwise it only moves the focus.
	        if (v.isFocused()) {
	            exit();
	            return;
	        }
	        refreshFocus();
	    }
	}	
}
