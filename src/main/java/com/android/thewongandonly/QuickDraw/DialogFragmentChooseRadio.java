package com.android.thewongandonly.QuickDraw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Single-choice list dialog. Each tap on an item goes straight to the host activity, and there is
 * no confirm button.
 */
public class DialogFragmentChooseRadio extends DialogFragment {

	// Use this instance of the interface to deliver action events
	NoticeDialogListener listener;

	/* The activity that creates an instance of this dialog fragment must implement this interface in order to receive
	 * event callbacks. The callback passes the dialog and the chosen item. */
	public interface NoticeDialogListener {
		public void onDialogClickChosen(DialogInterface di, int which);
	}

	// Override the Fragment.onAttach() method to instantiate the NoticeDialogListener
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the listener so we can send events to the host
			listener = (NoticeDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
		}
	}

	/**
	 * Arguments go in a Bundle rather than fields so the framework can rebuild the fragment with
	 * them. currx is the preselected item position; titleid and arraystring are resource ids.
	 */
	public static DialogFragmentChooseRadio newInstance(int currx, int titleid, int arraystring) {
		DialogFragmentChooseRadio frag = new DialogFragmentChooseRadio();
		Bundle b = new Bundle();
		b.putInt("currentx", currx);
		b.putInt("titleid", titleid);
		b.putInt("arraystrings", arraystring);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int currx = getArguments().getInt("currentx");
		int titleid = getArguments().getInt("titleid");
		int arraystrings = getArguments().getInt("arraystrings");
		return new AlertDialog.Builder(getActivity()).setTitle(titleid)
			.setSingleChoiceItems(arraystrings, currx, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					// Notify the host listener, if attached
					if (listener != null) {
						// which is the tapped item's position in the array. The host decides
						// whether to dismiss.
						listener.onDialogClickChosen(di, which);
					}
				}
			}).create();
	}
}
