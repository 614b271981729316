/*
 * Dialog that edits or creates a gymnasium title. onCreateView reads the id and title from the
 * arguments, titles the dialog as new when the id is 0, and fills the text field. Pressing Save or
 * the keyboard's Done action runs save, which hands the id and text to the listener given by
 * setListener and dismisses; Cancel only dismisses. Without a listener, Done does nothing and the
 * dialog stays open.
 */
package com.quadadex.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quadadex.coachjournal.R;

public class EditGymnasiumDialog extends DialogFragment implements TextView.OnEditorActionListener {
    private EditText mEditTextTitle;
    /**
     * 0 marks a new gymnasium, and the listener receives the value unchanged.
     */
    private long mGymnasiumId;
    private EditGymnasiumDialogListener mListener;

    public interface EditGymnasiumDialogListener {
        void onFinishEditGymnasium(long gymnasiumId, String title);
    }

    class CancelClickListener implements View.OnClickListener {
        CancelClickListener() {
        }

        public void onClick(View v) {
            EditGymnasiumDialog.this.dismiss();
        }
    }

    class SaveClickListener implements View.OnClickListener {
        SaveClickListener() {
        }

        public void onClick(View v) {
            EditGymnasiumDialog.this.save();
            EditGymnasiumDialog.this.dismiss();
        }
    }

    public void setListener(EditGymnasiumDialogListener listener) {
        this.mListener = listener;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gymnasium_detail, container);
        this.mEditTextTitle = (EditText) view.findViewById(R.id.textEditGymnasiumTitle);
        // getArguments() must be non-null here. A missing _id defaults to 0, which is treated as a
        // new gymnasium.
        this.mGymnasiumId = getArguments().getLong("_id", 0);
        String gymnasiumTitle = getArguments().getString("title", "");
        if (this.mGymnasiumId == 0) {
            getDialog().setTitle(getResources().getString(R.string.editGymnasiumDialogTitleNew));
        } else {
            getDialog().setTitle(getResources().getString(R.string.editGymnasiumDialogEdit));
        }
        this.mEditTextTitle.setText(gymnasiumTitle);
        // Focusing the field and setting SOFT_INPUT_STATE_VISIBLE opens the keyboard as the dialog
        // appears; the window can be null, hence the check.
        this.mEditTextTitle.requestFocus();
        Dialog dialog = getDialog();
        if (!(dialog == null || dialog.getWindow() == null)) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // Editor actions from the field go to onEditorAction, so Done on the keyboard saves.
        this.mEditTextTitle.setOnEditorActionListener(this);
        ((Button) view.findViewById(R.id.buttonGymnasiumEditCancel)).setOnClickListener(new CancelClickListener());
        ((Button) view.findViewById(R.id.buttonGymnasiumEditSave)).setOnClickListener(new SaveClickListener());
        return view;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE saves. Other actions return false so the text view keeps its
        // default handling.
        if (EditorInfo.IME_ACTION_DONE != actionId) {
            return false;
        }
        // The action counts as consumed only when a listener received the title.
        return save();
    }

    /**
     * Passes the raw text without checking or trimming it, so an empty title reaches the listener
     * as an empty string.
     */
    private boolean save() {
        if (this.mListener != null) {
            this.mListener.onFinishEditGymnasium(this.mGymnasiumId, this.mEditTextTitle.getText().toString());
            dismiss();
            return true;
        }
        return false;
    }
}
