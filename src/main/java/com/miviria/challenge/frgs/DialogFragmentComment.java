/*
 * Shows a dialog with one text box for leaving a comment. Confirm passes non-empty text to
 * leaveComment and closes. Empty text or the cancel button only close the dialog, so the listener
 * hears nothing in those cases. A tap outside also closes it.
 */
package com.miviria.challenge.frgs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.miviria.challenge.R;

public class DialogFragmentComment extends DialogFragment {

    EditText editTextComment;
    LinearLayout layoutConfirm;
    LinearLayout layoutCancel;

    /**
     * Optional; with none set, confirm still closes the dialog.
     */
    private DialogListener listener = null;

    public interface DialogListener{
        void leaveComment(String comment);
    }

    public void setDialogListener(DialogListener listener){
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean needsClose = savedInstanceState == null;
        boolean showsDialog = getShowsDialog();
        super.onCreate(savedInstanceState);
        // On a fresh start, keep the showsDialog flag read before the second creation call.
        if (needsClose) {
            setShowsDialog(showsDialog);
        }
        setStyle(STYLE_NORMAL, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before the content view is set, as requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Inflated without attaching to the container; the dialog window hosts it.
        final View view = inflater.inflate(R.layout.dialogfrag_comment, container, false);
        editTextComment = view.findViewById(R.id.DF_comment_editText);
        layoutConfirm = view.findViewById(R.id.DF_comment_confirm);
        layoutCancel = view.findViewById(R.id.DF_comment_cancel);

        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = editTextComment.getText().toString();
                // Only a zero-length string counts as empty; text made of spaces is passed on.
                if(comment.isEmpty()){
                    dismiss();
                }else{
                    // Example: typing nice ride calls leaveComment with nice ride, then closes.
                    if(listener != null) listener.leaveComment(comment);
                    dismiss();
                }
            }
        });

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Never calls the listener.
                dismiss();
            }
        });


        return view;
    }
}
