/*
 * Hosts the app's main screen on top of a native-backed base activity and turns each options-menu
 * entry into a dialog whose controls read and write engine state through the static native methods
 * declared at the end. Dialogs go through the legacy showDialog/onCreateDialog pair, which caches
 * one Dialog per id, so most dialogs call removeDialog when closed and the next opening is rebuilt
 * from current native values. onCreate must fill the storage paths, version and wake lock before
 * onResume and the dialogs use them. One private preferences file holds the sleep timer,
 * orientation and last-run time across the lifecycle methods.
 */
package com.TorsaRix.NodeBeat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.midevia.OFAndroid;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main activity on top of the mideVia activity. Each option-menu dialog reads and writes
 * native state through the static native methods at the bottom. The lifecycle methods also manage
 * a wake lock, a sleep timer and recording.
 */
public class OFActivity extends cc.midevia.OFActivity {	
	// NodeBeat
	private Timer mNodeBeatTimer;
        private ProgressDialog mProgressDialog;
	
	//ofandroid
	public OFAndroid ofApp;
		
	// WakeLock preventing the screen from turning off
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Used only to create mWakeLock in onCreate; onResume acquires the lock and onPause releases
	 * it, so it is held only while the activity is in front.
	 */
	private PowerManager mPowerManager;
    
	// android version
	private int mAndroidVersion;
	/**
	 * True for API levels 11 to 13 only; onCreate then skips the theme choice driven by the
	 * hide_statusbar preference.
	 */
	private boolean mIsHoneyComb;
	 
	// version
	private String mVersion;
	
	// Dialog constants
	private static final int DIALOG_NODE = 0;
	/**
	 * Ids for showDialog and removeDialog; onCreateDialog maps each one to its builder method.
	 */
	private static final int DIALOG_AUDIO = 1;
	private static final int DIALOG_RHYTHM = 2;
	private static final int DIALOG_SETTINGS = 3;
	private static final int DIALOG_RECORD = 4;
	private static final int DIALOG_RECORD_SHARE = 5;
	private static final int DIALOG_SAVELOAD_LAYOUT = 6;
	private static final int DIALOG_INFO = 7;
		
	// Static variables needed for naming dialog
	private static String curRecordingPath = "";
	/**
	 * Shared by the record dialog, the record menu item and the share dialog: they are set before
	 * DIALOG_RECORD_SHARE is shown and read when that dialog is built, which is why every closing
	 * path of the share dialog removes it.
	 */
	private static String curRecordingFilename = "";
            
	// SDCard locations
	private String NB_EXTERNAL_SDCARD;
	
	/**
	 * Both layout folders sit under the app's data directory on the storage root found by
	 * setSDCardLocation and end in a slash, so a file name can be appended directly; they stay
	 * null until onCreate fills them.
	 */
	private String NB_LAYOUTS_PATH;
	private String NB_USER_LAYOUTS_PATH;
	
	/**
	 * Shown in this order in the scale picker; the picked entry's text, not its index, is what
	 * goes to setAudioMenuSetScale.
	 */
	private static final String[] mScales = { "NodeBeat Classic",
	  	              "Major",
	  	              "Natural Minor",
	  	              "Harmonic Minor",
	  	              "Melodic Minor",
	  	              "Chromatic",
	  	              "Whole Tone",
	  	              "Major Pentatonic",
	  	              "Minor Pentatonic",
	  	              "Octatonic",
	  	              "Blues",
	  	              "Bebop Dominant",
	  	              "Bebop Major",
	  	              "Bebop Minor",
	  	              "Algerian",
	  	              "Harmonic Major",
	  	              "Double Harmonic Major",
	  	              "Hungarian Minor",
	  	              "Hungarian Folk",
	  	              "Phyrygian Dominant",
	  	              "Egyptian",
	  	              "Eskimo Tetratonic",
	  	              "Oriental"
						  
	                };
		
	/**
	 * Logs model, release, build id and API level, stores the API level, and sets the Honeycomb
	 * flag for levels 11, 12 and 13 only; onCreate reads that flag before choosing a theme.
	 */
	public void checkAndroidVersion(){		
		mAndroidVersion = 0;
		mIsHoneyComb = false;
				
		String deviceProperties = "NodeBeat is running on a "  + Build.MODEL + " running " + "Android " + Build.VERSION.RELEASE + " (" + Build.ID + ")" + " [" + Build.VERSION.SDK_INT + "]";
		Log.d("NodeBeatExtra", deviceProperties);
		
		mAndroidVersion = Build.VERSION.SDK_INT;
		
		// Any level outside 11 to 13, older or newer, takes the non-Honeycomb path.
		if(mAndroidVersion == 11 || mAndroidVersion == 12 || mAndroidVersion == 13){
			//Honeycomb: API 11 - 13
			mIsHoneyComb = true;
			Log.d("NodeBeatExtra", "Found Honeycomb device");
		}else{
			//Non-Honeycomb devices
			Log.d("NodeBeatExtra", "Found non-Honeycomb device");
		}		
	}
	
	/**
	 * Must run before the layout paths are built in onCreate and before any recording dialog,
	 * since all of them are formed by appending to this root.
	 */
	public void setSDCardLocation(){		
		NB_EXTERNAL_SDCARD = OFAndroid.getRealExternalStorageDirectory();
		
		Log.d("NodeBeatExtra", "NB_EXTERNAL_SDCARD is set to: " + NB_EXTERNAL_SDCARD);
	}
	
