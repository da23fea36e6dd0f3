/*
 * Shows a prompt dialog with a tip line and one text field, whose result goes to an EnterListener.
 * Callers set the tip and hint through setContentText and setContentHint before the view is built;
 * empty values keep the layout's own text. Confirm passes the typed text and cancel passes an
 * empty string, so the listener sees cancel and an empty confirm alike. Both then dismiss.
 */
package com.miviria.challenge.frgs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.miviria.challenge.R;

public class DialogFragmentEditText extends DialogFragment {
    private static final String TAG = DialogFragmentEditText.class.getSimpleName();
    private static final Boolean DEBUG = true;


    TextView textView;
    EditText editText;
    LinearLayout layoutConfirm;
    LinearLayout layoutCancel;

    /**
     * Empty means the layout's own tip stays; see the checks in onCreateView.
     */
    private String contentText = "";
    private String contentHint = "";
    private EnterListener listener = null;

    public interface EnterListener{
        void enterFinished(String result);
    }

    public void setEnterListener(EnterListener listener){
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start, re-applies the showsDialog value just read.
        boolean needsClose = savedInstanceState == null;
        boolean showsDialog = getShowsDialog();
        if (needsClose) {
            setShowsDialog(showsDialog);
        }
        setStyle(STYLE_NORMAL, 0);
    }

    /**
     * Takes effect only if called before onCreateView.
     */
    public void setContentText(String text){
        contentText = text;
    }

    public void setContentHint(String hint){
        contentHint = hint;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View view = inflater.inflate(R.layout.dialogfrag_simple_edittext, container, false);
        textView    = view.findViewById(R.id.dialogFragSimpleEditText_tip);
        editText    = view.findViewById(R.id.dialogFragSimpleEditText_content);
        layoutConfirm = view.findViewById(R.id.dialogFragSimpleEditText_confirm);
        layoutCancel = view.findViewById(R.id.dialogFragSimpleEditText_cancel);

        // Only a non-empty value replaces the layout text, so passing an empty string changes
        // nothing.
        if(!"".equals(contentText)) textView.setText(contentText);
        if(!"".equals(contentHint)) editText.setHint(contentHint);
        // Shows typed characters as they are rather than masked.
        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String result = editText.getText().toString();
                // The text is passed as typed, including an empty string.
                if(listener != null)listener.enterFinished(result);
                dismiss();
            }
        });

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports an empty string rather than using a separate callback.
                if(listener != null)listener.enterFinished("");
                dismiss();
            }
        });



        return view;
    }
}
