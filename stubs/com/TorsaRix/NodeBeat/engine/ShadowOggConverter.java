/*
 * Stand-in for the native converter (libraries vorbis_shared and converter) behind
 * RecordShareDialogView.convertWavToOgg, which is not part of this project. A Robolectric
 * shadow, registered in src/test/resources/robolectric.properties: it hands the conversion to
 * Debian's oggenc (package vorbis-tools) at the given quality and reports its progress through
 * the view's own updateProgress, ending at 100.
 */
package com.TorsaRix.NodeBeat.engine;

import android.util.Log;

import com.TorsaRix.NodeBeat.RecordShareDialogView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(RecordShareDialogView.class)
public class ShadowOggConverter extends ShadowLinearLayout {
	private static final Pattern PERCENT = Pattern.compile("\\[\\s*(\\d+)\\.\\d%\\]");

	@RealObject
	private RecordShareDialogView view;

	@Implementation
	protected void convertWavToOgg(String wavPath, String oggPath, int quality) {
		try {
			Process oggenc = new ProcessBuilder("oggenc", "-q", String.valueOf(quality), "-o", oggPath, wavPath)
					.redirectErrorStream(true).start();
			InputStream in = oggenc.getInputStream();
			StringBuilder line = new StringBuilder();
			int c;
			while ((c = in.read()) != -1) {
				if (c == '\r' || c == '\n') {
					Matcher m = PERCENT.matcher(line);
					if (m.find()) {
						view.updateProgress(Integer.parseInt(m.group(1)));
					}
					line.setLength(0);
				} else {
					line.append((char) c);
				}
			}
			if (oggenc.waitFor() == 0) {
				view.updateProgress(100);
			} else {
				Log.e(ShadowEngine.TAG, "oggenc failed on " + wavPath + ": " + line);
			}
		} catch (IOException | InterruptedException e) {
			Log.e(ShadowEngine.TAG, "could not convert " + wavPath, e);
		}
	}
}
