// Stand-in for the OpenIntents file manager, which no registry serves: a small file browser that
// lists the folders and files of external storage and opens a folder when it is tapped.
package org.openintents.filemanager;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

public class FileManagerActivity extends ListActivity {

	private File folder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFolder(Environment.getExternalStorageDirectory());
	}

	private void showFolder(File dir) {
		folder = dir;
		setTitle(dir.getAbsolutePath());
		File[] files = dir.listFiles();
		String[] names = new String[files == null ? 0 : files.length];
		for (int i = 0; i < names.length; i++) {
			// folders end in "/"
			names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
		}
		Arrays.sort(names);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		File file = new File(folder, (String) list.getItemAtPosition(position));
		if (file.isDirectory()) {
			showFolder(file);
		}
	}
}
