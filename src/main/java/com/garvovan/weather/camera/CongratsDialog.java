/*
 * Shows an alert with the congratulations text and one OK button; the button has no listener, so
 * tapping it just closes the dialog.
 */
package com.garvovan.weather.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.garvovan.weather.R;

/**
 * Shown once, when billing first reports the pro item owned.
 */
public class CongratsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built on the host activity, so this runs only while the fragment is attached.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.congrats_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
