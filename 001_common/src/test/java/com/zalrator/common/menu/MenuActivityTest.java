/*
 * Robolectric tests of MenuActivity and MenuView, driven by intents and key events.
 * TtsServiceStandIn is bound, so each text sent for speaking lands in service.heard. A menu intent
 * carries title, list and selectItem, and a choice comes back with result code 1 and the extras
 * selectItem and selectStr. The tests cover choosing by keys and by voice, colours that follow a
 * settings change, a missing layout, the scan while a key is held and its wake lock, and the
 * shutdown message. The main looper is idled after opening so that queued TTS work runs before the
 * asserts.
 */
package com.zalrator.common.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrator.common.R;
import com.zalrator.common.tts.TtsUtils;
import com.zalrator.common.utils.CommonConstant;
import com.zalrator.common.utils.PromptDialog;
import com.zalrator.common.utils.SettingsTest;
import com.zalrator.common.utils.SharedPrefUtils;
import com.zalrator.common.utils.Tools;
import com.zalrator.service.tts.TtsServiceStandIn;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	private TtsServiceStandIn service;

	@Before
	public void bindTts() {
		// The service is bound first, so the TtsUtils client made next connects to it once the
		// looper idles.
		service = TtsServiceStandIn.bind(RuntimeEnvironment.getApplication());
		// The device's apps have the TTS client bound before a menu opens.
		TtsUtils.getInstance(RuntimeEnvironment.getApplication(), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void unbindTts() {
		// Tears down the shared TTS client after every test.
		TtsUtils.getInstance().destroy();
	}

	private ActivityController<MenuActivity> open(Intent intent) {
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, intent).setup();
		// Runs the queued main-looper work, including the first announcement, before the test
		// looks at the activity.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * Three items, Music, Radio and Clock, with the given start index.
	 */
	private static Intent menu(int selectItem) {
		return new Intent().putExtra("title", "Menu").putExtra("list", new String[] {"Music", "Radio", "Clock"})
				.putExtra("selectItem", selectItem);
	}

	private static void press(MenuActivity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void callerGetsTheChosenItem() {
		// An index past the end of the list starts at the first item.
		MenuActivity activity = open(menu(5)).get();
		TextView title = activity.findViewById(R.id.common_menu_view_title);
		ListView list = activity.findViewById(R.id.common_menu_view_menu_list);
		assertEquals("Menu", title.getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Clock", list.getAdapter().getItem(2));
		assertEquals("Clock", activity.getSelectItemContent(2));

		// Index 5 is past the three items, so the menu starts on Music. One DOWN moves to Radio
		// (index 1), and CENTER returns it with result code 1.
		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);

		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(1, result.getIntExtra("selectItem", -1));
		assertEquals("Radio", result.getStringExtra("selectStr"));
		// The title and item are announced, then each move.
		assertEquals(Arrays.asList("Menu,Music", "Radio"), service.heard);
	}

	@Test
	public void menuThatFirstUsesTtsAnnouncesItself() {
		// With the client torn down, the menu must bring TTS up itself, and it still announces the
		// title and the start item: "Menu,Clock" for index 2.
		TtsUtils.getInstance().destroy();
		open(menu(2));
		assertEquals(Arrays.asList("Menu,Clock"), service.heard);
	}

	/**
	 * Reads the background colour of a visible list row.
	 */
	private static int rowColour(MenuActivity activity, int row) {
		return ((ColorDrawable) activity.getListView().getChildAt(row).getBackground()).getColor();
	}

	@Test
	public void menuViewBuiltByAScreenTakesTheColoursAndRowsFollowASettingsChange() {
		ActivityController<MenuActivity> controller = open(menu(0));
		MenuActivity activity = controller.get();
		// A MenuView built by hand in the activity paints its divider line in the current font
		// colour.
		MenuView view = new MenuView(activity, "Other", new ArrayList<String>(Arrays.asList("A")), null);
		view.onResume();
		ColorDrawable line = (ColorDrawable) view.getView().findViewById(R.id.common_menu_view_line).getBackground();
		assertEquals(new Tools(activity).getFontColor(), line.getColor());

		// Colour index 1 is saved in the settings app's preferences. The pause and resume then
		// redraw the rows: the selected row 0 gets the highlight colour and row 1 the background
		// colour of the new scheme.
		SettingsTest.installSettingsApp(activity);
		SharedPrefUtils.saveSettings(activity, CommonConstant.SP_COLOR_ITEM, 1);
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		Tools tools = new Tools(activity);
		assertEquals(tools.getHighlightColor(), rowColour(activity, 0));
		assertEquals(tools.getBackgroundColor(), rowColour(activity, 1));
	}

	/** A menu of an app that names a layout it doesn't hold. */
	public static class OtherLayoutMenu extends MenuActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// mViewPara is set before super.onCreate, so the activity goes looking for a layout
			// name that has no resource.
			mViewPara = new ViewPara();
			mViewPara.layoutName = "no_such_layout";
			super.onCreate(savedInstanceState);
		}
	}

	@Test
	public void missingLayoutFinishesAndAnEmptyListIgnoresPaging() {
		ActivityController<OtherLayoutMenu> controller = Robolectric.buildActivity(OtherLayoutMenu.class, menu(0)).setup();
		// The activity is already finishing once setup returns.
		assertTrue(controller.get().isFinishing());
		// A speech that ends now reaches the finished menu's TTS listener.
		TtsUtils.getInstance().speak("Goodbye");
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();

		// With an empty list, LEFT and RIGHT leave the selection at 0.
		MenuView view = new MenuView(controller.get(), "Empty", new ArrayList<String>(), null);
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(0, view.getSelectItem());
	}

	/** Runs the main looper task by task until the service is asked to say one thing more. */
	private void untilSpoken() {
		// At most 100 tasks are run, so a scan that never speaks ends the loop; the assert that
		// follows then fails instead of the test hanging.
		int heard = service.heard.size();
		for (int i = 0; i < 100 && service.heard.size() == heard; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	private static void holdDownTwoSeconds(MenuActivity activity) {
		// Sends DOWN events at 0, 1000 and 2000 ms with repeat counts 0 to 2, then the release at
		// 2100 ms, as a key held for about two seconds.
		for (int repeat = 0; repeat <= 2; repeat++) {
			activity.dispatchKeyEvent(new KeyEvent(0, repeat * 1000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, repeat));
		}
		activity.dispatchKeyEvent(new KeyEvent(0, 2100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN, 0));
	}

	@Test
	public void downHeldTwoSecondsScansOnAfterEachAnnouncementUntilAKeyIsPressed() {
		MenuActivity activity = open(menu(0)).get();
		holdDownTwoSeconds(activity);
		// The hold moves nothing by itself; it starts the scan.
		assertEquals(0, activity.getSelectItem());

		service.heard.clear();
		// Each announcement's end moves the scan on one item, wrapping from Clock back to Music.
		for (int item : new int[] {1, 2, 0}) {
			untilSpoken();
			assertEquals(item, activity.getSelectItem());
		}
		assertEquals(Arrays.asList("Radio", "Clock", "Music"), service.heard);

		// UP from Music moves the selection to Clock, and that move is the next thing spoken.
		press(activity, KeyEvent.KEYCODE_DPAD_UP);
		untilSpoken();
		assertEquals(2, activity.getSelectItem());
		assertEquals(Arrays.asList("Radio", "Clock", "Music", "Clock"), service.heard);
	}

	@Test
	public void menuClosedDuringAScanLetsTheScreenDim() {
		ActivityController<MenuActivity> controller = open(menu(0));
		holdDownTwoSeconds(controller.get());
		untilSpoken();
		// A wake lock is held during the scan; destroying the menu must release it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void startWithoutListFinishes() {
		// No list extra: the activity finishes at once.
		MenuActivity activity = open(new Intent().putExtra("title", "Menu")).get();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void itemAsksForByVoiceIsChosen() {
		// An item named anywhere in the text is chosen, so "play Radio please" returns Radio.
		MenuActivity activity = openAndSpeak("play Radio please");
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("Radio", shadowOf(activity).getResultIntent().getStringExtra("selectStr"));
	}

	@Test
	public void speechNamingNoItemKeepsTheMenuOpen() {
		// No item is named in the text, so the menu stays open on item 0.
		MenuActivity activity = openAndSpeak("what time is it");
		assertFalse(activity.isFinishing());
		assertEquals(0, activity.getSelectItem());
	}

	private MenuActivity openAndSpeak(String text) {
		MenuActivity activity = open(menu(0)).get();
		// Key 0 shows a PromptDialog and has "Please say a command" spoken.
		press(activity, KeyEvent.KEYCODE_0);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof PromptDialog);
		assertTrue(prompt.isShowing());
		assertTrue(service.heard.contains("Please say a command"));

		// The prompt's speech ends at the service: the prompt closes and listening starts.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());

		// Listening must be biased towards exactly the menu's three items.
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		Intent listening = shadowOf(recognizer).getLastRecognizerIntent();
		assertNotNull(listening);
		assertEquals(Arrays.asList("Music", "Radio", "Clock"),
				listening.getStringArrayListExtra(RecognizerIntent.EXTRA_BIASING_STRINGS));

		Bundle results = new Bundle();
		// The given text is the top result, ahead of "other", so only it is matched.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(text, "other")));
		shadowOf(recognizer).triggerOnResults(results);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void shutdownMessageFinishesAndSilencesTheNextResume() {
		ActivityController<MenuActivity> controller = open(menu(0));
		// MSG_SHUTDOWN on the activity's handler finishes it.
		controller.get().handler.sendEmptyMessage(BaseActivity.MSG_SHUTDOWN);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());

		service.heard.clear();
		// A resume after the shutdown must speak nothing.
		controller.pause().resume();
		assertTrue(service.heard.isEmpty());
	}
}
