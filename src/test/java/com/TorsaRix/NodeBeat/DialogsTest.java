/*
 * Drives each options-menu dialog of the main screen as a user does and checks both its widgets
 * and the values that reach the engine shadow. Each test starts from startMain or a splash launch.
 * It opens a dialog with open, which clicks the menu item and idles the main looper, and presses
 * dialog buttons with click. ShadowEngine.get then reads the last value sent under a key, and the
 * base class resets those values before every test. For the Node, Audio and Rhythm dialogs, the
 * negative button is expected to restore defaults and the positive button to keep the changes.
 */
package com.TorsaRix.NodeBeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.TorsaRix.NodeBeat.engine.ShadowEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DialogsTest extends AppTestBase {
	/**
	 * The tint a selected picker button is expected to carry. PorterDuffColorFilter compares by
	 * colour and mode, so assertEquals against this fresh filter matches the one the dialog sets.
	 */
	private static final PorterDuffColorFilter RED = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

	@Test
	public void eachMenuItemOpensItsDialog() {
		OFActivity activity = startMain();
		// Five items are checked by their dialog titles. Record and Info are checked further down
		// by a view each one holds.
		int[] items = {R.id.node, R.id.audio, R.id.rhythm, R.id.settings, R.id.nblayouts};
		String[] titles = {"Node", "Audio", "Rhythm", "Settings", "Layouts"};
		for (int i = 0; i < items.length; i++) {
			AlertDialog dialog = open(activity, items[i]);
			assertEquals(titles[i], shadowOf(dialog).getTitle());
			dialog.dismiss();
		}
		assertNotNull(open(activity, R.id.record).findViewById(R.id.startRecordBtn));
		assertNotNull(open(activity, R.id.info).findViewById(R.id.NodeBeatVersion));
	}

	@Test
	public void nodeDialogSendsEachChangeEnablesSpeedWithMovementAndResets() {
		OFActivity activity = startMain();
		AlertDialog dialog = open(activity, R.id.node);
		SeekBar speed = dialog.findViewById(R.id.SpeedSeekBar);
		// Speed starts disabled because neither movement box is checked yet.
		assertFalse(speed.isEnabled());
		assertEquals(ShadowEngine.PROXIMITY_RANGE, ((SeekBar) dialog.findViewById(R.id.ProximitySeekBar)).getMax());
		dialog.findViewById(R.id.NodeMovementCheckbox).performClick();
		assertTrue(speed.isEnabled());
		speed.setProgress(80);
		dialog.findViewById(R.id.GravityCheckbox).performClick();
		dialog.findViewById(R.id.GeneratorMovementCheckbox).performClick();
		// Node movement goes off while generator movement is still on, so speed must stay enabled.
		// It disables only once both boxes are off.
		dialog.findViewById(R.id.NodeMovementCheckbox).performClick();
		assertTrue(speed.isEnabled());
		dialog.findViewById(R.id.GeneratorMovementCheckbox).performClick();
		assertFalse(speed.isEnabled());
		// Values are sent as they change, before any button is pressed: the slider's 80 arrives as
		// the string "80", and the gravity click arrives as "true".
		assertEquals("80", ShadowEngine.get("speed"));
		assertEquals("true", ShadowEngine.get("gravity"));
		click(dialog, AlertDialog.BUTTON_POSITIVE);

		// The positive button keeps the changes, so reopening shows 80 and gravity still checked.
		dialog = open(activity, R.id.node);
		assertEquals(80, ((SeekBar) dialog.findViewById(R.id.SpeedSeekBar)).getProgress());
		assertTrue(((CheckBox) dialog.findViewById(R.id.GravityCheckbox)).isChecked());
		// The negative button resets the values and shows a toast. The defaults read back are
		// speed 50 and gravity unchecked.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Values reset", ShadowToast.getTextOfLatestToast());
		dialog = open(activity, R.id.node);
		assertEquals(50, ((SeekBar) dialog.findViewById(R.id.SpeedSeekBar)).getProgress());
		assertFalse(((CheckBox) dialog.findViewById(R.id.GravityCheckbox)).isChecked());
	}

	@Test
	public void audioDialogTintsTheCurrentButtonsAndSendsScaleBarsAndKeyboard() {
		OFActivity activity = startMain();
		AlertDialog dialog = open(activity, R.id.audio);
		ImageButton sine = dialog.findViewById(R.id.imageButton1);
		ImageButton saw = dialog.findViewById(R.id.imageButton3);
		// Sine, the first wave button, starts tinted as the current waveform. Selecting saw moves
		// the tint and leaves sine with no filter at all.
		assertEquals(RED, sine.getColorFilter());
		saw.performClick();
		assertNull(sine.getColorFilter());
		assertEquals(RED, saw.getColorFilter());
		dialog.findViewById(R.id.KeyButton8).performClick();
		dialog.findViewById(R.id.OctaveButton5).performClick();
		// The four bars get 61 to 64, so each key in the joined check below has a value of its
		// own.
		int[] bars = {R.id.EchoSeekBar, R.id.AttackSeekBar, R.id.DecaySeekBar, R.id.ReleaseSeekBar};
		for (int i = 0; i < bars.length; i++) {
			((SeekBar) dialog.findViewById(bars[i])).setProgress(61 + i);
		}
		dialog.findViewById(R.id.BackgroundKeyboard).performClick();
		// Change Scale opens a list of 23 scales. Item 10 is Blues, and a toast names it.
		dialog.findViewById(R.id.ChangeScale).performClick();
		AlertDialog scales = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(23, shadowOf(scales).getItems().length);
		shadowOf(scales).clickOnItem(10);
		idle();
		assertEquals("Blues", ShadowToast.getTextOfLatestToast());

		// Wave button 3, key button 8 and octave button 5 are expected to send 2, 7 and 4, each
		// one less than the button's number.
		assertEquals("2 7 4 61 62 63 64 true Blues", String.join(" ", ShadowEngine.get("waveform"),
				ShadowEngine.get("key"), ShadowEngine.get("lowOctave"), ShadowEngine.get("echo"),
				ShadowEngine.get("attack"), ShadowEngine.get("decay"), ShadowEngine.get("release"),
				ShadowEngine.get("backgroundKeyboard"), ShadowEngine.get("scale")));
		// The negative button resets waveform to 0, echo to 30 and the scale to its default, and
		// reopening shows sine tinted again.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("0 30 NodeBeat Classic", String.join(" ", ShadowEngine.get("waveform"),
				ShadowEngine.get("echo"), ShadowEngine.get("scale")));
		dialog = open(activity, R.id.audio);
		assertEquals(RED, ((ImageButton) dialog.findViewById(R.id.imageButton1)).getColorFilter());
	}

	@Test
	public void rhythmDialogMarksTheNoteBeatLabelsTheTempoSyncsAndResets() {
		OFActivity activity = startMain();
		AlertDialog dialog = open(activity, R.id.rhythm);
		ImageButton eighth = dialog.findViewById(R.id.imageButton2);
		ImageButton half = dialog.findViewById(R.id.imageButton4);
		// The eighth-note button starts as the current note beat.
		assertEquals(RED, eighth.getColorFilter());
		half.performClick();
		assertEquals(RED, half.getColorFilter());
		// Unlike in the Audio dialog, a deselected note button keeps a black filter rather than
		// none.
		assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP), eighth.getColorFilter());
		TextView tempo = dialog.findViewById(R.id.TempoTextView);
		assertEquals("120 bpm", tempo.getText().toString());
		((SeekBar) dialog.findViewById(R.id.TempoSeekBar)).setProgress(30);
		assertEquals("80 bpm", tempo.getText().toString());
		dialog.findViewById(R.id.SyncGenerators).performClick();
		assertTrue(engineLogged("sync all generators"));
		assertEquals("Generators synced", ShadowToast.getTextOfLatestToast());
		// Half-note button 4 sends note beat 3, again one less than its number.
		assertEquals("3 30", ShadowEngine.get("noteBeat") + " " + ShadowEngine.get("tempo"));

		// The negative button resets the tempo, so the next opening labels it 120 bpm.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("120 bpm", ((TextView) open(activity, R.id.rhythm).findViewById(R.id.TempoTextView)).getText().toString());
	}

	@Test
	public void settingsDialogRunsTheSleepTimerClearsAndAppliesOrientation() {
		OFActivity activity = startMain();
		AlertDialog dialog = open(activity, R.id.settings);
		CheckBox sleep = dialog.findViewById(R.id.SleepTimerCheckBox);
		SeekBar length = dialog.findViewById(R.id.SleepTimerSeekBar);
		// The label follows the slider. The default reads 30:00, progress 4 reads 05:00 and 9
		// reads 10:00: one minute more than the progress in both asserted pairs.
		assertEquals("Sleep timer: 30:00", sleep.getText().toString());
		length.setProgress(4);
		assertEquals("Sleep timer: 05:00", sleep.getText().toString());
		sleep.performClick();
		assertEquals("Sleep timer started", ShadowToast.getTextOfLatestToast());
		// Moving the slider while the timer runs cancels the timer, unchecks the box and still
		// relabels it.
		length.setProgress(9);
		assertEquals("Sleep timer: 10:00", sleep.getText().toString());
		assertEquals("Sleep timer cancelled", ShadowToast.getTextOfLatestToast());
		assertFalse(sleep.isChecked());
		// Two clicks start and then stop the timer, ending on the off toast.
		sleep.performClick();
		sleep.performClick();
		assertEquals("Sleep timer off", ShadowToast.getTextOfLatestToast());

		// Shake to clear starts checked, so this click leads to "false" being sent.
		dialog.findViewById(R.id.ShakeToClearScreenCheckBox).performClick();
		dialog.findViewById(R.id.ClearScreen).performClick();
		assertTrue(engineLogged("clear screen"));
		assertEquals("Screen cleared", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.BackgroundPlayCheckBox).performClick();
		CheckBox orientation = dialog.findViewById(R.id.OrientationCheckBox);
		assertEquals("Portrait", orientation.getText().toString());
		orientation.performClick();
		assertEquals("Landscape", orientation.getText().toString());
		// The positive button applies landscape to the activity and sends orientation "4". The
		// sleep slider's 10:00 survives reopening.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals("4 false true", String.join(" ", ShadowEngine.get("orientation"),
				ShadowEngine.get("shakeToClear"), ShadowEngine.get("backgroundPlay")));
		assertEquals("Sleep timer: 10:00",
				((CheckBox) open(activity, R.id.settings).findViewById(R.id.SleepTimerCheckBox)).getText().toString());
	}

	@Test
	public void sleepTimerClosesTheAppWhenItFires() throws Exception {
		OFActivity activity = startMain();
		AlertDialog dialog = open(activity, R.id.settings);
		((SeekBar) dialog.findViewById(R.id.SleepTimerSeekBar)).setProgress(0);
		CheckBox sleep = dialog.findViewById(R.id.SleepTimerCheckBox);
		sleep.performClick();
		// The test waits in real time, not looper time. After 55 seconds the screen must still be
		// open. waitFor then polls for up to 20 more seconds (400 times 50 ms) for the screen to
		// finish, and once the timer has fired the box is unchecked.
		Thread.sleep(55000);
		assertFalse(activity.isFinishing());
		waitFor(activity::isFinishing);
		assertFalse(sleep.isChecked());
	}

	@Test
	public void layoutsDialogLoadsBundledLayoutsAndSavesLoadsAndDeletesOwnOnes() throws Exception {
		// Starts through the splash so the bundled layouts are unzipped to storage before the
		// Layouts dialog lists them, then closes the welcome dialog.
		OFActivity activity = Robolectric.buildActivity(OFActivity.class,
				shadowOf(launchSplash()).getNextStartedActivity()).setup().get();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog dialog = open(activity, R.id.nblayouts);
		LinearLayout bundled = dialog.findViewById(R.id.DefaultLayouts);
		assertEquals("Calm", ((Button) bundled.getChildAt(0)).getText().toString());
		// Loading Calm is expected to set scale Minor Pentatonic and tempo 20 in the engine.
		bundled.getChildAt(0).performClick();
		assertEquals("Loaded: Calm", ShadowToast.getTextOfLatestToast());
		assertEquals("Minor Pentatonic 20", ShadowEngine.get("scale") + " " + ShadowEngine.get("tempo"));

		// In the Layouts dialog the negative button opens the save dialog instead of resetting.
		click(open(activity, R.id.nblayouts), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) save.findViewById(R.id.filename_field)).setText("jam");
		click(save, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Layout saved", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(ext + "/Android/data/com.TorsaRix.NodeBeat/userlayouts").listFiles();
		assertEquals(1, saved.length);
		// The saved layout is the only file in userlayouts, named jam followed by an underscore
		// and ten digits.
		assertTrue(saved[0].getName().matches("jam_\\d{10}"));

		// Runs the rhythm reset between saving and loading. Tempo 20 is then expected once more
		// after jam is loaded.
		OFActivity.RhythmMenuReset();
		LinearLayout own = open(activity, R.id.nblayouts).findViewById(R.id.UserLayouts);
		assertEquals("jam", ((Button) own.getChildAt(0)).getText().toString());
		own.getChildAt(0).performClick();
		// A user layout's button opens a list whose item 0 loads the layout and item 1 deletes it,
		// file included.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals("Loaded: jam", ShadowToast.getTextOfLatestToast());
		assertEquals("20", ShadowEngine.get("tempo"));
		own = open(activity, R.id.nblayouts).findViewById(R.id.UserLayouts);
		own.getChildAt(0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("Deleted: jam", ShadowToast.getTextOfLatestToast());
		assertFalse(saved[0].exists());
	}

	@Test
	public void infoDialogShowsTheVersionAndOpensAddressesAndMail() {
		OFActivity activity = startMain();
		AlertDialog dialog = open(activity, R.id.info);
		// The version line is checked as one whole string.
		assertEquals("NodeBeat v1.3.6 (build: f79f64b2d8)",
				((TextView) dialog.findViewById(R.id.NodeBeatVersion)).getText().toString());
		dialog.findViewById(R.id.WebsiteImageView).performClick();
		// The website icon starts an ACTION_VIEW of the site address, and the email icon starts an
		// ACTION_SEND whose first recipient is the feedback address.
		Intent website = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://musicapp.example/", website.getDataString());
		dialog.findViewById(R.id.EmailImageView).performClick();
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("feedback@musicapp.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// With activity checking on, Robolectric fails to start any intent that no registered
		// activity resolves. The tell-a-friend mail intent therefore cannot start, and a toast is
		// shown instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		dialog.findViewById(R.id.TellFriendImageView).performClick();
		assertEquals("No Application Available to send e-mail", ShadowToast.getTextOfLatestToast());
	}
}
