/*
 * Shows one drawable resource in a dialog with a cross button as its close control.
 * setupContentResource must supply the context and resource id before the view is built. If the
 * system recreates the dialog without them, it dismisses itself at once. Taps outside the picture
 * do not close it.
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
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.miviria.challenge.R;

public class DialogFragmentImageView extends DialogFragment {
    private static final String TAG = DialogFragmentMessage.class.getSimpleName();

    private Context mContext;

    ImageView imageContent;
    ImageView imageCross;

    /**
     * 0 until setupContentResource runs.
     */
    private int resId = 0;

    /**
     * The stored context also serves as the null check in onCreateView.
     */
    public void setupContentResource(Context mContext, int resId){
        this.mContext = mContext;
        this.resId = resId;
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
        // Outside taps are ignored, so the cross is the on-screen way to close.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View view = inflater.inflate(R.layout.dialogfrag_simple_image, container, false);
        imageContent    = view.findViewById(R.id.dialogFragSimpleImage_content);
        imageCross = view.findViewById(R.id.dialogFragSimpleImage_cross);

        // Re-created by the system without setupContentResource, the dialog has nothing to show.
        if (mContext == null) {
            // Returns before the cross listener is set, since the dialog is already closing.
            dismissAllowingStateLoss();
            return view;
        }
        // Loads the drawable through the context given in setupContentResource.
        imageContent.setImageDrawable(ContextCompat.getDrawable(mContext, resId));

        imageCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        return view;
    }
}
