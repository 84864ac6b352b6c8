package com.TorsaRix.NodeBeat;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.TorsaRix.NodeBeat.engine.ShadowEngine;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as a user does and works its dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected String ext;

	@Before
	public void mountStorage() {
		ShadowEngine.reset();
		// the host's clock starts at zero: set it to the wall clock, as a device's is
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ext = Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main screen, resumed, with the welcome dialog closed as a user closes it. */
	static OFActivity startMain() {
		OFActivity activity = Robolectric.buildActivity(OFActivity.class).setup().get();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		return activity;
	}

	/** Picks an options menu item and gives the dialog it opens. */
	static AlertDialog open(OFActivity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Runs the main looper until a thread that the app started has done its part. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
		idle();
	}

	/** Launches the splash on a first run and gives it once it has handed on to the main screen. */
	static SplashScreenActivity launchSplash() throws InterruptedException {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return splash;
	}

	static boolean engineLogged(String message) {
		return logged(ShadowEngine.TAG, message);
	}

	static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
	}
}
