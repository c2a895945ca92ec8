/*
 * Base activity that turns flings into overridable slip hooks, applies the system language on
 * creation, and records on restart whether it is on top with the screen awake. Its key handlers
 * track STAR, POUND, WAKEUP and PAIRING through three shared fields. On release they broadcast a
 * key pressed alone and hold back some combinations. MENU is consumed on both down and up, and
 * subclasses can take and drop a screen-dim wake lock.
 */
package com.zalrator.common.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalrator.common.utils.BrightnessUtils;
import com.zalrator.common.utils.CommonUtils;
import com.zalrator.common.utils.Tools;

public class BaseActivity extends Activity implements OnGestureListener {
	public static final int MSG_SHUTDOWN = 2;
	/**
	 * Set in onRestart: true only when CommonUtils.isTopActivity returns true for this class and
	 * getPowerStateAwake returns 1, otherwise false.
	 */
	public boolean wakeupFlag = false;
	private WakeLock wakeLock = null;
	private GestureDetector gestureDetector;
	
	// 特殊按键乱发广播
	private int downModifierCode = 0;		//按下的组合键
	private int upModifierCode = 0;			//松开的组合键
	private boolean combinedKeyPressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		gestureDetector = new GestureDetector(this);

		Tools tools = new Tools(this);
		tools.setSysLanguage();

		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		String topActivity = this.getComponentName().getClassName();
		if( true == CommonUtils.isTopActivity(this, topActivity) && 1 == CommonUtils.getPowerStateAwake() ){
			wakeupFlag = true;
		} else {
			wakeupFlag = false;
		}
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector first, and its result is ignored, so flings are
		// seen even when a child view consumes the event.
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float x1 = e1.getX();
		float x2 = e2.getX();
		float y1 = e1.getY();
		float y2 = e2.getY();

		// Thresholds are 120 pixels, and horizontal is tested first: a fling from (300,100) to
		// (150,400) moves 150 left and 300 down, yet calls leftSlip. Velocities are not used.
		if(x1 - x2 > 120) {
			Log.e(this.getClass().getName(), "To LEFT(" + x1 + "," + x2 +")");
			leftSlip();
			return true;
		}else if(x2 - x1 > 120){
			Log.e(this.getClass().getName(), "To Right(" + x1 + "," + x2 +")");
			rightSlip();
			return true;
		}else if(y1 - y2 > 120){
			Log.e(this.getClass().getName(), "To up(" + x1 + "," + x2 +")");
			upSlip();
			return true;
		}else if(y2 - y1 > 120){
			Log.e(this.getClass().getName(), "To down(" + x1 + "," + x2 +")");
			downSlip();
			return true;
		}
		

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void leftSlip(){
		
	}
	public void rightSlip(){
		
	}
	public void upSlip(){
		
	}
	public void downSlip(){
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		//按住组合键的时候不乱发广播，按下组合键弹起组合键的时候乱发广播
		if( KeyEvent.KEYCODE_STAR == keyCode || KeyEvent.KEYCODE_POUND == keyCode )
			downModifierCode = keyCode;
		else if( KeyEvent.KEYCODE_WAKEUP == keyCode || KeyEvent.KEYCODE_PAIRING == keyCode )
			combinedKeyPressed = true;
		// Each key-down clears the recorded release, so processSpecialBroadcast only matches a
		// STAR or POUND release that came after the latest key-down.
		upModifierCode = 0;
		
		if( KeyEvent.KEYCODE_MENU == keyCode )
		{
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		//按住组合键的时候不乱发广播，按下组合键弹起组合键的时候乱发广播
		if( KeyEvent.KEYCODE_STAR == keyCode || KeyEvent.KEYCODE_POUND == keyCode )
			upModifierCode = keyCode;
		
		if( true == processSpecialBroadcast(keyCode, event) )
			return true;
		
		if( KeyEvent.KEYCODE_MENU == keyCode )
		{
			return true;
		}
		else
			return super.onKeyUp(keyCode, event);
	}
	
	//乱发广播
	public void sendSpecialBroadcast(int keyCode, KeyEvent event)
	{
		Intent intent = new Intent();
		intent.setAction("com.sochip.specialkey");
		intent.putExtra("key_code", keyCode);
		intent.putExtra("key_action", event.getAction());
		this.sendBroadcast(intent);
	}
	
	//组合键特殊处理
	public boolean processSpecialBroadcast(int keyCode, KeyEvent event)
	{
		//按住组合键的时候不乱发广播，按下组合键弹起组合键的时候乱发广播
		if( KeyEvent.KEYCODE_STAR == keyCode || KeyEvent.KEYCODE_POUND == keyCode )
		{
			// Traced: STAR down then up gives down and up both STAR with no WAKEUP or PAIRING
			// pressed, so STAR is broadcast. With STAR down, then WAKEUP down and up, then STAR
			// up, the WAKEUP release sees STAR against 0 and resets everything, and the STAR
			// release sees 0 against STAR, so nothing is sent.
			if( !combinedKeyPressed && downModifierCode == upModifierCode )
			{
				sendSpecialBroadcast(keyCode, event);
				downModifierCode = 0;
				upModifierCode = 0;
			}
			combinedKeyPressed = false;
		}
		else if( KeyEvent.KEYCODE_WAKEUP == keyCode || KeyEvent.KEYCODE_PAIRING == keyCode )
		{
			// A lone WAKEUP or PAIRING press leaves both codes at 0, so they match and the key is
			// broadcast; either way all three fields are reset.
			if( downModifierCode == upModifierCode)
			{
				sendSpecialBroadcast(keyCode, event);
			}
			combinedKeyPressed = false;
			downModifierCode = 0;
			upModifierCode = 0;
		}
		
		// Returns false in every path, so onKeyUp goes on to its MENU check.
		return false;
	}
	
	
	/**
	 * Creates and acquires the lock only while the field is null; later calls do nothing until
	 * releaseWakeLock clears it.
	 */
	public void acquireWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm
					.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, context.getClass().getName());
			wakeLock.acquire();
		}
	}
	
	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld() ) {
			wakeLock.release();
			wakeLock = null;
			BrightnessUtils.setWakeDisp( 5 );
		}
	}

}
