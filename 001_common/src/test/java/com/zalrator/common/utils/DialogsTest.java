/*
 * Tests ConfirmDialog and PromptDialog on a plain Activity with the TTS service bound. Each dialog
 * gets handler with a what code, 7 for the confirm dialog and 3 for the prompt. The handler and
 * the listeners all write into told, so the order of the listener call and the message can be
 * checked. arg1 shows how a confirm dialog closed: 0 for confirm, 1 for cancel.
 */
package com.zalrator.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalrator.common.R;
import com.zalrator.common.tts.TtsUtils;
import com.zalrator.common.utils.dialog.ConfirmListener;
import com.zalrator.common.utils.dialog.PromptListener;
import com.zalrator.service.tts.TtsServiceStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private Activity activity;
	private TtsServiceStandIn service;
	private final List<String> told = new ArrayList<String>();
	/**
	 * The handler is on the main looper, so its messages show up in told only after the test idles
	 * the looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			told.add("message " + msg.what + " " + msg.arg1);
			return true;
		}
	});

	@Before
	public void open() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		service = TtsServiceStandIn.bind(activity.getApplication());
		TtsUtils.getInstance(activity, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void close() {
		TtsUtils.getInstance().destroy();
	}

	private ConfirmDialog confirm() {
		ConfirmDialog dialog = new ConfirmDialog(activity, "Delete?");
		dialog.setHandler(handler, 7);
		dialog.setConfirmListener(new ConfirmListener() {
			@Override
			public void doConfirm() {
				told.add("confirm");
			}

			@Override
			public void doCancel() {
				told.add("cancel");
			}
		});
		// Showing speaks the title and the focused button, joined by a comma.
		dialog.show();
		return dialog;
	}

	private static void key(android.app.Dialog dialog, int action, int keyCode) {
		dialog.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	@Test
	public void confirmDialogMovesFocusAndExitsWithTheFocusedButton() {
		ConfirmDialog dialog = confirm();
		assertEquals(Arrays.asList("Delete?,Confirm"), service.heard);

		// RIGHT moves focus from Confirm to Cancel and speaks the new button.
		key(dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("Cancel", service.heard.get(1));
		// CENTER exits with the focused button: the listener runs at once, and message 7 with arg1
		// 1 follows when the looper idles.
		key(dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("cancel", "message 7 1"), told);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backExitsAsCancel() {
		ConfirmDialog dialog = confirm();
		// BACK closes the dialog the same way Cancel does.
		key(dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		key(dialog, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("cancel", "message 7 1"), told);
	}

	@Test
	public void clickFocusesAButtonAndAClickOnTheFocusedOneExits() {
		ConfirmDialog dialog = confirm();
		TextView confirmButton = dialog.findViewById(R.id.common_dialog_confirm_confirm);
		// A click on an unfocused button only moves focus. Cancel takes focus, then Confirm takes
		// it back, and only the second Confirm click exits, with arg1 0.
		dialog.findViewById(R.id.common_dialog_confirm_cancel).performClick();
		assertTrue(told.isEmpty());
		confirmButton.performClick();
		assertTrue(told.isEmpty());
		confirmButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("confirm", "message 7 0"), told);

		// A title set after showing still updates the shown title.
		dialog.setTitle("Other");
		assertEquals("Other", ((TextView) dialog.findViewById(R.id.common_dialog_confirm_title)).getText().toString());
	}

	@Test
	public void textsSetBeforeShowingAreShownAndSpoken() {
		ConfirmDialog dialog = new ConfirmDialog(activity, "Delete?");
		// Texts set before showing are used both in the speech and in the views.
		dialog.setTitle("Erase?");
		dialog.setConfirmText("Yes");
		dialog.setCancelText("No");
		dialog.show();
		assertEquals(Arrays.asList("Erase?,Yes"), service.heard);
		assertEquals("No", ((TextView) dialog.findViewById(R.id.common_dialog_confirm_cancel)).getText().toString());
	}

	private PromptDialog prompt() {
		// The hint text is both shown and spoken.
		PromptDialog dialog = new PromptDialog(activity, "Say a word");
		dialog.setHandler(handler, 3);
		dialog.setPromptListener(new PromptListener() {
			@Override
			public void onComplete() {
				told.add("complete");
			}
		});
		dialog.show();
		return dialog;
	}

	@Test
	public void promptDialogSpeaksItsHintAndCompletesOnceWhenTheSpeechEnds() {
		PromptDialog dialog = prompt();
		assertEquals(Arrays.asList("Say a word"), service.heard);
		assertEquals("Say a word", ((TextView) dialog.findViewById(R.id.common_dialog_prompt_hint)).getText().toString());
		assertTrue(told.isEmpty());

		// The hint's speech ends when the looper runs. The listener is then told, message 3 with
		// arg1 0 follows, and the dialog is dismissed, each once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("complete", "message 3 0"), told);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void promptDialogWithAKeyDownWhenTheSpeechEndsCompletesOnItsRelease() {
		PromptDialog dialog = prompt();
		// A key held down when the speech ends holds back completion until that key is released.
		key(dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(told.isEmpty());
		assertTrue(dialog.isShowing());

		key(dialog, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("complete", "message 3 0"), told);
		assertFalse(dialog.isShowing());
	}
}
