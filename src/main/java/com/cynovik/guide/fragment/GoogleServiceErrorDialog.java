/*
 * Wraps the Play services error dialog in a DialogFragment, so it is rebuilt on recreation from
 * its arguments: the error and the request code.
 */
package com.cynovik.guide.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Play services' own error dialog; its result comes back to the activity under requestCode.
 */
public class GoogleServiceErrorDialog extends DialogFragment {
    private static final String ARG_ERROR = "error";
    private static final String ARG_REQUEST_CODE = "request_code";

    /**
     * error is a Play services status code; requestCode comes back to the activity's
     * onActivityResult if the user starts the resolution.
     */
    public static GoogleServiceErrorDialog getInstance(int error, int requestCode) {
        GoogleServiceErrorDialog dialog = new GoogleServiceErrorDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_ERROR, error);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built afresh from the arguments each time the fragment asks for a dialog.
        return GoogleApiAvailability.getInstance().getErrorDialog(requireActivity(),
                requireArguments().getInt(ARG_ERROR), requireArguments().getInt(ARG_REQUEST_CODE));
    }
}
