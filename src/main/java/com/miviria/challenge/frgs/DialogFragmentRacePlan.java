/*
 * Shows a dialog where the user picks one of a race's items in a picker, or the extra first entry
 * for not taking part, and writes a comment, then reports the choice to the listener. setupRace
 * must be called before showing, since onCreateView reads the race name and items and
 * initRaceItems uses the stored context for strings. initRaceItems fills the picker and preselects
 * an item; the confirm handler turns the picker position back into an id through getPlanId. Picker
 * position 0 is always not taking part, and position i stands for race item i - 1.
 */
package com.miviria.challenge.frgs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.RaceItem;
import com.miviria.challenge.views.numberPicker.TextPicker;

import java.util.List;

public class DialogFragmentRacePlan extends DialogFragment {
    private static final String TAG = DialogFragmentRacePlan.class.getSimpleName();

    private Context mContext;
    private Race mRace;
    private TextView textViewRaceName;
    private EditText editTextComment;
    private LinearLayout layoutConfirm, layoutCancel;
    private TextPicker textPicker;
    /**
     * preparePlanItemString holds the planId given to setupRace; itemStringArray holds the picker
     * labels, with the not-participating label at index 0.
     */
    private String preparePlanItemString, itemStringArray[];

    private RacePlanListener listener = null;
    public interface RacePlanListener {
        void onPlanUpdate(boolean participate, String raceId, String planId, String comment);
    }
    public void setRacePlanListener(RacePlanListener listener) {
        this.listener = listener;
    }

    /**
     * planId is compared with each item's getItemString in initRaceItems, not with getId.
     */
    public void setupRace(Context context, Race race, String planId) {
        mContext = context;
        mRace = race;
        preparePlanItemString = planId;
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
        // Touching outside does not close this dialog, so it ends through its buttons or by back.
        getDialog().setCanceledOnTouchOutside(false);
        // transparent background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialogfrag_update_race_plan, container, false);
        textViewRaceName = (TextView)v.findViewById(R.id.DF_updateRacePlanName);
        editTextComment = (EditText)v.findViewById(R.id.DF_updateRacePlanComment);
        layoutConfirm = (LinearLayout)v.findViewById(R.id.DF_updateRacePlanConfirm);
        layoutCancel = (LinearLayout)v.findViewById(R.id.DF_updateRacePlanCancel);
        textPicker = (TextPicker)v.findViewById(R.id.DF_updateRacePlanPicker);

        textViewRaceName.setText(mRace.getName());
        // Must come after the comment field and picker are found, because it writes to both.
        initRaceItems();

        layoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = textPicker.getValue();
                // Position 0 reports participate false, the id from getPlanId(0) and an empty
                // comment, and needs no comment text.
                if (position == 0) {
                    if (listener != null)
                        listener.onPlanUpdate(false, mRace.getId(), getPlanId(position), "");

                    dismiss();
                } else {
                    String comment = editTextComment.getText().toString();
                    // Any other position needs a non-empty comment; an empty one shows an error
                    // and keeps the dialog open.
                    if (!comment.isEmpty()) {
                        if (listener != null)
                            listener.onPlanUpdate(true, mRace.getId(), getPlanId(position), editTextComment.getText().toString());

                        dismiss();
                    } else {
                        editTextComment.setError(mContext.getString(R.string.item_race_comments_tip));
                    }
                }

            }
        });

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }

    List<RaceItem> mRaceItems;
    /**
     * Builds size + 1 labels and picks the starting position; for example, with 3 items the array
     * has length 4 and the picker runs 0..3. If getRaceItems returns null the picker is left
     * untouched.
     */
    private void initRaceItems() {
        String planedItemString = mRace.getPlanedRaceItemString();
        Log.d(TAG, "initRaceItems preparePlanItemString>> " + preparePlanItemString + ", planedItemString>> " + planedItemString);
        mRaceItems = mRace.getRaceItems();
        if (mRaceItems != null) {
            int selectedPosition = 0;

            int size = mRaceItems.size();
            itemStringArray = new String[size + 1];
            itemStringArray[0] = mContext.getString(R.string.item_race_not_participate);
            String comment = "";
            for (int i = 0;i < size;i++) {
                String string = mRaceItems.get(i).getItemString();
                // The comment is taken from the planned item only when the race has a planned item
                // string; otherwise it stays empty, and it is written to the field on each pass,
                // so an empty item list leaves the field unchanged.
                if (planedItemString != null)
                    comment = mRace.getPlanedRaceItem()._comment;

                // A planId from setupRace takes precedence over the race's planned item; if
                // neither matches any item, the selection stays at 0.
                if (preparePlanItemString != null) {
                    if (string.equals(preparePlanItemString))
                        selectedPosition = i + 1;
                } else if (planedItemString != null) {
                    if (string.equals(planedItemString))
                        selectedPosition = i + 1;
                }

                itemStringArray[i + 1] = mRaceItems.get(i).getItemString();
                editTextComment.setText(comment);
            }
            // The range 0..size matches the label array, so each picker value indexes one label.
            textPicker.setMaxValue(size);
            textPicker.setMinValue(0);
            textPicker.setValue(selectedPosition);
            textPicker.setDisplayedValues(itemStringArray);
        }
    }

    /**
     * Position 0 returns the race's planned item string, which may be null; any other position
     * returns the id of item position - 1, or "0" when there is no item list.
     */
    private String getPlanId(int position) {
        String id;
        if (position == 0) {
            id = mRace.getPlanedRaceItemString();
        } else {
            id = mRaceItems == null ? "0" : mRaceItems.get(position - 1).getId();
        }
        return id;
    }
}
