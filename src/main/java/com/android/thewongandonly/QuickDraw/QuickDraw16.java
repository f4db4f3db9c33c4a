/*
 * Runs a drawing screen that holds a canvas view, five pens with a colour, width and eraser flag
 * each, and a current keyset whose index picks the title and the storage folder for saves. Menus,
 * hardware keys and a pen picker dialog change the current pen, and pen changes are written to the
 * private "DrawPrefsFile" preferences so they survive restarts. Saves, gallery loads, image
 * picking, gesture text and settings go through startActivityForResult, and onActivityResult
 * dispatches on the request code. Before rotation the picture is saved to last.png; after the
 * canvas reports its size, it is reloaded once the save is done or the wait times out.
 */
package com.android.thewongandonly.QuickDraw;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.thewongandonly.Draw3.QuickDrawCanvas16;
import com.android.thewongandonly.Draw3.QuickSet;
import com.android.thewongandonly.tools.BitmapTool;
import com.android.thewongandonly.tools.Debug;
import com.android.thewongandonly.tools.MotionPathRecorder;
import com.android.thewongandonly.tools.PenPickerDialog;
import com.android.thewongandonly.tools.SaveBitmap;
import com.android.thewongandonly.tools.Settings;
import com.crashlytics.android.Crashlytics;
import com.staticads.lib.BannerPosition;
import com.staticads.lib.InterstitialCallback;
import com.staticads.lib.StaticAds;
import com.thewongandonly.android.R;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Calendar;

public class QuickDraw16 extends Activity implements DialogFragmentChooseRadio.NoticeDialogListener, PenPickerDialog.OnPenChangedListener {

    /**
     * Drawing view found in onCreate; most methods use it without a null check, so they expect
     * onCreate to have run.
     */
    private QuickDrawCanvas16 canvas;
    /**
     * keySet indexes R.array.select_dialog_items2 for the title and goes into the save path, so it
     * must stay within that array; fontIndex mirrors the "lastfont" preference for gesture text.
     */
    private int keySet = 0, fontIndex = 0;
    /**
     * doublePens comes from the default shared preferences and shows pens 2 to 5 in the menu and
     * title; applyPreferences resets zoomOn and doubleTapping to false each time.
     */
    private boolean doublePens = false, zoomOn = false, doubleTapping = false;

    /**
     * Request code for the settings screen, kept apart from the literal codes 1, 2 and 142 that
     * onActivityResult also handles.
     */
    private static int settingsRequestCode = 1234;

    /**
     * Five pen slots kept as separate fields; slot N belongs to currentPen value N, from 1 to 5.
     */
    private int penColor1, penColor2, penColor3, penColor4, penColor5;
    private float penWidth1, penWidth2, penWidth3, penWidth4, penWidth5;
    private boolean eraser1, eraser2, eraser3, eraser4, eraser5;

    /**
     * Flushes the canvas, resets its bitmap, then gives feedback; passing 9 reaches the default
     * vibration branch.
     */
    protected synchronized void clearScreen() {
        if (canvas != null) {
            canvas.drawInBitmap();
            canvas.ResetBitmap();
            vibrateFeedback(9);
        }
    }

    /**
     * Chooses a vibration by code: 0 plays a pattern with a repeat index, 1 buzzes once for 90 ms,
     * and any other value plays the {100, 100} pattern once.
     */
    private void vibrateFeedback(int i) {
        Vibrator vibra = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        switch (i) {
            case 0:
                long[] temp = {500, 300};
                vibra.vibrate(temp, 5);
                break;
            case 1:
                vibra.vibrate(90);
                break;
            default:
                long[] dur2 = {100, 100};    //double vibe
                vibra.vibrate(dur2, -1);
                break;
        }

    }

