/*
 * Builds the form for editing one race record inside a given LinearLayout. The constructor
 * collects the race's usable items, findViews binds the widgets and wires the listeners, and
 * initViews fills the user header with avatar, name and the current time. The add buttons only
 * report taps through Event; rows appear once the host calls addCert or addPhoto, which build a
 * PhotoItemView row and can store the item in the shared RaceRecord. The time dialog writes the
 * official time straight into that record, updateRaceRecord copies the other inputs into it on
 * request, and removing a row goes through a confirm dialog first.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.RaceItem;
import com.miviria.challenge.datas.RaceRecord;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.SimpleConfirmDialogFragment;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.ios.GdFile;
import com.miviria.challenge.views.ImageViews.BezelImageView;
import com.miviria.challenge.views.dlgs.SimpleDlg;

import java.util.Arrays;
import java.util.List;

public class RaceRecordEditView {

	private static final String TAG = RaceRecordEditView.class.getSimpleName();

	/**
	 * Only the button taps are reported here; no row is added until the host calls addCert or
	 * addPhoto.
	 */
	public interface Event{
		public void addPhoto();
		public void addCert();
	}


	android.content.Context						mContext;
	LinearLayout								_parent_layout;

	LinearLayout								_cert_layout;
	LinearLayout								_photos_layout;
	ImageView									_race_type_img;
	RelativeLayout								_user_layout;
	BezelImageView								_user_icon_img;
	TextView									_user_name_txt;
	TextView									_user_workout_date_txt;
	Spinner										_race_type_spinner;
	/**
	 * Item ids, read back by spinner position in updateRaceRecord.
	 */
	String[]									_race_item_ids;
	/**
	 * Labels for the spinner adapter; a null array becomes an empty list in findViews.
	 */
	String[]									_race_item_list;
	EditText									_total_rank_edit;
	EditText									_total_num_edit;
	EditText									_grp_rank_edit;
	EditText									_grp_num_edit;
	EditText									_sport_desc_edit;
	TextView									_sport_time_txt;
	ImageButton									_sport_add_cert_imgbtn;
	ImageButton									_sport_add_photo_imgbtn;

	/**
	 * Set once when the view is built and shown as the workout date; nothing shown here updates it
	 * later.
	 */
	Time 										_ctime;

	Event                                       _evt;
	MWStringMgr                                 _str_mgr;
	UserProfile									_user_profile;
	Race                                        _race;
	/**
	 * Shared with the caller and changed in place by the time dialog, addCert, addPhoto, photo
	 * removal and updateRaceRecord.
	 */
	RaceRecord                                  _race_record;

	public RaceRecordEditView(ViewGroup parent, Event evt, UserProfile user, Race race, RaceRecord race_record, MWStringMgr str_mgr){
		_evt = evt;
		_user_profile = user;
		_race = race;
		_race_record =  race_record;
		_str_mgr = str_mgr;

		// Kept so confirmRemove can reach the activity's fragment manager and strings.
		mContext = parent.getContext();

		// When the race has no items, both arrays stay null. Otherwise both hold the usable items
		// and are indexed alike, so a spinner position maps straight to an id.
		List<RaceItem> race_items = _race.getRaceItems();
		if (race_items != null && race_items.size() > 0){
			_race_item_ids = new String[race_items.size()];
			_race_item_list = new String[race_items.size()];
			int n = 0;
			for (int i = 0; i < race_items.size(); i++){
				RaceItem item = race_items.get(i);
				// Skipped items (null or intervalNo() <= 0) are dropped from both arrays together,
				// which keeps the remaining indexes aligned.
				if (item == null || item.intervalNo() <=0) continue;
				_race_item_ids[n] = item.getId();
				_race_item_list[n] = item.getItemString();
				n++;
			}
			// Trims both arrays to the n items kept; with 3 items of which one is skipped, both
			// shrink from length 3 to 2.
			_race_item_ids = Arrays.copyOf(_race_item_ids, n);
			_race_item_list = Arrays.copyOf(_race_item_list, n);
		}

		// The parent is cast to LinearLayout and every widget is looked up inside it, so it must
		// already hold the edit layout.
		_parent_layout = (LinearLayout)parent;
		// Runs after the arrays are built because the spinner adapter reads _race_item_list;
		// initViews then fills the widgets bound here.
		findViews();
		initViews();
	}

	public View getView(){
		return _parent_layout;
	}

	void findViews(){
		_race_type_img = (ImageView)_parent_layout.findViewById(R.id.race_type_img);
		_user_layout = (RelativeLayout)_parent_layout.findViewById(R.id.user_layout);
		_user_icon_img = (BezelImageView)_parent_layout.findViewById(R.id.user_icon_img);
		_user_name_txt = (TextView)_parent_layout.findViewById(R.id.user_name_txt);
		_user_workout_date_txt = (TextView)_parent_layout.findViewById(R.id.user_workout_date_txt);
		_race_type_spinner = (Spinner)_parent_layout.findViewById(R.id.race_item_spinner);
		_sport_time_txt = (TextView)_parent_layout.findViewById(R.id.sport_time_txt);
		_total_rank_edit = (EditText)_parent_layout.findViewById(R.id.total_rank_edit);
		_total_num_edit = (EditText)_parent_layout.findViewById(R.id.total_attend_num_edit);
		_grp_rank_edit = (EditText)_parent_layout.findViewById(R.id.group_rank_edit);
		_grp_num_edit = (EditText)_parent_layout.findViewById(R.id.group_attend_num_edit);
		_sport_desc_edit = (EditText)_parent_layout.findViewById(R.id.sport_desc_edit);
		_sport_add_cert_imgbtn = (ImageButton)_parent_layout.findViewById(R.id.add_cert_imgbtn);
		_cert_layout = (LinearLayout)_parent_layout.findViewById(R.id.cert_layout);
		_sport_add_photo_imgbtn = (ImageButton)_parent_layout.findViewById(R.id.add_photo_imgbtn);
		_photos_layout = (LinearLayout)_parent_layout.findViewById(R.id.photos_layout);

		_sport_time_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TimePickerView time_view = new TimePickerView(_parent_layout.getContext(), false);
				FragmentTransaction ft = ((MWMainActivity)_parent_layout.getContext()).getSupportFragmentManager().beginTransaction();
		    	// Any dialog already shown under the same tag is removed in this transaction, so
		    	// repeated taps don't stack several time dialogs.
		    	Fragment frg = ((MWMainActivity)_parent_layout.getContext()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
		    	if (frg != null) ft.remove(frg);
		    	// Back-stacked so the back key pops this dialog transaction.
		    	ft.addToBackStack(null);
				SimpleDlg dlg = new SimpleDlg(_parent_layout.getContext());
				dlg.setTitle(R.string.time);
				dlg.setView(time_view.getView());
			    dlg.setOnOkClick(new SimpleDlg.onOKClick() {
					@Override
					public void okClick(View dialogView) {
						// The picker is read back from the dialog view's tag; if that tag is null,
						// the record and the text stay unchanged.
						TimePickerView tpv = (TimePickerView)dialogView.getTag();
						if (tpv != null){
							// Stored as total seconds: 1 h 2 m 3 s gives 3600 + 120 + 3 = 3723,
							// and the text shows 01h:02m:03s.
							_race_record._offical_time_interval = tpv.getHour() * 3600 + tpv.getMin() * 60 +  tpv.getSec();
							String time = String.format("%02dh:%02dm:%02ds", tpv.getHour(), tpv.getMin(), tpv.getSec());
							_sport_time_txt.setText(time);
						}
					}
			    });
			    dlg.show(ft, "simple_dlg_tag");
			}
		});

		// When the race has no items an empty array is used, so the adapter never gets null and
		// the spinner is simply empty.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(_parent_layout.getContext(),
	        R.layout.sport_spinner_text, _race_item_list != null ? _race_item_list : new String[0]);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
		_race_type_spinner.setAdapter(spinnerArrayAdapter);

		_sport_add_cert_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null _evt makes both add buttons do nothing.
				if (_evt != null) _evt.addCert();
			}
		});

		_sport_add_photo_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_evt != null) _evt.addPhoto();
			}
		});
	}

	void initViews(){
		_ctime = new Time();
        _ctime.setToNow();

		// A local image file wins over the URL; the URL goes to the shared image loader only when
		// no file exists and the URL is non-empty.
		if (GdFile.isFileExist(_user_profile.img_path)){
			BitmapDrawable bd = (BitmapDrawable)BitmapDrawable.createFromPath(_user_profile.img_path);
			// A missing, undecodable or recycled bitmap leaves the icon as it was.
			if (_user_icon_img != null && bd != null && bd.getBitmap() != null && !bd.getBitmap().isRecycled()){
				_user_icon_img.setImageDrawable(bd);
			}
		}
		else
		if (!TextUtils.isEmpty(_user_profile.img_url)) {
			UtilsMgr.getImageLoader(_parent_layout.getContext()).displayImage(_user_profile.img_url, _user_icon_img, UtilsMgr.getDisplayOptions(), null);
		}

		_user_name_txt.setText(_user_profile.name);
		// Time.month counts from 0, hence the +1; the text is a zero-padded year-month-day, a line
		// break, then hour:minute.
		_user_workout_date_txt.setText(String.format("%1$04d-%2$02d-%3$02d\n%4$02d:%5$02d", _ctime.year, _ctime.month + 1, _ctime.monthDay, _ctime.hour, _ctime.minute));
	}

	/**
	 * With toRecord false only the row is shown; with toRecord true the record's single _cert is
	 * replaced, while photos go through the record's addPhoto.
	 */
	public void addCert(PhotoItem photo_item, boolean toRecord){
		// Inflated without a parent, so the root's layout_ attributes are ignored and the row
		// takes the cert layout's default params on addView.
		LinearLayout v = (LinearLayout)LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.view_photo_item, null);
		// The remove callback goes through confirmRemove with the cert layout, so certs and photos
		// share one removal path.
		new PhotoItemView(v, photo_item, new PhotoItemView.Event() {
			@Override
			public void photoRemove(PhotoItem photo_item) {
				confirmRemove(_cert_layout, photo_item);
			}
		});
		_cert_layout.addView(v);
		_cert_layout.setVisibility(View.VISIBLE);
		if (toRecord) _race_record._cert = photo_item;
	}

	public void addPhoto(PhotoItem photo_item, boolean toRecord){
		LinearLayout v = (LinearLayout)LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.view_photo_item, null);
		new PhotoItemView(v, photo_item, new PhotoItemView.Event() {
			@Override
			public void photoRemove(PhotoItem photo_item) {
				confirmRemove(_photos_layout, photo_item);
			}
		});

		_photos_layout.addView(v);
		_photos_layout.setVisibility(View.VISIBLE);
		if (toRecord) _race_record.addPhoto(photo_item);
	}

	/**
	 * Fields are written in order. An empty or non-numeric count gives null, so nothing half
	 * updated is sent.
	 */
	public RaceRecord updateRaceRecord(){
		try{
			// Only NumberFormatException is caught, so this lookup needs at least one usable race
			// item and a selected spinner position.
			_race_record._item_id = _race_item_ids[_race_type_spinner.getSelectedItemPosition()];
			// Fields set before a failing parse stay set on the shared record even though null is
			// returned: an empty group count leaves the item id and both totals already written.
			_race_record._total_people = Integer.parseInt(_total_num_edit.getText().toString());
			_race_record._total_rank = Integer.parseInt(_total_rank_edit.getText().toString());
			_race_record._grp_people = Integer.parseInt(_grp_num_edit.getText().toString());
			_race_record._grp_rank = Integer.parseInt(_grp_rank_edit.getText().toString());
			// Free text with no checks, so an empty box saves an empty string.
			_race_record._description = _sport_desc_edit.getText().toString();
		}
		catch (NumberFormatException e){
			return null;
		}
		return _race_record;
	}

	private void confirmRemove(final LinearLayout layout, final PhotoItem photo_item){
		// The layout argument decides which list, certs or photos, loses the row.
		final String message = mContext.getString(R.string.confirm_to_remove_photo);
		FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
		SimpleConfirmDialogFragment dialog = new SimpleConfirmDialogFragment();
		dialog.setDisplayContent(message, null, null);
		dialog.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {

			@Override
			public void onClick(boolean confirm) {
				// Only a confirmed answer removes anything; cancelling leaves layout and record
				// untouched.
				if (confirm){
					if (photo_item != null)	removePhoto(layout, photo_item);
				}
			}
		});
		dialog.show(ft, TAG);
	}

	private void removePhoto(LinearLayout layout, PhotoItem photo_item){
        Log.d(TAG, "addPhoto removePhoto");
		// Nothing happens when the layout is null or already has no rows.
		if (layout != null && layout.getChildCount() > 0){
			// The row is found through the item's _view_obj, cast to PhotoItemView, whose base
			// view is detached.
			layout.removeView(((PhotoItemView)(photo_item._view_obj)).getBaseView());
	        // postInvalidate queues a redraw and may be called from any thread.
	        layout.postInvalidate();

	        if (_race_record != null){
	        	_race_record.removePhoto(photo_item);
	        }

	        // The layout is hidden once the record's _photos list is empty.
	        if (_race_record._photos.size() <= 0)  layout.setVisibility(View.GONE);
		}
	}

}
