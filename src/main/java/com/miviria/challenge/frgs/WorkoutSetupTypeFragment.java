/*
 * Shows one workout type as an image and a text, both passed as resource ids through the argument
 * bundle. newInstance stores the ids under two keys and onViewCreated reads them back, so the
 * fragment has to be created through newInstance.
 */
package com.miviria.challenge.frgs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.MWFragment;

public class WorkoutSetupTypeFragment extends MWFragment {
    // ==============================
    // Variables
    private ImageView typeImage;
    private TextView typeText;

    // ==============================
    // Create Fragment
    public WorkoutSetupTypeFragment() {
    }

    // ==================================================
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_workout_setup_type, container, false);
    }

    // ==================================================
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ==============================
        // Find Views
        typeImage = view.findViewById(R.id.workoutSetupTypeFrag_typeImage);
        typeText = view.findViewById(R.id.workoutSetupTypeFrag_typeText);

        // ==============================
        // Init
        typeImage.setImageResource(getArguments().getInt("typeImageResId"));
        // Both argument reads need getArguments() to be non-null, which holds only when
        // newInstance set the bundle; a key that is absent reads as 0.
        typeText.setText(getArguments().getInt("typeTextResId"));
    }

    // ==============================
    // Creator
    public static Fragment newInstance(int typeImageResId, int typeTextResId){
        // A public no-argument constructor plus a bundle lets the framework recreate the fragment
        // with the same arguments.
        WorkoutSetupTypeFragment frag = new WorkoutSetupTypeFragment();

        // ==============================
        Bundle bundle = new Bundle();
        bundle.putInt("typeImageResId", typeImageResId);
        bundle.putInt("typeTextResId", typeTextResId);

        frag.setArguments(bundle);

        // ==============================
        return frag;
    }

    // ==================================================
    @Override
    public int msgId() {
        // Returns 0, and msgDispatch ignores any message.
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {
    }
}
