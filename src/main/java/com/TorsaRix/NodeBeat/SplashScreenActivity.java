package com.TorsaRix.NodeBeat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cc.midevia.OFAndroid;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SplashScreenActivity extends Activity{
	
	private ProgressDialog mProgressDialog;
	/**
	 * Delay in milliseconds, used only by the delayed launch path.
	 */
	private int mSplashTime = 1500;
	private String NB_EXTERNAL_SDCARD;

	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.splashscreen);
		
		///first run, read shared prefs to see if we've unzipped assests for this version
		Log.d("NodeBeatSplash","Launching NodeBeat splashscreen");
		final SharedPreferences settings 	= getSharedPreferences("NodeBeat_settings", Context.MODE_PRIVATE);
		final String packageName 		= getPackageName();
		setSDCardLocation();
		
		/// Make sure we have assets unzipped
		boolean unzippedAssets	= settings.getBoolean("assets_unzipped_v1_3_6", false);
		File assetCheckFile		= new File(NB_EXTERNAL_SDCARD + "/Android/data/"+packageName+"/assets/settings.xml");
		boolean assetsAvailable = assetCheckFile.exists();
			
			
		// Both the saved flag and settings.xml on external storage must be present; if either is
		// missing, everything is unzipped again.
		if(unzippedAssets && assetsAvailable){
			/// Assets already unzipped
			Log.i("NodeBeatSplash","Assets already unzipped");
			// Assets are ready, so the splash stays on screen for mSplashTime before the main
			// activity opens.
			launchNodeBeat(true);	/// this launches it after delay of mSplashTime
		}
		else{
			mProgressDialog = new ProgressDialog(SplashScreenActivity.this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setTitle(getString(R.string.compress_recording_header));
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMax(53);
			mProgressDialog.show();
			
	        Thread thread = new Thread(new Runnable() {
	            public void run() {
	            	Log.i("NodeBeatSplash","Unzipping assets");
	      
	            	/// UNzip raw resources
	        		String unzipLocation = NB_EXTERNAL_SDCARD + "/Android/data/"+packageName+"/assets/";
	        		Log.v("NodeBeatSplash","unzipLocation: "+unzipLocation);
	        		Decompress decompressor = new Decompress( unzipLocation);
	        		boolean success	= decompressor.unzip();

	        		/// make user directory on external device
	        	    File f = new File(NB_EXTERNAL_SDCARD + "/Android/data/"+packageName+"/userlayouts/");
	        	    // This runs whether or not the unzip succeeded.
	        	    f.mkdirs();

	        	    // Save to shared preferences
	        		SharedPreferences.Editor editor	= settings.edit();
	        		// Storing the real result means a failed unzip leaves the flag false, so the
	        		// next launch tries again.
	        		editor.putBoolean("assets_unzipped_v1_3_6",success);
	        	    editor.commit();

	        	    /// Hide progress dialog
	        	    mProgressDialog.dismiss();

	        	    /// Now launch nodebeat
	        	    launchNodeBeat(false);	/// dont delay this
	            }
	        });
	        thread.start(); 
			
		}
		
	} 
	
	
	public void launchNodeBeat(boolean delayed){
		if(delayed){
			Handler uiHandler = new Handler();	/// launch in main process UI thread after some delay
			uiHandler.postDelayed(new Runnable(){
				public void run() {
				  finish();
				  Intent OFAIntent = new Intent(); 
				  OFAIntent.setClassName(SplashScreenActivity.this, "com.TorsaRix.NodeBeat.OFActivity");
				  startActivity(OFAIntent); 
				}}//runnable method
				,mSplashTime);

		}else{
			finish();
			Intent OFAIntent = new Intent(); 
			OFAIntent.setClassName(SplashScreenActivity.this, "com.TorsaRix.NodeBeat.OFActivity");
			startActivity(OFAIntent); 
		}
	}
	
	/// Find and set the location of the external sdcard
	public void setSDCardLocation(){
		// Every asset and user path in this class is built from this base directory.
		NB_EXTERNAL_SDCARD = OFAndroid.getRealExternalStorageDirectory();
		
		Log.d("NodeBeatSplash","NB_EXTERNAL_SDCARD is set to: "+NB_EXTERNAL_SDCARD);
	}
	
	
	/// Unzip method
	public class Decompress {
		private String unzipLocation;

		public Decompress( String location) {
			unzipLocation = location;
			// Creates the unzip root so top-level file entries can be written. Nested files need
			// their directory entry to come earlier in the archive.
			dirChecker("");
		}

		private boolean unzip() {
			InputStream fis;
			
			fis      = getResources().openRawResource(R.raw.nodebeatresources);
			
			try  {
				/// Read in and unzip zip file from res/raw
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));          
				ZipEntry ze;
				int count;
				int exNum = 1;
				while ((ze = zis.getNextEntry()) != null) 
				{
					String filename = ze.getName();
					File unzipFile= new File(unzipLocation +filename);

					Log.v("NodeBeatSplash",exNum+". Unzipping "+filename);		/// DEBUG
					exNum++;
					
					/// Unzip every file, replacing a partial or older copy; make a directory only if missing
					if (!ze.isDirectory() || !unzipFile.exists()) {
						// Need to create directories if not exists, or
						// it will generate an Exception...
						if (ze.isDirectory()) { 
							unzipFile.mkdirs();
						}else{	
							/// Unzip file
							byte[] buffer       			= new byte[4096];
							FileOutputStream fout = new FileOutputStream(unzipFile);
							BufferedOutputStream bufferOut	= new BufferedOutputStream(fout, buffer.length);
							// read() returns -1 at the end of the current entry, not the end of
							// the whole archive.
							while ((count = zis.read(buffer, 0, buffer.length)) != -1) 
							{
								bufferOut.write(buffer, 0, count);
							}
							//close buffer
							bufferOut.flush();
							bufferOut.close();
						}
					}
					
					// Advances once per entry, directories included.
					mProgressDialog.incrementProgressBy(1);
				}//while
				zis.close();
			} 
			catch(FileNotFoundException e)  {  e.printStackTrace();  Log.e("NodeBeatSplash", "unzip", e);  return false;  }  
			catch(IOException e)            {  e.printStackTrace();  Log.e("NodeBeatSplash", "unzip", e);  return false;  }
			// Only reached after every entry was read without an IOException. The catches above
			// return false instead.
			return true;
		}

		private void dirChecker(String dir) 
		{
			File f = new File(unzipLocation + dir);     
			if(!f.isDirectory()) f.mkdirs();
			
		}
	}// Decompress
		

}
