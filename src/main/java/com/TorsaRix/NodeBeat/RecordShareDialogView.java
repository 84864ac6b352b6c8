/*
 * Shows one recording's details and acts on it. The constructor inflates record_share_dialog,
 * fills the name field, duration, size and date from the file at the given path, and wires up the
 * name field and the play button. Text edits store a pending name, which save applies by renaming
 * the wav and updating PATH and FILENAME. Play calls save first and then hands the file to an
 * audio app. compressRecordingAndShare shows a progress dialog, converts the wav to ogg on a
 * worker thread through a native method, and then opens a share chooser.
 */
package com.TorsaRix.NodeBeat;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class RecordShareDialogView extends LinearLayout implements View.OnClickListener {
	
	private Context c;

	/**
	 * Full path of the recording. save replaces it with the renamed file's path, and play and
	 * compress read it when they are called.
	 */
	private String PATH;
	/**
	 * Base name without the extension, since save appends .wav to it. NEW_FILENAME holds the name
	 * typed in the field until save applies it.
	 */
	private String FILENAME;
	private String NEW_FILENAME;
	/**
	 * Created only in compressRecordingAndShare, so updateProgress called before that finds it
	 * null.
	 */
	private ProgressDialog mProgressDialog;

	public RecordShareDialogView(final Context context, AttributeSet attrs, String path, String filename){
		super(context, attrs);
		this.c = context;
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.record_share_dialog,
                                       this);
        
        NEW_FILENAME = filename;
        FILENAME = filename;
        PATH = path;
        final EditText recFilename = (EditText)myView.findViewById(R.id.RecordingFilename);
        recFilename.setText(String.format("%s", FILENAME));
        
        File file = new File(PATH);
        // File.length gives 0 for a missing file, which shows as size 0 and duration 0.
        long fileSize = file.length();
        
        final TextView recDuration = (TextView)myView.findViewById(R.id.RecordingDuration);
        recDuration.setText(String.format("Duration: %s seconds", (int)((float)fileSize / 44100)));
        
        final TextView recFileSize = (TextView)myView.findViewById(R.id.RecordingFileSize);
        recFileSize.setText(String.format("File Size: %s", readableFileSize(fileSize)));
        
        //get creation time 
        final TextView recCreationDate = (TextView)myView.findViewById(R.id.RecordingCreationDate);
        Date lastModDate = new Date(file.lastModified());
        // Formats with a 12-hour clock and an AM/PM marker in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy, h:mm aa");
        recCreationDate .setText(String.format("Created: %s", sdf.format(lastModDate)));
        
        myView.requestFocus();//take the focus off the edit text
        recFilename.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit that leaves text updates NEW_FILENAME, deletions too; emptying the
				// field keeps the last name it showed.
				if(s.length() > 0){
					NEW_FILENAME = s.toString();
				}
			}
		});
        recFilename.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Returning true for Done or Enter consumes the action, so the editor skips its
		        // default handling. Any other action returns false and is handled as usual.
		        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		        	return true;
		        }

		        return false;
		    }
		});

		ImageView playBtn = (ImageView)myView.findViewById(R.id.RecordingPlay);
		playBtn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View arg0) {
		    	//make sure the file is saved before playing
		    	save();
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				//find the file
				File file = new File(PATH);
				// A file URI with a wildcard audio type, so any installed app that views audio can
				// be offered.
				intent.setDataAndType(Uri.fromFile(file), "audio/*");
				try{
				  c.startActivity(intent);
				}catch(ActivityNotFoundException e){
				              Toast.makeText(c, "No Application Available to play audio", Toast.LENGTH_SHORT).show();
				}
		    }

		});
	}
	  //save the file to the new filename, this also gets called
	  //when play is called.
	  public void save(){
		  
		  //get the path to the recordings directory
		  String DIR = PATH.substring(0, PATH.lastIndexOf(File.separator));
		  
		  // For example, PATH /sd/Music/NodeBeat/take1.wav with FILENAME take1 and NEW_FILENAME
		  // beat gives DIR /sd/Music/NodeBeat, from take1.wav and to beat.wav.
		  File from = new File(DIR, FILENAME + ".wav");
		  File to = new File(DIR, NEW_FILENAME + ".wav");
		  // PATH and FILENAME keep the old name when the rename fails or another file has the new
		  // name, which renameTo would overwrite; they switch when from is missing.
		  if(from.exists() && !from.equals(to) && (to.exists() || !from.renameTo(to)))
		    return;
		  
		  // When the name is unchanged, from equals to, so this rebuilds the same path.
		  PATH = to.getPath();
		  FILENAME = NEW_FILENAME;
	  }
	  
	  //hide the keyboard
	  public void hideKeyboard(){	  
		  // Found by id on each call, since the view keeps no field for it. Its window token
		  // identifies the window whose keyboard is hidden.
		  EditText recFilename = (EditText)findViewById(R.id.RecordingFilename);
		  
		  InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);

		  imm.hideSoftInputFromWindow(recFilename.getWindowToken(), 0);
	  }
	  @Override
	  public void onClick(View v) {					 
		  
	  }
	  
		public static String readableFileSize(long size) {
		    if(size <= 0) return "0";
		    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		    // Counts the whole powers of 1024 in size: 1536 gives a ratio near 1.06, so 1 and KB;
		    // 1023 gives 0 and B.
		    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
		    // 1536 divided by 1024 formats as 1.5 KB. The pattern keeps at most one decimal and
		    // groups thousands, so 1023 shows as 1,023 B.
		    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
		}
		

    //Native method for OGG conversion
	public native void convertWavToOgg(String wavPath, String oggPath , int quality);

	/**
	 * Progress is out of the maximum of 100 set in compressRecordingAndShare. The method is
	 * synchronized, so calls from several threads run one at a time.
	 */
	public synchronized void updateProgress(int progress){
		mProgressDialog.setProgress(progress);
	}
	public void compressRecordingAndShare(){
		final String inputFile = PATH;
		// Cuts at the last dot, the extension's: "/x.1/take1.wav" gives "/x.1/take1.ogg".
		final String inputFileName = PATH.substring(0,  PATH.lastIndexOf("."));
		final String outputFile = inputFileName + ".ogg";

		mProgressDialog = new ProgressDialog(c);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    mProgressDialog.setTitle(c.getString(R.string.compress_recording_header));
	    mProgressDialog.setMessage(c.getString(R.string.compress_recording_info));
	    // Not cancelable, so the dialog stays open until the worker thread dismisses it after the
	    // conversion returns.
	    mProgressDialog.setCancelable(false);
	    mProgressDialog.setMax(100);
	    mProgressDialog.show();

	    new Thread(new Runnable() {
	            public void run() {
	            	// Quality 6 goes to the native encoder. The steps below expect the ogg to
	            	// exist once this call returns.
	            	convertWavToOgg(inputFile, outputFile, 6);
	            	mProgressDialog.dismiss();
	        		File audio = new File(outputFile);
	             	 
	        		//share the compressed recording
	        		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	        		shareIntent.setType("audio/*");
	              	 
	        		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "NodeBeat Recording");
	        		// The share carries a file URI to the ogg that sits beside the wav.
	        		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audio));
	        		try {
	        			c.startActivity(Intent.createChooser(shareIntent, "Share to"));
	      	        } catch (ActivityNotFoundException e){
	      	            //toasts must be shown from the UI thread; the dialog has closed, so not through this view
	      	            new Handler(c.getMainLooper()).post(new Runnable() {
	      	                public void run() {
	      	                    Toast.makeText(c.getApplicationContext(), "No Application Available to share audio", Toast.LENGTH_SHORT).show();
	      	                }
	      	            });
	      	        }
	            }
	    }).start();
	}
}
