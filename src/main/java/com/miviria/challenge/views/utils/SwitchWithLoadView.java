/*
 * Shows a switch image that alternates with a progress spinner while a change is pending. The view
 * starts in the loading state; a click hides the switch and shows the spinner before notifying the
 * listener, and the switch reappears only when setSwitchStatus is called with the resulting state.
 */
package com.miviria.challenge.views.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.miviria.challenge.R;

public class SwitchWithLoadView extends RelativeLayout {

    private ImageView imageViewSwitch;
    private ProgressBar progressBar;

    private SwitchListener listener = null;

    public SwitchWithLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_switch_load, this);
        findViews();
        initViews();
    }

    public void setupSwitchListener(SwitchListener switchListener) {
        listener = switchListener;
    }

    private void findViews() {
        imageViewSwitch = (ImageView) this.findViewById(R.id.viewSwitchLoad_switch);
        progressBar = (ProgressBar) this.findViewById(R.id.viewSwitchLoad_progress);
    }

    private void initViews() {
        imageViewSwitch.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        imageViewSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewSwitch.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                if (listener != null) {
                    // The value sent is the switch's current selected state; the click does not
                    // change it, so the listener decides the new state and reports it back through
                    // setSwitchStatus.
                    listener.onClick(imageViewSwitch.isSelected());
                }

            }
        });
    }

    public void setSwitchStatus(boolean isOpen) {
        imageViewSwitch.setSelected(isOpen);
        imageViewSwitch.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    public interface SwitchListener {
        void onClick(boolean isOpen);
    }
}
