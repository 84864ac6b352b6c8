/*
 * Lists recordings in a view built from the record_dialog layout. It reads the Music/NodeBeat
 * folder under the given storage root, sorts its entries newest first and fills the list view with
 * directory names and wav base names. On the way it deletes ogg files older than five minutes.
 * getDir rebuilds the parallel item and path lists that getItems and getPaths return. The list is
 * refreshed on construction and each time the window regains focus.
 */
package com.TorsaRix.NodeBeat;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RecordDialogView extends LinearLayout implements View.OnClickListener {
	private String EXTERNAL_SDCARD;
	private Context c;
	/**
	 * Display names, one per listed entry. Both lists are null until the first getDir call, and
	 * each refresh replaces them with new lists.
	 */
	private List<String> item = null;
	private List<String> path = null;

	public RecordDialogView(Context context, AttributeSet attrs, String external_sdcard){
		super(context, attrs);
		this.c = context;
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.record_dialog,
                                       this);
        EXTERNAL_SDCARD = external_sdcard;
        // This must run after the inflate and after EXTERNAL_SDCARD is set, because the refresh
        // looks up recordingsList in the inflated layout and builds its folder from the root.
        setRecordingsList();
        
        final Button startRecordBtn = (Button)myView.findViewById(R.id.startRecordBtn);

    	startRecordBtn.getBackground().setColorFilter(0xffe52879, PorterDuff.Mode.MULTIPLY);
        
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			setRecordingsList();
		}
	}
	  public void setRecordingsList(){

	  String folder_main = EXTERNAL_SDCARD + File.separator + "Music" + File.separator + "NodeBeat";
	  getDir(folder_main);
	  
	  // The layout is inflated once, in the constructor; a refresh only fills its list.
	  ListView list = (ListView)findViewById(R.id.recordingsList);
	  final ArrayAdapter<String> fileList = new ArrayAdapter<String>(c, R.layout.recordings_row, item);
	  list.setAdapter(fileList);
	  }
		  @Override
	  public void onClick(View v) {					 
	      
	  }
	  
		  
	  private void getDir(String dirPath)
	  {
		  item = new ArrayList<String>();
		  path = new ArrayList<String>();
		  
		  item.clear();
		  path.clear();
		  
	    File f = new File(dirPath);
	    File[] files = f.listFiles();

	    // listFiles gives null when the folder is missing or unreadable, so the lists stay empty
	    // and the view shows no rows.
	    if (files == null) {
	      return;
	    }
	    //Sort the files in descending order 'most recent first'
	    Arrays.sort(files, new Comparator() {
		    // Compares by modification time, newer first. Arrays.sort is stable for objects, so
		    // equal times keep the order that listFiles gave.
		    public int compare(Object o1, Object o2) {
	
		        if (((File)o1).lastModified() > ((File)o2).lastModified()) {
		            return -1;
		        } else if (((File)o1).lastModified() < ((File)o2).lastModified()){
		            return 1;
		        } else {
		            return 0;
		        }
		    }
		});
	    for(int i = 0; i < files.length; i++)
	    {
	      File file = files[i];
	      if(file.isDirectory()){
	    	  // Directories are added to both lists, so a position indexes item and path alike.
	    	  item.add(file.getName() + "/");
	    	  path.add(file.getPath());
	      }else{
	    	  String filename = file.getName();
	    	  // This is the text after the last dot. A name with no dot yields the whole name,
	    	  // which matches neither branch, so that file is skipped.
	    	  String extension = filename.substring(filename.lastIndexOf('.') + 1, filename.length());
	    	  //list .wav files, delete stale .ogg files
	    	  if(extension.equals("WAV") || extension.equals("wav")){
	    		  // The alias is the text before the first dot: take1.wav gives take1, while
	    		  // a.b.wav gives a.
	    		  String alias = file.getName().substring(0, file.getName().indexOf("."));
		          item.add(alias);
		          path.add(file.getPath());
	    	  }else if(extension.equals("OGG") || extension.equals("ogg")){
	    		  if(tooOld(file.lastModified())){
	    			  if(file.delete()){Log.d("recordings", "deleted ogg");}
	    		  }
	    	  }
	    		  
	      }
	    }
	  }
	  
	  private static boolean tooOld(long date) {
	    Date d = new Date();
	    // Age is compared to 300000 ms. A file modified six minutes ago is 360000 ms old and too
	    // old; a future timestamp gives a negative age and is kept.
	    return (d.getTime() - date) > (5 /*minutes*/ * 1000 * 60);
	  }

		public List<String> getItems(){
			return item;
		}

		public List<String> getPaths(){
			return path;
		}
	  
	
	  
}
