/*
 * Shows a form for adding a pair of shoes, or editing the pair given to newInstance, with brand,
 * model and an active or retired status. initViews fills the status spinner and, in edit mode, the
 * fields from mShoes. Tapping the complete layout runs prepareUpdate, which checks the fields,
 * builds or changes a Shoes and hands it to UpdateShoesTask. When the task reports success, a
 * local "PREF_REFRESH_SHOES" broadcast goes out and the back stack is popped. The context, pref
 * and input method manager come from onAttach, which runs before any view is created.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.UpdateShoesTask;
import com.miviria.challenge.utils.prefs.MwPref;

public class ShoesEditFragmentNew extends MWFragment
{
    private static final String TAG = "ShoesEditFragmentNew";
    /**
     * Positions in the shoes_status string array: position 1 means retired, and any other position
     * means active.
     */
    private static final int STATUS_ACTIVE = 0;
    private static final int STATUS_RETIRE = 1;

    public static ShoesEditFragmentNew newInstance()
    {
        return new ShoesEditFragmentNew();
    }
    /**
     * A null shoes leaves mShoes null, which selects add mode.
     */
    public static ShoesEditFragmentNew newInstance(Shoes shoes)
    {
        ShoesEditFragmentNew sefn = new ShoesEditFragmentNew();
        if( shoes != null )
        {
            sefn.mShoes = shoes;
        }
        return sefn;
    }

    private Context mContext;
    private MwPref mwPref;
    private View currentView;
    private TextView textViewTitle;
    private LinearLayout layoutComplete;
    private EditText editTextBrand;
    private EditText editTextModel;
    private Spinner spinnerStatus;
    private LinearLayout layoutLoading;
    private InputMethodManager inputMethodManager;
    // Shoes
    private Shoes mShoes;

    public ShoesEditFragmentNew()
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Hides the soft keyboard using currentView's window token, which onViewCreated sets.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Set here because initViews and prepareUpdate use mContext and mwPref later.
        mContext = activity;
        mwPref = ((MWMainActivity)getActivity()).getPref();
        inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frag_shoes_edit_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Kept so onPause has a window token for hiding the keyboard.
        currentView = view;
        findViews(view);
        initViews();
    }

    @Override
    public void msgDispatch(Message msg)
    {
    }

    @Override
    public int msgId()
    {
        return 598020;
    }

    //==================================================================================================================
    // ACTIONS
    //==================================================================================================================
    private void findViews(View view)
    {
        textViewTitle = view.findViewById(R.id.fragShoesEditNew_title);
        layoutComplete = view.findViewById(R.id.fragShoesEditNew_complete);
        editTextBrand = view.findViewById(R.id.fragShoesEditNew_brand);
        editTextModel = view.findViewById(R.id.fragShoesEditNew_model);
        spinnerStatus = view.findViewById(R.id.fragShoesEditNew_status);
        layoutLoading = view.findViewById(R.id.fragShoesEditNew_loading);
    }

    /**
     * The spinner starts at position 0, active, and moves to retired only when the edited pair has
     * isDuty() false.
     */
    private void initViews()
    {
        ArrayAdapter<String> statusList = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, mContext.getResources().getStringArray(R.array.shoes_status));
        statusList.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerStatus.setAdapter(statusList);
        if (mShoes == null) // new
        {
            textViewTitle.setText(mContext.getString(R.string.user_shoes_add_shoes));
        }
        else // edit
        {
            textViewTitle.setText(mContext.getString(R.string.tab_shoes_edit));
            editTextBrand.setText(mShoes.getModel().getBrandName());
            editTextModel.setText(mShoes.getModel().getName());
            if (!mShoes.isDuty())
            {
                spinnerStatus.setSelection(STATUS_RETIRE);
            }
        }
        layoutComplete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                prepareUpdate();
            }
        });
    }

    /**
     * Checks brand before model and returns at the first empty field, so only one error shows at a
     * time; a field holding only spaces is not empty and passes.
     */
    private void prepareUpdate()
    {
        String brand = editTextBrand.getText().toString();
        if (brand.isEmpty())
        {
            editTextBrand.setError(mContext.getString(R.string.error_message_shall_not_empty));
            return;
        }
        String model = editTextModel.getText().toString();
        if (model.isEmpty())
        {
            editTextModel.setError(mContext.getString(R.string.error_message_shall_not_empty));
            return;
        }
        // Shown before the task starts and hidden again in onFinish, whatever the result.
        layoutLoading.setVisibility(View.VISIBLE);
        if (mShoes == null) // add
        {
            // A new pair is not default, starts at distance "0", has an empty description and is
            // owned from today. android.text.format.Time counts months from zero, and the month is
            // passed on unchanged.
            Shoes newShoes = new Shoes();
            newShoes.setDefault(false);
            newShoes.getModel().setBrandName(brand);
            newShoes.getModel().setName(model);
            newShoes.setInitDist("0");
            Time time = new Time();
            time.setToNow();
            newShoes.setOwnerDate(time.year, time.month, time.monthDay);
            newShoes.setIsDuty(getShoesStatus());
            newShoes.setDescription("");
            prepareUpdate(newShoes);
        }
        else
        {
            // Editing changes mShoes directly, so the object keeps the edits even if the save
            // fails.
            mShoes.getModel().setBrandName(brand);
            mShoes.getModel().setName(model);
            mShoes.setIsDuty(getShoesStatus());
            prepareUpdate(mShoes);
        }
    }

    private String getShoesStatus()
    {
        // Selecting retired (position 1) gives "0", any other position gives "1", matching the
        // string that setIsDuty takes.
        return spinnerStatus.getSelectedItemPosition() == STATUS_RETIRE ? "0" : "1";
    }

    /**
     * Loading is shown by the caller before this method runs; the callback hides it.
     */
    private void prepareUpdate(Shoes shoes)
    {
        UpdateShoesTask updateShoesTask = new UpdateShoesTask(mContext, shoes);
        updateShoesTask.setTaskCallback(new UpdateShoesTask.TaskCallback()
        {
            @Override
            public void onFinish(boolean complete, Shoes shoes)
            {
                layoutLoading.setVisibility(View.GONE);
                // A failed save keeps the form and its edits. A form already left, or whose
                // screen is in the background, is not closed here.
                if (complete) {
                    // Sent before the check for being attached, so listeners get the refresh even
                    // if the form has been left.
                    sendBroadcastRefreshShoes();
                    if (isAdded() && !isStateSaved()) getFragmentManager().popBackStack();
                }
            }
        });
        updateShoesTask.execute();
    }

    private void sendBroadcastRefreshShoes()
    {
        // The intent carries only the action, no extras, and LocalBroadcastManager delivers it to
        // receivers in this app process.
        Intent intent = new Intent();
        intent.setAction("PREF_REFRESH_SHOES");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    //==================================================================================================================
}