    /**
     * Sets up ads and crash reporting, loads defaults and layout, applies settings and the stored
     * pens, and registers the size listener that restores last.png after a recreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // START STATICADS CODE //
        StaticAds.onCreateActivity(this);
        // END STATICADS CODE //
        Fabric.with(this, new Crashlytics());

        // With readAgain false, defaults from advanced_preferences are written only for keys not
        // yet set, so applyPreferences below sees a value for the double pens checkbox.
        PreferenceManager.setDefaultValues(this, R.xml.advanced_preferences, false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.main16);

        // START STATICADS CODE //
        StaticAds.placeBanner(this, "MainScreenBottomBanner", BannerPosition.BOTTOM);
        // END STATICADS CODE //

        canvas = (QuickDrawCanvas16) findViewById(R.id.qdview);
        // Runs after the canvas lookup because it sets the background colour, zoom and double tap
        // on the canvas.
        applyPreferences();

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(canvas.getWindowToken(), 0);

        // Pen fields must be loaded before the branch below hands the current slot's values to the
        // canvas.
        loadPenSettings();
        if (currentPen == penSlotFirst) {
            canvas.ChangePen(penColor1, penWidth1, eraser1);
        } else if (currentPen == penSlotSecond) {
            canvas.ChangePen(penColor2, penWidth2, eraser3);
        } else if (currentPen == penSlotFirst+2) {
            canvas.ChangePen(penColor3, penWidth3, eraser3);
        } else if (currentPen == penSlotFirst+3) {
            canvas.ChangePen(penColor4, penWidth4, eraser4);
        } else {
            canvas.ChangePen(penColor5, penWidth5, eraser5);
        }

        // Needs keySet and doublePens, which the two calls above set.
        updateTitle();
        // Restoring waits for this callback because loadPicture sizes the bitmap from
        // canvas.getBitmapW() and getBitmapH(), which are only useful once the canvas has a size.
        canvas.setOnCanvasBitmapSizeChangedListener(new QuickDrawCanvas16.OnCanvasBitmapSizeChangedListener() {
            public void sizeChanged(int w, int h) {
                Debug.print("setOnCanvasBitmapSizeChangedListener w:" + w + " h:" + h);
                // restorePending is set by onRestoreInstanceState and cleared here, so later size
                // changes, such as another layout pass, do not reload last.png again.
                if (restorePending) {
                    restorePending = false;
                    Debug.print("setOnCanvasBitmapSizeChangedListener waitfor handlepic");

                    runOnUiThread(new Runnable() {
                        int attempts = 0;
                        public void run() {
                            // The wait is capped at 15 polls of 200 ms, so after about 3 s
                            // last.png is loaded whether or not the save has reported done. The
                            // save reports done on this UI thread, so each poll is posted again
                            // rather than sleeping.
                            if (attempts < 15 && Debug.getSaveok() == false) {
                                attempts++;
                                Debug.print("setOnCanvasBitmapSizeChangedListener wait " + attempts);
                                canvas.postDelayed(this, 200);
                                return;
                            }
                            Debug.print("setOnCanvasBitmapSizeChangedListener handlepic");
                            // Index -1 makes loadPicture read last.png by name through
                            // BitmapTool.getPic instead of from a keyset folder.
                            loadPicture("last.png", -1);
                            // Cleared so the next wait starts from a save that has not reported
                            // done yet.
                            Debug.saveBitmapOk = false;
                        }
                    });

                }
            }

        });

    }

    /**
     * Callback from PenPickerDialog: applies the new pen to the canvas and stores it under the
     * current slot only when colour, width or eraser differ from that slot's fields; any exception
     * is swallowed.
     */
    public synchronized void penChanged(int color, float width, boolean e) {
        if (canvas != null) {
            try {
                canvas.drawInBitmap();
                // Picks the current slot's stored values to compare with the incoming ones; any
                // currentPen outside 1 to 4 falls through to slot 5.
                int currentPenColor = currentPen == penSlotFirst ? penColor1 : currentPen == penSlotSecond ? penColor2 : currentPen == penSlotFirst+2 ? penColor3 : currentPen == penSlotFirst+3 ? penColor4 : penColor5;
                float currentPenWidth = currentPen == penSlotFirst ? penWidth1 : currentPen == penSlotSecond ? penWidth2 : currentPen == penSlotFirst+2 ? penWidth3 : currentPen == penSlotFirst+3 ? penWidth4 : penWidth5;
                boolean currentPenEraser = currentPen == penSlotFirst ? eraser1 : currentPen == penSlotSecond ? eraser2 : currentPen == penSlotFirst+2 ? eraser3 : currentPen == penSlotFirst+3 ? eraser4 : eraser5;
                // Width is clamped to at least 1e-06, so a zero or negative width from the picker
                // is stored as 1e-06, and that clamped value is what the comparison below uses.
                if (width < 1e-06F) {
                    width = 1e-06F;
                }
                if ((currentPenColor != color) || (currentPenWidth != width) || (currentPenEraser != e)) {

                    canvas.ChangePen(color, width, e);

                    // Preference keys use no suffix for pen 1 and a digit suffix for pens 2 to 5,
                    // the same keys loadPenSettings reads.
                    SharedPreferences mSettings = getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSettings.edit();
                    if (currentPen == penSlotFirst) {
                        penColor1 = color;
                        penWidth1 = width;
                        eraser1 = e;
                        editor.putInt("lastpencolor", color);
                        editor.putFloat("lastpenwidth", width);
                        editor.putBoolean("lastpeneraser", eraser1);
                    } else if (currentPen == penSlotSecond) {
                        penColor2 = color;
                        penWidth2 = width;
                        eraser2 = e;
                        editor.putInt("lastpencolor2", color);
                        editor.putFloat("lastpenwidth2", width);
                        editor.putBoolean("lastpeneraser2", eraser2);
                    } else if (currentPen == penSlotFirst+2) {
                        penColor3 = color;
                        penWidth3 = width;
                        eraser3 = e;
                        editor.putInt("lastpencolor3", color);
                        editor.putFloat("lastpenwidth3", width);
                        editor.putBoolean("lastpeneraser3", eraser3);
                    } else if (currentPen == penSlotFirst+3) {
                        penColor4 = color;
                        penWidth4 = width;
                        eraser4 = e;
                        editor.putInt("lastpencolor4", color);
                        editor.putFloat("lastpenwidth4", width);
                        editor.putBoolean("lastpeneraser4", eraser4);
                    } else {
                        penColor5 = color;
                        penWidth5 = width;
                        eraser5 = e;
                        editor.putInt("lastpencolor5", color);
                        editor.putFloat("lastpenwidth5", width);
                        editor.putBoolean("lastpeneraser5", eraser5);
                    }
                    // commit writes synchronously, so the new pen is on disk before this method
                    // returns.
                    editor.commit();
                }
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Event time of the last BACK key down with repeat count 0, set in onKeyDown and read in
     * onKeyUp.
     */
    private long backPressTime;

    /**
     * Catch BACK button
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // quit is true when the key goes up less than 1200 ms after it went down; for
                // example, down at 5000 and up at 5300 gives 300 < 1200, a short press, while up
                // at 6500 gives 1500 and counts as a long press that saves.
                boolean quit = (backPressTime - 1200) < event.getEventTime() && (event.getEventTime() - backPressTime) < 1200;
                try {
                    if (quit) {
                        // A short press undoes while MotionPathRecorder has history and disarms
                        // exit; once nothing is left to undo, the first press shows the exit toast
                        // and arms exit, and the next press finishes.
                        if (canUndo()) {
                            canvas.undo();
                            exitArmed = false;
                        } else {
                            if (exitArmed) finish();
                            else Toast.makeText(getBaseContext(),R.string.app_mainmenuExit, Toast.LENGTH_SHORT).show();
                            exitArmed = true;
                        }
                    } else {
                        // A long BACK press flushes the canvas and saves a timestamped file in the
                        // current keyset, showing the toast only when the save was started.
                        String sText = (String) getBaseContext().getResources().getText(R.string.app_mainmenuSave);
                        canvas.drawInBitmap();
                        if (saveBitmap(newFileName())) {
                            Toast.makeText(getBaseContext(), sText, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * listen for hardware keys
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat count of 0 in each branch means a held key acts once instead of on every auto
        // repeat.
        boolean didSomething = false;
        int repeatCount = event.getRepeatCount();
        // D-pad centre or power saves the picture the same way a long BACK press does.
        if ((repeatCount == 0)&& ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)||(keyCode == KeyEvent.KEYCODE_POWER))) { // save
            try {

                String sText = (String) getBaseContext().getResources().getText(R.string.app_mainmenuSave);
                canvas.drawInBitmap();
                if (saveBitmap(newFileName())) {
                    Toast.makeText(getBaseContext(), sText, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
            didSomething = true;
        } else if ((repeatCount == 0)&& ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)||(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))) {
            selectPen1(true);
            didSomething = true;
        } else if ((repeatCount == 0)&& ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)||(keyCode == KeyEvent.KEYCODE_VOLUME_UP))) {
            selectPen2(true);
            didSomething = true;
        } else if ((repeatCount == 0)&&(keyCode == KeyEvent.KEYCODE_BACK)) { // back
            backPressTime = event.getEventTime();
            didSomething = true;
        } else if ((keyCode == KeyEvent.KEYCODE_CAMERA)||(keyCode == KeyEvent.KEYCODE_SEARCH)) {  // consume camera and search keys
            didSomething = true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return didSomething;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.drawmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Read by onPrepareOptionsMenu to show the more apps item; nothing here sets it to true.
     */
    boolean moreAppsVisible = false;

    /**
     * Rebuilds item visibility and titles each time the menu opens, so they follow the current pen
     * and doublePens without other updates.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.more_apps).setVisible(moreAppsVisible);

        try {
            // Pens 2 to 5 appear only in double pens mode; the try keeps a missing item from
            // stopping the title update below.
            menu.findItem(R.id.COLOR2_MENU_).setVisible(doublePens);
            menu.findItem(R.id.COLOR3_MENU_).setVisible(doublePens);
            menu.findItem(R.id.COLOR4_MENU_).setVisible(doublePens);
            menu.findItem(R.id.COLOR5_MENU_).setVisible(doublePens);
        } catch (Exception e) {
        }
        try {
            if (doublePens) {
                // In pan mode no pen title is marked current; otherwise the item for currentPen
                // gets its "current" title and the others their plain ones.
                if (canvas.getPanMode()) {
                    menu.findItem(R.id.COLOR_MENU_).setTitle(R.string.app_mainmenuPen1);
                    menu.findItem(R.id.COLOR2_MENU_).setTitle(R.string.app_mainmenuPen2);
                } else if (currentPen == penSlotFirst) {
                    menu.findItem(R.id.COLOR_MENU_).setTitle(R.string.app_mainmenuPen1current);
                    menu.findItem(R.id.COLOR2_MENU_).setTitle(R.string.app_mainmenuPen2);
                    menu.findItem(R.id.COLOR3_MENU_).setTitle(R.string.app_mainmenuPen3);
                    menu.findItem(R.id.COLOR4_MENU_).setTitle(R.string.app_mainmenuPen4);
                    menu.findItem(R.id.COLOR5_MENU_).setTitle(R.string.app_mainmenuPen5);
                } else if (currentPen == penSlotSecond) {
                    menu.findItem(R.id.COLOR_MENU_).setTitle(R.string.app_mainmenuPen1);
                    menu.findItem(R.id.COLOR2_MENU_).setTitle(R.string.app_mainmenuPen2current);
                    menu.findItem(R.id.COLOR3_MENU_).setTitle(R.string.app_mainmenuPen3);
                    menu.findItem(R.id.COLOR4_MENU_).setTitle(R.string.app_mainmenuPen4);
                    menu.findItem(R.id.COLOR5_MENU_).setTitle(R.string.app_mainmenuPen5);
                } else if (currentPen == 3) {
                    menu.findItem(R.id.COLOR_MENU_).setTitle(R.string.app_mainmenuPen1);
                    menu.findItem(R.id.COLOR2_MENU_).setTitle(R.string.app_mainmenuPen2);
                    menu.findItem(R.id.COLOR3_MENU_).setTitle(R.string.app_mainmenuPen3current);
                    menu.findItem(R.id.COLOR4_MENU_).setTitle(R.string.app_mainmenuPen4);
                    menu.findItem(R.id.COLOR5_MENU_).setTitle(R.string.app_mainmenuPen5);
                } else if (currentPen == 4) {
                    menu.findItem(R.id.COLOR_MENU_).setTitle(R.string.app_mainmenuPen1);
                    menu.findItem(R.id.COLOR2_MENU_).setTitle(R.string.app_mainmenuPen2);
                    menu.findItem(R.id.COLOR3_MENU_).setTitle(R.string.app_mainmenuPen3);
                    menu.findItem(R.id.COLOR4_MENU_).setTitle(R.string.app_mainmenuPen4current);
                    menu.findItem(R.id.COLOR5_MENU_).setTitle(R.string.app_mainmenuPen5);
                } else {
                    menu.findItem(R.id.COLOR_MENU_).setTitle(R.string.app_mainmenuPen1);
                    menu.findItem(R.id.COLOR2_MENU_).setTitle(R.string.app_mainmenuPen2);
                    menu.findItem(R.id.COLOR3_MENU_).setTitle(R.string.app_mainmenuPen3);
                    menu.findItem(R.id.COLOR4_MENU_).setTitle(R.string.app_mainmenuPen4);
                    menu.findItem(R.id.COLOR5_MENU_).setTitle(R.string.app_mainmenuPen5current);
                }
            } else {
                // In single pen mode only the first item shows, with the plain pen title.
                menu.findItem(R.id.COLOR_MENU_).setTitle(R.string.app_mainmenuPen);
            }
        } catch (Exception ex) {
        }
        return true;
    }


    /**
     * Check if undo is possible
     */
    private synchronized boolean canUndo() {
        // Undo depends on the MotionPathRecorder singleton's history size, not on the canvas, and
        // returns false until the canvas exists.
        if (canvas != null) {
            if (MotionPathRecorder.getInstance().sizehistory()>0) return true;
        }
        return false;
    }

    /**
     * Rereads the stored keyset and refreshes the title; a read failure keeps the old keySet.
     */
    private void reloadKeySet() {
        try {
            SharedPreferences mSettings = getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE);
            keySet = mSettings.getInt("KEYSET", 0);
        } catch (Exception e) {
        }
        updateTitle();
    }

    /**
     * Get results from the started activities.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request codes: settingsRequestCode for settings, 1 for the drawing gallery, 2 for
        // gestures, and 142 for the system image picker.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == settingsRequestCode) { // settings changed
            applyPreferences();
            updateTitle();
        } else if (requestCode == 1) {   //go load the drawing
            handleQuickSetResult(resultCode, data);
            reloadKeySet(); // recheck the keyset
        } else if (requestCode == 2) { // gesture activity returns
            if (resultCode == RESULT_OK) {
                if (canvas != null) {
                    try {
                        SharedPreferences mSettings = getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE);
                        fontIndex = mSettings.getInt("lastfont", 0);
                    } catch (Exception e) {
                    }
                    canvas.setFont(fontIndex);
                    canvas.setTextDraw(data.getAction());
                }
            }
        } else if (requestCode == 142 && resultCode == RESULT_OK) { // picture picked from the gallery
            try {
                int width = canvas.getBitmapW();
                int height = canvas.getBitmapH();
                Bitmap b = BitmapTool.getPicFromGallery(getBaseContext(),data.getData(), width,height);
                if (b!=null) {
                    canvas.setBitmap(b);
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * loads a saved picture, from the SD folder of a quickset or by name
     */
    private void loadPicture(String s, int index) {
        // Loads a bitmap at the canvas size and puts it on the canvas. An index of 0 or more reads
        // s from that keyset's folder on external storage and switches to that keyset, and a
        // negative index reads s by name. An empty name does nothing, and errors are swallowed.
        try {
            if (s.length() >= 1) {
                Bitmap b;
                int width = canvas.getBitmapW();
                int height = canvas.getBitmapH();
                if (index >= 0) {
                    keySet = index;

                    QuickSet quickset = new QuickSet(index);
                    // The path is external storage, then Settings.SDFOLDER, then the QuickSet
                    // folder name for the index, then the file name.
                    String sd = Environment.getExternalStorageDirectory() + "/" + Settings.SDFOLDER + "/" + quickset.toString() + "/" + s;
                    sd = new File(sd).getAbsolutePath();
                    b = BitmapTool.getPicFromSD(sd, width, height);
                    updateTitle();
                } else {
                    b = BitmapTool.getPic(getBaseContext(), s, width, height);
                }
                if (b!=null) {
                    canvas.setBitmap(b);
                }
                // Invalidates even when no bitmap loaded, so the view redraws its current state.
                canvas.doInvalidate();
            }
        } catch (Exception ee) {
        }
    }


    /**
     * extract the result we just got
     */
    private void handleQuickSetResult(int resultCode, Intent data) {
        // The gallery returns the file name as the intent action and the keyset in the "quickset"
        // extra; a missing extra gives -1, so the name is loaded without a keyset folder.
        if (resultCode == RESULT_OK) {
            loadPicture(data.getAction(), data.getIntExtra("quickset", -1));
        }
    }

    /**
     * Slots 3 to 5 are written as penSlotFirst + 2 to + 4, and onPrepareOptionsMenu also tests the
     * literals 3 and 4.
     */
    private final int penSlotFirst = 1;
    private final int penSlotSecond = 2;
    /**
     * Starts at pen 1 on each new instance; the current pen is not saved in preferences.
     */
    private int currentPen = penSlotFirst;

    /**
     * Selecting a pen that is not current switches to it, updates the title and can show a toast;
     * selecting the current pen opens PenPickerDialog, whose result comes back through penChanged.
     */
    private void selectPen1(final boolean showtoast) {
        canvas.drawInBitmap();
        if (currentPen != penSlotFirst) {
            canvas.ChangePen(penColor1, penWidth1, eraser1);
            currentPen = penSlotFirst;
            if (showtoast) {
                String sText = (String) getBaseContext().getResources().getText(R.string.app_mainmenuPen1);
                Toast.makeText(getBaseContext(), sText, Toast.LENGTH_SHORT).show();
            }
            updateTitle();
        } else { // open dialog to edit first pen
            new PenPickerDialog(this, this, penColor1, penWidth1, eraser1).show();
        }
        // Each pen selection leaves pan mode, so the next touch draws.
        canvas.setPanMode(false);
    }

    /**
     * Same steps as selectPen1 for slot 2.
     */
    private void selectPen2(final boolean showtoast) {
        canvas.drawInBitmap();
        if (currentPen != penSlotSecond) {
            canvas.ChangePen(penColor2, penWidth2, eraser2);
            currentPen = penSlotSecond;
            if (showtoast) {
                String sText = (String) getBaseContext().getResources().getText(R.string.app_mainmenuPen2);
                Toast.makeText(getBaseContext(), sText, Toast.LENGTH_SHORT).show();
            }
            updateTitle();
        } else { // open dialog to edit second pen
            new PenPickerDialog(this, this, penColor2, penWidth2, eraser2).show();
        }
        canvas.setPanMode(false);
    }

    /**
     * Same steps as selectPen1 for slot 3.
     */
    private void selectPen3(final boolean showtoast) {
        canvas.drawInBitmap();
        if (currentPen != penSlotFirst+2) {
            canvas.ChangePen(penColor3, penWidth3, eraser3);
            currentPen = penSlotFirst+2;
            if (showtoast) {
                String sText = (String) getBaseContext().getResources().getText(R.string.app_mainmenuPen3);
                Toast.makeText(getBaseContext(), sText, Toast.LENGTH_SHORT).show();
            }
            updateTitle();
        } else { // open dialog to edit third pen
            new PenPickerDialog(this, this, penColor3, penWidth3, eraser3).show();
        }
        canvas.setPanMode(false);
    }

    /**
     * Same steps as selectPen1 for slot 4.
     */
    private void selectPen4(final boolean showtoast) {
        canvas.drawInBitmap();
        if (currentPen != penSlotFirst+3) {
            canvas.ChangePen(penColor4, penWidth4, eraser4);
            currentPen = penSlotFirst+3;
            if (showtoast) {
                String sText = (String) getBaseContext().getResources().getText(R.string.app_mainmenuPen4);
                Toast.makeText(getBaseContext(), sText, Toast.LENGTH_SHORT).show();
            }
            updateTitle();
        } else { // open dialog to edit fourth pen
            new PenPickerDialog(this, this, penColor4, penWidth4, eraser4).show();
        }
        canvas.setPanMode(false);
    }

    /**
     * Same steps as selectPen1 for slot 5.
     */
    private void selectPen5(final boolean showtoast) {
        canvas.drawInBitmap();
        if (currentPen != penSlotFirst+4) {
            canvas.ChangePen(penColor5, penWidth5, eraser5);
            currentPen = penSlotFirst+4;
            if (showtoast) {
                String sText = (String) getBaseContext().getResources().getText(R.string.app_mainmenuPen5);
                Toast.makeText(getBaseContext(), sText, Toast.LENGTH_SHORT).show();
            }
            updateTitle();
        } else { // open dialog to edit fifth pen
            new PenPickerDialog(this, this, penColor5, penWidth5, eraser5).show();
        }
        canvas.setPanMode(false);
    }

    /**
     * respond to main menu choice
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that are handled return true; unknown ids go to the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.UNDO_MENU_:
                canvas.undo();
                handled = true;
                break;
            case R.id.ERASE_MENU_:
                handled = true;
                break;
            // Flushes before clearing; clearScreen also calls drawInBitmap itself.
            case R.id.CLEAR_SUBMENU:
                canvas.drawInBitmap();
                clearScreen();
                handled = true;
                break;
            case R.id.COLOR_MENU_:
                selectPen1(true);
                handled = true;
                break;
            case R.id.COLOR2_MENU_:
                selectPen2(true);
                handled = true;
                break;
            case R.id.COLOR3_MENU_:
                selectPen3(true);
                handled = true;
                break;
            case R.id.COLOR4_MENU_:
                selectPen4(true);
                handled = true;
                break;
            case R.id.COLOR5_MENU_:
                selectPen5(true);
                handled = true;
                break;
            // Unlike the key paths, the menu save shows the toast whether or not saveBitmap
            // started the save.
            case R.id.SAVE_MENU_:
                try {
                    canvas.drawInBitmap();
                    saveBitmap(newFileName());
                    String sText = (String) getBaseContext().getResources().getText(R.string.app_mainmenuSave);
                    Toast.makeText(getBaseContext(), sText, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                handled = true;
                break;
            case R.id.GALLERY_MENU_:
                // show an interstitial ad, then open the gallery when it is closed or fails
                canvas.drawInBitmap();
                // The gallery opens only after the interstitial closes or fails, and both paths
                // use request code 1 so the result is handled by handleQuickSetResult.
                StaticAds.showInterstitial("Interstitial", new InterstitialCallback() {

                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(QuickDraw16.this, DrawGallery.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onError() {
                        Intent intent = new Intent(QuickDraw16.this, DrawGallery.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 1);
                    }
                });
                handled = true;
                break;
            case R.id.SETSSLIDES_MENU_:
                showSlideSettings();
                handled = true;
                break;
            case R.id.DROPPER_MENU_ID:
                canvas.drawInBitmap();
                canvas.setDropper();
                Toast.makeText(this, R.string.app_gameprefColor, Toast.LENGTH_SHORT).show();
                handled = true;
                break;
            case R.id.more_apps:
                handled = true;
                break;
            // Shares the picture by adding it to MediaStore and sending the returned content URI
            // with ACTION_SEND through a chooser.
            case R.id.EMAIL_MENU_:
                canvas.drawInBitmap();
                try {
                    Bitmap b = canvas.getBitmap();
                    // A mutable ARGB_8888 copy is inserted, so the canvas bitmap itself is not
                    // handed to MediaStore.
                    String url = MediaStore.Images.Media.insertImage(getContentResolver(), b.copy(Bitmap.Config.ARGB_8888, true), "temp.png", "Draw!");
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
                    i.setType("image/png");
                    startActivity(Intent.createChooser(i, getBaseContext().getResources()
                            .getText(R.string.app_mainmenuSendto)));
                } catch (Exception e) {
                }
                handled = true;
                break;
            // Opens the system picker for any image type; the result comes back under request code
            // 142.
            case R.id.OTHER_MENU_:
                canvas.drawInBitmap();
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, 142);
                handled = true;
                break;
            // The gesture screen's result under request code 2 gives the text that the canvas will
            // draw.
            case R.id.GESTURES_MENU_:
                canvas.drawInBitmap();
                Intent intent = new Intent(this,DrawGesturesActivity.class);
                startActivityForResult(intent, 2);
                handled = true;
                break;
            case R.id.SETTINGS_MENU_:
                canvas.drawInBitmap(); // ensure drawing is drawn if user changes background
                // After settings close, onActivityResult runs applyPreferences and updateTitle
                // under settingsRequestCode.
                startActivityForResult(new Intent().setClass(this, AdvancedPreferences.class).putExtra("indonutmode", 16), settingsRequestCode);
                handled = true;
                break;
            case R.id.QUIT_MENU_:
                finish();
                handled = true;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves a non-forced file, so the name is put inside the current keyset's path.
     */
    private boolean saveBitmap(String n) {
        return saveBitmap(n, false);
    }
    /**
     * Set by the first short BACK press with nothing to undo, so the next such press closes the
     * screen; an undo clears it.
     */
    private boolean exitArmed = false;
    /**
     * Set in onRestoreInstanceState and used once by the size listener to reload last.png.
     */
    private boolean restorePending = false;
    /**
     * Save the bitmap to a file asynchronously
     */
    private boolean saveBitmap(String n, boolean forced) {
        // Starts an async save and returns true once it has been started, not once it is written;
        // false means starting it threw. Forced saves pass n as it is, and others become "SD:" +
        // keySet + ":" + n, for example "SD:2:123456.png" for keyset 2.
        boolean saved = false;


        try {
            SaveBitmap save = new SaveBitmap();
            String fullPath = (forced) ? n : "SD:" + keySet + ":" + n;

            // Cleared before the save starts so the restore wait in onCreate can tell when this
            // save has reported done.
            Debug.saveBitmapOk = false;
            save.ASyncSaveBitmap(fullPath, canvas.getBitmap(), this);

            saved = true;
        } catch (Exception e) {
        }

        return saved;
    }

    /**
     * Picks up a keyset changed in preferences while this screen was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences mSettings = getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE);
            int i = mSettings.getInt("KEYSET", 0);
            if (i != keySet) {
                keySet = i;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Disposes the MotionPathRecorder singleton that canUndo checks, then stops ads.
     */
    @Override
    protected void onStop() {
        MotionPathRecorder.getInstance().dispose();

        // START STATICADS CODE //
        StaticAds.onStopActivity(this);
        // END STATICADS CODE //

        super.onStop();
    }

    /**
     * Flushes the canvas before the activity leaves the foreground; any error is ignored so
     * onPause always reaches the superclass.
     */
    @Override
    protected void onPause() {
        try {
            canvas.drawInBitmap();
        } catch (Exception e) {
        }
        super.onPause();
    }

    /**
     * generate a file name from the current time in milliseconds
     */
    private String newFileName() {
        // The name is the current time in milliseconds plus ".png", for example "123456.png", so
        // saves made in different milliseconds get different names.
        String rawFileName = Calendar.getInstance().getTimeInMillis() + "";
        return rawFileName + ".png";
    }

    /**
     * load user prefs, if any
     */
    private void loadPenSettings() {
        // Reads pens from DrawPrefsFile, or writes defaults when the keys are missing. The two
        // groups are checked on their own: KEYSET decides pens 1 and 2, and "lastpenwidth3"
        // decides pens 3 to 5.
        try {
            SharedPreferences mSettings = getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE);
            // A missing KEYSET counts as first launch and resets keySet to 0 along with pens 1 and
            // 2.
            if (mSettings.contains("KEYSET")) {
                keySet = mSettings.getInt("KEYSET", 0);


                penColor1 = mSettings.getInt("lastpencolor", -198208);
                penWidth1 = mSettings.getFloat("lastpenwidth", 17.0F);
                eraser1 = mSettings.getBoolean("lastpeneraser", false);
                penColor2 = mSettings.getInt("lastpencolor2", -2824452);
                penWidth2 = mSettings.getFloat("lastpenwidth2", 12.0F);
                eraser2 = mSettings.getBoolean("lastpeneraser2", false);

                // penChanged compares against the fields just loaded, so it finds no difference
                // and writes nothing; onCreate applies the pen to the canvas afterwards.
                if (currentPen == penSlotFirst) {
                    penChanged(penColor1, penWidth1, eraser1);
                } else if (currentPen == penSlotSecond) {
                    penChanged(penColor2, penWidth2, eraser2);
                }
            } else { // first launch go to first keyset
                // The first launch writes keyset 0 and the pen 1 and 2 defaults so the next launch
                // takes the read branch.
                SharedPreferences.Editor editor = mSettings.edit();
                keySet = 0;
                editor.putInt("KEYSET", keySet);

                editor.putFloat("lastpenwidth", 17.0F);
                editor.putInt("lastpencolor", -198208);
                editor.putFloat("lastpenwidth2", 12.0F);
                editor.putInt("lastpencolor2", -2824452);
                editor.putBoolean("lastpeneraser", false);
                editor.putBoolean("lastpeneraser2", false);
                penColor1 = -198208;
                penWidth1 = 17.0F;
                eraser1 = false;
                penColor2 = -2824452;
                penWidth2 = 12.0F;
                eraser2 = false;
                editor.commit();
            }

            // Pens 3 to 5 are read only when "lastpenwidth3" exists; otherwise the defaults below
            // are written so later launches read them.
            if (mSettings.contains("lastpenwidth3")) {
                penColor3 = mSettings.getInt("lastpencolor3", -919104);
                penWidth3 = mSettings.getFloat("lastpenwidth3", 10.0F);
                eraser3 = mSettings.getBoolean("lastpeneraser3", false);
                penColor4 = mSettings.getInt("lastpencolor4", -2824660);
                penWidth4 = mSettings.getFloat("lastpenwidth4", 9.0F);
                eraser4 = mSettings.getBoolean("lastpeneraser4", false);
                penColor5 = mSettings.getInt("lastpencolor5", -2824462);
                penWidth5 = mSettings.getFloat("lastpenwidth5", 7.0F);
                eraser5 = mSettings.getBoolean("lastpeneraser5", false);

                if (currentPen == penSlotFirst+2) {
                    penChanged(penColor3, penWidth3, eraser3);
                } else if (currentPen == penSlotFirst+3) {
                    penChanged(penColor4, penWidth4, eraser4);
                } else if (currentPen == penSlotFirst+4) {
                    penChanged(penColor5, penWidth5, eraser5);
                }
            }  else {
                SharedPreferences.Editor editor = mSettings.edit();

                penColor3 = -247350;
                penWidth3 = 11.0F;
                eraser3 = false;
                penColor4 = -3021071;
                penWidth4 = 10.0F;
                eraser4 = false;
                penColor5 = -15408644;
                penWidth5 = 5.0F;
                eraser5 = false;

                editor.putFloat("lastpenwidth3", penWidth3);
                editor.putInt("lastpencolor3", penColor3);
                editor.putFloat("lastpenwidth4", penWidth4);
                editor.putInt("lastpencolor4", penColor4);
                editor.putFloat("lastpenwidth5", penWidth5);
                editor.putInt("lastpencolor5", penColor5);
                editor.putBoolean("lastpeneraser3", false);
                editor.putBoolean("lastpeneraser4", false);
                editor.putBoolean("lastpeneraser5", false);
                editor.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * apply user preferences from Settings Screen
     */
    private void applyPreferences() {
        // Read the user's preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // doublePens is read from the default preferences, while the background colour below comes
        // from DrawPrefsFile, so the two settings are kept in different stores.
        doublePens = sharedPref.getBoolean("advanced_checkbox_preference_doublepens", false);
        zoomOn = false;
        doubleTapping = false;
        // Apply the preferences
        try {
            SharedPreferences mSettings = getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE);
            // Black is used when no background colour has been stored.
            int backColor = mSettings.getInt("background_preference_color", Color.BLACK);
            canvas.setColorBack(backColor);
            canvas.setZoomOn(zoomOn);
            canvas.setDoubleTappingOn(doubleTapping);
        } catch (Exception e) {
        }
    }


    /**
     * Passes the start to the ad library after the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();

        // START STATICADS CODE //
        StaticAds.onStartActivity(this);
        // END STATICADS CODE //
    }

    /**
     * Tells the ad library the activity is going away once the superclass has run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // START STATICADS CODE //
        StaticAds.onDestroyActivity(this);
        // END STATICADS CODE //
    }

    /**
     * Save the currentpicture, if any, for later reuse
     */
    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // Flushes and force saves the picture as last.png, then records a flag in the bundle so
        // the next instance knows to reload it; failures are logged and the flag is not set.
        Debug.print("onSaveInstanceState");
        try {
            canvas.drawInBitmap();
            saveBitmap("last.png", true);
            savedInstanceState.putBoolean("MyBooleanRestoreTempFile", true);  // Save the boolean
        } catch (Exception x) {
            Debug.print("exception saving last pic  " + x.getMessage());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Load the picture file, if any, for later reuse
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only sets restorePending; the reload waits for the canvas size callback registered in
        // onCreate.
        super.onRestoreInstanceState(savedInstanceState);
        Debug.print("onRestoreInstanceState");
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("MyBooleanRestoreTempFile")) {  // Retrieve the boolean
                restorePending = true;
            }
        }
    }

    /**
     * Save in the preferences the current keyset
     */
    private void setKeySet(int i) {
        // Persists the chosen keyset with a synchronous commit, then rereads it to refresh the
        // title.
        try {
            keySet = i;
            SharedPreferences mSettings = getSharedPreferences("DrawPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt("KEYSET", i);
            editor.commit();
            reloadKeySet();
        } catch (Exception e) {
        }
    }

    /**
     * Called from the dialog when an item is chosen
     */
    @Override
    public void onDialogClickChosen(DialogInterface dialog, int chosenIndex) {
        // Keyset choice from the dialog opened by showSlideSettings; the index is stored as the
        // new keySet.
        setKeySet(chosenIndex);
        dialog.dismiss();
    }


    /**
     * Shows the radio dialog over R.array.select_dialog_items2 with the current keySet
     * preselected; the choice returns through onDialogClickChosen.
     */
    void showSlideSettings() {
        int playStyle = keySet;
        int titleId = R.string.alert_dialog_single_choice;
        DialogFragmentChooseRadio ds = DialogFragmentChooseRadio.newInstance(playStyle,titleId,R.array.select_dialog_items2);
        ds.show(getFragmentManager(), "dialog");
    }

    /**
     * update the title based on current keyset
     */
    private void updateTitle() {
        // The title is the keyset's entry from R.array.select_dialog_items2, so keySet must be a
        // valid index into it.
        Resources res = getResources();
        CharSequence[] list = res.getTextArray(R.array.select_dialog_items2);
        CharSequence text = list[keySet];
        String title = text.toString();

        // In double pens mode the current pen name is added, for example "<keyset name> > <pen 3
        // name>" when currentPen is 3; any value from 5 up uses the pen 5 name.
        if (doublePens) {
            String pen;
            if (currentPen == penSlotFirst) {
                pen = res.getString(R.string.app_mainmenuPen1);
            } else {
                pen = res.getString(currentPen == penSlotSecond ? R.string.app_mainmenuPen2 : currentPen == penSlotFirst+2 ? R.string.app_mainmenuPen3 : currentPen == penSlotFirst+3 ? R.string.app_mainmenuPen4 : R.string.app_mainmenuPen5);
            }
            title = text.toString().concat(" > " + pen);
        }
        setTitle(title);
    }

}
