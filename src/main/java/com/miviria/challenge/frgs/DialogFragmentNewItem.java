/*
 * Shows a titleless dialog on a transparent background where the user enters a brand, a model and
 * a status for a new item of one of two kinds, and passes the checked input to a registered
 * callback. The host should call setupItemType and setNewItemCallback before the view is built:
 * initViews reads itemType once to pick the title, while the click handler reads callback only at
 * click time. onAttach stores the context and input method manager that initViews and
 * prepareNewItem use later, so both of those run only after attachment. Cancelling sends the item
 * type back through the same callback.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.challenge.R;

public class DialogFragmentNewItem extends DialogFragment {
    private static final String TAG = "DialogFragmentNewItem";

    /**
     * Type codes passed to setupItemType and back to the callback; any other value keeps the shoes
     * title but is still reported as given.
     */
    public static final int ITEM_TYPE_SHOES = 1;
    public static final int ITEM_TYPE_BIKE = 2;

    private Context mContext;
    private View currentView;
    private InputMethodManager inputMethodManager;

    private TextView textViewTitle;
    private LinearLayout layoutComplete;
    private EditText editTextBrand, editTextModel;
    private Spinner spinnerStatus;

    /**
     * Defaults to shoes, so a dialog shown without setupItemType behaves as a shoes dialog.
     */
    private int itemType = ITEM_TYPE_SHOES;
    private NewItemCallback callback = null;
    /**
     * prepareNewItem receives a non-empty brand and model and a status of "1" or "0"; onCancel
     * receives the current item type.
     */
    public interface NewItemCallback {
        void prepareNewItem(int type, String brand, String model, String status);
        void onCancel(int type);
    }
    public void setNewItemCallback(NewItemCallback callback) {
        this.callback = callback;
    }

    public void setupItemType(int type) {
        this.itemType = type;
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as the context for resources and strings in initViews and
        // prepareNewItem.
        mContext = activity;
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Runs when the dialog is cancelled, for example by back or by a touch outside, which
     * onCreateView enables; the callback then learns which item type was abandoned.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onCancel(itemType);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so prepareNewItem can get a window token to hide the keyboard.
        currentView = view;
        findViews(view);
        initViews();
    }

    private void findViews(View v) {
        textViewTitle = (TextView)v.findViewById(R.id.fragShoesEditNew_title);
        layoutComplete = (LinearLayout)v.findViewById(R.id.fragShoesEditNew_complete);
        editTextBrand = (EditText)v.findViewById(R.id.fragShoesEditNew_brand);
        editTextModel = (EditText)v.findViewById(R.id.fragShoesEditNew_model);
        spinnerStatus = (Spinner)v.findViewById(R.id.fragShoesEditNew_status);
    }

    private void initViews() {
        String statusValues[] = mContext.getResources().getStringArray(R.array.shoes_status);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.sport_spinner_text, statusValues);
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerStatus.setAdapter(adapter);

        // Starts with the shoes title, so a type matching neither case still gets a title.
        int resTitle = R.string.user_shoes_add_shoes;
        switch (itemType) {
            case ITEM_TYPE_SHOES:
                resTitle = R.string.user_shoes_add_shoes;
                break;
            case ITEM_TYPE_BIKE:
                resTitle = R.string.item_add_new_bike;
                break;
        }
        textViewTitle.setText(mContext.getString(resTitle));

        // Tapping the complete layout is the one way to submit; the handler checks the input and
        // reports it.
        layoutComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareNewItem();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A window feature must be requested before content is set, which is why this happens here
        // before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        // transparent background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.frag_shoes_edit_new, container, false);
    }

    /**
     * Checks the brand and then the model, stopping at the first empty field and setting the error
     * on that field only; text made only of spaces is not empty and passes.
     */
    private void prepareNewItem() {
        String brand = editTextBrand.getText().toString();
        if (brand.isEmpty()) {
            editTextBrand.setError(mContext.getString(R.string.error_message_shall_not_empty));
            return;
        }

        String model = editTextModel.getText().toString();
        if (model.isEmpty()) {
            editTextModel.setError(mContext.getString(R.string.error_message_shall_not_empty));
            return;
        }

        // Only spinner position 1 maps to "0"; every other position maps to "1", so position 0
        // gives "1" and position 2 also gives "1".
        int status = spinnerStatus.getSelectedItemPosition();
        String statusId = "1";
        if (status == 1)
            statusId = "0";

        // With no callback the input is still checked and the keyboard hidden, but nothing is
        // reported.
        if (callback != null)
            callback.prepareNewItem(itemType, brand, model, statusId);

        // Hides the keyboard after reporting; this method does not dismiss the dialog itself.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }
}
