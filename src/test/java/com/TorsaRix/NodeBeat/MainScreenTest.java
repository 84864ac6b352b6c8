/*
 * Checks the main screen's lifecycle work. On set-up that is the surface, the screen-on flag, the
 * wake lock and the welcome dialog; it also covers what pause and resume undo and redo. Key
 * events, the notification and the options menu are checked as they reach the screen from the
 * engine side. Looper time and SystemClock are advanced by hand, so delayed steps and the
 * welcome's one-hour wait are checked at their edges.
 */
package com.TorsaRix.NodeBeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.TorsaRix.NodeBeat.engine.ShadowEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class MainScreenTest extends AppTestBase {

	@Test
	public void mainScreenShowsTheSurfaceAndWelcomeAndAfterASecondSetsDpiAndOrientation() throws Exception {
		SplashScreenActivity splash = launchSplash();
		// Built from the splash's started intent, as the launch path builds it.
		OFActivity activity = Robolectric.buildActivity(OFActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();

		assertNotNull(activity.findViewById(R.id.of_gl_surface));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome to NodeBeat", shadowOf(welcome).getTitle());
		// The welcome's positive button is expected to log create music under the engine tag.
		click(welcome, AlertDialog.BUTTON_POSITIVE);
		assertTrue(engineLogged("create music"));

		// Density and orientation are sent only after one second of looper time, not during
		// set-up.
		assertNull(ShadowEngine.get("dpi"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(String.valueOf(activity.getResources().getDisplayMetrics().densityDpi), ShadowEngine.get("dpi"));
		// Portrait is sent as "1" and is also requested on the activity.
		assertEquals("1", ShadowEngine.get("orientation"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void pauseStopsRecordingAndReleasesTheWakeLockAndTheWelcomeWaitsAnHour() {
		ActivityController<OFActivity> controller = Robolectric.buildActivity(OFActivity.class).setup();
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		click(welcome, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(welcome.isShowing());
		// Starts a recording and turns the sleep timer on, so pause has both to undo.
		open(controller.get(), R.id.record).findViewById(R.id.startRecordBtn).performClick();
		assertTrue(OFActivity.getRecordingMenuRecordingStatus());
		AlertDialog settings = open(controller.get(), R.id.settings);
		settings.findViewById(R.id.SleepTimerCheckBox).performClick();
		click(settings, AlertDialog.BUTTON_POSITIVE);
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();

		controller.pause();
		assertFalse(OFActivity.getRecordingMenuRecordingStatus());
		assertFalse(wakeLock.isHeld());
		// The preference read defaults to true, so false here means pause wrote the timer off.
		assertFalse(controller.get().getSharedPreferences("NodeBeat_settings", Context.MODE_PRIVATE)
				.getBoolean("sleep_timer", true));

		// SystemClock moves 59 minutes while the screen is paused. Resume takes the wake lock
		// again but keeps the welcome closed. After a 61-minute pause the welcome shows again, so
		// the wait lies between the two.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
		controller.resume();
		assertTrue(wakeLock.isHeld());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		controller.pause();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
		controller.resume();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void keysReachTheEngineAndBackClosesTheScreen() {
		OFActivity activity = startMain();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// KEYCODE_A is 29, and both the down and the up events reach the engine log under that
		// code.
		assertTrue(logged("OFAndroid", "key down 29"));
		assertTrue(logged("OFAndroid", "key up 29"));
		assertFalse(activity.isFinishing());

		// Back finishes the screen, while the A key left it open.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void engineCallsPostTheNotificationThatResumeRemovesAndOpenTheOptionsMenu() throws Exception {
		ActivityController<OFActivity> controller = Robolectric.buildActivity(OFActivity.class).setup();
		OFActivity activity = controller.get();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		activity.showNotification();
		// The notification is posted with id 1, and its tap intent returns to this activity. Pause
		// followed by resume cancels it.
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("audio running", shadowOf(notification).getContentText());
		assertEquals(OFActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		controller.pause().resume();
		assertNull(shadowOf(notifications).getNotification(1));

		// showOptionsMenu is called from a thread other than the main one, as the engine calls it.
		// The idle after join runs whatever it posted, and item 6 of the opened menu is Info.
		Thread engine = new Thread(activity::showOptionsMenu);
		engine.start();
		engine.join();
		idle();
		assertEquals(R.id.info, shadowOf(activity).getOptionsMenu().getItem(6).getItemId());
	}
}
