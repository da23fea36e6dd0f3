/*
 * Shows a dialog that asks the user to retype a password supplied in advance, and calls the
 * confirm listener and closes only when the typed text is non-empty and equals that password.
 * setConfirmPassword must run before the confirm button is pressed, because it supplies both the
 * expected password and the context used for the mismatch message. A checkbox switches the field
 * between shown and masked text and keeps the cursor where it was. Cancel and a touch outside
 * close the dialog without telling the listener.
 */
package com.miviria.challenge.frgs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.miviria.challenge.R;

public class DialogFragmentPassword extends DialogFragment {
    private static final String TAG = "DialogFragmentPassword";
    private static final Boolean DEBUG = true;

    private Context mContext;
    private String password;
    private ConfirmListener listener = null;
    public interface ConfirmListener {
        void onConfirmPass();
    }
    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public DialogFragmentPassword() {}

    /**
     * Stores the expected password and the context for error strings; the confirm handler reads
     * both at click time.
     */
    public void setConfirmPassword(Context context, String nPassword) {
        mContext = context;
        password = nPassword;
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
        View v = inflater.inflate(R.layout.dialogfrag_password, container, false);
        editTextPassword = (EditText)v.findViewById(R.id.DF_password_content);
        layoutConfirm = (LinearLayout)v.findViewById(R.id.DF_password_confirm);
        layoutCancel = (LinearLayout)v.findViewById(R.id.DF_password_cancel);
        checkBox = (CheckBox)v.findViewById(R.id.DF_password_check);

        // The field starts with typed characters shown; only toggling the checkbox changes this.
        editTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = editTextPassword.getText().toString();
                // Empty input is always rejected, so an empty expected password can never be
                // matched, and a null one fails equals as well.
                if (!pass.isEmpty() && pass.equals(password)) {
                    if (listener != null)
                        listener.onConfirmPass();

                    // The listener runs before the dialog closes.
                    dismiss();
                } else {
                    // On a mismatch the error appears on the field and the dialog stays open for
                    // another try.
                    editTextPassword.setError(mContext.getString(R.string.dlg_msg_password_not_match));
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

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The cursor position is read first because replacing the transformation method
                // moves the cursor; restoring it afterward keeps the user's place.
                int cursorIndex = editTextPassword.getSelectionEnd();
                // Checked shows the text, unchecked masks it.
                if (checkBox.isChecked()) {
                    editTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                editTextPassword.setSelection(cursorIndex);
            }
        });

        return v;
    }

    /**
     * View fields assigned in onCreateView and used by its click and check listeners.
     */
    EditText editTextPassword;
    LinearLayout layoutConfirm, layoutCancel;
    CheckBox checkBox;
}
