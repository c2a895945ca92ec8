/*
 * Tests TtsUtils against the bound TtsServiceStandIn: the texts it is asked to say, the settings
 * it passes on, muting, and speech requested before the bind completes. listener writes its begin
 * and completion callbacks into told, in order, next to any TtsCompletedListener.
 */
package com.zalrator.common.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;

import com.zalrator.service.tts.TtsServiceStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TtsUtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> told = new ArrayList<String>();
	private TtsServiceStandIn service;
	private TtsUtils tts;

	private final TtsListener listener = new TtsListener() {
		@Override
		public void onSpeakBegin() {
			told.add("begin");
		}

		@Override
		public void onCompleted(String error) {
			told.add("completed " + error);
		}
	};

	@Before
	public void bind() {
		// The service is bound before getInstance, and idle lets the connection complete.
		service = TtsServiceStandIn.bind(app);
		tts = TtsUtils.getInstance(app, listener);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void unbind() {
		tts.destroy();
	}

	@Test
	public void speechReachesTheServiceAndItsCallbacksReachTheListeners() {
		tts.setCompletedListener(new TtsCompletedListener() {
			@Override
			public void onCompleted(String error) {
				told.add("completed listener");
			}
		});
		// With the flag off, "one" still reaches the service and the TtsListener. The completed
		// listener hears only "two", and before the TtsListener's own completion.
		tts.setListenerFlag(false);
		tts.speak("one");
		shadowOf(Looper.getMainLooper()).idle();
		tts.setListenerFlag(true);
		tts.speak("two", TtsUtils.TTS_QUEUE_ADD);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("one", "two"), service.heard);
		assertEquals(Arrays.asList("begin", "completed null", "begin", "completed listener", "completed null"), told);
	}

	@Test
	public void symbolsAreSpokenByName() {
		// "a.b?" becomes "a dot b question mark ": each symbol is replaced by its name and
		// followed by a space.
		tts.speakSymbol("a.b?", TtsUtils.TTS_QUEUE_FLUSH);
		assertEquals(Arrays.asList("a dot b question mark "), service.heard);
	}

	@Test
	public void settingsAreHandedToTheService() {
		// With no settings app, the defaults are sent: voice chinese_female, speed 100, pitch 50,
		// volume 100, effect 0 and language zh.
		tts.restoreSettingParameters();
		assertEquals("chinese_female", service.getParameter("voice_name"));
		assertEquals("100", service.getParameter("speed"));
		assertEquals("50", service.getParameter("pitch"));
		assertEquals("100", service.getParameter("volume"));
		assertEquals("0", service.getParameter("effect"));
		assertEquals("zh", service.getParameter("language"));
	}

	@Test
	public void mutedTextIsDroppedAndTextBeforeTheBindIsSpokenOnceItConnects() {
		// Muted text is dropped, not held back to be spoken once unmuted.
		tts.setMuteFlag(true);
		tts.speak("quiet");
		tts.setMuteFlag(false);
		assertTrue(service.heard.isEmpty());

		tts.destroy();
		tts = TtsUtils.getInstance(app, listener);
		// Text asked for before the new client connects is held back and spoken once the looper
		// completes the bind.
		tts.speak("early");
		assertTrue(service.heard.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("early"), service.heard);

		// A later connection, as after the service restarts, does not say it again.
		ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
		connection.onServiceConnected(new ComponentName(TtsServiceStandIn.PACKAGE, "TtsService"), service);
		assertEquals(Arrays.asList("early"), service.heard);
	}
}
