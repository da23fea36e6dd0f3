/*
 * Binds the signed-in user's profile to an edit form inside the given layout. The constructor
 * reads the profile and string manager from the pref, looks up the child views, fills them, and
 * starts background loads of the country and city lists. The country and city managers arrive
 * later through setCountryMgr and setCityMgr. Photo actions from the photo panel go out through
 * the Event callback, while changePhoto and prepareRotate update the icon and the shared
 * tempBitmap. updateData copies the form back into the same profile object and reports whether any
 * value differed.
 */
package com.miviria.challenge.views;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.datas.mgrs.CityMgr;
import com.miviria.challenge.datas.mgrs.CountryMgr;
import com.miviria.challenge.frgs.utils.UrLoadCityTask;
import com.miviria.challenge.frgs.utils.UrLoadCountryTask;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.ios.GdFile;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.ImageViews.BezelImageView;
import com.miviria.challenge.views.dlgs.SimpleDlg;

import java.io.File;
import java.util.Calendar;

public class PersonalEditDataView {
	static private final String TAG = PersonalEditDataView.class.getSimpleName();
	
	/**
	 * Callback supplied by the host; in this class it is called only with TAKE_PICTURE or
	 * CHANGE_PHOTO, from the photo panel.
	 */
	public interface Event {
		public void doAction(EventType type);
	}
	
	public enum EventType {
		NONE,
		LOGOUT,
		UPDATE,
		CHANGE_PHOTO,
		TAKE_PICTURE
	}
	
	UserProfile _user_profile;
	MwPref _pref;
	LinearLayout _parent_layout;
	MWStringMgr _str_mgr;
	BezelImageView _user_icon_img;
	EditText _user_name_edit;
	Spinner _user_country_spinner;
	Spinner _user_city_spinner;
	Spinner _user_gender_spinner;
	TextView _user_date_txt;
	EditText heightText;
	EditText _user_weight_edit;
	EditText maxHeartRateText;
	Spinner _user_unit_spinner;
	CountryMgr _country_mgr;
	CityMgr _city_mgr;
	
	
	boolean _is_data_changed;
	boolean _is_photo_changed;
	/**
	 * Set by changePhoto to the copy made by createNewImage, or by updateData after a rotation;
	 * any non-null value makes updateData report a change.
	 */
	String _user_photo_path = null;
	/**
	 * Stays null until the date dialog's OK is pressed; updateData takes the birthday from it only
	 * when it is set.
	 */
	DatePickerView _date_picker = null;
	
	
	private PhotoFunctionsView photoFunctionsView;
	/**
	 * Accumulated rotation in degrees, kept in 0, 90, 180 or 270; a non-zero value makes
	 * updateData save the rotated image.
	 */
	private int rotateValue = 0;
	/**
	 * Bitmap currently shown in the icon; each rotation feeds it back into rotateBitmap, so turns
	 * build on one another.
	 */
	private Bitmap tempBitmap = null;
	
	Event _evt;
	
	/**
	 * Fields must be set before findViews and initViews, because initViews reads the profile and
	 * the views; the pref must hold a profile, since initViews dereferences it without a check.
	 */
	public PersonalEditDataView(MwPref pref, LinearLayout parent, Event event) {
		_pref = pref;
		_user_profile = _pref.getUserProfile();
		_parent_layout = parent;
		_str_mgr = _pref.getStrMgr();
		_evt = event;
		
		findViews();
		initViews();
	}
	
	/**
	 * The cast is unchecked, so a view of the wrong type only fails with ClassCastException where
	 * the result is assigned.
	 */
	public final <E extends View> E getView(int id) {
		return (E)(_parent_layout.findViewById(id));
	}
	
	/**
	 * A null manager is ignored and any earlier one is kept. The spinner is rebuilt from the
	 * manager's names, and the profile's country id is mapped to a position through id2pos.
	 */
	public void setCountryMgr(CountryMgr mgr) {
		if (mgr == null) {
			return;
		}
		
		_country_mgr = mgr;
		ArrayAdapter adapter = new ArrayAdapter<String>(_parent_layout.getContext(), R.layout.sport_spinner_text, _country_mgr.getCountryNameArray());
		adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
		_user_country_spinner.setAdapter(adapter);
		
		if (_country_mgr != null && _user_profile != null) {
			_user_country_spinner.setSelection(_country_mgr.id2pos(_user_profile.country_id));
		}
	}
	
