/*
 * Stand-in for the native engine (nodes, sound, drawing) behind OFActivity's native methods,
 * which is not part of this project and is not rebuilt. It is a Robolectric shadow, registered
 * in src/test/resources/robolectric.properties. It holds the values that the menus set and gives
 * them back, each Reset restoring that menu's starting values; records silence as a WAV file
 * (16-bit mono, 22,050 Hz) as long as the time recorded; saves the menu values it holds to a
 * layout file as key=value lines and loads them back from one; logs the actions it has no state
 * for. It also closes the dialogs that the activity removes, which Robolectric's own shadow
 * leaves showing.
 */
package com.TorsaRix.NodeBeat.engine;

import android.app.Dialog;
import android.os.SystemClock;
import android.util.Log;

import com.TorsaRix.NodeBeat.OFActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * All of the engine's state sits in static fields, so every activity instance and every test in
 * one JVM share it. The static block fills in the defaults before any method runs, and tests call
 * reset between runs to drop the values that an earlier test set or loaded. get looks in the menu
 * values first and falls back to the device values, so a key held in both gives the menu one. Each
 * Reset method overwrites only its own keys, so any other key that a loaded layout added stays
 * until reset.
 */
@Implements(OFActivity.class)
public class ShadowEngine extends ShadowActivity {
	public static final String TAG = "NodeBeatEngine";
	public static final int PROXIMITY_RANGE = 300;
	private static final int SAMPLE_RATE = 22050;

	/** The menu values: what a layout file saves and loads. */
	private static final Properties menus = new Properties();
	/** Orientation, DPI and background play, which no layout holds. */
	private static final Properties device = new Properties();
	private static boolean recording;
	private static String recordingPath;
	private static long recordingStart;

	static {
		reset();
	}

	/** Restores the engine as it is when the app starts; tests call it between runs. */
	public static void reset() {
		menus.clear();
		device.clear();
		NodeMenuReset();
		AudioMenuReset();
		RhythmMenuReset();
		menus.setProperty("shakeToClear", "true");
		device.setProperty("backgroundPlay", "false");
		recording = false;
		recordingPath = null;
	}

	/** A value the engine holds, by its key in the layout files, or orientation, dpi, backgroundPlay. */
	public static String get(String key) {
		return menus.getProperty(key, device.getProperty(key));
	}

	private static void set(String key, Object value) {
		menus.setProperty(key, String.valueOf(value));
	}

	private static int getInt(String key) {
		return Integer.parseInt(menus.getProperty(key));
	}

	private static boolean getBoolean(String key) {
		return Boolean.parseBoolean(menus.getProperty(key));
	}

	@Implementation
	protected static void NodeMenuReset() {
		set("speed", 50);
		set("proximity", 120);
		set("noteMovement", false);
		set("generatorMovement", false);
		set("gravity", false);
	}

	@Implementation
	protected static void AudioMenuReset() {
		set("waveform", 0);
		set("key", 0);
		set("lowOctave", 2);
		set("echo", 30);
		set("attack", 10);
		set("decay", 40);
		set("release", 50);
		set("backgroundKeyboard", false);
		set("scale", "NodeBeat Classic");
	}

	@Implementation
	protected static void RhythmMenuReset() {
		set("noteBeat", 1);
		set("tempo", 70);
	}

	@Implementation protected static int getNodeMenuSpeed() { return getInt("speed"); }
	@Implementation protected static void setNodeMenuSpeed(int value) { set("speed", value); }
	@Implementation protected static int getNodeMenuProximity() { return getInt("proximity"); }
	@Implementation protected static void setNodeMenuProximity(int value) { set("proximity", value); }
	@Implementation protected static int getNodeMenuProximityRange() { return PROXIMITY_RANGE; }
	@Implementation protected static boolean getNodeMenuNoteMovement() { return getBoolean("noteMovement"); }
	@Implementation protected static void setNodeMenuNoteMovement(boolean enabled) { set("noteMovement", enabled); }
	@Implementation protected static boolean getNodeMenuGeneratorMovement() { return getBoolean("generatorMovement"); }
	@Implementation protected static void setNodeMenuGeneratorMovement(boolean enabled) { set("generatorMovement", enabled); }
	@Implementation protected static boolean getNodeMenuGravity() { return getBoolean("gravity"); }
	@Implementation protected static void setNodeMenuGravity(boolean enabled) { set("gravity", enabled); }

