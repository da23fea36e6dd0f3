/*
 * Shows a single-choice list dialog for picking the default shoes, or none, from a list of shoes.
 * The caller must first pass the shoes and the current default to setShoesArray. That method
 * builds the display rows, with a no-default entry at row 0, and records the row of the current
 * default. onCreateView then binds those rows and checks the recorded row. Tapping the complete
 * area closes the dialog if the choice is unchanged; otherwise it runs a remove or set task, and
 * when that task finishes it sends a local PREF_REFRESH_SHOES broadcast and closes.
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
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.frgs.utils.RemoveDefaultShoesTask;
import com.miviria.challenge.frgs.utils.SetDefaultShoesTask;

import java.util.ArrayList;
import java.util.List;

public class DialogFragmentShoes extends DialogFragment {
    private final static String TAG = "DialogFragmentShoes";

    LinearLayout
            layoutComplete;

    ListView
            listView;

    /**
     * Row of the current default in shoesArray. It stays 0, the no-default row, when no shoes id
     * matches, so the dialog then opens with no-default checked.
     */
    private int
            indexOfDefault = 0;

    /**
     * Display rows: row 0 is the no-default label and row i+1 is tempShoes.get(i). This offset is
     * relied on when a checked row is mapped back to shoes.
     */
    private List<String>
            shoesArray;

    private Context
            mContext;

    private ArrayList<Shoes>
            tempShoes;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested here because a window feature can only be requested
        // before the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dlg_default_shoes, container, false);

        layoutComplete = (LinearLayout) v.findViewById(R.id.dlgDefaultShoes_complete);
        listView = (ListView) v.findViewById(R.id.dlgDefaultShoes_list);

        layoutComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDefaultShoes();
            }
        });

        // mContext and shoesArray are assigned only in setShoesArray, so that method has to run
        // before the view is created. Re-created by the system without it, the dialog closes.
        if (shoesArray == null) {
            dismissAllowingStateLoss();
            return v;
        }
        ArrayAdapter<String> shoesAdapter = new ArrayAdapter<String>(mContext, R.layout.picker_textview, R.id.pickerText, shoesArray);

        listView.setAdapter(shoesAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(indexOfDefault, true);

        return v;
    }

    private void updateDefaultShoes() {
        int position = listView.getCheckedItemPosition();
        // An unchanged choice writes nothing and sends no refresh broadcast.
        if(position == indexOfDefault) {
            dismiss();
            return;
        }

        if(position == 0) {
            RemoveDefaultShoesTask task = new RemoveDefaultShoesTask(mContext);
            task.setTaskCallback(new RemoveDefaultShoesTask.TaskCallback() {
                @Override
                public void onFinish(boolean result) {
                    sendBroadcastRefreshShoes();
                    dismiss();
                }
            });
            task.execute();
        } else {
            // Row n maps to tempShoes index n-1 because row 0 is the no-default entry; for
            // example, row 3 selects tempShoes.get(2).
            final Shoes shoes = tempShoes.get(position - 1);
            SetDefaultShoesTask task = new SetDefaultShoesTask(mContext, shoes);
            task.setTaskCallback(new SetDefaultShoesTask.TaskCallback() {
                @Override
                public void onFinish(boolean result) {
                    sendBroadcastRefreshShoes();
                    dismiss();
                }
            });
            task.execute();
        }
    }

    /**
     * Only the first element of defaultShoesList is read as the current default. tempShoes is
     * dereferenced, so it must be non-null, and the same list is kept for mapping rows back to
     * shoes later.
     */
    public void setShoesArray(Context context, ArrayList<Shoes> defaultShoesList, ArrayList<Shoes> tempShoes) {
        mContext = context;
        this.tempShoes = tempShoes;
        String defaultShoesId = "";
        if(defaultShoesList != null && defaultShoesList.size() > 0) {
            Shoes shoes = defaultShoesList.get(0);
            defaultShoesId = shoes.getId();
        }

        shoesArray = new ArrayList<>();
        shoesArray.add(mContext.getString(R.string.tab_no_choose_default_shoes));
        for(int i = 0; i < tempShoes.size(); i++) {
            Shoes tmpShoes = tempShoes.get(i);

            // If tempShoes.get(1) has the default id, indexOfDefault becomes 2. If several shoes
            // share that id, the last one wins because the loop keeps overwriting.
            if(tmpShoes.getId() != null && tmpShoes.getId().equals(defaultShoesId))
                indexOfDefault = (i+1);

            String modelName = tmpShoes.getModel().getBrandName() + " " + tmpShoes.getModel().getName();
            shoesArray.add(modelName);
        }
    }

    /**
     * The intent goes only through LocalBroadcastManager, so only receivers registered there for
     * PREF_REFRESH_SHOES in this process receive it.
     */
    private void sendBroadcastRefreshShoes() {
        Intent intent = new Intent();
        intent.setAction("PREF_REFRESH_SHOES");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