	/**
	 * Order matters: the theme is set before super.onCreate because a theme applied after the base
	 * activity builds its window would not take effect, and the storage root is read before the
	 * layout paths are derived from it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {	              
		
		// All preferences in this class live in this private file; the settings dialog, onResume
		// and onPause read and write the same keys.
		SharedPreferences settings = getSharedPreferences("NodeBeat_settings", MODE_PRIVATE);

		checkAndroidVersion();
		setSDCardLocation();
		
		//general settings
		if(!mIsHoneyComb){
			// The status bar is hidden unless the preference is false; a missing key counts as
			// true, so a first launch is fullscreen.
			if(settings.getBoolean("hide_statusbar", true) == true){
				setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
			}else{
				setTheme(android.R.style.Theme_NoTitleBar);
			}		
		}
		
		super.onCreate(savedInstanceState);
		
		String packageName = getPackageName();
		
		//create new instance of ofandroid.java
		ofApp = new OFAndroid(packageName, this);
		
		//keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//get version information
		try {
		    // A failed lookup leaves the version empty, so the about dialog and the feedback mail
		    // show an empty version instead of failing.
		    PackageInfo manager = getPackageManager().getPackageInfo(packageName, 0);		    	
	    	    mVersion = manager.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    mVersion = "";
		}
		
		// Layouts shipped with the app are read from assets/layouts under this data folder and
		// user layouts from userlayouts; the layout dialog only loads from the first and lists,
		// loads and deletes in the second.
		NB_LAYOUTS_PATH = NB_EXTERNAL_SDCARD + "/Android/data/" + packageName + "/assets/layouts/"; 
		NB_USER_LAYOUTS_PATH = NB_EXTERNAL_SDCARD + "/Android/data/" + packageName + "/userlayouts/"; 

		// Rewrites the timer length (default 29, shown as 30 minutes) and forces the on flag to
		// false, so no timer counts as running when a fresh activity starts, even if the previous
		// one ended while a timer was set.
		int sleep_timer_value = settings.getInt("sleep_timer_value", 29);
		SharedPreferences.Editor editor = settings.edit();		
		editor.putBoolean("sleep_timer", false); // always starts off unchecked on open
		editor.putInt("sleep_timer_value", sleep_timer_value);
		editor.commit();
		
		// Screen stays on when the app is running
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here but acquired only in onResume; the tag is a label for the system.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "NodeBeat wake lock");		
	}
	    
    /**
     * Reacquires the wake lock and resumes the native app first, then offers the welcome dialog
     * when the app has been away for over an hour, then schedules display setup and clears the
     * audio notification.
     */
    @Override
    protected void onResume() {
    	super.onResume();    	
    	
    	// Acquired without a timeout; onPause releases it, and the isHeld check there keeps a
    	// release of an unheld lock from failing.
    	mWakeLock.acquire();
    	ofApp.resume();
    	
    	SharedPreferences settings = getSharedPreferences("NodeBeat_settings", MODE_PRIVATE);

    	long curTime = System.currentTimeMillis();
    	// A missing key reads as 0, so the very first launch gives a huge delta and always shows
    	// the welcome dialog.
    	long nodebeat_lastrun = settings.getLong("nodebeat_lastrun", 0);
    	long deltaTime = curTime - nodebeat_lastrun;   	
    	
    	// 3600 * 1000 is 3,600,000 ms, one hour; a last pause 90 minutes ago (5,400,000 ms) shows
    	// the dialog, one 30 minutes ago only logs the delta.
    	if(deltaTime > (3600 * 1000)){
    		LayoutInflater inflater = getLayoutInflater();
    		View myView = inflater.inflate(R.layout.welcome_dialog, null);
    		

    	    // Not cancelable by back, so the user must pick one of the two buttons; the first
    	    // calls into native code, the second just closes the dialog.
    	    new AlertDialog.Builder(this)
    	    .setIcon(android.R.drawable.ic_dialog_info)
    	    .setTitle(R.string.welcome_dialog_header)
    	    .setCancelable(false)
    	    .setView(myView)
    	    .setPositiveButton(R.string.welcome_dialog_option1, new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int whichButton) {
    	        	NodeBeatCreateMusic();
    	        }
    	    })
    	    .setNegativeButton(R.string.welcome_dialog_option2, new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int id) {
    	            dialog.cancel();
    	        }
    	    })       
    	    .show();    		
    		
    	}else{
    	    Log.i("NodeBeatUI", "Last time since launch: " + deltaTime);
    	}
    	
    	//delayed DPI and screen orientation changes
    	Handler handler = new Handler();
		// Runs 1000 ms later on the main thread, since this Handler is created there; it sends the
		// screen density to native code and reapplies the saved orientation, passing 1 to native
		// code for portrait and 4 for landscape.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
    	    		
    			//set DPI
	    		OFActivity.setDPIoF(getApplicationContext().getResources().getDisplayMetrics().densityDpi);
	    		
	    	    // Set correct orientation
	    		if(settings.getBoolean("orientation_portrait", true) == true){
	      		   OFActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    		   OFActivity.setOrientation(1);
	    		}else{
	      		   OFActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	      		   OFActivity.setOrientation(4);
	    		}

			}
		}, 1000);		
    	
    	//remove push notification
	String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) getSystemService(ns);
        // Id 1 matches the notification posted by showNotification, so returning to the front
        // removes it.
        nMgr.cancel(1);
        
	}
    
    /**
     * Pauses native work, ends an active recording, the sleep timer and the wake lock, then stores
     * the pause time that onResume compares against for the welcome dialog.
     */
    @Override
    protected void onPause() {
    	super.onPause();

    	ofApp.pause();
    	
		// A recording stopped here gets no share dialog; that only follows a stop from the record
		// menu item.
		if(getRecordingMenuRecordingStatus()){
			//stop running recordings when the user pauses app
			StopRecording();
		}
		
    	// The field is null until the sleep timer is first ticked; cancelling an already cancelled
    	// Timer has no further effect.
    	if(mNodeBeatTimer != null){
    		mNodeBeatTimer.cancel();
    	}
    	
    	// Releasing a reference-counted wake lock that is not held throws, hence the guard.
    	if(mWakeLock.isHeld()){
    		mWakeLock.release();    		
    	}
    	
		// Store the last time NodeBeat was running and reset the sleep timer
		SharedPreferences settings = getSharedPreferences("NodeBeat_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();        		
		// The sleep_timer flag is cleared along with the cancel above, so the next settings dialog
		// shows the box unticked.
		editor.putLong("nodebeat_lastrun", System.currentTimeMillis()); 
		editor.putBoolean("sleep_timer", false);
		editor.commit();    	
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
    }
    
    /**
     * Every key press goes to the native side first and is still handled normally by the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	OFAndroid.onKeyDown(keyCode);
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * For a first back press the native handler gets first say: if it returns true the press is
     * consumed and the base class never sees it. Held-down repeats of back fall to the else branch
     * and are forwarded like any other key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        
        if (keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {
            result = (OFAndroid.onBackPressed() || super.onKeyUp(keyCode, event));
        } else {
            OFAndroid.onKeyUp(keyCode);	
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }
   
    /**
     * Inflates the app menu and then lets the base class add its own items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.beatnode_menu, menu);
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	int itemId = item.getItemId();
    
    	// Each known item opens its dialog; the record item toggles between stopping and starting.
    	// After the switch every item, known or not, is offered to the native menu handler, and a
    	// true result from it ends handling.
    	switch(itemId){
    		case R.id.node:
    			showDialog(DIALOG_NODE); 
    			break;
			
    		case R.id.audio:
    			showDialog(DIALOG_AUDIO); 
    			break;
			
    		case R.id.rhythm:
    			showDialog(DIALOG_RHYTHM); 
    			break;
			
    		case R.id.settings:
    			showDialog(DIALOG_SETTINGS);
    			break;
    			
    		case R.id.record:
    			// The share dialog opened below reads the two static recording fields, which still
    			// hold the values set when this recording was started in getDialogRecord.
    			if(getRecordingMenuRecordingStatus()){
    				StopRecording();
    				Toast.makeText(
							getApplicationContext(), 
							R.string.recording_alert_stop, 
							Toast.LENGTH_SHORT).show();      					
    				
    				//display dialog box to save recording as a file
    				showDialog(DIALOG_RECORD_SHARE);
    			}else{
    				showDialog(DIALOG_RECORD);
    			}
    			break;
    			
    		case R.id.nblayouts:
    			showDialog(DIALOG_SAVELOAD_LAYOUT);
    			break;
    		
    		case R.id.info:
    			showDialog(DIALOG_INFO);
    			break;
    			
    		default:
    			break;

    	}
    	
	    // the event is always passed on to the addons as well
    	
    	return OFAndroid.menuItemSelected(itemId) ? true : super.onOptionsItemSelected(item);
    }
        
    /**
     * Called once per id by showDialog; the returned dialog is reused until removeDialog(id) drops
     * it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {      
    	// Stays null for an id with no case.
    	Dialog dialog = null;
    	
    	switch(id) {        
		    case DIALOG_NODE:  
		    	dialog = getDialogNode();
		        break;
		    case DIALOG_AUDIO:  
		    	dialog = getDialogAudio();
		        break;
		    case DIALOG_RHYTHM:  
		    	dialog = getRhythm();
		        break;
		    case DIALOG_SETTINGS:  
		    	dialog = getDialogSettings();
		        break;	      	        
		    case DIALOG_RECORD:  
		    	dialog = getDialogRecord();
		        break;	 
		    case DIALOG_RECORD_SHARE:  
		    	dialog = getDialogRecordShare();
		        break;
		    case DIALOG_SAVELOAD_LAYOUT:  
		    	dialog = getDialogLayout();
		        break;		        
		    case DIALOG_INFO:  
		    	dialog = getDialogInfo();
		        break;			        		        
	    }	    
    	return dialog;
    }
    
    /**
     * Builds the node dialog from current native values. Each listener is attached after its
     * control's initial value is set, so filling the control does not echo the value back; from
     * then on every drag step or click is written straight through, and OK only closes the dialog.
     */
    private AlertDialog getDialogNode(){   	
  	  
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        View myView = getLayoutInflater().inflate(R.layout.node_dialog, null);
        
	        //Speed Seek Bar	        
	        SeekBar SpeedSeekBar = (SeekBar) myView.findViewById(R.id.SpeedSeekBar);
	        SpeedSeekBar.setProgress(getNodeMenuSpeed());
    	    SpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 	    	    	    	
    	    	   public void onStopTrackingTouch(SeekBar seekBar) {}    	    	
    	    	   public void onStartTrackingTouch(SeekBar seekBar) {}    	    	
    	    	   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	    		   setNodeMenuSpeed(seekBar.getProgress());
    	    	   }
    	   });	      
        
    	    //Proximity Seek Bar	        
	        SeekBar ProximitySeekBar = (SeekBar) myView.findViewById(R.id.ProximitySeekBar);
	        // The maximum comes from native code and is set before the progress, so a stored
	        // proximity above the layout's maximum is not cut down; with a range of 200, a stored
	        // 150 shows as 150.
	        ProximitySeekBar.setMax(getNodeMenuProximityRange());
	        ProximitySeekBar.setProgress(getNodeMenuProximity());
    	    ProximitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 	    	    	    	
	   	    	   public void onStopTrackingTouch(SeekBar seekBar) {}    	    	
	   	    	   public void onStartTrackingTouch(SeekBar seekBar) {}    	    	
	   	    	   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	   	    		   setNodeMenuProximity(seekBar.getProgress());
	   	    	   }
    	   });
    	    
    	    //Node Movement Checkbox
	        CheckBox NodeMovementCheckbox = (CheckBox) myView.findViewById(R.id.NodeMovementCheckbox);
    	    NodeMovementCheckbox.setOnClickListener(new View.OnClickListener() {
    	    	
				@Override
				public void onClick(View v) {	
					setNodeMenuNoteMovement(((CheckBox) v).isChecked());
					
					// Speed can only be changed while something moves: with both note and
					// generator movement off the speed bar is disabled. The state is read back
					// from native code after the write, not from the two boxes.
					if(getNodeMenuNoteMovement() == false && getNodeMenuGeneratorMovement() == false){
						SpeedSeekBar.setEnabled(false);
					}else{
						SpeedSeekBar.setEnabled(true);
					}
					
				}
			});
    	    // setChecked does not fire the click listener, so this only shows the native state and
    	    // writes nothing back.
    	    NodeMovementCheckbox.setChecked(getNodeMenuNoteMovement());
    	    
    	    //Generator Movement Checkbox
	        CheckBox GeneratorMovementCheckbox = (CheckBox) myView.findViewById(R.id.GeneratorMovementCheckbox);
    	    GeneratorMovementCheckbox.setOnClickListener(new View.OnClickListener() {
    	    	
				@Override
				public void onClick(View v) {	
					setNodeMenuGeneratorMovement(((CheckBox) v).isChecked());
					
					if(getNodeMenuNoteMovement() == false && getNodeMenuGeneratorMovement() == false){
						SpeedSeekBar.setEnabled(false);
					}else{
						SpeedSeekBar.setEnabled(true);
					}
					
				}
							
			});
    	    GeneratorMovementCheckbox.setChecked(getNodeMenuGeneratorMovement());
    	    
    	    //Gravity Checkbox
	        CheckBox GravityCheckbox = (CheckBox) myView.findViewById(R.id.GravityCheckbox);
    	    GravityCheckbox.setOnClickListener(new View.OnClickListener() {
    	    	
				@Override
				public void onClick(View v) {	
					setNodeMenuGravity(((CheckBox) v).isChecked());
				}
			});
    	    GravityCheckbox.setChecked(getNodeMenuGravity());
    	    
	        //Seekbar enable/disable
 			if(getNodeMenuNoteMovement() == false && getNodeMenuGeneratorMovement() == false){
 				SpeedSeekBar.setEnabled(false);
 			}else{
 				SpeedSeekBar.setEnabled(true);
 			}
 			
	        // The enabled check just above applies the listeners' rule once at build time, so a
	        // dialog opened with both movements off starts with the speed bar disabled.
	        builder.setTitle(R.string.menu_node)
	        .setView(myView)
	        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		// Removing rather than just dismissing forces onCreateDialog to rebuild next
	        		// time, so the next opening reads fresh native values.
	        		removeDialog(DIALOG_NODE); 			           		
	        	}
	        })
	        .setNegativeButton(R.string.button_reset, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		// The reset happens in native code; removal then makes the next opening show
	        		// the reset values.
	        		NodeMenuReset();
	        		removeDialog(DIALOG_NODE); 			           		
	        		Toast.makeText(getApplicationContext(), getString(R.string.button_alert_reset), Toast.LENGTH_SHORT).show();			        	
	        	}
	        });
	        AlertDialog alert = builder.create();	 
	        
	        return alert;    	    	
    }
    
    /**
     * Clears the tint on all twelve key buttons and redraws them; each key listener calls this
     * before tinting its own button, so only the clicked key stays highlighted.
     */
    private void updateKeyButtons(View myView){
    	
		//Key Buttons
    	Button KeyButton1 = (Button) myView.findViewById(R.id.KeyButton1);
    	Button KeyButton2 = (Button) myView.findViewById(R.id.KeyButton2);
    	Button KeyButton3 = (Button) myView.findViewById(R.id.KeyButton3);
    	Button KeyButton4 = (Button) myView.findViewById(R.id.KeyButton4);
    	Button KeyButton5 = (Button) myView.findViewById(R.id.KeyButton5);
    	Button KeyButton6 = (Button) myView.findViewById(R.id.KeyButton6);
    	Button KeyButton7 = (Button) myView.findViewById(R.id.KeyButton7);
    	Button KeyButton8 = (Button) myView.findViewById(R.id.KeyButton8);
    	Button KeyButton9 = (Button) myView.findViewById(R.id.KeyButton9);
    	Button KeyButton10 = (Button) myView.findViewById(R.id.KeyButton10);
    	Button KeyButton11 = (Button) myView.findViewById(R.id.KeyButton11);
    	Button KeyButton12 = (Button) myView.findViewById(R.id.KeyButton12);
    	
		KeyButton1.getBackground().setColorFilter(null);
		KeyButton2.getBackground().setColorFilter(null);
		KeyButton3.getBackground().setColorFilter(null);
		KeyButton4.getBackground().setColorFilter(null);
		KeyButton5.getBackground().setColorFilter(null);
		KeyButton6.getBackground().setColorFilter(null);
		KeyButton7.getBackground().setColorFilter(null);
		KeyButton8.getBackground().setColorFilter(null);
		KeyButton9.getBackground().setColorFilter(null);
		KeyButton10.getBackground().setColorFilter(null);
		KeyButton11.getBackground().setColorFilter(null);
		KeyButton12.getBackground().setColorFilter(null);
		
		// invalidate makes each button redraw with its cleared background.
		KeyButton1.invalidate();
		KeyButton2.invalidate();
		KeyButton3.invalidate();
		KeyButton4.invalidate();
		KeyButton5.invalidate();
		KeyButton6.invalidate();
		KeyButton7.invalidate();
		KeyButton8.invalidate();
		KeyButton9.invalidate();
		KeyButton10.invalidate();
		KeyButton11.invalidate();
		KeyButton12.invalidate();
    }
    
    /**
     * Same clearing for the five low-octave buttons; the clicked one is tinted afterwards by its
     * listener.
     */
    private void updateLowOctaveButtons(View myView){

    	//Octave Buttons
    	Button OctaveButton1 = (Button) myView.findViewById(R.id.OctaveButton1);
    	Button OctaveButton2 = (Button) myView.findViewById(R.id.OctaveButton2);
    	Button OctaveButton3 = (Button) myView.findViewById(R.id.OctaveButton3);
    	Button OctaveButton4 = (Button) myView.findViewById(R.id.OctaveButton4);
    	Button OctaveButton5 = (Button) myView.findViewById(R.id.OctaveButton5);
    	
		OctaveButton1.getBackground().setColorFilter(null);
		OctaveButton2.getBackground().setColorFilter(null);
		OctaveButton3.getBackground().setColorFilter(null);
		OctaveButton4.getBackground().setColorFilter(null);
		OctaveButton5.getBackground().setColorFilter(null);
				
		OctaveButton1.invalidate();
		OctaveButton2.invalidate();
		OctaveButton3.invalidate();
		OctaveButton4.invalidate();
		OctaveButton5.invalidate();
    }
    
    /**
     * Clears the tint on the four waveform image buttons; here the filter sits on the ImageButton
     * itself rather than on its background, matching how the audio dialog tints them.
     */
    private void updateWaveformButtons(View myView){

    	//Waveform Buttons
    	ImageButton SineButton = (ImageButton) myView.findViewById(R.id.imageButton1);
    	ImageButton TriangleButton = (ImageButton) myView.findViewById(R.id.imageButton2);
    	ImageButton SawButton = (ImageButton) myView.findViewById(R.id.imageButton3);
    	ImageButton SquareButton = (ImageButton) myView.findViewById(R.id.imageButton4);

    	SineButton.setColorFilter(null);
    	TriangleButton.setColorFilter(null);
    	SawButton.setColorFilter(null);
    	SquareButton.setColorFilter(null);
    }
        
    /**
     * Builds the audio dialog. Waveform, key and low octave each use a row of buttons as a
     * one-of-N choice: a click writes the button's index to native code, clears the whole row and
     * tints the clicked button. Indices run 0 to 3 for waveform, 0 to 11 for key and 0 to 4 for
     * the low octave.
     */
    private AlertDialog getDialogAudio(){   	
    	
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      final LayoutInflater inflater = getLayoutInflater();
      final View myView = inflater.inflate(R.layout.audio_dialog, null);
      
      //Waveform Buttons
  	  final ImageButton SineButton = (ImageButton) myView.findViewById(R.id.imageButton1);
  	  final ImageButton TriangleButton = (ImageButton) myView.findViewById(R.id.imageButton2);
  	  final ImageButton SawButton = (ImageButton) myView.findViewById(R.id.imageButton3);
  	  final ImageButton SquareButton = (ImageButton) myView.findViewById(R.id.imageButton4);
	  
	  SineButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					setAudioMenuWaveformType(0);
					updateWaveformButtons(myView);
					SineButton.setColorFilter(Color.RED);
				}
			});
	  
	  TriangleButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				setAudioMenuWaveformType(1);
				updateWaveformButtons(myView);
				TriangleButton.setColorFilter(Color.RED);
			}
	  });

	  SawButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				setAudioMenuWaveformType(2);
				updateWaveformButtons(myView);
				SawButton.setColorFilter(Color.RED);
			}
	  
	  });
	  
	  SquareButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				setAudioMenuWaveformType(3);
				updateWaveformButtons(myView);
				SquareButton.setColorFilter(Color.RED);
			}
	  });
	  
		// Marks the stored waveform at build time; a value outside 0 to 3 matches no case, so no
		// button is tinted.
		switch(getAudioMenuWaveformType()){
			case 0: SineButton.setColorFilter(Color.RED); break;
			case 1: TriangleButton.setColorFilter(Color.RED); break;
			case 2: SawButton.setColorFilter(Color.RED); break;
			case 3: SquareButton.setColorFilter(Color.RED); break;
		}

		
      //Key Buttons
  	  final Button KeyButton1 = (Button) myView.findViewById(R.id.KeyButton1);
	  final Button KeyButton2 = (Button) myView.findViewById(R.id.KeyButton2);
	  final Button KeyButton3 = (Button) myView.findViewById(R.id.KeyButton3);
	  final Button KeyButton4 = (Button) myView.findViewById(R.id.KeyButton4);
	  final Button KeyButton5 = (Button) myView.findViewById(R.id.KeyButton5);
	  final Button KeyButton6 = (Button) myView.findViewById(R.id.KeyButton6);
	  final Button KeyButton7 = (Button) myView.findViewById(R.id.KeyButton7);
	  final Button KeyButton8 = (Button) myView.findViewById(R.id.KeyButton8);
	  final Button KeyButton9 = (Button) myView.findViewById(R.id.KeyButton9);
	  final Button KeyButton10 = (Button) myView.findViewById(R.id.KeyButton10);
	  final Button KeyButton11 = (Button) myView.findViewById(R.id.KeyButton11);
	  final Button KeyButton12 = (Button) myView.findViewById(R.id.KeyButton12);
			  
	  KeyButton1.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuKey(0);
			  updateKeyButtons(myView);
			  // The tint comes after updateKeyButtons; in the other order the clear would wipe the
			  // new selection.
			  KeyButton1.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });
	  
	  KeyButton2.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuKey(1);
			  updateKeyButtons(myView);
			  KeyButton2.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });
	  
	  KeyButton3.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuKey(2);
			  updateKeyButtons(myView);
			  KeyButton3.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });
	  
	  KeyButton4.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuKey(3);
			  updateKeyButtons(myView);
			  KeyButton4.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });
	  
	  KeyButton5.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuKey(4);
			  updateKeyButtons(myView);
			  KeyButton5.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });
	  
	  KeyButton6.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuKey(5);
			  updateKeyButtons(myView);
			  KeyButton6.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });
	  
	  KeyButton7.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuKey(6);
			  updateKeyButtons(myView);
			  KeyButton7.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });
	  
	  KeyButton8.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuKey(7);
			  updateKeyButtons(myView);
			  KeyButton8.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });
	  
	  KeyButton9.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuKey(8);
			  updateKeyButtons(myView);
			  KeyButton9.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });
	  
	  KeyButton10.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuKey(9);
			  updateKeyButtons(myView);
			  KeyButton10.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });
	  
	  KeyButton11.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuKey(10);
			  updateKeyButtons(myView);
			  KeyButton11.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });
	  
	  KeyButton12.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuKey(11);
			  updateKeyButtons(myView);
			  KeyButton12.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });
	  
	  // Initial key highlight: index n tints button n + 1, so key 0 is KeyButton1 and key 11 is
	  // KeyButton12; any other value leaves all twelve untinted.
	  switch(getAudioMenuKey()){
			case 0: KeyButton1.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
			case 1: KeyButton2.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
			case 2: KeyButton3.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
			case 3: KeyButton4.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
			case 4: KeyButton5.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
			case 5: KeyButton6.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
			case 6: KeyButton7.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
			case 7: KeyButton8.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
			case 8: KeyButton9.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
			case 9: KeyButton10.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
			case 10: KeyButton11.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
			case 11: KeyButton12.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
		}
	  
      //Octave Buttons
  	  final Button OctaveButton1 = (Button) myView.findViewById(R.id.OctaveButton1);
	  final Button OctaveButton2 = (Button) myView.findViewById(R.id.OctaveButton2);
	  final Button OctaveButton3 = (Button) myView.findViewById(R.id.OctaveButton3);
	  final Button OctaveButton4 = (Button) myView.findViewById(R.id.OctaveButton4);
	  final Button OctaveButton5 = (Button) myView.findViewById(R.id.OctaveButton5);
	  
	  OctaveButton1.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuLowOctave(0);
			  updateLowOctaveButtons(myView);
			  OctaveButton1.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });
	  
	  OctaveButton2.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuLowOctave(1);
			  updateLowOctaveButtons(myView);
			  OctaveButton2.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });
	  
	  OctaveButton3.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuLowOctave(2);
			  updateLowOctaveButtons(myView);
			  OctaveButton3.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });

	  OctaveButton4.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuLowOctave(3);
			  updateLowOctaveButtons(myView);
			  OctaveButton4.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });
	  
	  OctaveButton5.setOnClickListener(new View.OnClickListener() {				
		  @Override
		  public void onClick(View v) {
			  setAudioMenuLowOctave(4);
			  updateLowOctaveButtons(myView);
			  OctaveButton5.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP);
		  }
	  });
	  
	  // Same for the low octave: index 0 to 4 maps to OctaveButton1 to OctaveButton5.
	  switch(getAudioMenuLowOctave()){
			case 0: OctaveButton1.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
			case 1: OctaveButton2.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
			case 2: OctaveButton3.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
			case 3: OctaveButton4.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
			case 4: OctaveButton5.getBackground().setColorFilter(0xffe78181, PorterDuff.Mode.SRC_ATOP); break;
		}

		//Change Scale Button
		Button ChangeScale = (Button) myView.findViewById(R.id.ChangeScale);
		// Opens a plain list of mScales over the audio dialog; picking an entry sends its name to
		// native code and shows it in a toast, and the list closes on selection.
		ChangeScale.setOnClickListener(new View.OnClickListener() {				
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder scaleBuilder = new AlertDialog.Builder(OFActivity.this);
				    scaleBuilder.setItems(mScales, new DialogInterface.OnClickListener() { 
				    	public void onClick(DialogInterface dialog, int item) {
				    		setAudioMenuSetScale(mScales[item]);
				    		
				    		Toast.makeText(
									getApplicationContext(), 
									mScales[item], 
									Toast.LENGTH_SHORT).show();		
				    	}
				    });				    	
				    
				    scaleBuilder.show();				
			}
		});
		
		//Reverb Seek Bar
		SeekBar EchoSeekBar = (SeekBar) myView.findViewById(R.id.EchoSeekBar);
		// Echo, attack, decay and release bars share one pattern: initial value from native code,
		// then a listener that writes each progress change back.
		EchoSeekBar.setProgress(getAudioMenuEchoSeekBar());
		EchoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {}
	   	    public void onStartTrackingTouch(SeekBar seekBar) {}	
	   	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	   	    	setAudioMenuEchoSeekBar(seekBar.getProgress());
	   	    }
	   });
		
		//Attack Seek Bar
		SeekBar AttackSeekBar = (SeekBar) myView.findViewById(R.id.AttackSeekBar);
		AttackSeekBar.setProgress(getAudioMenuAttackSeekBar());
		AttackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {}
	   	    public void onStartTrackingTouch(SeekBar seekBar) {}	
	   	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	   	    	setAudioMenuAttackSeekBar(seekBar.getProgress());
	   	    }
	   });
		
		//Decay Seek Bar
		SeekBar DecaySeekBar = (SeekBar) myView.findViewById(R.id.DecaySeekBar);
		DecaySeekBar.setProgress(getAudioMenuDecaySeekBar());
		DecaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {}
	   	    public void onStartTrackingTouch(SeekBar seekBar) {}	
	   	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	   	    	setAudioMenuDecaySeekBar(seekBar.getProgress());
	   	    }
	   });
		
		//Release Seek Bar
		SeekBar ReleaseSeekBar = (SeekBar) myView.findViewById(R.id.ReleaseSeekBar);
		ReleaseSeekBar.setProgress(getAudioMenuReleaseSeekBar());
		ReleaseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {}
	   	    public void onStartTrackingTouch(SeekBar seekBar) {}	
	   	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	   	    	setAudioMenuReleaseSeekBar(seekBar.getProgress());
	   	    }
	   });
			    
		//Background Keyboard CheckBox
		CheckBox BackgroundKeyboard = (CheckBox) myView.findViewById(R.id.BackgroundKeyboard);		
		// Written on click only; the setChecked below shows the native value without triggering
		// this.
		BackgroundKeyboard.setOnClickListener(new View.OnClickListener() {	    	
			@Override
			public void onClick(View v) {	
				setAudioMenuBackgroundKeyboard(((CheckBox) v).isChecked());
				}
			});
		BackgroundKeyboard.setChecked(getAudioMenuBackgroundKeyboard());
		

      
      // OK only closes, since every change was already written live; reset calls the native reset
      // and removes the dialog so the next opening shows the reset values.
      builder.setTitle(R.string.menu_audio)
	        .setView(myView)
	        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		removeDialog(DIALOG_AUDIO);
	        	}
	        })
	        .setNegativeButton(R.string.button_reset, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		AudioMenuReset();
	        		removeDialog(DIALOG_AUDIO); 
					Toast.makeText(getApplicationContext(), getString(R.string.button_alert_reset), Toast.LENGTH_SHORT).show();			        	
	        	}
	        });
	  	return builder.create();		
    }
    
    /**
     * Builds the layouts dialog with one button per file in the user and default layout folders.
     * User layout buttons offer load or delete; default layout buttons load at once. Each load,
     * delete or save removes the dialog so the lists are read again from disk on the next opening.
     */
    private AlertDialog getDialogLayout(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View myView = inflater.inflate(R.layout.layout_dialog, null);
        
        /**
         * Loading User Layouts
         */
        LinearLayout UserLayouts = (LinearLayout) myView.findViewById(R.id.UserLayouts);
        
        // listFiles returns null when the folder is missing or cannot be listed, and then the user
        // section stays empty.
        File dir1 = new File(NB_USER_LAYOUTS_PATH);
        File[] filelist1 = dir1.listFiles();
        
        if(filelist1 != null){
	        // Sorting File objects orders them by path, and since all share one folder that is
	        // alphabetical by file name.
	        Arrays.sort(filelist1);
	        final String[] options = {getString(R.string.layout_dialog_load), getString(R.string.layout_dialog_delete)};	        
			for(File fItem : filelist1){
				Button btn = new Button(this);
				final String btnFileName = fItem.getName();
				// The label is the name up to the first underscore, undoing the suffix the save
				// action adds: a layout saved as beat becomes beat_12345 on disk and shows as
				// beat.
				final String btnText = fItem.getName().substring(0, fItem.getName().indexOf("_"));
				
				btn.setText(btnText);
				btn.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {				
						
						AlertDialog.Builder optionsBuilder = new AlertDialog.Builder(OFActivity.this);
					    optionsBuilder.setItems(options, new DialogInterface.OnClickListener() { 
					    	public void onClick(DialogInterface dialog, int item) {
					    		// Index 0 is the load entry of options; any other index deletes
					    		// the file, then the dialog is removed so the list is rebuilt
					    		// without it.
					    		if(item == 0){
					    			setLayoutMenuLoadLayout(NB_USER_LAYOUTS_PATH + btnFileName);
					    			removeDialog(DIALOG_SAVELOAD_LAYOUT);

									Toast.makeText(
											getApplicationContext(), 
											getString(R.string.layout_alert_loaded) + ": " + btnText, 
											Toast.LENGTH_SHORT).show(); 
					    			
					    		}else{
					    			
					    			File file = new File(NB_USER_LAYOUTS_PATH + btnFileName);							    			
					    			file.delete();
					    			
					    			removeDialog(DIALOG_SAVELOAD_LAYOUT);

									Toast.makeText(
											getApplicationContext(), 
											getString(R.string.layout_alert_deleted) + ": " + btnText, 
											Toast.LENGTH_SHORT).show();
					    		}
					    		
					    	}
					    });
					    
					    optionsBuilder.show();
					}
				});
				
				UserLayouts.addView(btn);		
			}        	
        }

        /**
         * Loading Default Layouts
         */
        LinearLayout DefaultLayouts = (LinearLayout) myView.findViewById(R.id.DefaultLayouts);
        
        // Default layouts are listed the same way; a missing folder again leaves the section
        // empty.
        File dir2 = new File(NB_LAYOUTS_PATH);
        File[] filelist2 = dir2.listFiles();
        
        if(filelist2 != null){
	        Arrays.sort(filelist2);

			for(File fItem : filelist2){
				Button btn = new Button(this);
				final String btnFileName = fItem.getName();
				// Labels drop everything from the first dot, so a file calm.xml shows as calm; the
				// full name is still used to load.
				final String btnText = fItem.getName().substring(0, fItem.getName().indexOf("."));
				
				btn.setText(btnText);
				btn.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {	
										    		
							setLayoutMenuLoadLayout(NB_LAYOUTS_PATH + btnFileName);
			    			removeDialog(DIALOG_SAVELOAD_LAYOUT);

							Toast.makeText(
									getApplicationContext(), 
									getString(R.string.layout_alert_loaded) + ": " + btnText,  
									Toast.LENGTH_SHORT).show(); 					    		
					}
				});					
				DefaultLayouts.addView(btn);	
			}
    
        }
        
        // The negative slot is used for saving: pressing it closes this dialog and opens a second
        // one that asks for a name.
        builder.setTitle(R.string.menu_layouts)
	        .setView(myView)
	        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		removeDialog(DIALOG_SAVELOAD_LAYOUT);       	        		
	        	}
	        })
	        .setNegativeButton(R.string.button_save, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {        		        		

					// These locals shadow the outer builder and view and belong to the name prompt
					// only.
					AlertDialog.Builder builder = new AlertDialog.Builder(OFActivity.this);
					LayoutInflater inflater = getLayoutInflater();
					View myView = inflater.inflate(R.layout.save_layout_dialog, null);
					
					final EditText fileNameView = (EditText) myView.findViewById(R.id.filename_field);
					
					builder.setIcon(android.R.drawable.ic_menu_edit);
					builder.setTitle(R.string.layout_dialog_header);
					builder.setView(myView);
					builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int whichButton) {
						    
						     //append timestamp to prevent overwriting layouts
						     long curTime = System.currentTimeMillis() / 1000;

						     // curTime is whole seconds since the epoch, so a name typed as beat
						     // at second 12345 is saved as userlayouts/beat_12345, and saving the
						     // same name in different seconds gives separate files; native code
						     // does the writing.
						     setLayoutMenuSaveLayout(NB_USER_LAYOUTS_PATH + fileNameView.getText().toString() + "_" + curTime);
				    		 // Removing the layout dialog makes the new file appear in the list
				    		 // when it is next opened.
				    		 removeDialog(DIALOG_SAVELOAD_LAYOUT);
				    		 Toast.makeText(getApplicationContext(), getString(R.string.layout_alert_saved), Toast.LENGTH_SHORT).show();
						}
					});					
					builder.setCancelable(true);
					builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int whichButton) {
							 // Cancel also drops the cached layouts dialog, so it is rebuilt next
							 // time.
							 removeDialog(DIALOG_SAVELOAD_LAYOUT);
						}
					}); 
					builder.show();
	        	}
	        });
        
      return builder.create();
    }
    
    /**
     * Builds the rhythm dialog: four note-length buttons as a one-of-four choice (index 0 to 3), a
     * sync button and a tempo bar, each writing straight to native code.
     */
    private AlertDialog getRhythm(){
    	  
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        View myView = getLayoutInflater().inflate(R.layout.rhythm_dialog, null);
      
        //Image Buttons
        final ImageButton SixteenthNote = (ImageButton) myView.findViewById(R.id.imageButton1);
        final ImageButton EigthNote = (ImageButton) myView.findViewById(R.id.imageButton2);
	    final ImageButton QuarterNote = (ImageButton) myView.findViewById(R.id.imageButton3);
	    final ImageButton HalfNote = (ImageButton) myView.findViewById(R.id.imageButton4);

	    //Sync Generators Button
        Button SyncGenerators = (Button) myView.findViewById(R.id.SyncGenerators);      
        // Sync is a one-shot native action with a toast; it changes no control in this dialog.
        SyncGenerators.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				setRhythmSyncAllGenerators();			
				Toast.makeText(getApplicationContext(), getString(R.string.rhythm_alert_syncgenerators), Toast.LENGTH_SHORT).show();
			}
		});
		          
        // Each note listener sets all four tints itself, red for its own button and black for the
        // other three, instead of a clearing helper as in the audio dialog.
        SixteenthNote.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				setRhythmMenuNoteBeat(0);	
				SixteenthNote.setColorFilter(Color.RED);
				EigthNote.setColorFilter(Color.BLACK);
				QuarterNote.setColorFilter(Color.BLACK);
				HalfNote.setColorFilter(Color.BLACK);
			}
		});
        
        EigthNote.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				setRhythmMenuNoteBeat(1);
				SixteenthNote.setColorFilter(Color.BLACK);
				EigthNote.setColorFilter(Color.RED);
				QuarterNote.setColorFilter(Color.BLACK);
				HalfNote.setColorFilter(Color.BLACK);
			}
		});
        
        QuarterNote.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				setRhythmMenuNoteBeat(2);
				SixteenthNote.setColorFilter(Color.BLACK);
				EigthNote.setColorFilter(Color.BLACK);
				QuarterNote.setColorFilter(Color.RED);
				HalfNote.setColorFilter(Color.BLACK);
			}
		});
        
        HalfNote.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				setRhythmMenuNoteBeat(3);
				SixteenthNote.setColorFilter(Color.BLACK);
				EigthNote.setColorFilter(Color.BLACK);
				QuarterNote.setColorFilter(Color.BLACK);
				HalfNote.setColorFilter(Color.RED);
			}
		});		
		
        //Initalize Note Buttons States
        SixteenthNote.setColorFilter(Color.BLACK);
		// All four start black and the switch below turns the stored choice red; a value outside 0
		// to 3 leaves all four black.
		EigthNote.setColorFilter(Color.BLACK);
		QuarterNote.setColorFilter(Color.BLACK);
		HalfNote.setColorFilter(Color.BLACK);

		//Force Active note beat
		switch(getRhythmMenuNoteBeat()){
			case 0: SixteenthNote.setColorFilter(Color.RED); break;
			case 1: EigthNote.setColorFilter(Color.RED); break;
			case 2: QuarterNote.setColorFilter(Color.RED); break;
			case 3: HalfNote.setColorFilter(Color.RED); break;
		}

        
	      //Tempo Seek Bar	        
	        SeekBar TempoSeekBar = (SeekBar) myView.findViewById(R.id.TempoSeekBar);        
	        TempoSeekBar.setProgress(getRhythmMenuTempoSeekBar());
    	    TextView TempoTextView = (TextView) myView.findViewById(R.id.TempoTextView);  
    	    
	        // The tempo label is the bar's progress plus 50: progress 0 reads 50 bpm and progress
	        // 70 reads 120 bpm. No maximum is set here, so the range is whatever the bar has from
	        // its layout.
	        int val =  getRhythmMenuTempoSeekBar() + 50;
    	    TempoTextView.setText(val + " bpm");
    	    
    	    TempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 	    	    	    	
    	    	   public void onStopTrackingTouch(SeekBar seekBar) {}    	    	
    	    	   public void onStartTrackingTouch(SeekBar seekBar) {}    	    	
    	    	   // The label is looked up again from myView on each change and uses the same
    	    	   // plus-50 formula as at build time.
    	    	   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	    		    setRhythmMenuTempoSeekBar(seekBar.getProgress());
    	    		    TextView TempoTextView = (TextView) myView.findViewById(R.id.TempoTextView);  
    	    			int val = seekBar.getProgress() + 50;
    	    	        TempoTextView.setText(val + " bpm");
    	    	   }
    	   });	      
    	    
	        builder.setTitle(R.string.menu_rhythm)
	        .setView(myView)
	        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		removeDialog(DIALOG_RHYTHM);        	        		
	        	}
	        })
	        .setNegativeButton(R.string.button_reset, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		RhythmMenuReset();
	        		removeDialog(DIALOG_RHYTHM);        	        		
	        		Toast.makeText(getApplicationContext(), getString(R.string.button_alert_reset), Toast.LENGTH_SHORT).show();		
	        	}
	        });
	        AlertDialog alert = builder.create();
	        
	        return alert;    	    	    	
      

    }
    	
    /**
     * Builds the settings dialog. The sleep timer lives in preferences and a Timer owned by this
     * activity; shake-to-clear, clear screen and background play go through native code;
     * orientation is stored as a preference and applied when OK is pressed.
     */
    private AlertDialog getDialogSettings(){
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View myView = inflater.inflate(R.layout.settings_dialog, null);
        
        /**
         * Sleep Timer
         */
        final SharedPreferences settings = getSharedPreferences("NodeBeat_settings", MODE_PRIVATE);
		// onCreate and onPause both reset this flag to false, so it is true only while a timer
		// ticked in this session has neither run nor been cancelled.
		boolean sleep_timer = settings.getBoolean("sleep_timer", false);		
		// 30 / 1 - 1 is 29, the same default onCreate writes; a stored value v means v + 1
		// minutes.
		final int sleep_timer_value = settings.getInt("sleep_timer_value", 30 / 1 - 1);       

		final CheckBox SleepTimerCheckBox = (CheckBox) myView.findViewById(R.id.SleepTimerCheckBox);
        // Click rather than checked-change, so the setChecked calls in this dialog and in the
        // timer task never start or stop a timer themselves.
        SleepTimerCheckBox.setOnClickListener(new View.OnClickListener() {
			
			 public void onClick(View v) {
					SharedPreferences.Editor editor = settings.edit();        		
					editor.putBoolean("sleep_timer", ((CheckBox) v).isChecked());
					editor.commit();
				
					if( ((CheckBox) v).isChecked() ){
						
						Log.d("NodeBeatUI", "Enabled Sleep timer");
						
						Toast.makeText(
								getApplicationContext(), 
								R.string.sleeptimer_alert_start, 
								Toast.LENGTH_SHORT).show();
						
						// A fresh Timer each time, since a cancelled Timer refuses new tasks; a
						// previous one was cancelled when the box was unticked or the length
						// changed.
						mNodeBeatTimer = new Timer();
			            // The delay is (stored value + 1) minutes, read again when the box is
			            // ticked. For example, 29 gives 30 * 60 * 1000 = 1,800,000 ms and 0 gives
			            // 60,000 ms. The task runs once, on the Timer's own background thread,
			            // and unticks the box on the UI thread.
			            mNodeBeatTimer.schedule(new TimerTask() {          
			                public void run() {
			    				Log.d("NodeBeatUI", "Sleep timer completed - Closing application");
			    				finish();	
			    				
			    				//reset sleep timer
			    				SharedPreferences settings = getSharedPreferences("NodeBeat_settings", MODE_PRIVATE);
			    				// Clearing the flag lets the next settings dialog show the box
			    				// unticked.
			    				SharedPreferences.Editor editor = settings.edit();        		
								editor.putBoolean("sleep_timer", false);
								editor.commit();
								
								runOnUiThread(new Runnable() {
									public void run() {
										SleepTimerCheckBox.setChecked(false);
									}
								});
			                } 
			            }, (settings.getInt("sleep_timer_value", 30 / 1 - 1) + 1) * 60 * 1000);
						
					}else{
						
						Toast.makeText(
								getApplicationContext(), 
								R.string.sleeptimer_alert_disabled, 
								Toast.LENGTH_SHORT).show();
						
    					Log.d("NodeBeatUI", "Sleep timer canceled");
    					// Null when the box was never ticked in this activity.
    					if(mNodeBeatTimer != null){
    						mNodeBeatTimer.cancel();			    				
    					}							
    				}
				}
			});
        // Shows the stored flag without firing the click listener, so opening the dialog never
        // starts a timer.
        SleepTimerCheckBox.setChecked(sleep_timer);
		

		SeekBar SleepTimerSeekBar = (SeekBar) myView.findViewById(R.id.SleepTimerSeekBar);
		// Listener attached after the initial value, so opening the dialog does not run the cancel
		// logic below.
		SleepTimerSeekBar.setProgress(sleep_timer_value);
		SleepTimerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 	    	    	    	
	   	    	   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	   	    		   
	   	    		   int val = seekBar.getProgress();
	    	        	// Zero-pads single-digit minutes: progress 4 gives 05:00 and progress 9
	    	        	// gives 10:00, the first two-digit value.
	    	        	if(val < 9){
	    	        		SleepTimerCheckBox.setText(getString(R.string.settings_dialog_sleeptimer) + ": 0" + (val + 1) + ":00");	
	    	        	}else{
	    	        		SleepTimerCheckBox.setText(getString(R.string.settings_dialog_sleeptimer) + ": " + (val + 1) + ":00");	
	    	        	}
	              		
    					SharedPreferences.Editor editor = settings.edit();        		
    					// The new length is saved before the running check, so a timer ticked
    					// again afterwards uses it.
    					editor.putInt("sleep_timer_value", val);
    					editor.commit();
    					
    					//Reset Sleep Timer Checkbox and kill the timer if active 
    					if(settings.getBoolean("sleep_timer", false)){		    						
    						// Changing the length while a timer runs cancels that timer and
    						// unticks the box; the user has to tick it again to start one with the
    						// new length.
    						Toast.makeText(
									getApplicationContext(), 
									R.string.sleeptimer_alert_canceled, 
									Toast.LENGTH_SHORT).show();		    						

        					Log.d("NodeBeatUI", "Sleep timer canceled");
			                
							// setChecked only redraws the box here; the flag and the timer are
							// cleared by the next lines.
							SleepTimerCheckBox.setChecked(false);
        					editor.putBoolean("sleep_timer", false);
        					editor.commit();
        					
        					if(mNodeBeatTimer != null){
        						mNodeBeatTimer.cancel();			    				
        					}
    					}					
	   	    	   }
	   	    	   
	    	   public void onStartTrackingTouch(SeekBar seekBar) {}    	    	
	    	   public void onStopTrackingTouch(SeekBar seekBar) {}
	   });
		
		// Same label formatting as the slider listener, applied to the stored value.
		if(sleep_timer_value < 9){
        	SleepTimerCheckBox.setText(getString(R.string.settings_dialog_sleeptimer) + ": 0" + (sleep_timer_value + 1) + ":00");	
		}else{
        	SleepTimerCheckBox.setText(getString(R.string.settings_dialog_sleeptimer) + ": " + (sleep_timer_value + 1) + ":00");	
		}
		
		/**
		 * Shake Screen Checkbox
		 */
		CheckBox ShakeToClearScreenCheckBox = (CheckBox) myView.findViewById(R.id.ShakeToClearScreenCheckBox);
		// setChecked never fires click listeners, so setting it before the listener writes nothing
		// back either.
		ShakeToClearScreenCheckBox.setChecked(getSettingsMenuShakeToClear());
		ShakeToClearScreenCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSettingsMenuShakeToClear(((CheckBox) v).isChecked());
			}
		});
		
		/**
		 * Clear Screen Button
		 */
		Button ClearScreen = (Button) myView.findViewById(R.id.ClearScreen);
		ClearScreen.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				setSettingsClearScreen();
				Toast.makeText(getApplicationContext(), getString(R.string.settings_alert_clearscreen), Toast.LENGTH_SHORT).show();
			}
		});        
		
		/**
		 * Screen Orientation Checkbox
		 */
		boolean OrientationValue = settings.getBoolean("orientation_portrait", true);							
		CheckBox OrientationCheckBox = (CheckBox) myView.findViewById(R.id.OrientationCheckBox);
		// Only stores the choice and relabels the box; the orientation itself changes when OK is
		// pressed or on the next resume.
		OrientationCheckBox.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();        		
				editor.putBoolean("orientation_portrait", ((CheckBox) v).isChecked());
				editor.commit();
				
				if(((CheckBox) v).isChecked()){
					((CheckBox) v).setText(R.string.settings_screenmode_vertical);		  
           		}else{
					((CheckBox) v).setText(R.string.settings_screenmode_horizontal);
				}
			}
		});		
		// The box is set from the preference, and its label from the same preference read once
		// above.
		OrientationCheckBox.setChecked(settings.getBoolean("orientation_portrait", true));
		if(OrientationValue){
			OrientationCheckBox.setText(R.string.settings_screenmode_vertical);
		}else{
			OrientationCheckBox.setText(R.string.settings_screenmode_horizontal);
		}
		
		/**
		 * Background Play Checkbox
		 */
		boolean BackgroundPlayValue = getBackgroundPlay();		
		Log.d("play", "background play is set " + BackgroundPlayValue);

		CheckBox BackgroundPlayCheckBox = (CheckBox) myView.findViewById(R.id.BackgroundPlayCheckBox);
		// This label is set in code and replaces any text given in the layout.
		BackgroundPlayCheckBox.setText("Play in Background");
		BackgroundPlayCheckBox.setChecked(BackgroundPlayValue);
		BackgroundPlayCheckBox.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				setBackgroundPlay(((CheckBox) v).isChecked());
			}
		});

        // OK removes the dialog and applies the saved orientation at once, with the same 1 and 4
        // values onResume sends. Leaving by back keeps the cached dialog instead.
        builder.setTitle(R.string.menu_settings)
	        .setView(myView)
	        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		removeDialog(DIALOG_SETTINGS);
		    	     if(settings.getBoolean("orientation_portrait", true) == true){
		     		   OFActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		     		   OFActivity.setOrientation(1);
		     		  }else{
		     		   OFActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		     		   OFActivity.setOrientation(4);
		     		  }	        			
	        	}
	        });
	        		
      return builder.create();
    }	
    
    /**
     * Builds the record dialog around RecordDialogView, which is given the storage root and fills
     * recordingsList. Picking an entry opens the share dialog for that file; the start button
     * begins a new recording in the app's folder under Music on that root.
     */
    private AlertDialog getDialogRecord(){ 	    	
    	
    
	      AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      // The record dialog brings its own view

	      final RecordDialogView myView = new RecordDialogView(this, null, NB_EXTERNAL_SDCARD);
	      final ListView recordingsList = (ListView)myView.findViewById(R.id.recordingsList);
	  
	      recordingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	  		public void onItemClick(AdapterView<?> parent, View view,
	  			int position, long id) {

	  			// The filename comes from the list item and the path from getPaths() at the same
	  			// position, so the view's list and its path list must stay in the same order.
	  			curRecordingFilename = 	(String)recordingsList.getItemAtPosition(position);
	  			curRecordingPath = myView.getPaths().get(position);
	  			// The share dialog opens on top of the still-open record dialog.
	  			showDialog(DIALOG_RECORD_SHARE);		
	  		}
	  	 });
	
	      Button startRecordBtn = (Button)myView.findViewById(R.id.startRecordBtn);	  
	      startRecordBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.d("App", "Start Recording");
				// A running recording is stopped first, so only one is active at a time; the
				// stopped one is not offered for sharing.
				if(getRecordingMenuRecordingStatus()){//already recording? stop the old recording first
					StopRecording();
				}
											
		        String state = Environment.getExternalStorageState();
			    // Any state other than mounted gives an error toast and leaves the dialog open
			    // without recording.
			    if (Environment.MEDIA_MOUNTED.equals(state)) {
			    	String baseDir = NB_EXTERNAL_SDCARD;
			    	String folder = baseDir+File.separator+"Music"+File.separator+"NodeBeat"; 
			    	String path = folder+File.separator;
			    	File file = new File(folder);
			    	// mkdirs creates the Music folder and the app folder inside it if missing; an
			    	// existing folder is fine.
			    	file.mkdirs();
					Toast.makeText(
							getApplicationContext(), 
							R.string.recording_alert_start, 
							Toast.LENGTH_SHORT).show();  								    	
			    		    
			    	// The stamp goes down to seconds, so starts in different seconds name
			    	// different files; curRecordingFilename keeps rec_ plus the stamp without
			    	// extension, and curRecordingPath adds the folder and .wav.
			    	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy_MM_dd_HH_mm_ss");
			    	Date now = new Date();
					
					curRecordingFilename = "rec_"+formatter.format(now);
					curRecordingPath = path+curRecordingFilename+".wav";
												
					// Native code writes the file; the dialog is then removed so its list is read
					// again next time.
					StartRecording(curRecordingPath);
					removeDialog(DIALOG_RECORD);
			    	
			    }else{
					Toast.makeText(
							getApplicationContext(), 
							R.string.recording_alert_error, 
							Toast.LENGTH_SHORT).show();	
			    }		  
				
			}
		});							  		
	
	      Button cancelRecordBtn = (Button)myView.findViewById(R.id.cancelRecordBtn);
	      cancelRecordBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				removeDialog(DIALOG_RECORD);	  		  
			}
		});
	
	      AlertDialog alert = builder.create();
	      // The view is set on the created dialog with zero spacing on all sides, so it fills the
	      // dialog without the default padding.
	      alert.setView(myView,0,0,0,0);
	
	      return alert;	
    }
        
    /**
     * Builds the share dialog for the recording named by the two static fields when it is built.
     * Share, Done and back all remove it, because a cached copy would keep showing the previous
     * recording.
     */
    private AlertDialog getDialogRecordShare(){ 
    		    
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // The share dialog brings its own view
      final RecordShareDialogView myView = new RecordShareDialogView(this, null, curRecordingPath, curRecordingFilename);
      
      //trash button
      ImageView trashBtn = (ImageView)myView.findViewById(R.id.TrashImageView);
      // Deletes the recording; only a successful delete rescans the folder and closes the dialog,
      // otherwise it stays open.
      trashBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
			File file = new File(curRecordingPath);
			boolean deleted = file.delete();
			if(deleted){
				scanSD(); //refresh current list
				removeDialog(DIALOG_RECORD_SHARE);
			}
		}

	});
      		      
      builder
      .setView(myView)
      .setPositiveButton("Share", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int id) {
	    	// Share saves the view's edits, compresses and shares the recording through the view,
	    	// hides the keyboard and rescans the recordings folder.
	    	myView.save();
	    	myView.compressRecordingAndShare();
	    	myView.hideKeyboard();
    		scanSD(); //refresh current list
	    	removeDialog(DIALOG_RECORD_SHARE);
	    }
	  })
	  .setNegativeButton(R.string.button_done, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	            // Cancelling routes Done into the cancel listener below, which saves and removes
	            // the dialog the same way as back.
	            dialog.cancel();
	        }
	    });
      
      // setView is called again with the same view, then the cancel listener is added; both back
      // and Done end there.
      builder.setView(myView).setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				myView.save();
				myView.hideKeyboard();
	    		scanSD(); //refresh current list
	    		removeDialog(DIALOG_RECORD_SHARE);
			}
		});
      
      AlertDialog alert = builder.create();    
      return alert;	
    }
        
    /**
     * Asks the media scanner to index the recordings folder, the same folder getDialogRecord
     * writes to, so the media store picks up changes there; the callback only logs the result.
     */
    private void scanSD(){
    	String baseDir = NB_EXTERNAL_SDCARD;
		String folder = baseDir+File.separator+"Music"+File.separator+"NodeBeat"; 
		String path = folder+File.separator;
	    		
		MediaScannerConnection.scanFile(this, 
		           new String[] { path }, null,
		        new MediaScannerConnection.OnScanCompletedListener() {
		public void onScanCompleted(String path, Uri uri) {
		    Log.i("ExternalStorage", "Scanned " + path + ":");
		    Log.i("ExternalStorage", "-> uri=" + uri);
		    }
		});
    }

    /**
     * Builds the about dialog with the version line and buttons that open web pages or an email
     * composer. Its OK button adds nothing beyond the default dismiss, so this dialog stays cached
     * and is reused on later openings.
     */
    private AlertDialog getDialogInfo(){
    	
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // Get the layout inflater
      LayoutInflater inflater = getLayoutInflater();
      // Inflate and set the layout for the dialog
      // Pass null as the parent view because its going in the dialog layout
      View myView = inflater.inflate(R.layout.about_dialog, null);
      View myHeader = inflater.inflate(R.layout.about_header, null);
      
      TextView VersionTextView = (TextView) myView.findViewById(R.id.NodeBeatVersion);
      
      // mVersion comes from the package info read in onCreate; the build part is the Revision
      // constant of GITVersion.
      VersionTextView.setText("NodeBeat v" + mVersion + " (build: " + GITVersion.Revision + ")"); 

      //Twitter image
      ImageView TwitterImageView = (ImageView)myView.findViewById(R.id.TwitterImageView);         
      TwitterImageView.setOnClickListener(new View.OnClickListener() {      
    	  			
    			@Override
    			public void onClick(View view) {                     
		           String url = "http://social.example/musicapp";
		           Intent i = new Intent(Intent.ACTION_VIEW);
		           i.setData(Uri.parse(url));
		           startActivity(i);
    			}
    		});

      //Facebook
      ImageView FacebookImageView = (ImageView)myView.findViewById(R.id.FacebookImageView);
      FacebookImageView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View view) {                      
		           String url = "http://social.example/pages/musicapp";
		           Intent i = new Intent(Intent.ACTION_VIEW);
		           i.setData(Uri.parse(url));
		           startActivity(i);
    			}
    		});          
      
      //Email
      ImageView EmailImageView = (ImageView)myView.findViewById(R.id.EmailImageView);
      EmailImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// The two email intents catch ActivityNotFoundException and show a toast when no
				// app can send text.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				  emailIntent.setType("text/plain");
				   emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@musicapp.example"});
				   emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "NodeBeat feedback (Android) [v"+mVersion+" build: "+GITVersion.Revision+"]");
				   emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi NodeBeat! ...");
				   try {
				      startActivity(emailIntent);
				   } catch (ActivityNotFoundException ex) {
					Toast.makeText(getApplicationContext(), "No Application Available to send e-mail", Toast.LENGTH_SHORT).show();
				   }
			}
		});

      //Tell a friend
      ImageView TellFriendImageView = (ImageView)myView.findViewById(R.id.TellFriendImageView);
      TellFriendImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				  emailIntent.setType("text/plain");
				  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out NodeBeat, a music app for all ages!");
				  emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hello! I'm using NodeBeat, you should try it out too at http://musicapp.example!");
				  try {
				      startActivity(emailIntent);
				   } catch (ActivityNotFoundException ex) {
					Toast.makeText(getApplicationContext(), "No Application Available to send e-mail", Toast.LENGTH_SHORT).show();
				   }
			}
		});
      
      //Website
      ImageView WebsiteImageView = (ImageView)myView.findViewById(R.id.WebsiteImageView);
      WebsiteImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
		           String url = "http://musicapp.example/";
		           Intent i = new Intent(Intent.ACTION_VIEW);
		           i.setData(Uri.parse(url));
		           startActivity(i);
			}
		});      
	        
      // Uses a custom header view in place of a text title.
      builder.setView(myView)
      .setCustomTitle(myHeader)
      .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int id) {
    	   
       }
     });
      
      AlertDialog alert = builder.create();    
      return alert;	
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Posts the audio notification with id 1, the id onResume cancels; tapping it opens this
	 * activity and removes the notification.
	 */
	public void showNotification() {
		
		Intent notificationIntent = new Intent(getApplicationContext(), OFActivity.class);	
		// FLAG_CANCEL_CURRENT drops any earlier pending intent for the same request before
		// creating this one.
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
		          notificationIntent,	PendingIntent.FLAG_CANCEL_CURRENT);
				
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
				.setContentIntent(contentIntent)
		        .setSmallIcon(R.drawable.icon)
		        .setContentTitle("NodeBeat")
		        .setAutoCancel(true)
		        .setContentText("audio running");
	
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(1, mBuilder.build());
		
		
	}
	
	/**
	 * Can be called from a non-UI thread: it only posts a message, and the handler opens the
	 * options menu on the thread that created it.
	 */
	public void showOptionsMenu(){
		pShowOptionsMenu.sendEmptyMessage(0);
	}

	/**
	 * Created during construction of the activity, so it is bound to the main thread's looper; any
	 * message opens the options menu.
	 */
	private Handler pShowOptionsMenu = new Handler() {
        @Override public void handleMessage(Message msg) {
           openOptionsMenu();
        }
	};
        
     //addon native methods for reset buttons below
     public static native void NodeMenuReset();
     /**
      * Reset entry points for the three dialogs' reset buttons; each dialog is removed after its
      * call so its controls reload.
      */
     public static native void AudioMenuReset();
     public static native void RhythmMenuReset();

     //Node
     public static native int getNodeMenuSpeed();
     /**
      * Node dialog state: speed and proximity as seek bar values, plus the note movement,
      * generator movement and gravity switches.
      */
     public static native void setNodeMenuSpeed(int value);
     public static native int getNodeMenuProximity();
     public static native void setNodeMenuProximity(int value);
     public static native boolean getNodeMenuNoteMovement();
     public static native void setNodeMenuNoteMovement(boolean enabled);
     public static native boolean getNodeMenuGeneratorMovement();
     public static native void setNodeMenuGeneratorMovement(boolean enabled);
     public static native boolean getNodeMenuGravity();
     public static native void setNodeMenuGravity(boolean enabled);
     /**
      * Used as the proximity bar's maximum, so proximity values shown run from 0 to this range.
      */
     public static native int getNodeMenuProximityRange();
     
     //Audio
     public static native int getAudioMenuAttackSeekBar();
     /**
      * Audio dialog state as seek bar values and button indices; getDialogAudio gives the index
      * ranges.
      */
     public static native void setAudioMenuAttackSeekBar(int value);
     public static native int getAudioMenuReleaseSeekBar();
     public static native void setAudioMenuReleaseSeekBar(int value);
     public static native int getAudioMenuDecaySeekBar();
     public static native void setAudioMenuDecaySeekBar(int value);
     public static native int getAudioMenuEchoSeekBar();
     public static native void setAudioMenuEchoSeekBar(int value);
     public static native int getAudioMenuKey();
     public static native void setAudioMenuKey(int value);
     public static native int getAudioMenuWaveformType();
     public static native void setAudioMenuWaveformType(int value);
     public static native int getAudioMenuLowOctave();
     public static native void setAudioMenuLowOctave(int value);
     public static native boolean getAudioMenuBackgroundKeyboard();
     public static native void setAudioMenuBackgroundKeyboard(boolean enabled);     
     /**
      * Takes a scale's display name from mScales, so renaming an entry there changes what native
      * code receives.
      */
     public static native void setAudioMenuSetScale(String value);          

     //Rhythm
     public static native int getRhythmMenuNoteBeat();
     /**
      * Note beat is an index 0 to 3 matching the four note buttons; tempo is the raw bar value,
      * shown as value + 50 bpm.
      */
     public static native void setRhythmMenuNoteBeat(int value);
     public static native int getRhythmMenuTempoSeekBar();
     public static native void setRhythmMenuTempoSeekBar(int value);
     public static native void setRhythmSyncAllGenerators();

     //Settings
     public static native boolean getSettingsMenuShakeToClear();
     public static native void setSettingsMenuShakeToClear(boolean enabled);
     public static native void setSettingsClearScreen();
     
     //Save/Load Layout
     public static native void setLayoutMenuLoadLayout(String file);
     /**
      * Both receive full paths: load gets an existing file, save gets a path built from the typed
      * name and seconds with no extension.
      */
     public static native void setLayoutMenuSaveLayout(String value);
     
     //Orientation
     public static native void setOrientation(int value);
     
     // Setting DPI
     public static native void setDPIoF(int value);
     
     // Start Audio Recording
     public static native void StartRecording(String value);
     // Stop Recording 
     public static native void StopRecording();
     /**
      * Checked before every start, on the record menu item and in onPause, so at most one
      * recording runs.
      */
     public static native boolean getRecordingMenuRecordingStatus();
     public static native void setRecordingMenuRecordingStatus(boolean value);
     public native void convertWavToOgg(String sourcePath, String destPath, int oggQuality);
     /**
      * Native call made by the welcome dialog's first button in onResume.
      */
     public static native void NodeBeatCreateMusic();

     //Background Play
     public static native boolean getBackgroundPlay();
     /**
      * Background play is read and written only through native code, not through preferences.
      */
     public static native void setBackgroundPlay(boolean enabled);
     

    static {
    	// A failure to load these libraries is logged and swallowed, so the class still loads; a
    	// later call to a native method implemented in them would then throw UnsatisfiedLinkError.
    	try {
    		System.loadLibrary("vorbis_shared");
    		System.loadLibrary("converter");
		} catch (Throwable e) {
			Log.i("NodeBeat", "Couldnt load converter", e);
		}
    }
    
}
