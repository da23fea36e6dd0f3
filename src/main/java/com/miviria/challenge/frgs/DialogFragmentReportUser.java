/*
 * Shows a dialog that displays a user's name and asks for a description, passing a non-empty
 * description to the listener and then closing. setReportUserName must run before the view is
 * created, since it supplies both the displayed name and the context for the empty-description
 * error. Cancel and a touch outside close the dialog without calling the listener.
 */
package com.miviria.challenge.frgs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.challenge.R;

public class DialogFragmentReportUser extends DialogFragment {
    private static final String TAG = "DialogFragmentReportUser";

    private Context mContext;
    private String reportUserName;

    private DialogListener listener = null;
    public interface DialogListener {
        void onConfirmReport(String description);
    }
    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public DialogFragmentReportUser() {}

    /**
     * Stores the context used for the error string and the name shown in the dialog.
     */
    public void setReportUserName(Context context, String name) {
        mContext = context;
        reportUserName = name;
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
        this.setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        // transparent background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialogfrag_report_user, container, false);
        textViewName = (TextView)v.findViewById(R.id.DF_reportUserName);
        editTextDescription = (EditText)v.findViewById(R.id.DF_reportUserDescription);
        layoutConfirm = (LinearLayout)v.findViewById(R.id.DF_reportUser_confirm);
        layoutCancel = (LinearLayout)v.findViewById(R.id.DF_reportUser_cancel);

        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description = editTextDescription.getText().toString();
                // An empty description shows an error and keeps the dialog open; text made only of
                // spaces is not empty and passes.
                if (!description.isEmpty()) {
                    if (listener != null)
                        listener.onConfirmReport(description);

                    // The dialog closes after a valid description, even when no listener is set.
                    dismiss();
                } else {
                    editTextDescription.setError(mContext.getString(R.string.dlg_msg_description_empty));
                }
            }
        });

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the listener.
                dismiss();
            }
        });

        // The name is set only when the view is built, so a later setReportUserName call does not
        // update a dialog already showing.
        textViewName.setText(reportUserName);
        return v;
    }

    /**
     * View fields assigned in onCreateView and used by its click listeners.
     */
    TextView textViewName;
    EditText editTextDescription;
    LinearLayout layoutConfirm, layoutCancel;
}
