/*
 * Shows a text message with a single confirm button and tells a listener once the user has read
 * it. setDisplayContent must be called before the view is built to fill the text. Confirm calls
 * messageReadDone and then dismisses. Taps outside do not close the dialog.
 */
package com.miviria.challenge.frgs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.miviria.challenge.R;

public class DialogFragmentMessage extends DialogFragment {
    private static final String TAG = DialogFragmentMessage.class.getSimpleName();

    TextView layoutContent;
    LinearLayout layoutConfirm;

    /**
     * Defaults to empty, so without setDisplayContent the text view shows nothing.
     */
    private String displayContent = "";

    /**
     * Optional; confirm still closes the dialog when it is null.
     */
    private MessageReadListener listener = null;

    public interface MessageReadListener {
        void messageReadDone();
    }

    public void setMessageReadListener(MessageReadListener listener) {
        this.listener = listener;
    }

    /**
     * Read only in onCreateView, so later calls do not change a dialog already shown.
     */
    public void setDisplayContent(String content){
        this.displayContent = content;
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
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside taps are ignored, so confirm is the on-screen way to close and notify.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View view = inflater.inflate(R.layout.dialogfrag_message, container, false);
        layoutContent = view.findViewById(R.id.DF_messageContent);
        layoutConfirm = view.findViewById(R.id.DF_messageConfirm);

        layoutContent.setText(displayContent);

        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the dialog closes.
                if(listener != null) listener.messageReadDone();
                dismiss();
            }
        });

        return view;
    }
}
