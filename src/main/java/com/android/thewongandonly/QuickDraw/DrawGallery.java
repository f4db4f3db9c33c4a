/*
 * Full-screen picture browser that shows PNG files from one of several numbered set folders on
 * external storage and returns the chosen file name to its caller. The inner ImageAdapter lists
 * the current set's folder and wraps any position into that list. The activity keeps a running
 * flipperIndex and a setIndex, both persisted in the "DrawPrefsFile" preferences. Horizontal
 * flings, arrow keys and volume keys step through pictures, while vertical ones change the set;
 * each move loads the next image into whichever of the two ImageViews is hidden before the
 * ViewFlipper animates to it. A tap, long press or centre key finishes with the file name as the
 * result intent's action.
 */
package com.android.thewongandonly.QuickDraw;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.android.thewongandonly.Draw3.QuickSet;
import com.android.thewongandonly.tools.BitmapTool;
import com.android.thewongandonly.tools.Settings;
import com.thewongandonly.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.openintents.filemanager.FileManagerActivity;

/**
 * Implements the dialog's listener because DialogFragmentChooseRadio casts its host activity to
 * that interface in onAttach, so the set chooser reports its pick to onDialogClickChosen.
 */
public class DrawGallery extends Activity implements DialogFragmentChooseRadio.NoticeDialogListener {

	private ImageAdapter imageAdapter;
	/**
	 * Unbounded position into the picture list; it is only reduced modulo the list size inside
	 * ImageAdapter, so it may grow or go negative as the user steps. loadPreferences replaces the
	 * initial 1 with the stored value or 10.
	 */
	private int flipperIndex = 1;
	/**
	 * True while firstPhoto is the visible view; updateBackPhoto reads it to choose which view is
	 * hidden and should be filled.
	 */
	private boolean frontIsFirst = true;
	/**
	 * Selected set, used both to build the set folder through QuickSet and as the index into the
	 * select_dialog_items2 title array.
	 */
	private int setIndex = 0;

