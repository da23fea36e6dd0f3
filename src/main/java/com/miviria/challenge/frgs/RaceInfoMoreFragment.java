/*
 * A race info screen showing the race name, its description and a block of text for each other
 * detail it has. The description is shown in a fixed view; regulation and sign-up URLs
 * (URL-decoded), the host and one summary per RaceItemInfo are each added as a new TextView in
 * layoutFrame. Each summary joins only the fields that are set, one per line, and every added view
 * turns web URLs into links.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.RaceItemInfo;
import com.miviria.challenge.frgs.utils.MWFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class RaceInfoMoreFragment extends MWFragment {
    private final static String TAG = RaceInfoMoreFragment.class.getSimpleName();
    private Context mContext;

    /**
     * textView holds only the most recently created view; earlier ones live only inside
     * layoutFrame.
     */
    private TextView textView, textViewRaceName, textViewRaceDescription;
    private LinearLayout layoutFrame;
    private Race mRace;

    public static RaceInfoMoreFragment newInstance(Race race) {
        RaceInfoMoreFragment raceInfoMoreFragment = new RaceInfoMoreFragment();
        if (race != null)
            raceInfoMoreFragment.mRace = race;
        return raceInfoMoreFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        MWMainActivity activity = (MWMainActivity) getActivity();
        activity.addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MWMainActivity activity = (MWMainActivity) getActivity();
        activity.removeFrag(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void msgDispatch(Message paramMessage) {

    }

    @Override
    public int msgId() {
        return 598037;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.frag_race_info_more, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View v) {
        textViewRaceName = v.findViewById(R.id.fragRaceInfoMore_raceName);
        textViewRaceDescription = v.findViewById(R.id.fragRaceInfoMore_description);
        layoutFrame = v.findViewById(R.id.fragRaceInfoMore_frame);
    }

    private void initViews() {
        textViewRaceName.setText(mRace.getName());
        prepareDescription();
        prepareRaceItems();
    }

    private void prepareDescription() {
        String description = mRace.getDescription();
        // Hidden by default and shown only when the description is non-empty.
        textViewRaceDescription.setVisibility(View.GONE);
        if (description != null && !description.equals("")) {
            textViewRaceDescription.setVisibility(View.VISIBLE);
            // Renders the label string, a newline, the description and a trailing newline.
            textViewRaceDescription.setText(String.format("%1$s\n%2$s\n", mContext.getString(R.string.item_race_info), description));
        }

        String raceRegulation = null;
        try {
            // Stored URLs are percent-encoded. Decoding turns, for example, "%2F" back into "/"
            // and "+" into a space.
            raceRegulation = URLDecoder.decode(mRace.getRace_url_regulation(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (raceRegulation != null && !raceRegulation.equals("")) {
            // The resource string is used as a format whose single argument is the decoded URL.
            createTextView(String.format(mContext.getString(R.string.item_race_url_regulation), raceRegulation));
        }

        String raceUrlSignUp = null;
        try {
            raceUrlSignUp = URLDecoder.decode(mRace.getRace_url_signup(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (raceUrlSignUp != null && !raceUrlSignUp.equals("")) {
            createTextView(String.format(mContext.getString(R.string.item_race_url_signup), raceUrlSignUp));
        }

        String raceHost = mRace.getRace_host();
        if (raceHost != null && !raceHost.equals("")) {
            createTextView(String.format(mContext.getString(R.string.item_race_host), raceHost));
        }

    }

    private void prepareRaceItems() {
        ArrayList<RaceItemInfo> mRaceItemInfos = mRace.getRaceItemInfos();
        // A null or empty list adds no views.
        if (mRaceItemInfos != null && mRaceItemInfos.size() > 0) {
            for (RaceItemInfo raceItemInfo : mRaceItemInfos) {
                String name = raceItemInfo.getName();
                String timeStart = raceItemInfo.getTimeStart();
                String locationStart = raceItemInfo.getLocationStart();
                String fare = raceItemInfo.getFare();
                String timeLimit = raceItemInfo.getTimeLimit();
                long chip = raceItemInfo.getChip();
                long medal = raceItemInfo.getMedal();
                String premiums = raceItemInfo.getGift();
                String limitPerson = raceItemInfo.getLimitPerson();
                double distance = raceItemInfo.getDistance();
                double ascent = raceItemInfo.getAscent();

                String raceItem = "";
                // The name is preferred. Distance is used only when there is no name, rounded to
                // one decimal, so 21.0975 becomes "21.1km".
                if (name != null && !name.equals(""))
                    raceItem = raceItem + name + "\n";
                else if (distance != 0)
                    raceItem = raceItem + String.format("%.1fkm", distance) + "\n";

                if (timeStart != null && !timeStart.equals(""))
                    raceItem = raceItem + String.format(mContext.getString(R.string.item_race_start_time), timeStart) + "\n";

                // Ascent is passed as a double, so item_race_total_ascent must use a
                // floating-point specifier, or String.format throws.
                if (ascent != 0)
                    raceItem = raceItem + String.format(mContext.getString(R.string.item_race_total_ascent), ascent) + "\n";

                if (locationStart != null && !locationStart.equals(""))
                    raceItem = raceItem + String.format(mContext.getString(R.string.item_race_start_location), locationStart) + "\n";

                if (fare != null && !fare.equals(""))
                    raceItem = raceItem + String.format(mContext.getString(R.string.item_race_fare), fare) + "\n";

                if (timeLimit != null && !timeLimit.equals(""))
                    raceItem = raceItem + String.format(mContext.getString(R.string.item_race_limit_time), timeLimit) + "\n";

                // -1 means not given. A value of 1 prints "Yes", and any other value, such as 0,
                // prints "No".
                if (chip != -1)
                    raceItem = raceItem + String.format(mContext.getString(R.string.item_race_chip), getYesOrNO(chip)) + "\n";

                if (medal != -1)
                    raceItem = raceItem + String.format(mContext.getString(R.string.item_race_medal), getYesOrNO(medal)) + "\n";

                if (premiums != null && !premiums.equals(""))
                    raceItem = raceItem + String.format(mContext.getString(R.string.item_race_premiums), premiums) + "\n";

                if (limitPerson != null && !limitPerson.equals(""))
                    raceItem = raceItem + String.format(mContext.getString(R.string.item_race_limit_person), limitPerson) + "\n";

                //create the text view into frame
                if (!raceItem.equals(""))
                    createTextView(raceItem);
            }
        }
    }

    private void createTextView(String text) {
        textView = new TextView(mContext);
        // Web URLs in the text, such as the regulation and sign-up links, become tappable.
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(16);
        // The extra newline leaves a blank line between stacked blocks.
        textView.setText(text + "\n");
        layoutFrame.addView(textView);
    }

    /**
     * Only exactly 1 counts as yes.
     */
    private String getYesOrNO(long value) {
        if (value == 1) {
            return "Yes";
        } else {
            return "No";
        }
    }
}
