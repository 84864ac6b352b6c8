/*
 * Checks the Record dialog and each recording's own dialog against real files in the recordings
 * folder of the storage root the base class mounts. Tests seed that folder with file, which sets
 * size and age, or record through the dialog with record, which advances SystemClock to give the
 * recording its length. pick reopens the Record dialog and clicks a list row to reach a
 * recording's dialog. Listing order, clean-up, rename, play, share and delete are each read back
 * from the files, the started intents and the toasts.
 */
package com.TorsaRix.NodeBeat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Paths;
import java.time.Duration;

public class RecordingTest extends AppTestBase {

	private File recordings() {
		return new File(ext, "Music/NodeBeat");
	}

	/**
	 * Makes a file of exactly length bytes and backdates its modified time by minutesOld minutes
	 * from now.
	 */
	private File file(String name, long length, long minutesOld) throws Exception {
		File file = new File(recordings(), name);
		file.getParentFile().mkdirs();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(length);
		}
		file.setLastModified(System.currentTimeMillis() - minutesOld * 60000);
		return file;
	}

	/**
	 * Reads the rows back from the list's adapter in the order shown.
	 */
	private static String[] listed(AlertDialog recordDialog) {
		ListView list = recordDialog.findViewById(R.id.recordingsList);
		String[] items = new String[list.getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = (String) list.getItemAtPosition(i);
		}
		return items;
	}

	private static AlertDialog pick(OFActivity activity, int position) {
		ListView list = open(activity, R.id.record).findViewById(R.id.recordingsList);
		// The row's position is also passed as its id, and no row view is given.
		list.performItemClick(null, position, position);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Records through the Record dialog for some seconds and stops from the Record item. */
	private static AlertDialog record(OFActivity activity, int seconds) {
		open(activity, R.id.record).findViewById(R.id.startRecordBtn).performClick();
		assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
		// Advancing SystemClock gives the recording its length without waiting. Opening Record
		// again stops it and yields that recording's dialog.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		return open(activity, R.id.record);
	}

	@Test
	public void recordDialogListsWavNewestFirstAndDeletesStaleOgg() throws Exception {
		file("older.wav", 100, 3);
		file("newer.wav", 100, 2);
		// The 6-minute-old ogg is deleted when the dialog opens while the 4-minute-old one stays,
		// so the cut-off lies between the two. Only wav files are listed, newest first.
		File stale = file("rec.ogg", 100, 6);
		File fresh = file("recent.ogg", 100, 4);
		AlertDialog dialog = open(startMain(), R.id.record);
		assertArrayEquals(new String[] {"newer", "older"}, listed(dialog));
		assertFalse(stale.exists());
		assertTrue(fresh.exists());

		file("newest.wav", 100, 1);
		ViewGroup view = (ViewGroup) dialog.findViewById(R.id.recordingsList).getParent().getParent();
		// Regaining window focus rebuilds the list to include the file added since. The dialog
		// content still holds one child, so nothing is added twice.
		view.dispatchWindowFocusChanged(true);
		assertArrayEquals(new String[] {"newest", "newer", "older"}, listed(dialog));
		assertEquals(1, view.getChildCount());
	}

	@Test
	public void recordingThenTheRecordItemStopsIntoTheRecordingsDialog() {
		AlertDialog dialog = record(startMain(), 3);
		String name = text(dialog, R.id.RecordingFilename);
		// The default name is rec_ followed by a four-digit group and five two-digit groups, and a
		// wav file by that name exists.
		assertTrue(name.matches("rec_\\d{4}(_\\d\\d){5}"));
		assertTrue(new File(recordings(), name + ".wav").isFile());
		assertEquals("Duration: 3 seconds", text(dialog, R.id.RecordingDuration));
		// The size line shows KB with one decimal, and by now the recording has stopped.
		assertEquals("File Size: 129.2 KB", text(dialog, R.id.RecordingFileSize));
		assertTrue(text(dialog, R.id.RecordingCreationDate).matches("Created: \\d\\d/\\d\\d/\\d{4}, .*"));
		assertFalse(OFActivity.getRecordingMenuRecordingStatus());
	}

	@Test
	public void startShowsAnErrorWhenStorageIsNotMounted() {
		OFActivity activity = startMain();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		open(activity, R.id.record).findViewById(R.id.startRecordBtn).performClick();
		assertEquals("Storage is not available", ShadowToast.getTextOfLatestToast());
		assertFalse(OFActivity.getRecordingMenuRecordingStatus());
	}

	@Test
	public void recordingDialogRenamesPlaysSharesAsOggAndTrashes() throws Exception {
		// a storage root with a dot in its name
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(ext + ".1"));
		// Both the shadowed storage root and ext move to the dotted root, so recordings() looks
		// where the app writes.
		ext += ".1";
		OFActivity activity = startMain();
		AlertDialog dialog = record(activity, 2);
		EditText name = dialog.findViewById(R.id.RecordingFilename);
		name.setText("songs");
		// The rename is made by an edit that deletes the trailing s, leaving song.
		name.getText().delete(4, 5);
		ViewGroup view = (ViewGroup) name.getParent().getParent();
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		// Closing renames the file and leaves only song.wav, and the content view still has a
		// single child.
		assertEquals(1, view.getChildCount());
		File song = new File(recordings(), "song.wav");
		assertTrue(song.isFile());
		assertArrayEquals(new String[] {"song.wav"}, recordings().list());

		pick(activity, 0).findViewById(R.id.RecordingPlay).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/*", play.getType());
		assertEquals(Uri.fromFile(song), play.getData());

		// The positive button converts the recording to ogg under a progress dialog. waitFor polls
		// until the chooser starts, and by then the progress dialog is closed.
		click(pick(activity, 0), AlertDialog.BUTTON_POSITIVE);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertFalse(progress.isShowing());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Share to", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		File ogg = new File(recordings(), "song.ogg");
		assertEquals(Uri.fromFile(ogg), share.getParcelableExtra(Intent.EXTRA_STREAM));
		byte[] magic = new byte[4];
		try (FileInputStream in = new FileInputStream(ogg)) {
			in.read(magic);
		}
		// The shared file must begin with OggS, the capture pattern every Ogg page starts with, so
		// it is an Ogg stream and not a renamed wav.
		assertEquals("OggS", new String(magic, "US-ASCII"));

		AlertDialog recording = pick(activity, 0);
		// The trash icon deletes the file and closes the recording's dialog.
		recording.findViewById(R.id.TrashImageView).performClick();
		idle();
		assertFalse(song.exists());
		assertFalse(recording.isShowing());
	}

	@Test
	public void renamingOntoAnotherRecordingsNameKeepsBoth() throws Exception {
		// other.wav is 44100 bytes. Renaming the new recording to other must leave that file at
		// the same size and keep the new recording under its own name.
		File other = file("other.wav", 44100, 5);
		AlertDialog dialog = record(startMain(), 1);
		String name = text(dialog, R.id.RecordingFilename);
		((EditText) dialog.findViewById(R.id.RecordingFilename)).setText("other");
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(44100, other.length());
		assertTrue(new File(recordings(), name + ".wav").isFile());
	}

	@Test
	public void playAndShareToastWhenNoAppCanTakeThem() throws Exception {
		OFActivity activity = startMain();
		// With activity checking on, no player or share target resolves. The play toast shows at
		// once, while the share toast arrives only after the conversion, so it is polled for.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		record(activity, 1).findViewById(R.id.RecordingPlay).performClick();
		assertEquals("No Application Available to play audio", ShadowToast.getTextOfLatestToast());
		click(pick(activity, 0), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "No Application Available to share audio".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRecordingListedAfterAFolderOpensItsOwnDialog() throws Exception {
		// ten is 441000 bytes and is expected to read 10 seconds. The folder made now is the
		// newest entry, so the rows run old, one, ten, and position 2 must open ten with its own
		// duration.
		file("ten.wav", 441000, 3);
		file("one.wav", 44100, 2);
		File folder = new File(recordings(), "old");
		folder.mkdir();
		folder.setLastModified(System.currentTimeMillis());
		AlertDialog dialog = pick(startMain(), 2);
		assertEquals("ten", text(dialog, R.id.RecordingFilename));
		assertEquals("Duration: 10 seconds", text(dialog, R.id.RecordingDuration));
	}

	@Test
	public void closingTheRecordingsDialogScansTheRecordingsFolder() {
		click(record(startMain(), 1), AlertDialog.BUTTON_NEGATIVE);
		// Closing a recording's dialog asks the media scanner to scan the recordings folder path
		// with a trailing slash.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(recordings().getPath() + "/"));
	}
}
