/*
 * Shows a settings screen with two checkboxes bound to workout preferences, voice encouragement
 * and metronome. The preference object is fetched in onCreateView, and onViewCreated then reads it
 * to set each box's starting state. The change listeners are attached only after that, so the
 * initial setChecked calls write nothing back. Every later toggle is saved to MwPref at once, with
 * no separate save step. Like the other fragments, it registers itself with the activity while
 * resumed.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

public class SettingFragment extends MWFragment {

    MwPref          _pref;
    CheckBox        _voice_en_chk;
    CheckBox        _metronome_chk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Fetched here, not in onCreate, but still before onViewCreated reads it; the host must be
        // MWMainActivity.
        _pref = ((MWMainActivity) getActivity()).getPref();

        View v = inflater.inflate(R.layout.frag_setting, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Resources res = getActivity().getResources();
        BitmapDrawable contentBg = (BitmapDrawable)res.getDrawable(R.drawable.daily_item_user_goal_bg);

        LinearLayout itemDailyLayout = (LinearLayout)view.findViewById(R.id.setting_item_layout);

        // Both checkboxes are looked up inside the item layout rather than the whole fragment
        // view.
        _voice_en_chk = itemDailyLayout.findViewById(R.id.voice_encouragement_chk);
        _metronome_chk = itemDailyLayout.findViewById(R.id.metronome_chk);

        // for setting default
        _voice_en_chk.setChecked(_pref.getServiceWorkoutVoiceEncouragement());
        _metronome_chk.setChecked(_pref.getServiceWorkoutMetronomeContinue());

        // for setting listener
        _voice_en_chk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                // Each toggle is saved immediately, so leaving the screen by any route keeps the
                // choice.
                _pref.setServiceWorkoutVoiceEncouragement(isChecked);
            }
        });

        _metronome_chk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                _pref.setServiceWorkoutMetronomeContinue(isChecked);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Shows the settings title in the support action bar with standard navigation; the host
        // must be an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.setting);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 讓自 ( 正在前景的 ) 插進 frag stack
        ((MWMainActivity) getActivity()).addFrag(SettingFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 將此 frag 拔離
        ((MWMainActivity) getActivity()).removeFrag(SettingFragment.this);
    }


    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        // Returns a fixed nonzero id, unlike the 0 returned by the other fragments shown here.
        return 332544;
    }
}
