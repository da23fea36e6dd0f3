/*
 * Shows a user's medals as rows of six icons inside the modal_layout child of the given layout.
 * The constructor and requeryMedal each start an UrLoadMedalsTask with this view and the queried
 * uid. setMedals builds the rows from a medal list, taking each icon from the medal's type
 * drawable. It replaces all earlier rows, and hides the whole given layout when the list is null
 * or empty.
 */
package com.miviria.challenge.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.Medal;
import com.miviria.challenge.frgs.utils.UrLoadMedalsTask;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.List;

public class MedalsView {
	MwPref _pref;
	LinearLayout _medal_layout;
	LinearLayout _show_medal_layout;

	/**
	 * -1 stands for no uid and reaches the task as null.
	 */
	long _query_uid = -1;

	public MedalsView(MwPref pref, LinearLayout title_layout, long query_uid) {
		_pref = pref;
		_show_medal_layout = title_layout;
		_query_uid = query_uid;
		findViews();

		new UrLoadMedalsTask(_show_medal_layout.getContext(), this
				, (_query_uid == -1) ? null : String.valueOf(_query_uid)).execute();
	}

	private void findViews() {
		_medal_layout = (LinearLayout) _show_medal_layout.findViewById(R.id.modal_layout);
	}

	/**
	 * Starts the same load as the constructor again, with the same uid.
	 */
	public void requeryMedal() {
		new UrLoadMedalsTask(_show_medal_layout.getContext(), this
				, (_query_uid == -1) ? null : String.valueOf(_query_uid)).execute();
	}

	public void setMedals(List<Medal> medals) {
		// Show medal or not
		if (medals != null && medals.size() > 0) {
			int row_header_pos = 0;
			int medal_count;

			// Clear old data
			if (_medal_layout.getChildCount() > 0) {
				_medal_layout.removeAllViews();
			}

			// Full rows of six, while more medals follow
			for (int i = 0; i + 6 < medals.size(); i = i + 6) {
				medal_count = 0;
				RelativeLayout owner_layout = (RelativeLayout) LayoutInflater.from(_show_medal_layout.getContext()).inflate(R.layout.subitem_home_medal, null);
				ImageView medal_col0 = (ImageView) owner_layout.findViewById(R.id.medal_col0);
				ImageView medal_col1 = (ImageView) owner_layout.findViewById(R.id.medal_col1);
				ImageView medal_col2 = (ImageView) owner_layout.findViewById(R.id.medal_col2);
				ImageView medal_col3 = (ImageView) owner_layout.findViewById(R.id.medal_col3);
				ImageView medal_col4 = (ImageView) owner_layout.findViewById(R.id.medal_col4);
				ImageView medal_col5 = (ImageView) owner_layout.findViewById(R.id.medal_col5);

				for (medal_count = 0; medal_count < 6; medal_count++) {
					Medal medal = medals.get(i + medal_count);
					switch (medal_count) {
						case 0:
							medal_col0.setImageResource(medal.getTypeRes());
							break;
						case 1:
							medal_col1.setImageResource(medal.getTypeRes());
							break;
						case 2:
							medal_col2.setImageResource(medal.getTypeRes());
							break;
						case 3:
							medal_col3.setImageResource(medal.getTypeRes());
							break;
						case 4:
							medal_col4.setImageResource(medal.getTypeRes());
							break;
						case 5:
							medal_col5.setImageResource(medal.getTypeRes());
							break;
					}
				}
				_medal_layout.addView(owner_layout);
				row_header_pos = i + 6;
			}

			// For any non-empty list one test holds: row_header_pos equals size minus one only
			// when a single medal remains, and then size % 6 is 1. So a last row is always added;
			// for example, 13 medals give 12 == 12 but 13 % 6 == 1, and 6 medals give 0 != 5.
			if (row_header_pos != medals.size() -1 || medals.size() % 6 == 1) {
				// Last row with the remaining medals
				medal_count = 0;
				RelativeLayout owner_layout = (RelativeLayout) LayoutInflater.from(_show_medal_layout.getContext()).inflate(R.layout.subitem_home_medal, null);
				ImageView medal_col0 = (ImageView) owner_layout.findViewById(R.id.medal_col0);
				ImageView medal_col1 = (ImageView) owner_layout.findViewById(R.id.medal_col1);
				ImageView medal_col2 = (ImageView) owner_layout.findViewById(R.id.medal_col2);
				ImageView medal_col3 = (ImageView) owner_layout.findViewById(R.id.medal_col3);
				ImageView medal_col4 = (ImageView) owner_layout.findViewById(R.id.medal_col4);
				ImageView medal_col5 = (ImageView) owner_layout.findViewById(R.id.medal_col5);

				// medal_count restarts at 0, so the remaining medals fill from column 0, and
				// columns past them keep whatever the layout sets.
				for (int medal_pos = row_header_pos; medal_pos < medals.size(); medal_pos++ , medal_count++) {
					Medal medal = medals.get(medal_pos);
					switch (medal_count) {
						case 0:
							medal_col0.setImageResource(medal.getTypeRes());
							break;
						case 1:
							medal_col1.setImageResource(medal.getTypeRes());
							break;
						case 2:
							medal_col2.setImageResource(medal.getTypeRes());
							break;
						case 3:
							medal_col3.setImageResource(medal.getTypeRes());
							break;
						case 4:
							medal_col4.setImageResource(medal.getTypeRes());
							break;
						case 5:
							medal_col5.setImageResource(medal.getTypeRes());
							break;
					}
				}
				_medal_layout.addView(owner_layout);
			}

			// The outer layout is shown again in case an earlier empty list hid it.
			_show_medal_layout.setVisibility(View.VISIBLE);
			_medal_layout.setVisibility(View.VISIBLE);
		} else {
			_show_medal_layout.setVisibility(View.GONE);
		}
	}
}
