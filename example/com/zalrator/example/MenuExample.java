/*
 * Runs the menu as a calling app would. It installs the settings package, binds a TTS service
 * object, and creates TtsUtils. It then writes a one-word dictionary, opens MenuActivity with a
 * title and a word list, and presses down then center. Finally it prints what was spoken, the
 * chosen word with the result code, and that word's explanation from DBUtil. The service must be
 * bound before TtsUtils is created, and the main looper must be idled so pending work runs before
 * the menu opens.
 */
package com.zalrator.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.zalrator.common.menu.MenuActivity;
import com.zalrator.common.tts.TtsUtils;
import com.zalrator.common.utils.SettingsTest;
import com.zalrator.dict.utils.DBUtil;
import com.zalrator.dict.utils.EncryptInputStream;
import com.zalrator.service.tts.TtsServiceStandIn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A calling app's part: opens the menu with a list of words, moves down and chooses, then looks
 * the chosen word up in the dictionary. Run with: mvn -q test -Dtest=MenuExample
 */
@RunWith(RobolectricTestRunner.class)
public class MenuExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// What the device already has: the settings app and the TTS service.
		SettingsTest.installSettingsApp(app);
		// Registers the service object so that TtsUtils's bind Intent reaches it; the object is
		// kept so its heard list can be printed.
		TtsServiceStandIn service = TtsServiceStandIn.bind(app);
		TtsUtils.getInstance(app, null);
		// Runs what is queued on the main looper, including the pending service connection, before
		// the menu starts.
		shadowOf(Looper.getMainLooper()).idle();
		writeDictionary("book", "<div>n. a set of printed pages</div><div>v. to reserve</div>");

		// MenuActivity reads the "title" and "list" extras; the list's first item is "apple".
		Intent intent = new Intent(app, MenuActivity.class).putExtra("title", "Words")
				.putExtra("list", new String[] {"apple", "book", "cat"});
		Activity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		// Each key is sent as a down and up pair: down moves from "apple" to "book", and center
		// chooses it.
		for (int keyCode : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
			menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
		int resultCode = shadowOf(menu).getResultCode();
		// The chosen word comes back in the result Intent's "selectStr" extra.
		String word = shadowOf(menu).getResultIntent().getStringExtra("selectStr");

		// heard holds every text the menu asked the service to say, in order.
		System.out.println("Spoken: " + service.heard);
		System.out.println("Chosen: " + word + " (result code " + resultCode + ")");
		// Looks up "book", which prints the text of its two divs.
		System.out.println("Explanation:\n" + new DBUtil().search(word));
	}

	/** A one-word dictionary where DBUtil looks: the index, and the explanation encoded. */
	private static void writeDictionary(String word, String explanation) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "zalrator_dict");
		dir.mkdirs();
		byte[] expl = explanation.getBytes(StandardCharsets.UTF_8);
		SQLiteDatabase index = SQLiteDatabase.openOrCreateDatabase(new File(dir, "dictidx.bin"), null);
		index.execSQL("create table dictyh (word_id integer, word_index text, exp_start integer, exp_length integer)");
		// One row: id 1, the word, the explanation starting at offset 0, and its length in UTF-8
		// bytes rather than characters.
		index.execSQL("insert into dictyh values (1, ?, 0, ?)", new Object[] {word, expl.length});
		index.close();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "yhdata.bin"))) {
			// Reading the plain bytes through EncryptInputStream encodes them, since its coding is
			// its own inverse.
			out.write(new EncryptInputStream(new ByteArrayInputStream(expl)).readAllBytes());
		}
	}
}
