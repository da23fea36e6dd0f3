/*
 * Asks the user to choose runner or rider by tapping one of two images. The choice is reported to
 * the listener set with setupChooseListener as 0 for runner or 1 for rider, and the dialog then
 * closes. choose acts only on the first tap, so the listener hears at most one choice per
 * instance. show falls back to a state-loss commit when the normal show is refused.
 */
package com.miviria.challenge.frgs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.R;

public class DialogFragmentSportMode extends DialogFragment {
    private final static String TAG = "DialogFragmentSportMode";

    ImageView imageViewRunner, imageViewRider;

    /**
     * Set on the first tap so that a second tap, arriving before dismiss takes effect, cannot
     * report a second choice.
     */
    private boolean isClick = false;
    private ChooseListener listener = null;

    public interface ChooseListener {
        void onClick(int para);
    }

    public void setupChooseListener(ChooseListener _listener) {
        listener = _listener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // DialogFragment.show commits normally and throws IllegalStateException once the
            // manager has saved its state. The fallback adds the dialog with
            // commitAllowingStateLoss so it still appears.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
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
        // Tapping outside does not close this dialog, so a tap on one of the two images is how it
        // reports a choice.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialogfrag_sport_mode, container, false);

        imageViewRunner = (ImageView) v.findViewById(R.id.dialogFragSportMode_runner);
        imageViewRider = (ImageView) v.findViewById(R.id.dialogFragSportMode_rider);
        imageViewRunner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(0);
            }
        });

        imageViewRider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(1);
            }
        });

        return v;
    }

    private void choose(int i) {
        if(!isClick) {
            isClick = true;
            // With no listener set, the tap still closes the dialog but the choice is dropped.
            if(listener != null)
                listener.onClick(i);

            dismiss();
        }
    }
}
