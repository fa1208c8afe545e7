/*
 * Collects a nickname, optional email and a solo choice, prefilled and shaped by the hosting
 * activity through NicknameCallback. The OK button is rewired in onStart so an empty nickname
 * keeps the dialog open with an error; a valid entry goes to onEnterNickName, which decides
 * whether to dismiss. Cancel, back and outside taps all report onCancel.
 */
package com.cynovik.guide.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cynovik.guide.R;

// Asks for the player's nickname (and email) before a game starts; the hosting activity is the callback.
public class NicknameDialog extends DialogFragment {
    private EditText mNick;
    private EditText mEmail;
    private CheckBox mSolo;

    public interface NicknameCallback {
        String getNickName();

        String getEmail();

        String getDisclaimer(NicknameDialog dialog);

        void onCancel(NicknameDialog dialog);

        void onEnterNickName(NicknameDialog dialog, String nick, String email, boolean solo);

        boolean shouldAskForEmail();

        boolean shouldDisableNickname();

        boolean canPlaySolo();
    }

    private NicknameCallback callback() {
        // Fetched on each use rather than cached, so a recreated activity is the one called.
        return (NicknameCallback) requireActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        NicknameCallback callback = callback();
        // No parent: the view is handed to the AlertDialog below.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.nickname_dialog, null);
        mNick = view.findViewById(R.id.nickname_name);
        mEmail = view.findViewById(R.id.nickname_email);
        mSolo = view.findViewById(R.id.nickname_solo);
        mNick.setText(callback.getNickName());
        mNick.setEnabled(!callback.shouldDisableNickname());
        mEmail.setText(callback.getEmail());
        mEmail.setVisibility(callback.shouldAskForEmail() ? View.VISIBLE : View.GONE);
        mSolo.setVisibility(callback.canPlaySolo() ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.nickname_disclaimer)).setText(callback.getDisclaimer(this));
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.detail_nickname_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback().onCancel(this))
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replaces the button's own listener, which would always dismiss the dialog.
        ((AlertDialog) requireDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Trimmed, so blanks alone count as empty. Example: " Ann " is sent as "Ann".
            String nick = mNick.getText().toString().trim();
            if (nick.isEmpty()) {
                mNick.setError(getString(R.string.detail_nickname_empty));
                return;
            }
            // The dialog stays open here; closing is left to the callback.
            callback().onEnterNickName(this, nick, mEmail.getText().toString().trim(), mSolo.isChecked());
        });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back presses and outside taps arrive here.
        callback().onCancel(this);
    }
}