	private Animation inLeftAnim, outLeftAnim, inRightAnim, outRightAnim, pushUpInAnim, pushUpOutAnim,
		pushDownInAnim, pushDownOutAnim;
	private ViewFlipper flipper;
	private ImageView firstPhoto;
	private ImageView secondPhoto;
	private GestureDetector gestureDetector;
	/**
	 * Platform minimum fling speed scaled for screen density; onFling ignores slower swipes.
	 */
	private int minFlingVelocity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photowidget_fullscreen_viewerwads);
		// Preferences must load before the adapter is built, since the adapter's set and the first
		// photo come from setIndex and flipperIndex.
		loadPreferences();
		imageAdapter = new ImageAdapter(new QuickSet(setIndex));
		inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.intoleft);
		outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.outtoleft);
		inRightAnim = AnimationUtils.loadAnimation(this, R.anim.intoright);
		outRightAnim = AnimationUtils.loadAnimation(this, R.anim.outtoright);
		pushUpInAnim = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		pushUpOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
		pushDownInAnim = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
		pushDownOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_down_out);

		minFlingVelocity = ViewConfiguration.get(this).getScaledMinimumFlingVelocity();
		gestureDetector = new GestureDetector(this, gestureListener);

		flipper = ((ViewFlipper) findViewById(R.id.flipper));
		firstPhoto = ((ImageView) findViewById(R.id.photo1));
		secondPhoto = ((ImageView) findViewById(R.id.photo2));

		// Before layout the flipper reports zero size, so this first load goes through getBitmap's
		// unscaled branch.
		Bitmap bitmap = imageAdapter.getBitmap(flipperIndex);
		if (bitmap != null) {
			firstPhoto.setImageBitmap(bitmap);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveScreenLeft();
			}
		});
		ImageButton previousButton = (ImageButton) findViewById(R.id.previous);
		previousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveScreenRight();
			}
		});

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		updateTitle();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector and is claimed, whether or not a gesture was
		// recognised.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean consumed = false;
			double yDiff = Math.abs(e1.getY() - e2.getY());
			// A horizontal fling needs more than 76 pixels of X travel plus enough X speed; it is
			// checked first, so a diagonal fling passing both tests moves between pictures, not
			// sets.
			if (Math.abs(e1.getX() - e2.getX()) > 76.0 &&
				Math.abs(velocityX) > minFlingVelocity) {
				if (velocityX < 0) {
					consumed = true;
					moveScreenLeft();
				} else {
					consumed = true;
					moveScreenRight();
				}
			} else if (yDiff > 78.4 && Math.abs(velocityY) > minFlingVelocity) {
				// Upward fling steps the set back by one with wraparound: from 0, (0 + 26 - 1) %
				// 26 = 25. The set is saved, which rebinds the adapter, before moveScreenUp so the
				// back photo comes from the new folder.
				if (velocityY < 0) {
					consumed = true;
					int setIndex = Math.abs((DrawGallery.this.setIndex + 26 - 1) % 26);
					saveSetIndex(setIndex);
					moveScreenUp();
					updateTitle();
				} else {
					consumed = true;
					// Downward fling steps the set forward: from 25, (25 + 26 + 1) % 26 = 0.
					int setIndex = Math.abs((DrawGallery.this.setIndex + 26 + 1) % 26);
					saveSetIndex(setIndex);
					moveScreenDown();
					updateTitle();
				}
			}
			return consumed;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// Long press and single tap both return the picture currently shown.
			onPicSelected(imageAdapter.getFilename(flipperIndex)); //this calls finish() for result...
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			//still down
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			onPicSelected(imageAdapter.getFilename(flipperIndex));
			return true;
		}
	};

	protected void onPicSelected(String filename) {
		// The file name travels as the intent's action and the set index as the "quickset" extra;
		// with an empty list the action is the empty string.
		Intent i = new Intent().setAction(filename);
		i.putExtra("quickset", this.setIndex);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * All four move methods share one order: set animations, change flipperIndex, persist it, fill
	 * the hidden view, flip, then toggle frontIsFirst. Filling before the flip means the view
	 * sliding in already shows the right image; toggling afterwards aims the next fill at the
	 * newly hidden view.
	 */
	public void moveScreenUp() {
		flipper.setInAnimation(pushUpInAnim);
		flipper.setOutAnimation(pushUpOutAnim);
		flipperIndex++;
		saveFlipperIndex();
		updateBackPhoto();
		flipper.showNext();
		frontIsFirst = !frontIsFirst;
	}

	/**
	 * Down and Right step flipperIndex back by one, Up and Left forward by one.
	 */
	public void moveScreenDown() {
		flipper.setInAnimation(pushDownInAnim);
		flipper.setOutAnimation(pushDownOutAnim);
		flipperIndex--;
		saveFlipperIndex();
		updateBackPhoto();
		flipper.showPrevious();
		frontIsFirst = !frontIsFirst;
	}

	public void moveScreenLeft() {
		flipper.setInAnimation(inLeftAnim);
		flipper.setOutAnimation(outLeftAnim);
		flipperIndex++;
		saveFlipperIndex();
		updateBackPhoto();
		flipper.showNext();
		frontIsFirst = !frontIsFirst;
	}

	private void saveFlipperIndex() {
		try {
			// Written on every move so reopening the gallery resumes at the same position; any
			// exception is ignored.
			SharedPreferences settings = getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("KEYFLIPPERINDEX", flipperIndex);
			editor.commit();
		} catch (Exception exc) {
		}
	}

	/**
	 * Falls back to the robotb drawable when no bitmap comes back, as with an empty folder, and
	 * refreshes the title because the shown file name changed.
	 */
	private void updateBackPhoto() {
		if (frontIsFirst) {
			Bitmap bitmap = imageAdapter.getBitmap(flipperIndex);
			if (bitmap != null) {
				secondPhoto.setImageBitmap(bitmap);
			} else {
				secondPhoto.setImageResource(R.drawable.robotb);
			}
		} else {
			Bitmap bitmap = imageAdapter.getBitmap(flipperIndex);
			if (bitmap != null) {
				firstPhoto.setImageBitmap(bitmap);
			} else {
				firstPhoto.setImageResource(R.drawable.robotb);
			}
		}
		updateTitle();
	}

	public void moveScreenRight() {
		flipper.setInAnimation(inRightAnim);
		flipper.setOutAnimation(outRightAnim);
		flipperIndex--;
		saveFlipperIndex();
		updateBackPhoto();
		flipper.showPrevious();
		frontIsFirst = !frontIsFirst;
	}

	private void updateTitle() {
		Resources res = getResources();
		CharSequence[] items = res.getTextArray(R.array.select_dialog_items2);
		// Title reads "gallery name > set label > file name"; setIndex indexes
		// select_dialog_items2 directly.
		String title = res.getString(R.string.app_Gallery).concat(" > ".concat(items[setIndex].toString()));
		String filename = imageAdapter.getFilename(flipperIndex);
		// The file part is added only when getFilename does not hand back its empty-list result.
		title = (filename != "") ? title.concat(" > " + filename) : title;
		setTitle(title);
	}

	private void loadPreferences() {
		try {
			SharedPreferences settings = getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE);
			// First run stores defaults of set 0 and position 10; later runs read the stored
			// values. An exception leaves the field initialisers in place.
			if (settings.contains("KEYSET")) {
				setIndex = settings.getInt("KEYSET", 0); //main source of quickset toString()...
			} else {
				SharedPreferences.Editor editor = settings.edit();
				this.setIndex = 0;
				editor.putInt("KEYSET", this.setIndex);
				editor.commit();
			}
			if (settings.contains("KEYFLIPPERINDEX")) {
				this.flipperIndex = settings.getInt("KEYFLIPPERINDEX", 10);
			} else {
				SharedPreferences.Editor editor = settings.edit();
				this.flipperIndex = 10;
				editor.putInt("KEYFLIPPERINDEX", this.flipperIndex);
				editor.commit();
			}
		} catch (Exception exc) {
		}
	}

	//menu

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(this);
		menuInflater.inflate(R.menu.galmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				{
					finish();
					handled = true;
					break;
				}
			case R.id.MANAGER_MENU_ID:
				{
					Intent i = new Intent(this, FileManagerActivity.class);
					startActivity(i);
					handled = true;
					break;
				}
			case R.id.SETSSLIDES_MENU_ID:
				{
					showChooseDialog();
					handled = true;
					break;
				}
			case R.id.SLIDESHOW_MENU_ID:
				{
					// Started for a result with request code 1; onActivityResult ignores whatever
					// comes back.
					Intent intent = new Intent(DrawGallery.this, SlideShowActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 1);
					handled = true;
					//only if > 1 items....
					break;
				}
			case R.id.DELETE_MENU_ID:
				{
					// Deletes the shown file, which relists on success, then steps back one so the
					// hidden view is filled from the refreshed list.
					imageAdapter.deleteAtPos(flipperIndex);
					moveScreenRight();
					handled = true;
					break;
				}
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Slideshow is offered only with two or more pictures, Delete only when there is a current
		// file name.
		int count = imageAdapter.getCount();
		String filename = imageAdapter.getFilename(flipperIndex);
		MenuItem item = menu.findItem(R.id.SLIDESHOW_MENU_ID);
		item.setVisible(count > 1 ? true : false);
		item = menu.findItem(R.id.DELETE_MENU_ID);
		item.setVisible(filename != "" ? true : false);
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			outState.putInt("Mmcurrentindexflipper", flipperIndex);
		} catch (Exception exc) {
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			try {
				int index = savedInstanceState.getInt("Mmcurrentindexflipper");
				// Only a positive saved index replaces the current one, so a missing key, read as
				// 0, leaves the value from preferences.
				if (index > 0) {
					flipperIndex = index;
				}
			} catch (Exception exc) {
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first event of a held key acts; auto-repeats of the listed keys fall through to
		// default handling.
		int repeat = event.getRepeatCount();
		if (repeat == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_POWER)) {
			handled = true;
			try {
				// Centre and power keys select the current picture; any exception from selecting
				// is ignored.
				onPicSelected(imageAdapter.getFilename(flipperIndex));
			} catch (Exception exc) {
			}
		} else if (repeat == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			moveScreenLeft();
			handled = true;
		} else if (repeat == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
			// Same wrapping set step as an upward fling.
			int setIndex = Math.abs((DrawGallery.this.setIndex + 26 - 1) % 26);
			saveSetIndex(setIndex);
			moveScreenUp();
			updateTitle();
			handled = true;
		} else if (repeat == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
			int setIndex = Math.abs((DrawGallery.this.setIndex + 26 + 1) % 26);
			saveSetIndex(setIndex);
			moveScreenDown();
			updateTitle();
			handled = true;
		} else if (repeat == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			moveScreenRight();
			handled = true;
		} else if (repeat == 0 && (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_SEARCH)) {
			// camera and search keys are swallowed
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public class ImageAdapter {
		/**
		 * Bare names relative to the current set folder; refreshList replaces the whole list
		 * instead of editing it.
		 */
		private ArrayList<String> filenames = new ArrayList<String>();
		private QuickSet set;

		public ImageAdapter(final QuickSet set) {
			this.set = set;
			refreshList();
		}

		/**
		 * Deletes only when storage is mounted writable, and relists only if the delete reports
		 * success, so a failed delete leaves positions unchanged.
		 */
		public void deleteAtPos(int pos) {
			String filename = getFilename(pos);
			String state = Environment.getExternalStorageState();
			boolean mExternalStorageWriteable = false;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// We can read and write the media
				mExternalStorageWriteable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				// We can only read the media
			}
			if (mExternalStorageWriteable) {
				String path = "/" + Settings.SDFOLDER + "/" + set.toString() + "/";
				File file = new File(Environment.getExternalStorageDirectory() + path);
				if (!file.exists()) {
					file.mkdirs();
				}
				if (filename != "") {
					String fileFullPath = Environment.getExternalStorageDirectory() + "/" + Settings.SDFOLDER + "/"
						+ set.toString() + "/" + filename;
					file = new File(fileFullPath);
					if (file.delete()) {
						refreshList();
					}
				}
			}
		}

		public void deleteAllShown() {
			// Deletes each listed file, ignoring failed deletes and stopping at the first
			// exception, then relists.
			int count = filenames.size();
			try {
				String filename;
				for (int i = 0; i < count; i++) {
					filename = filenames.get(i);
					String fileFullPath = Environment.getExternalStorageDirectory() + "/" + Settings.SDFOLDER + "/"
						+ set.toString() + "/" + filename;
					File file = new File(fileFullPath);
					file.delete();
				}
			} catch (Exception exc) {
			}
			refreshList();
		}

		public void setSet(QuickSet set) {
			this.set = set;
			refreshList();
		}

		public void refreshList() {
			// Starting from an empty list means unmounted storage or a null folder listing leaves
			// the gallery with no pictures.
			filenames = new ArrayList<String>();
			filenames.clear();
			String state = Environment.getExternalStorageState();
			boolean mExternalStorageAvailable = false;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// We can read and write the media
				mExternalStorageAvailable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				// We can only read the media
				mExternalStorageAvailable = true;
			}
			if (mExternalStorageAvailable) {
				String path = "/";
				File file = new File(Environment.getExternalStorageDirectory() + path + Settings.SDFOLDER + "/");
				if (!file.exists()) {
					file.mkdirs();
				}
				path += Settings.SDFOLDER + "/" + set.toString() + "/";
				file = new File(Environment.getExternalStorageDirectory() + path);
				if (!file.exists()) {
					file.mkdirs();
				}
				file = new File(Environment.getExternalStorageDirectory() + path);
				File[] files = file.listFiles();
				// the folder may be missing, e.g. on read-only storage
				if (files == null) {
					return;
				}
				// Ascending last-modified order puts the oldest file at position 0 and newly saved
				// files at the end.
				Arrays.sort(files, new Comparator<File>() {
					public int compare(File object1, File object2) {
						return compareByModified(object1, object2);
					}

					public int compareByModified(File object1, File object2) {
						Long lo1 = object1.lastModified();
						Long lo2 = object2.lastModified();
						return lo1.compareTo(lo2);
					}
				});
				int filecount = files.length;
				filenames = new ArrayList<String>();
				filenames.clear();
				File f;
				for (int i = 0; i < filecount; i++) {
					f = files[i];
					if (f.isFile()) {
						String name = f.getName();
						//grab the png files, except the last saved one...
						if (name.endsWith(".png") && !name.startsWith("last.png")) {
							filenames.add(name);
						}
					}
				}
			}
		}

		public int getCount() {
			return filenames.size();
		}

		public String getFilename(int i) {
			String filename = "";
			// Any position maps through wrapIndex; an empty list yields "", which callers treat as
			// no current file.
			int nFileNum = wrapIndex(i);
			if (nFileNum < 0) {
				return filename;
			}
			filename = filenames.get(nFileNum);
			return filename;
		}

		public long getItemId(int position) {
			return position;
		}

		// wraps a position into the list, -1 when the list is empty
		private int wrapIndex(int i) {
			int count = filenames.size();
			if (count > 0) {
				// With 3 files: 10 gives 1, 4 gives 1, -1 gives 2, -2 gives 1. Negative positions
				// count back from the end.
				i = ((i % count) + count) % count;
				return i;
			}
			return -1;
		}

		public Bitmap getBitmap(int position) {
			Bitmap bitmap = null;
			int i = wrapIndex(position);
			if (i < 0) {
				return bitmap;
			}
			// The folder comes from the activity's current setIndex, not this adapter's set field.
			QuickSet qset = new QuickSet(setIndex);
			String path = "/" + Settings.SDFOLDER + "/" + qset.toString() + "/" + filenames.get(i);
			File file = new File(Environment.getExternalStorageDirectory() + path);
			int width = flipper.getWidth();
			int height = flipper.getHeight();
			// Once laid out, the picture is decoded for the flipper's size; otherwise it is loaded
			// unscaled.
			if (width != 0 && height != 0) {
				bitmap = BitmapTool.getPicFromSD(file.getAbsolutePath(), width, height);
			} else {
				bitmap = BitmapTool.getPicSimpleSD(file.getAbsolutePath());
			}
			return bitmap;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Relists on every resume so files added or removed elsewhere, such as through the file
		// manager, appear.
		imageAdapter.refreshList();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	void showChooseDialog() {
		// The single-choice dialog opens with the current set preselected.
		DialogFragmentChooseRadio dialog =
			DialogFragmentChooseRadio.newInstance(setIndex, R.string.alert_dialog_single_choice, R.array.select_dialog_items2);
		FragmentManager fm = getFragmentManager();
		dialog.show(fm, "dialog");
	}

	@Override
	public void onDialogClickChosen(DialogInterface di, int which) {
		// Saving first rebinds the adapter to the chosen set, so moveScreenUp loads from the new
		// folder and its updateBackPhoto refreshes the title.
		saveSetIndex(which);
		di.dismiss();
		moveScreenUp();
	}

	private void saveSetIndex(int which) {
		try {
			// The field is set before the preferences write, so the new set takes effect even if
			// that write throws; the adapter check covers calls before onCreate has built it.
			setIndex = which;
			SharedPreferences settings = getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("KEYSET", which);
			editor.commit();
			if (imageAdapter != null) {
				imageAdapter.setSet(new QuickSet(setIndex));
			}
		} catch (Exception exc) {
		}
	}
}
