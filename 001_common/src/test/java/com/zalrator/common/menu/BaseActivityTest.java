/*
 * Robolectric tests of BaseActivity through Screen, a subclass in another package. They cover the
 * language applied on create, wake-up detection on restart, how swipes are classified, special-key
 * broadcasts, MENU handling and the wake lock. open builds a fully set-up Screen before each test,
 * so every test starts from a resumed activity.
 */
package com.zalrator.common.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.zalrator.app.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	private ActivityController<Screen> controller;
	private Screen screen;

	@Before
	public void open() {
		controller = Robolectric.buildActivity(Screen.class).setup();
		screen = controller.get();
	}

	@Test
	public void createAppliesTheLanguageSettingAndRestartOnTopWhileAwakeMeansWakeUp() {
		// No settings app: the default language, Chinese.
		assertEquals(Locale.SIMPLIFIED_CHINESE, screen.getResources().getConfiguration().getLocales().get(0));

		// Makes Screen the top task and reports the power state as awake; with both set, a restart
		// must set wakeupFlag.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(screen.getPackageName(), Screen.class.getName());
		shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		ShadowSystemProperties.override("sys.power_state_awake", "1");
		// Driving pause, stop and restart is what makes the activity run its restart handling.
		controller.pause().stop().restart();
		assertTrue(screen.wakeupFlag);
	}

	/**
	 * Sends down, a midpoint move and up 20 ms apart, so the gesture reads as a fling from (x1,
	 * y1) to (x2, y2).
	 */
	private void swipe(float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	@Test
	public void flingsPast120PixelsSlipHorizontalFirst() {
		// Each of the first four swipes moves 150 px on some axis. The first moves 150 left and
		// 200 down, yet it counts as left, so horizontal wins. The last moves only 100 each way,
		// below 120, and adds nothing.
		swipe(300, 100, 150, 300);
		swipe(100, 100, 250, 100);
		swipe(100, 300, 100, 150);
		swipe(100, 100, 110, 250);
		swipe(100, 100, 200, 200);
		assertEquals(Arrays.asList("left", "right", "up", "down"), screen.slips);
	}

	private void key(int action, int keyCode) {
		screen.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	/**
	 * Gathers the key code of every broadcast sent so far, and checks that each one is a key
	 * release on the special-key action.
	 */
	private List<Integer> broadcastKeys() {
		List<Integer> keys = new ArrayList<Integer>();
		for (Intent intent : shadowOf(screen.getApplication()).getBroadcastIntents()) {
			assertEquals("com.sochip.specialkey", intent.getAction());
			assertEquals(KeyEvent.ACTION_UP, intent.getIntExtra("key_action", -1));
			keys.add(intent.getIntExtra("key_code", -1));
		}
		return keys;
	}

	@Test
	public void specialKeysBroadcastOnReleaseUnlessCombined() {
		// Star and wakeup are each broadcast once, on release.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STAR);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_STAR);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_WAKEUP);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_WAKEUP);
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_WAKEUP), broadcastKeys());

		// Pairing while pound is held is swallowed, and so is the pound release after it.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POUND);
		// Pairing pressed while pound is held; the total must stay at the two earlier broadcasts.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAIRING);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PAIRING);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POUND);
		assertEquals(2, broadcastKeys().size());

		// MENU down and up are both reported as consumed.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(screen.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
	}

	@Test
	public void wakeLockIsHeldUntilReleased() {
		// acquireWakeLock leaves the newest lock held; releaseWakeLock must release that same
		// lock.
		screen.acquireWakeLock(screen);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		screen.releaseWakeLock();
		assertFalse(lock.isHeld());
	}
}
