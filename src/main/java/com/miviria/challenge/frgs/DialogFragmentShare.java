/*
 * Shows a dialog with three buttons, one to share as a picture, one to share as plain text and one
 * to cancel. Each button calls its matching listener method when a listener is set and then closes
 * the dialog. The listener can be set at any time before a press, since each handler reads it at
 * click time.
 */
package com.miviria.challenge.frgs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.miviria.challenge.R;

public class DialogFragmentShare extends DialogFragment {
    private static final String TAG = "DialogFragmentShare";

    /**
     * Each method matches one button; onShareCancel comes only from the cancel button, because a
     * touch outside or back closes the dialog without any call.
     */
    public interface DialogListener {
        void onSharePicture();
        void onShareText();
        void onShareCancel();
    }

    private DialogListener listener = null;
    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean oldState = savedInstanceState != null;
        boolean newState = getShowsDialog();
        super.onCreate(savedInstanceState);
        if (oldState) {
            setShowsDialog(newState);
        }
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A touch outside closes the dialog without calling onShareCancel.
        getDialog().setCanceledOnTouchOutside(true);
        // transparent background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dlg_share, container, false);
        buttonSportPicture = (Button)v.findViewById(R.id.shareDlg_sportPicture);
        buttonPlainText = (Button)v.findViewById(R.id.shareDlg_plainText);
        buttonCancel = (Button)v.findViewById(R.id.shareDlg_cancel);

        buttonSportPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the press still closes the dialog.
                if (listener != null)
                    listener.onSharePicture();

                dismiss();
            }
        });
        buttonPlainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onShareText();

                dismiss();
            }
        });
        // Cancel notifies the listener before closing, unlike a touch outside.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onShareCancel();

                dismiss();
            }
        });
        return v;
    }

    /**
     * Buttons assigned in onCreateView and used only for their click listeners.
     */
    private Button buttonSportPicture, buttonPlainText, buttonCancel;
}
