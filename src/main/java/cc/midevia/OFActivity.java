/*
 * Abstract Activity base whose two callbacks do nothing unless a subclass overrides them.
 */
package cc.midevia;

import android.app.Activity;

public abstract class OFActivity  extends Activity {

	public void onGLSurfaceCreated(){
		
	}
	public void onLoadPercent(float perc){}
	
}
