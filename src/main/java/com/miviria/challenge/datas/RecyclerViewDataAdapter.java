/*
 * Shows the race sections in a RecyclerView as one flat list. buildRows turns mSections into
 * mRows, with each section's title string followed by its races. Position 0 is always the filter
 * row, and row n maps to mRows[n - 1]. getItemViewType picks the layout from the type of that
 * object. Every change to the sections must go through add, so that mRows is rebuilt before the
 * views are told to refresh.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * The race calendar of the new race list: a filter row on top, then each section's title followed
 * by its races. The filter row shows the area of the stored race condition and opens the filter
 * page (FragID.SETUP_RACE_CONDITION); a race row opens the race (FragID.RACE_DETAIL_NEW). The
 * context must be an MWMainActivity.
 */
public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = RecyclerViewDataAdapter.class.getSimpleName();

    /**
     * View types for the filter row, a section title and a race; onCreateViewHolder picks the
     * layout from these values and onBindViewHolder checks the holder class.
     */
    private static final int TYPE_FILTER = 0;
    private static final int TYPE_SECTION = 1;
    private static final int TYPE_RACE = 2;

    private Context mContext;
    private MwPref mwPref;
    private LayoutInflater mInflater;
    private ArrayList<RaceModelSection> mSections = new ArrayList<RaceModelSection>();
    /**
     * Flattened rows after the filter row: a section title (String) or a Race.
     */
    private ArrayList<Object> mRows = new ArrayList<Object>();

    public RecyclerViewDataAdapter(Context context, MwPref pref, ArrayList<RaceModelSection> sections) {
        mContext = context;
        mwPref = pref;
        mInflater = LayoutInflater.from(context);
        if (sections != null)
            mSections.addAll(sections);
        // The rows are built here so getItemCount and getItemViewType are valid before the first
        // layout.
        buildRows();
    }

    /**
     * Appends the sections, or replaces them when removeAll is true, and rebuilds the rows. A null
     * list adds nothing.
     */
    public void add(ArrayList<RaceModelSection> sections, boolean removeAll) {
        // The copy is taken before clearing, so add(sections, true) still works when it is given
        // the sections list the adapter already holds.
        ArrayList<RaceModelSection> items = (sections != null) ? new ArrayList<RaceModelSection>(sections) : new ArrayList<RaceModelSection>();
        if (removeAll) {
            mSections.clear();
        }
        mSections.addAll(items);
        // mRows must be rebuilt before notifyDataSetChanged, because the counts and view types it
        // triggers are read from mRows.
        buildRows();
        notifyDataSetChanged();
    }

    /**
     * Example: section "A" with races r1 and r2, then section "B" with no races, gives mRows ["A",
     * r1, r2, "B"], so positions 1 to 4 follow the filter row and the item count is 5. A null
     * section is skipped whole, and a section with no races still gets its title row.
     */
    private void buildRows() {
        mRows.clear();
        for (RaceModelSection section : mSections) {
            if (section == null)
                continue;
            // A null title becomes "" so the row is still a String and keeps its place as a
            // section title.
            mRows.add(section.getTitle() != null ? section.getTitle() : "");
            ArrayList<Race> races = section.getRaces();
            if (races != null) {
                for (Race race : races) {
                    if (race != null)
                        mRows.add(race);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_FILTER;
        // Every object in mRows is either a String or a Race, so anything that is not a Race is a
        // section title.
        return (mRows.get(position - 1) instanceof Race) ? TYPE_RACE : TYPE_SECTION;
    }

    @Override
    public int getItemCount() {
        // The extra row is the filter, which is there even with no sections, so the count is never
        // below 1.
        return mRows.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FILTER) {
            return new FilterViewHolder(mInflater.inflate(R.layout.item_race_section_filter, parent, false));
        } else if (viewType == TYPE_SECTION) {
            return new SectionViewHolder(mInflater.inflate(R.layout.item_race_section_title, parent, false));
        }
        // Any type other than filter or section gets the race layout.
        return new RaceViewHolder(mInflater.inflate(R.layout.item_race_section_race, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilterViewHolder) {
            FilterViewHolder viewHolder = (FilterViewHolder) holder;
            // The area is read from the preferences on each bind, so after the condition changes
            // the label only updates once this row is bound again.
            viewHolder.textViewArea.setText(areaName());
            viewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.SETUP_RACE_CONDITION, false, true, null);
                }
            });
        } else if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).textViewTitle.setText((String) mRows.get(position - 1));
        } else if (holder instanceof RaceViewHolder) {
            // Final so the click opens the race bound to this cell now, not one from an earlier
            // bind.
            final Race race = (Race) mRows.get(position - 1);
            RaceViewHolder viewHolder = (RaceViewHolder) holder;
            viewHolder.textViewName.setText(race.getName() != null ? race.getName() : "");
            viewHolder.textViewDate.setText(race.getDate() != null ? race.getDate() : "");
            viewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_DETAIL_NEW, false, true, race);
                }
            });
        }
    }

    /**
     * The area of the stored race condition from R.array.area_items; the first entry (all areas)
     * when no condition is stored or its index is out of range.
     */
    private String areaName() {
        String[] areas = mContext.getResources().getStringArray(R.array.area_items);
        // With no areas there is nothing to index, so an empty label is shown.
        if (areas.length == 0)
            return "";
        int index = 0;
        RaceCondition condition = (mwPref != null) ? mwPref.getRaceCondition() : null;
        // The stored index is only used when it falls inside the array. For example, index 5 with
        // 3 areas falls back to 0, and so does -1.
        if (condition != null && condition.getAreaIndex() >= 0 && condition.getAreaIndex() < areas.length)
            index = condition.getAreaIndex();
        return areas[index];
    }

    /**
     * Each holder finds its views once when its layout is inflated; the view ids must exist in the
     * layout chosen for that type.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected TextView textViewArea;

        public FilterViewHolder(View v) {
            super(v);
            layoutFrame = (LinearLayout) v.findViewById(R.id.itemRaceSectionFilter_frame);
            textViewArea = (TextView) v.findViewById(R.id.itemRaceSectionFilter_area);
        }
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        protected TextView textViewTitle;

        public SectionViewHolder(View v) {
            super(v);
            textViewTitle = (TextView) v.findViewById(R.id.itemRaceSectionTitle_title);
        }
    }

    public class RaceViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected TextView textViewName;
        protected TextView textViewDate;

        public RaceViewHolder(View v) {
            super(v);
            layoutFrame = (LinearLayout) v.findViewById(R.id.itemRaceSectionRace_frame);
            textViewName = (TextView) v.findViewById(R.id.itemRaceSectionRace_name);
            textViewDate = (TextView) v.findViewById(R.id.itemRaceSectionRace_date);
        }
    }
}
