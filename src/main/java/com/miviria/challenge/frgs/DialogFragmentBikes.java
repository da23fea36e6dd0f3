/*
 * Shows a single-choice list for picking the default bike and saves the choice with a background
 * task. The caller must call setBikeArray before the view is built. It fills the labels, with a
 * no-default entry at index 0 and each real bike one place later, and records which index holds
 * the current default. Tapping the complete area compares the checked row with that index. It then
 * runs RemoveDefaultBikeTask for row 0 or SetDefaultBikeTask for a bike, and on finish sends a
 * local PREF_REFRESH_BIKES broadcast and dismisses.
 */
package com.miviria.challenge.frgs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.Bike;
import com.miviria.challenge.frgs.utils.RemoveDefaultBikeTask;
import com.miviria.challenge.frgs.utils.SetDefaultBikeTask;

import java.util.ArrayList;
import java.util.List;

public class DialogFragmentBikes extends DialogFragment {

    private static final String TAG = DialogFragmentBikes.class.getSimpleName();

    private Context mContext;
    /**
     * Row of the current default in arrayBike; stays 0, the no-default row, when no bike matches.
     */
    private int indexOfDefault = 0;
    private List<String> arrayBike;
    /**
     * Row n of the list maps to tempBikes index n - 1.
     */
    private ArrayList<Bike> tempBikes;

    ListView listView;
    LinearLayout layoutComplete;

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Runs before the dialog receives its content view, which requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final View view = inflater.inflate(R.layout.dialog_default_bike, container, false);

        layoutComplete = view.findViewById(R.id.dialogDefaultBike_complete);
        listView = view.findViewById(R.id.dialogDefaultBike_list);

        layoutComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDefaultBike();
            }
        });

        // setBikeArray must be called before the view is created. Re-created by the system without
        // it, the dialog has nothing to pick from and closes.
        if (arrayBike == null) {
            dismissAllowingStateLoss();
            return view;
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(mContext, R.layout.picker_textview, R.id.pickerText, arrayBike);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Preselects the current default, so confirming without a change just closes.
        listView.setItemChecked(indexOfDefault, true);


        return view;
    }

    private void updateDefaultBike(){
        int pos = listView.getCheckedItemPosition();

        // No change: close without running a task or broadcasting.
        if(pos == indexOfDefault){
            dismiss();
        }else if(pos == 0){
            RemoveDefaultBikeTask removeDefaultBikeTask = new RemoveDefaultBikeTask(mContext);
            removeDefaultBikeTask.setTaskCallback(new RemoveDefaultBikeTask.TaskCallback() {
                @Override
                public void onFinish(boolean result) {
                    // Broadcasts whatever the result, while the set path below broadcasts only on
                    // success.
                    sendBroadcastRefreshShoes();
                    dismiss();
                }
            });
            removeDefaultBikeTask.execute();


        }else{
            // Skips the placeholder row; for example, row 3 picks tempBikes.get(2).
            Bike bike = tempBikes.get(pos - 1);

            SetDefaultBikeTask setDefaultBikeTask = new SetDefaultBikeTask(mContext, bike);
            setDefaultBikeTask.setTaskCallback(new SetDefaultBikeTask.TaskCallback() {
                @Override
                public void onFinish(boolean result) {
                    if(result)
                        sendBroadcastRefreshShoes();

                    dismiss();
                }
            });
            setDefaultBikeTask.execute();


        }
    }



    public void setBikeArray(final Context context, ArrayList<Bike> defaultBikes, ArrayList<Bike> realBikes){
        mContext = context;
        tempBikes = realBikes;

        long defaultShoeId = 0;
        // Only the first entry of defaultBikes counts; with none, defaultShoeId stays 0.
        if((defaultBikes != null) && (defaultBikes.size() > 0)) defaultShoeId = defaultBikes.get(0).getId();
        arrayBike = new ArrayList<String>();
        arrayBike.add(mContext.getString(R.string.tab_no_choose_default_bike));
        for(int i=0; i<realBikes.size(); i++){
            Bike bike = realBikes.get(i);
            // Ids of 0 or less are skipped, so a bike without an id never matches the 0 used when
            // no default exists. Example: ids [5, 8] with default 8 give indexOfDefault 2.
            if(bike.getId() > 0){
                if(bike.getId() == defaultShoeId) indexOfDefault = i + 1;
            }
            arrayBike.add(bike.getName());
        }
    }

    private void sendBroadcastRefreshShoes(){
        Intent intent = new Intent();
        intent.setAction("PREF_REFRESH_BIKES");
        // Delivered only to receivers registered with LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

}
