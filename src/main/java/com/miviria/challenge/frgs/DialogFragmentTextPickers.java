/*
 * Dialog with up to two text pickers for choosing one entry from each of two string arrays.
 * setupPickerSource must run before the view is created, because onCreateView reads its arrays and
 * starting indexes only once. A picker is shown only when its array was supplied. Confirm passes
 * both picker positions to the TextPickersListener and closes; Cancel only closes.
 */
package com.miviria.challenge.frgs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.challenge.R;
import com.miviria.challenge.views.numberPicker.TextPicker;

public class DialogFragmentTextPickers extends DialogFragment {
    private final static String TAG = "DialogFragmentTextPickers";

    TextView textViewConfirm, textViewCancel;
    TextPicker textPickerFirst, textPickerSecond;
    /**
     * A null array leaves the matching picker hidden.
     */
    private String[] resourceFirst = null, resourceSecond = null;
    /**
     * Starting positions, read as indexes into the matching array, so they should lie between 0
     * and its length minus one.
     */
    private int selectIndex1 = 0, selectIndex2 = 0;

    private TextPickersListener listener = null;

    public interface TextPickersListener {
        void onConfirm(int index1, int index2);
    }

    public void setTextPickersListener(TextPickersListener mListener) {
        listener = mListener;
    }

    public void setupPickerSource(String[] _resource1, String[] _resource2, int _selectIndex1, int _selectIndex2) {
        resourceFirst = _resource1;
        resourceSecond = _resource2;
        selectIndex1 = _selectIndex1;
        selectIndex2 = _selectIndex2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isNewInstance = savedInstanceState == null;
        boolean showsDialog = getShowsDialog();
        super.onCreate(savedInstanceState);
        // keep the dialog flag on first creation
        if (isNewInstance)
            setShowsDialog(showsDialog);
        setStyle(STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside does not close the dialog, so Confirm or Cancel ends it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialogfrag_text_pickers, container, false);

        textViewConfirm = (TextView) v.findViewById(R.id.DF_textPickersConfirm);
        textViewCancel = (TextView) v.findViewById(R.id.DF_textPickersCancel);
        textPickerFirst = (TextPicker) v.findViewById(R.id.DF_textPickersFirst);
        textPickerSecond = (TextPicker) v.findViewById(R.id.DF_textPickersSecond);

        // Both pickers start hidden, and each is made visible below only if its array is set.
        textPickerFirst.setVisibility(View.GONE);
        textPickerSecond.setVisibility(View.GONE);

        if(resourceFirst != null) {
            textPickerFirst.setMinValue(0);
            // The range is 0 to length-1, so a picker position is also an index into its array;
            // for example, a three-entry array gives positions 0, 1 and 2.
            textPickerFirst.setMaxValue(resourceFirst.length -1);
            textPickerFirst.setDisplayedValues(resourceFirst);
            // The range and displayed values are set before the starting position.
            textPickerFirst.setValue(selectIndex1);
            textPickerFirst.setWrapSelectorWheel(false);
            textPickerFirst.setVisibility(View.VISIBLE);
        }

        if(resourceSecond != null) {
            textPickerSecond.setMinValue(0);
            textPickerSecond.setMaxValue(resourceSecond.length -1);
            textPickerSecond.setDisplayedValues(resourceSecond);
            textPickerSecond.setValue(selectIndex2);
            textPickerSecond.setWrapSelectorWheel(false);
            textPickerSecond.setVisibility(View.VISIBLE);
        }

        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read even if one picker is hidden, so the listener always
                // receives two positions, including for a picker that had no array.
                int index1 = textPickerFirst.getValue();
                int index2 = textPickerSecond.getValue();

                // With no listener set, Confirm acts the same as Cancel.
                if(listener != null)
                    listener.onConfirm(index1, index2);

                dismiss();
            }
        });

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