	/**
	 * Same pattern as setCountryMgr, using the city names and the profile's city id.
	 */
	public void setCityMgr(CityMgr mgr) {
		if (mgr == null) {
			return;
		}
		
		_city_mgr = mgr;
		ArrayAdapter adapter = new ArrayAdapter<String>(_parent_layout.getContext(), R.layout.sport_spinner_text, _city_mgr.getCityNameArray());
		adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
		_user_city_spinner.setAdapter(adapter);
		
		if (_city_mgr != null && _user_profile != null) {
			_user_city_spinner.setSelection(_city_mgr.id2pos(_user_profile.city_id));
		}
	}
	
	public UserProfile getUserProfile() {
		return _user_profile;
	}
	
	public boolean isDataChanged() {
		return _is_data_changed;
	}
	
	public boolean isPhotoChanged() {
		return _is_photo_changed;
	}
	
	public String getPhotoPath() {
		return _user_photo_path;
	}
	
	void findViews() {
		_user_icon_img = getView(R.id.user_icon_img);
		_user_name_edit = getView(R.id.user_name_edit);
		_user_country_spinner = getView(R.id.user_country_spinner);
		_user_city_spinner = getView(R.id.user_city_spinner);
		_user_gender_spinner = getView(R.id.user_gender_spinner);
		_user_date_txt = getView(R.id.user_date_txt);
		heightText = getView(R.id.personalEditView_heightText);
		_user_weight_edit = getView(R.id.user_weight_edit);
		maxHeartRateText = getView(R.id.personalEditView_maxHeartRateText);
		_user_unit_spinner = getView(R.id.user_unit_spinner);
		photoFunctionsView = getView(R.id.personalEditView_photoFunctions);
	}
	
