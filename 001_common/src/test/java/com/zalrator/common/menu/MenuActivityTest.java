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
import com.zalrator.common.utils.PromptDialog;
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
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	private TtsServiceStandIn service;

	@Before
	public void bindTts() {
		service = TtsServiceStandIn.bind(RuntimeEnvironment.getApplication());
		// The device's apps have the TTS client bound before a menu opens.
		TtsUtils.getInstance(RuntimeEnvironment.getApplication(), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void unbindTts() {
		TtsUtils.getInstance().destroy();
	}

	private ActivityController<MenuActivity> open(Intent intent) {
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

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
		TtsUtils.getInstance().destroy();
		open(menu(2));
		assertEquals(Arrays.asList("Menu,Clock"), service.heard);
	}

	@Test
	public void menuViewBuiltByAScreenTakesTheColours() {
		MenuActivity activity = open(menu(0)).get();
		MenuView view = new MenuView(activity, "Other", new ArrayList<String>(Arrays.asList("A")), null);
		view.onResume();
		ColorDrawable line = (ColorDrawable) view.getView().findViewById(R.id.common_menu_view_line).getBackground();
		assertEquals(new Tools(activity).getFontColor(), line.getColor());
	}

	@Test
	public void startWithoutListFinishes() {
		MenuActivity activity = open(new Intent().putExtra("title", "Menu")).get();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void itemAsksForByVoiceIsChosen() {
		MenuActivity activity = openAndSpeak("play Radio please");
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("Radio", shadowOf(activity).getResultIntent().getStringExtra("selectStr"));
	}

	@Test
	public void speechNamingNoItemKeepsTheMenuOpen() {
		MenuActivity activity = openAndSpeak("what time is it");
		assertFalse(activity.isFinishing());
		assertEquals(0, activity.getSelectItem());
	}

	private MenuActivity openAndSpeak(String text) {
		MenuActivity activity = open(menu(0)).get();
		press(activity, KeyEvent.KEYCODE_0);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof PromptDialog);
		assertTrue(prompt.isShowing());
		assertTrue(service.heard.contains("Please say a command"));

		// The prompt's speech ends at the service: the prompt closes and listening starts.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());

		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		Intent listening = shadowOf(recognizer).getLastRecognizerIntent();
		assertNotNull(listening);
		assertEquals(Arrays.asList("Music", "Radio", "Clock"),
				listening.getStringArrayListExtra(RecognizerIntent.EXTRA_BIASING_STRINGS));

		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(text, "other")));
		shadowOf(recognizer).triggerOnResults(results);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void shutdownMessageFinishesAndSilencesTheNextResume() {
		ActivityController<MenuActivity> controller = open(menu(0));
		controller.get().handler.sendEmptyMessage(BaseActivity.MSG_SHUTDOWN);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());

		service.heard.clear();
		controller.pause().resume();
		assertTrue(service.heard.isEmpty());
	}
}
