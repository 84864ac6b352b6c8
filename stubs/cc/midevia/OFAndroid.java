/*
 * Stand-in for the framework's Java bridge to its native renderer, which is not part of this
 * project. It holds only the members that the project calls: it shows the layout main as the
 * engine's surface, gives the external storage directory as the storage root, logs the keys it
 * is given and consumes no key, back press or menu item.
 */
package cc.midevia;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

public class OFAndroid {
	private static final String TAG = "OFAndroid";

	public OFAndroid(String packageName, Activity activity) {
		activity.setContentView(cc.midevia.cc.R.layout.main);
		Log.i(TAG, "surface shown for " + packageName);
	}

	public static String getRealExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public static boolean onKeyDown(int keyCode) {
		Log.i(TAG, "key down " + keyCode);
		return false;
	}

	public static boolean onKeyUp(int keyCode) {
		Log.i(TAG, "key up " + keyCode);
		return false;
	}

	public static boolean onBackPressed() {
		return false;
	}

	public static boolean menuItemSelected(int id) {
		return false;
	}
}