	void initViews() {
		// Tags the layout with this object, so code holding only the layout can reach this view.
		_parent_layout.setTag(this);
		
		UrLoadCountryTask c_task = new UrLoadCountryTask(_parent_layout.getContext(), _parent_layout);
		c_task.execute();
		
		// The city list is loaded for the country stored in the profile, not for the country
		// currently chosen in the spinner.
		UrLoadCityTask ct_task = new UrLoadCityTask(_parent_layout.getContext(), _parent_layout, _user_profile.country_id);
		ct_task.execute();
		
		// A local image file at the pref's path takes priority; the remote img_url is used only
		// when that file is absent and the URL is non-empty.
		if (GdFile.isFileExist(_pref.getUserImagePath())) {
			BitmapDrawable ben = (BitmapDrawable)(BitmapDrawable.createFromPath(_pref.getUserImagePath()));
			if (_user_icon_img != null && ben != null && ben.getBitmap() != null && !ben.getBitmap().isRecycled()) {
				_user_icon_img.setImageDrawable(ben);
			}
		} else {
			if(!TextUtils.isEmpty(_user_profile.img_url)) {
				UtilsMgr.getImageLoader(_parent_layout.getContext())
						.displayImage(_user_profile.img_url, _user_icon_img, UtilsMgr.getDisplayOptions(), null);
			}
		}
		
		ArrayAdapter adapter = new ArrayAdapter<String>(_parent_layout.getContext(), R.layout.sport_spinner_text, _parent_layout.getContext().getResources().getStringArray(R.array.genders));
		adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
		_user_gender_spinner.setAdapter(adapter);
		
		ArrayAdapter adapterUnit = new ArrayAdapter<String>(_parent_layout.getContext(), R.layout.sport_spinner_text, _parent_layout.getContext().getResources().getStringArray(R.array.distance_units));
		adapterUnit.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
		_user_unit_spinner.setAdapter(adapterUnit);
		
		_user_name_edit.setText(_user_profile.name);
		// The gender value is used directly as the spinner position, so it must index the genders
		// array.
		_user_gender_spinner.setSelection(_user_profile.gender);
		heightText.setText(String.valueOf(_user_profile.height));
		_user_weight_edit.setText(String.valueOf(_user_profile.weight));
		maxHeartRateText.setText(String.valueOf(_user_profile.maxHeartRate));
		// The unit is stored 1-based: unit 1 selects position 0, and unit 2 selects position 1.
		_user_unit_spinner.setSelection(_user_profile.unit - 1);
		_user_date_txt.setText(_user_profile.getBirthday());
		
		_user_date_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final DatePickerView picker = new DatePickerView(_parent_layout.getContext());
				picker.setDate(_user_profile.b_year, _user_profile.b_month, _user_profile.b_day);
				// Years outside 1916 to 2015 cannot be picked.
				picker.setYearPickerRange(1916, 2015);
				
				FragmentManager frgManager = ((MWMainActivity)_parent_layout.getContext()).getSupportFragmentManager();
		        FragmentTransaction fragmentTransaction = frgManager.beginTransaction();
		        // Any dialog already shown under the same tag is removed in this transaction
		        // first, so the new dialog replaces it rather than stacking.
		        Fragment prev = ((MWMainActivity)_parent_layout.getContext()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
                if (prev != null) {
                    fragmentTransaction.remove(prev);
                }
                fragmentTransaction.addToBackStack(null);
                
				SimpleDlg s_dlg = new SimpleDlg(_parent_layout.getContext());
				s_dlg.setTitle(R.string.date);
				s_dlg.setView(picker.getView());
				s_dlg.setOnOkClick(new SimpleDlg.onOKClick() {
					
					@Override
					public void okClick(View vv) {
						// Stores the picker for updateData even when the tag holds no
						// DatePickerView. The text adds 1 to Calendar's 0-based month and uses no
						// zero padding, e.g. 7 March 2000 shows as 2000/3/7.
						_date_picker = picker;
						DatePickerView date_view = (DatePickerView)(vv.getTag());
						if (date_view != null) {
							Calendar cal = date_view.getCalendar();
		    				String date = String.valueOf(cal.get(Calendar.YEAR)) + "/" +
		    						String.valueOf(cal.get(Calendar.MONTH) + 1) + "/" +
		    						String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		    				_user_date_txt.setText(date);
						}
					}
				});
				
                s_dlg.show(fragmentTransaction, "simple_dlg_tag");
			}
		});
		
		_user_icon_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The icon's selected state mirrors the panel's visibility, so passing the current
				// state toggles it: unselected opens the panel, selected closes it.
				refreshPhotoFunctions(_user_icon_img.isSelected());
			}
		});
		
		photoFunctionsView.setVisibility(View.GONE);
		photoFunctionsView.setupViewClickListener(new PhotoFunctionsView.ViewClickListener() {
			
			@Override
			public void takePicture() {
				if (_evt != null) {
					// Passing true closes the panel before the host handles the action.
					refreshPhotoFunctions(true);
					_evt.doAction(EventType.TAKE_PICTURE);
				}
			}
			
			@Override
			public void rotateImage() {
				// Four taps bring the value back to 0; for example 270 + 90 gives 360, which
				// becomes 0 modulo 360.
				rotateValue = (rotateValue + 90) % 360;
				// isSave false turns only the displayed bitmap by 90 degrees; saving waits for
				// updateData.
				prepareRotate(90, false);
			}
			
			@Override
			public void choosePhoto() {
				if (_evt != null) {
					refreshPhotoFunctions(true);
					_evt.doAction(EventType.CHANGE_PHOTO);
				}
			}
		});
	}
	
	/**
	 * Loads the image file into tempBitmap only on the first call, then hands it to the pref's
	 * rotateBitmap with angle r. updateData calls it with r 0 and isSave true to write the
	 * accumulated rotation.
	 */
	private void prepareRotate(int r, boolean isSave) {
		String imagePath = _pref.getUserImagePath();
		if (tempBitmap == null && GdFile.isFileExist(imagePath)) {
			tempBitmap = ((BitmapDrawable)(BitmapDrawable.createFromPath(imagePath))).getBitmap();
		}
		tempBitmap = _pref.rotateBitmap(imagePath, tempBitmap, r, isSave);
		if (_user_icon_img != null && tempBitmap != null && !tempBitmap.isRecycled()) {
			_user_icon_img.setImageBitmap(tempBitmap);
		}
	}
	
	/**
	 * isSelect is the icon's state before the toggle; afterwards the icon is selected exactly when
	 * the panel is visible.
	 */
	private void refreshPhotoFunctions(boolean isSelect) {
		_user_icon_img.setSelected(!isSelect);
		if (!isSelect) {
			photoFunctionsView.setVisibility(View.VISIBLE);
		} else {
			photoFunctionsView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing unless the path names a regular file. The file is copied through
	 * createNewImage, and tempBitmap is replaced so later rotations start from the new photo.
	 */
	public void changePhoto(String selectedImagePath) {
		File test = new File(selectedImagePath);
		if (test.isFile()) {
			_user_photo_path = _pref.createNewImage(selectedImagePath);
			if (_user_photo_path != null) {
				BitmapDrawable ben = (BitmapDrawable)(BitmapDrawable.createFromPath(_user_photo_path));
				tempBitmap = ben != null ? ben.getBitmap() : null;
				if (_user_icon_img != null && ben != null && ben.getBitmap() != null && !ben.getBitmap().isRecycled()) {
					_user_icon_img.setImageDrawable(ben);
				}
			}
		}
	}
	
	/**
	 * Compares each form value with the profile, writes any that differ into the profile object
	 * returned by getUserProfile, and returns true if at least one differed or a photo path is
	 * set.
	 */
	public boolean updateData() {
		boolean is_change = false;
		// The rotation is saved first so that the photo path is set before the photo check below.
		if (rotateValue != 0) {
			prepareRotate(0, true);
			_user_photo_path = _pref.getUserImagePath();
		}
		
		String newName = _user_name_edit.getText().toString();
		// An empty name is ignored and the old name kept.
		if (newName != null && !TextUtils.isEmpty(newName) && !TextUtils.equals(newName, _user_profile.name)) {
			is_change = true;
			_user_profile.name = newName;
		}
		
		// The selected spinner position is mapped back to an id through pos2Id; without a manager
		// the stored id is left as it is.
		if (_country_mgr != null && _user_profile.country_id != _country_mgr.pos2Id(_user_country_spinner.getSelectedItemPosition())) {
			is_change = true;
			_user_profile.country_id = _country_mgr.pos2Id(_user_country_spinner.getSelectedItemPosition());
		}
		
		if (_city_mgr != null && _user_profile.city_id != _city_mgr.pos2Id(_user_city_spinner.getSelectedItemPosition())) {
			is_change = true;
			_user_profile.city_id = _city_mgr.pos2Id(_user_city_spinner.getSelectedItemPosition());
		}
		
		if (_user_profile.gender != _user_gender_spinner.getSelectedItemPosition()) {
			is_change = true;
			_user_profile.gender = _user_gender_spinner.getSelectedItemPosition();
		}
		
		// The birthday is compared only if the date dialog was confirmed at least once.
		if (_date_picker != null) {
			Calendar cal = _date_picker.getCalendar();
			if (_user_profile.b_year != cal.get(Calendar.YEAR) ||
				_user_profile.b_month != (cal.get(Calendar.MONTH) + 1) ||
				_user_profile.b_day != cal.get(Calendar.DAY_OF_MONTH)) {
				is_change = true;
				_user_profile.b_year = cal.get(Calendar.YEAR);
				_user_profile.b_month = cal.get(Calendar.MONTH) + 1;
				_user_profile.b_day = cal.get(Calendar.DAY_OF_MONTH);
			}
		}
		
		if (_user_photo_path != null) {
			is_change = true;
		}
		
		// Empty, unparsable or non-positive input keeps the old height; for example "0" or "abc"
		// both leave it unchanged.
		if (heightText.getText().length() != 0) {
			try {
				double newHeight = Double.parseDouble(heightText.getText().toString());
				if (newHeight > 0 && _user_profile.height != newHeight) {
					is_change = true;
					_user_profile.height = newHeight;
				}
			} catch (NumberFormatException e) {
			}
		}
		
		if (_user_weight_edit.getText().length() != 0) {
			try {
				double newWeight = Double.parseDouble(_user_weight_edit.getText().toString());
				if (newWeight > 0 && _user_profile.weight != newWeight) {
					is_change = true;
					_user_profile.weight = newWeight;
				}
			} catch (NumberFormatException e) {
			}
		}
		
		if (maxHeartRateText.getText().length() != 0) {
			try {
				int newMaxHeartRate = Integer.parseInt(maxHeartRateText.getText().toString());
				if (newMaxHeartRate > 0 && _user_profile.maxHeartRate != newMaxHeartRate) {
					is_change = true;
					_user_profile.maxHeartRate = newMaxHeartRate;
				}
			} catch (NumberFormatException e) {
			}
		}
		
		// Position 1 stores unit 2, and any other position stores 1; with nothing selected the
		// position is -1, which compares as 0 and so sets unit 1.
		if (_user_profile.unit != (_user_unit_spinner.getSelectedItemPosition() + 1)) {
			is_change = true;
			_user_profile.unit = _user_unit_spinner.getSelectedItemPosition() == 1 ? 2 : 1;
		}
		
		return is_change;
	}
}
