/*
 * Saves a Bitmap as a PNG file on an AsyncTask background thread. The file goes either to
 * app-private internal storage or under a tabletdraw folder on external storage, depending on the
 * name's prefix. ASyncSaveBitmap starts a SaveBitmapTask, which holds the context and bitmap only
 * weakly. Its background step parses the name and calls one of the two save methods; its UI-thread
 * step then sets Debug.saveBitmapOk. Write errors are caught and dropped in both save methods, and
 * the task ignores the boolean returned by the external save.
 */
package com.android.thewongandonly.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.android.thewongandonly.Draw3.QuickSet;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class SaveBitmap {
	/**
	 * A null name starts no task, so the completion flag is never set for that call.
	 */
	public void ASyncSaveBitmap(String name, Bitmap bitmap,Context context ) {
        if (name!=null)
            new SaveBitmapTask(context, bitmap).execute(name);
	}
	/**
	 * Writes to <external root>/tabletdraw/<newSaveQuickRef.toString()>/<szFileName>, and returns
	 * false when the media is not mounted read-write.
	 */
	boolean saveToExternalStorage(String szFileName,
		WeakReference<Bitmap> newSaveBitmapRef,
		WeakReference<Context> newSaveContextRef,
		QuickSet newSaveQuickRef) 
        {
            boolean bFin=false;
            boolean bSavOk = false;
            try {
            // The referent may already have been collected, so this can be null; compress would
            // then throw into the inner catch.
            Bitmap newSaveBitmap=newSaveBitmapRef.get();

	    /* Checks if external storage is available for read and write */
	    String state = Environment.getExternalStorageState();
	    boolean mExternalStorageWriteable = false;
	    boolean mExternalStorageAvailable = false;

	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need
	        //  to know is we can neither read nor write
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }

	    // A read-only mount marks storage available but not writable, so this also returns false.
	    bSavOk=mExternalStorageAvailable && mExternalStorageWriteable;
	    if (!bSavOk)
	    	return false;

	    File baseDir = new File(Environment.getExternalStorageDirectory()+"/tabletdraw/");
	    if (!baseDir.exists())
	    	baseDir.mkdirs();

	    File dir = new File(Environment.getExternalStorageDirectory()+"/tabletdraw/"+newSaveQuickRef.toString()+"/");
	    if (!dir.exists())
	    	dir.mkdirs();
	    File file = new File(Environment.getExternalStorageDirectory()+"/tabletdraw/"+newSaveQuickRef.toString()+"/"+szFileName);
	    try {
			FileOutputStream fos = new FileOutputStream(file);

			if(fos !=null){
				// PNG is lossless, so the quality value 1 does not change the output.
				newSaveBitmap.compress(Bitmap.CompressFormat.PNG, 1, fos);

			}
			if(fos!=null) fos.close();
	    } catch (Exception e) {
			}
	    // reported as done once the storage was writable, even if the write itself failed
	    bFin=true;
	   } catch (Exception e) {
	   	}
	   return bFin;
	}
    void saveToInternalStorage(String szFileName,
    		WeakReference<Bitmap> newSaveBitmapRef,
    		WeakReference<Context> newSaveContextRef) 
        {
        
            // This checks only the references; if the context referent was collected, get() yields
            // null and the resulting exception is caught below.
            if (newSaveContextRef==null || newSaveBitmapRef == null)
                return;
            Bitmap newSaveBitmap=newSaveBitmapRef.get();

            try {
		    FileOutputStream fos = newSaveContextRef.get().openFileOutput(szFileName, Context.MODE_PRIVATE);
		    if(fos!=null){
	        newSaveBitmap.compress(Bitmap.CompressFormat.PNG, 1, fos);
		    }
		    if(fos!=null) fos.close();
			} catch (Exception e) {
				}
	    }
	
		/**
		 * Weak references keep a pending save from holding the context or bitmap alive; if either
		 * is collected before the background step runs, the save quietly does nothing.
		 */
		class SaveBitmapTask extends AsyncTask<String, Void, Void> {
			private final WeakReference<Bitmap> bitmapRef;
			private final WeakReference<Context> contextRef;
	
			public SaveBitmapTask(Context context, 
					Bitmap bitmap) {
	            contextRef  = new WeakReference<Context>(context);
	            bitmapRef =  new  WeakReference<Bitmap>(bitmap);
	        }
		
			@Override
			protected Void doInBackground(String... params) {		
				return saveInBackground(params);
			}
	        @Override
	        protected void onPostExecute(Void result) {
	        	onSaveFinished(result);
	        }		
		// names of the form "SD:<quickset>:<file>" go to external storage, others to internal storage
		protected Void saveInBackground(String... names) {
			String newSaveName=names[0];
            if (newSaveName.startsWith("SD:")) {
            	String zs[];
            	// The limit of 3 keeps later colons in the file name, for example "SD:3:a:b.png"
            	// gives ["SD", "3", "a:b.png"].
            	zs=newSaveName.split(":",3);
            	int i;
            	i=Integer.parseInt(zs[1]);
            	saveToExternalStorage(zs[2],
		bitmapRef,
		contextRef,
		new QuickSet(i));
			}
            else 
            	saveToInternalStorage(newSaveName,bitmapRef,contextRef);
            return null;
        }
		protected void onSaveFinished(Void name) {
            Debug.print("onPostExecute savebitmap");
            // This runs on the UI thread after either branch, whether or not the file was written.
            Debug.saveBitmapOk=true;
		}
	}		
}
