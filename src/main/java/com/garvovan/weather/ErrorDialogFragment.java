package com.garvovan.weather;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Shows the Google Play services error dialog for a status code and finishes the activity once dismissed
 */
public class ErrorDialogFragment extends DialogFragment {

	/**
	 * Creates a new error dialog for the given error code
	 *
	 * @param errorCode A Google Play services status code
	 * @return A new error dialog
	 */
	static ErrorDialogFragment newInstance(int errorCode) {
		// The "status" key has to match the one read in onCreateDialog.
		Bundle args = new Bundle();
		args.putInt("status", errorCode);
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Get the error code and return the error dialog
		int errorCode = getArguments().getInt("status");

		// Request code 0 is passed for any resolution the dialog starts.
		return GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), 0);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Guarded because getActivity() returns null once the fragment is detached.
		if (isAdded()) {
			getActivity().finish();
		}
	}
}
