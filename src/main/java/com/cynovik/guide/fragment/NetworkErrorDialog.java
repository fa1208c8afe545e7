/*
 * Alert that the catalog download failed; with retry its button starts a new catalog update check,
 * otherwise it only closes. The choice travels as an argument so it survives recreation.
 */
package com.cynovik.guide.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cynovik.guide.R;
import com.cynovik.sdk.core.LfyMaster;

/**
 * Says the catalog could not be downloaded.
 */
public class NetworkErrorDialog extends DialogFragment {
    private static final String ARG_RETRY = "retry";

    /**
     * @param retry the button downloads the catalog again
     */
    public static NetworkErrorDialog newInstance(boolean retry) {
        NetworkErrorDialog dialog = new NetworkErrorDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_RETRY, retry);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(R.string.catalog_download_failed);
        // A missing argument reads as false, giving the plain OK button.
        if (requireArguments().getBoolean(ARG_RETRY)) {
            builder.setPositiveButton(R.string.retry,
                    (dialog, which) -> LfyMaster.getInstance().getCatalogManager().checkUpdate());
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder.create();
    }
}