	@Implementation protected static int getAudioMenuAttackSeekBar() { return getInt("attack"); }
	@Implementation protected static void setAudioMenuAttackSeekBar(int value) { set("attack", value); }
	@Implementation protected static int getAudioMenuReleaseSeekBar() { return getInt("release"); }
	@Implementation protected static void setAudioMenuReleaseSeekBar(int value) { set("release", value); }
	@Implementation protected static int getAudioMenuDecaySeekBar() { return getInt("decay"); }
	@Implementation protected static void setAudioMenuDecaySeekBar(int value) { set("decay", value); }
	@Implementation protected static int getAudioMenuEchoSeekBar() { return getInt("echo"); }
	@Implementation protected static void setAudioMenuEchoSeekBar(int value) { set("echo", value); }
	@Implementation protected static int getAudioMenuKey() { return getInt("key"); }
	@Implementation protected static void setAudioMenuKey(int value) { set("key", value); }
	@Implementation protected static int getAudioMenuWaveformType() { return getInt("waveform"); }
	@Implementation protected static void setAudioMenuWaveformType(int value) { set("waveform", value); }
	@Implementation protected static int getAudioMenuLowOctave() { return getInt("lowOctave"); }
	@Implementation protected static void setAudioMenuLowOctave(int value) { set("lowOctave", value); }
	@Implementation protected static boolean getAudioMenuBackgroundKeyboard() { return getBoolean("backgroundKeyboard"); }
	@Implementation protected static void setAudioMenuBackgroundKeyboard(boolean enabled) { set("backgroundKeyboard", enabled); }
	@Implementation protected static void setAudioMenuSetScale(String value) { set("scale", value); }

	@Implementation protected static int getRhythmMenuNoteBeat() { return getInt("noteBeat"); }
	@Implementation protected static void setRhythmMenuNoteBeat(int value) { set("noteBeat", value); }
	@Implementation protected static int getRhythmMenuTempoSeekBar() { return getInt("tempo"); }
	@Implementation protected static void setRhythmMenuTempoSeekBar(int value) { set("tempo", value); }
	@Implementation protected static void setRhythmSyncAllGenerators() { Log.i(TAG, "sync all generators"); }

	@Implementation protected static boolean getSettingsMenuShakeToClear() { return getBoolean("shakeToClear"); }
	@Implementation protected static void setSettingsMenuShakeToClear(boolean enabled) { set("shakeToClear", enabled); }
	@Implementation protected static void setSettingsClearScreen() { Log.i(TAG, "clear screen"); }
	@Implementation protected static void NodeBeatCreateMusic() { Log.i(TAG, "create music"); }

	@Implementation protected static void setOrientation(int value) { device.setProperty("orientation", String.valueOf(value)); }
	@Implementation protected static void setDPIoF(int value) { device.setProperty("dpi", String.valueOf(value)); }
	@Implementation protected static boolean getBackgroundPlay() { return Boolean.parseBoolean(device.getProperty("backgroundPlay")); }
	@Implementation protected static void setBackgroundPlay(boolean enabled) { device.setProperty("backgroundPlay", String.valueOf(enabled)); }

	@Implementation
	protected static void setLayoutMenuSaveLayout(String file) {
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			menus.store(out, null);
		} catch (IOException e) {
			Log.e(TAG, "could not save layout " + file, e);
		}
	}

	@Implementation
	protected static void setLayoutMenuLoadLayout(String file) {
		Properties layout = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			layout.load(in);
			menus.putAll(layout);
		} catch (IOException e) {
			Log.e(TAG, "could not load layout " + file, e);
		}
	}

	@Implementation
	protected static void StartRecording(String path) {
		recordingPath = path;
		recordingStart = SystemClock.uptimeMillis();
		recording = true;
		Log.i(TAG, "recording to " + path);
	}

	@Implementation
	protected static void StopRecording() {
		if (!recording) {
			return;
		}
		recording = false;
		long samples = (SystemClock.uptimeMillis() - recordingStart) * SAMPLE_RATE / 1000;
		int dataSize = (int) samples * 2;
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
				.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
				.putShort((short) 2).putShort((short) 16)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
		try (OutputStream out = new FileOutputStream(recordingPath)) {
			out.write(header.array());
			out.write(new byte[dataSize]);
		} catch (IOException e) {
			Log.e(TAG, "could not write recording " + recordingPath, e);
		}
	}

	/** Dismisses the dialog as Android does; Robolectric's ShadowActivity only forgets it. */
	@Implementation
	protected void removeDialog(int id) {
		Dialog dialog = getDialogById(id);
		super.removeDialog(id);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Implementation protected static boolean getRecordingMenuRecordingStatus() { return recording; }
	@Implementation protected static void setRecordingMenuRecordingStatus(boolean value) { recording = value; }
}
