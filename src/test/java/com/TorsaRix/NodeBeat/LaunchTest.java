/*
 * Checks the splash screen's two paths. On a first run it unzips the bundled assets under a
 * progress dialog and then hands on to the main screen. On a later run it skips unzipping and
 * hands on after a fixed delay. launchSplash from the base class waits in real time for that
 * hand-on.
 */
package com.TorsaRix.NodeBeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstLaunchUnzipsTheAssetsUnderProgressAndOpensTheMainScreen() throws Exception {
		SplashScreenActivity splash = launchSplash();

		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The progress dialog was shown and is closed by the time of the hand-on. The preference
		// flag records that this version's assets are unzipped.
		assertFalse(progress.isShowing());
		String data = ext + "/Android/data/com.TorsaRix.NodeBeat/";
		assertTrue(new File(data + "assets/settings.xml").isFile());
		assertTrue(new File(data + "assets/layouts/Calm.layout").isFile());
		assertTrue(new File(data + "userlayouts").isDirectory());
		assertTrue(splash.getSharedPreferences("NodeBeat_settings", Context.MODE_PRIVATE)
				.getBoolean("assets_unzipped_v1_3_6", false));
		assertTrue(splash.isFinishing());
		assertEquals(OFActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLaunchAfterAnInterruptedUnzipReplacesTheFileItCutShort() throws Exception {
		File settings = new File(ext + "/Android/data/com.TorsaRix.NodeBeat/assets/settings.xml");
		settings.getParentFile().mkdirs();
		// A settings file holding only its first bytes, as an interrupted unzip leaves it, must be
		// overwritten with the full file on the next launch.
		Files.write(settings.toPath(), "<?xml".getBytes("UTF-8"));
		launchSplash();
		assertTrue(new String(Files.readAllBytes(settings.toPath()), "UTF-8").contains("<settings version="));
	}

	@Test
	public void laterLaunchOpensTheMainScreenAfterTheSplashTimeWithoutUnzipping() throws Exception {
		shadowOf(launchSplash()).getNextStartedActivity();
		File bundled = new File(ext + "/Android/data/com.TorsaRix.NodeBeat/assets/layouts/Calm.layout");
		// The first launch sets the flag, so deleting a bundled layout shows whether the second
		// launch unzips again. It must not.
		assertTrue(bundled.delete());

		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Nothing has started after 1400 ms of looper time. 100 ms more, reaching 1500 ms, brings
		// the hand-on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertEquals(OFActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertFalse(bundled.exists());
	}
}
