/*
 * Keeps one child page in a frame and switches it with two buttons. onViewCreated builds the title
 * from the month data, points both buttons at showPage, and shows the records page first unless a
 * page already sits under CHILD_TAG. showPage swaps pages with replace, so the frame holds one
 * page at a time. It also records in showChart which page is showing, so refreshButtons can mark
 * the matching button as selected. Without data both buttons are disabled and no page is added.
 * The fragment registers with the main activity while resumed and ignores dispatched messages.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.RecordSummaryData;
import com.miviria.challenge.frgs.utils.MWFragment;

/**
 * One month of a user's records, chosen from the record summary (or a link): the month's records
 * as PersonalSummaryFragment lists them, or, with the second button, the month's charts
 * (SummaryChartFragment). Both pages get the same RecordSummaryData.
 */
public class SummarySelectFragment extends MWFragment {
    private static final String TAG = SummarySelectFragment.class.getSimpleName();
    /**
     * This is the tag of whichever page is in the frame. onViewCreated and showPage look it up to
     * tell whether a page is already present.
     */
    private static final String CHILD_TAG = "summarySelectPage";

    private Context mContext;
    private RecordSummaryData data;

    private TextView textViewTitle;
    private Button buttonRecords;
    private Button buttonChart;
    /**
     * Holds which page was last chosen: false for records, true for charts. It starts false,
     * matching the records page that is shown first.
     */
    private boolean showChart = false;

    public SummarySelectFragment() { }

    /**
     * Sets data directly on the instance rather than in arguments. Null data gives a blank title
     * and two disabled buttons.
     */
    public static SummarySelectFragment newInstance(RecordSummaryData data) {
        SummarySelectFragment f = new SummarySelectFragment();
        f.data = data;
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_summary_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewTitle = (TextView) view.findViewById(R.id.fragSummarySelect_title);
        buttonRecords = (Button) view.findViewById(R.id.fragSummarySelect_records);
        buttonChart = (Button) view.findViewById(R.id.fragSummarySelect_chart);

        // Without a month there is nothing to show. The method returns before any listener or page
        // is set up.
        if (data == null) {
            textViewTitle.setText("");
            buttonRecords.setEnabled(false);
            buttonChart.setEnabled(false);
            return;
        }

        // year first, then month, as the format string takes them
        String title = String.format(getString(R.string.year_and_month), data.year, data.month);
        // Only a personal summary with a known name puts the name in front of the title, separated
        // by two spaces.
        if (data._is_personal && data._personal_name != null) {
            title = data._personal_name + "  " + title;
        }
        textViewTitle.setText(title);

        buttonRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(false);
            }
        });
        buttonChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(true);
            }
        });

        // A page kept by the child manager (after recreation) is left in place.
        if (getChildFragmentManager().findFragmentByTag(CHILD_TAG) == null) {
            showPage(false);
        } else {
            refreshButtons();
        }
    }

    private void showPage(boolean chart) {
        // Tapping the button of the page already shown does nothing. The tag check still lets the
        // very first call add the records page, when showChart is already false but the frame is
        // empty.
        if (chart == showChart && getChildFragmentManager().findFragmentByTag(CHILD_TAG) != null) {
            return;
        }
        showChart = chart;
        // Each switch builds a new page from the same data, so the page being left is not kept.
        Fragment page = chart ? SummaryChartFragment.newInstance(data) : PersonalSummaryFragment.newInstance(data);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragSummarySelect_frame, page, CHILD_TAG)
                .commit();
        refreshButtons();
    }

    private void refreshButtons() {
        buttonRecords.setSelected(!showChart);
        buttonChart.setSelected(showChart);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    /**
     * Returns 0, and msgDispatch below does nothing with any message.
     */
    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {
    }
}
