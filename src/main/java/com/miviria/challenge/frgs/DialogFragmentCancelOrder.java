/*
 * Asks the user to pick a reason for cancelling an order from a radio group and hands the text to
 * a DialogListener. Confirm turns the checked button into a reason string from the button's own
 * label. For the other option it uses the label, a colon and the typed text, which must not be
 * empty. Cancel calls onCancel instead, and both paths dismiss afterwards. Touching the text field
 * checks the other option, so typing always goes with that choice.
 */
package com.miviria.challenge.frgs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.miviria.challenge.R;

public class DialogFragmentCancelOrder extends DialogFragment {
    private static final String TAG = DialogFragmentCancelOrder.class.getSimpleName();

    private Context mContext;

    private RadioGroup radioGroup;
    private RadioButton radioButtonSize;
    private RadioButton radioButtonExpect;
    private RadioButton radioButtonDefect;
    private RadioButton radioButtonRepeat;
    private RadioButton radioButtonOther;
    EditText editTextOther;
    LinearLayout layoutConfirm;
    LinearLayout layoutCancel;

    /**
     * May stay null; the buttons still close the dialog without notifying anyone.
     */
    private DialogListener listener = null;

    /**
     * onConfirm gets the built reason text; onCancel fires only from the cancel button, not from a
     * tap outside.
     */
    public interface DialogListener{
        void onConfirm(String reason);
        void onCancel();
    }

    public void setDialogListener(DialogListener listener){
        this.listener = listener;
    }

    public void setContext(Context context){
        mContext = context;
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
        // Must run before the dialog receives its content view, as requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View view = inflater.inflate(R.layout.dialogfrag_cancel_order, container, false);

        radioGroup = view.findViewById(R.id.dialogCancelOrder_radioGroup);
        editTextOther = view.findViewById(R.id.dialogCancelOrder_otherDesc);
        layoutConfirm = view.findViewById(R.id.dialogCancelOrder_confirm);
        layoutCancel = view.findViewById(R.id.dialogCancelOrder_cancel);
        // getReason matches by view id, so each button's text comes from the id bound to it here.
        radioButtonSize = view.findViewById(R.id.dialogCancelOrder_regret);
        radioButtonExpect = view.findViewById(R.id.dialogCancelOrder_paymentFail);
        radioButtonDefect = view.findViewById(R.id.dialogCancelOrder_changePayment);
        radioButtonRepeat = view.findViewById(R.id.dialogCancelOrder_repeat);
        radioButtonOther = view.findViewById(R.id.dialogCancelOrder_other);

        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getReason();
            }
        });

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) listener.onCancel();
                dismiss();
            }
        });

        // Returning false lets the field still handle the touch, so it gains focus and the
        // keyboard as usual.
        editTextOther.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                radioButtonOther.setChecked(true);
                return false;
            }
        });

        // Starts with a button checked, so a plain confirm always yields a reason.
        radioButtonSize.setChecked(true);

        return view;
    }

    private void getReason(){
        String reasonStr = "";
        // Reads the label of whichever button is checked when confirm is tapped.
        switch (radioGroup.getCheckedRadioButtonId()){
            case R.id.dialogCancelOrder_regret:
                reasonStr = radioButtonSize.getText().toString();
                break;
            case R.id.dialogCancelOrder_paymentFail:
                reasonStr = radioButtonExpect.getText().toString();
                break;
            case R.id.dialogCancelOrder_changePayment:
                reasonStr = radioButtonDefect.getText().toString();
                break;
            case R.id.dialogCancelOrder_repeat:
                reasonStr = radioButtonRepeat.getText().toString();
                break;
            case R.id.dialogCancelOrder_other:
                String descOhter = editTextOther.getText().toString();
                // Empty text marks the field with an error and returns early, keeping the dialog
                // open and the listener silent.
                if(descOhter.isEmpty()){
                    editTextOther.setError("請填寫原因。");
                    return;
                }else{
                    // For example, a label of Other and typed text of late give Other: late.
                    reasonStr = radioButtonOther.getText().toString() +
                            ": " + editTextOther.getText().toString();
                }
                break;
            // With no button checked, the empty string is still passed to onConfirm.
            default:
                break;
        }


        Log.e(TAG, "reasonStr: " + reasonStr);
        // The listener is called before the dialog closes.
        if(listener != null) listener.onConfirm(reasonStr);

        dismiss();

    }
}
