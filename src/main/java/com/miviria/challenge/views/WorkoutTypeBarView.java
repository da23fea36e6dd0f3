package com.miviria.challenge.views;

import android.view.View;
import android.widget.LinearLayout;

import com.miviria.challenge.R;

/**
 * The workout-type bar of the workout set-up page: free run, distance run, time run, calorie run,
 * ride, and "add a record by hand". The bar's entries are views inside the given layout (see the
 * ids in findViews); the chosen type's entry is shown selected. A tap selects the entry and tells
 * the Event; the hand-entry button only reports CLICK_MANUAL_ADD and keeps the selection.
 */
public class WorkoutTypeBarView {

    public enum EventType {
        NONE,
        CLICK_BASIC_RUN,
        CLICK_DIST_RUN,
        CLICK_TIME_RUN,
        CLICK_CALORIES_RUN,
        CLICK_BIKE,
        CLICK_MANUAL_ADD
    }

    public interface Event {
        void doAction(EventType type);
    }

    private final LinearLayout _parent_layout;
    private final Event _evt;
    private EventType _selected;

    private final EventType[] _types = {
            EventType.CLICK_BASIC_RUN,
            EventType.CLICK_DIST_RUN,
            EventType.CLICK_TIME_RUN,
            EventType.CLICK_CALORIES_RUN,
            EventType.CLICK_BIKE,
            EventType.CLICK_MANUAL_ADD
    };
    private final View[] _entries = new View[_types.length];

    public WorkoutTypeBarView(LinearLayout layout, Event evt, EventType init_type) {
        _parent_layout = layout;
        _evt = evt;
        _selected = init_type;
        findViews();
        initViews();
    }

    private void findViews() {
        if (_parent_layout == null) {
            return;
        }
        _entries[0] = _parent_layout.findViewById(R.id.workoutTypeBar_basicRun);
        _entries[1] = _parent_layout.findViewById(R.id.workoutTypeBar_distRun);
        _entries[2] = _parent_layout.findViewById(R.id.workoutTypeBar_timeRun);
        _entries[3] = _parent_layout.findViewById(R.id.workoutTypeBar_caloriesRun);
        _entries[4] = _parent_layout.findViewById(R.id.workoutTypeBar_bike);
        _entries[5] = _parent_layout.findViewById(R.id.workoutTypeBar_manualAdd);
    }

    private void initViews() {
        for (int i = 0; i < _entries.length; i++) {
            View entry = _entries[i];
            if (entry == null) {
                continue;
            }
            final EventType type = _types[i];
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type != EventType.CLICK_MANUAL_ADD) {
                        _selected = type;
                        showSelection();
                    }
                    if (_evt != null) {
                        _evt.doAction(type);
                    }
                }
            });
        }
        showSelection();
    }

    private void showSelection() {
        for (int i = 0; i < _entries.length; i++) {
            if (_entries[i] != null) {
                _entries[i].setSelected(_types[i] == _selected);
            }
        }
    }
}
