/*
 * A dialog that shows a line of text with up to two buttons and reports the choice to a
 * ConfirmListener. The caller sets the listener, the text, the button labels and which buttons to
 * hide before the dialog is shown, because onCreateView reads these fields only once, when it
 * builds the view. The left button reports true and the right button false, and either one then
 * dismisses the dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.challenge.R;

public class SimpleConfirmDialogFragment extends DialogFragment {
    private final static String TAG = SimpleConfirmDialogFragment.class.getSimpleName();
    private final static Boolean DEBUG = true;
    private Context mContext;
    private ConfirmListener listener = null;

    private String displayContent = "";
    /**
     * A null label keeps whatever text the layout gives the button view.
     */
    private String displayLeft = null;
    private String displayRight = null;

    private boolean showButtonRight = true;
    private boolean showButtonLeft = true;

    TextView layoutContent;
    LinearLayout layoutLeft;
    LinearLayout layoutRight;
    TextView textViewLeft;
    TextView textViewRight;

    public void setConfirmListener(ConfirmListener _listener) {
        listener = _listener;
    }

    /**
     * A null left or right argument leaves the earlier label in place instead of clearing it; the
     * content is always replaced.
     */
    public void setDisplayContent(String content, String left, String right) {
        displayContent = content;
        if (null != left) {
            displayLeft = left;
        }

        if (null != right) {
            displayRight = right;
        }
    }

    public void hideRightButton() {
        showButtonRight = false;
    }

    public void hideLeftButton() {
        showButtonLeft = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh creation the current showsDialog value is set again; on a restore the saved
        // value is left as it is. Theme 0 keeps the default theme for STYLE_NORMAL.
        boolean workaround = savedInstanceState == null;
        boolean shouldShowDialog = getShowsDialog();
        if (workaround) {
            setShowsDialog(shouldShowDialog);
        }
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null only when the fragment is shown as a dialog, so this view cannot
        // be used as an embedded fragment. requestFeature must run before any content is added to
        // the window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the dialog does not close it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialogfrag_simple_confirm, container, false);
        layoutContent = (TextView) view.findViewById(R.id.DF_SimpleConfirm_content);
        layoutContent.setText(displayContent);
        layoutLeft = (LinearLayout) view.findViewById(R.id.DF_SimpleConfirm_frameLeft);
        layoutRight = (LinearLayout) view.findViewById(R.id.DF_SimpleConfirm_frameRight);
        textViewLeft = (TextView) view.findViewById(R.id.DF_SimpleConfirm_frameLeftText);
        textViewRight = (TextView) view.findViewById(R.id.DF_SimpleConfirm_frameRightText);

        if (null != displayLeft) {
            textViewLeft.setText(displayLeft);
        }

        if (null != displayRight) {
            textViewRight.setText(displayRight);
        }

        if (!showButtonRight) {
            layoutRight.setVisibility(View.GONE);
        }

        if (!showButtonLeft) {
            layoutLeft.setVisibility(View.GONE);
        }

        // The listener is optional; with none set, a click only dismisses the dialog.
        layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onClick(true);
                }

                dismiss();
            }
        });

        layoutRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onClick(false);
                }
                dismiss();
            }
        });
        return view;
    }

    public interface ConfirmListener {
        void onClick(boolean isConfirm);
    }
}
