package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.GomoreStatus;

import java.util.Locale;

/**
 * The home page's GoMore block: the user's stamina level, VO2max and training status (declining,
 * maintaining or improving, as on the GoMore summary page). A null status shows dashes. The home
 * page opens the GoMore summary when the block is tapped.
 */
public class GomoreStatusView extends LinearLayout {

    public GomoreStatusView(Context context, AttributeSet attrs, GomoreStatus status) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
        setPadding(pad, pad, pad, pad);
        inflate(getContext(), R.layout.view_gomore_status, this);

        TextView stamina = (TextView) findViewById(R.id.gomoreStatus_stamina);
        TextView vo2max = (TextView) findViewById(R.id.gomoreStatus_vo2max);
        TextView training = (TextView) findViewById(R.id.gomoreStatus_training);

        if (status == null) {
            stamina.setText("-");
            vo2max.setText("-");
            training.setText("-");
            return;
        }
        stamina.setText(String.valueOf(status.getStaminaLevel()));
        vo2max.setText(String.format(Locale.US, "%.1f", status.getVo2max()));
        switch (status.getTrainingStatus()) {
            case -1:
                training.setText(R.string.training_status_degrade);
                break;
            case 1:
                training.setText(R.string.training_status_progress);
                break;
            default:
                training.setText(R.string.training_status_same);
                break;
        }
    }
}
