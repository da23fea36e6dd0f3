package com.miviria.challenge.views;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.ios.GdFile;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.dlgs.SimpleDlg;

import java.util.Calendar;
import java.util.Locale;

/**
 * The form for adding (shoes null) or editing a pair of shoes: picture, brand, model, distance
 * already run in them (typed in the user's unit, kept in km), purchase date, in use or retired,
 * default pair, and a description. Tapping the picture asks the host for a new one
 * (Event.changePhoto), which comes back through updatePhoto. The form's values go into the pair
 * only in updateShoes, which refuses a pair without a brand.
 */
public class ShoesEditView {
    private static final String DATE_DLG_TAG = "shoes_date_dlg_tag";

    public interface Event {
        void changePhoto();
    }

    private final FragmentActivity mActivity;
    private final MwPref _pref;
    private final Event _evt;
    private final boolean _is_new;
    private final Shoes _shoes;
    private String _img_path = null;
    private final Calendar _own_date = Calendar.getInstance();

    private View _root_view;
    private ImageView _photo_img;
    private EditText _brand_edit;
    private EditText _model_edit;
    private EditText _init_dist_edit;
    private TextView _dist_unit_txt;
    private TextView _date_txt;
    private CheckBox _duty_chk;
    private CheckBox _default_chk;
    private EditText _desc_edit;

    public ShoesEditView(FragmentActivity activity, MwPref pref, Shoes shoes, Event evt) {
        mActivity = activity;
        _pref = pref;
        _evt = evt;
        _is_new = (shoes == null);
        if (_is_new) {
            // New shoes start in use, not default, with nothing run in them yet.
            _shoes = new Shoes();
            _shoes.setIsDuty("1");
            _shoes.setDefault(false);
            _shoes.setInitDist("0");
            _shoes.setDescription("");
        } else {
            _shoes = shoes;
            _own_date.setTime(_shoes.getOwnerDate());
        }
        _root_view = LayoutInflater.from(mActivity).inflate(R.layout.view_shoes_edit, null);
        findViews();
        initViews();
    }

    public View getView() {
        return _root_view;
    }

    public boolean isNew() {
        return _is_new;
    }

    /**
     * Whether the pair is to become the default pair.
     */
    public boolean setDefault() {
        return _default_chk.isChecked();
    }

    public Shoes getShoes() {
        return _shoes;
    }

    /**
     * The new picture picked for the pair, or null when it keeps its picture.
     */
    public String getShoesImgPath() {
        return _img_path;
    }

    public void updatePhoto(String path) {
        if (!GdFile.isFileExist(path)) {
            return;
        }
        _img_path = path;
        BitmapDrawable bd = Consts.getBitmapDrawable(path);
        if (bd != null && bd.getBitmap() != null && !bd.getBitmap().isRecycled()) {
            _photo_img.setImageBitmap(bd.getBitmap());
        }
    }

    /**
     * Writes the form into the pair. Without a brand nothing is written, a message is shown and
     * false comes back. An empty or unreadable distance counts as 0.
     */
    public boolean updateShoes() {
        String brand = _brand_edit.getText().toString().trim();
        if (TextUtils.isEmpty(brand)) {
            Toast.makeText(mActivity, R.string.shoes_edit_need_brand, Toast.LENGTH_SHORT).show();
            return false;
        }
        String model = _model_edit.getText().toString().trim();
        double init_dist = 0;
        try {
            init_dist = Double.parseDouble(_init_dist_edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            init_dist = 0;
        }
        if (init_dist < 0) {
            init_dist = 0;
        }
        // Typed in the user's unit, kept in km.
        if (isMile()) {
            init_dist = init_dist * Consts.MI_TO_KM;
        }

        if (_shoes.getModel() != null) {
            _shoes.getModel().setBrandName(brand);
            _shoes.getModel().setName(model);
        }
        _shoes.setInitDist(String.format(Locale.US, "%.1f", init_dist));
        _shoes.setOwnerDate(_own_date.get(Calendar.YEAR), _own_date.get(Calendar.MONTH),
                _own_date.get(Calendar.DAY_OF_MONTH));
        _shoes.setIsDuty(_duty_chk.isChecked() ? "1" : "0");
        _shoes.setDefault(_default_chk.isChecked());
        _shoes.setDescription(_desc_edit.getText().toString());
        return true;
    }

    /**
     * Distance unit 2 is miles; anything else km.
     */
    private boolean isMile() {
        return _pref != null && _pref.getUserDistanceUnit() == 2;
    }

    private void findViews() {
        _photo_img = (ImageView) _root_view.findViewById(R.id.shoesEdit_photo);
        _brand_edit = (EditText) _root_view.findViewById(R.id.shoesEdit_brand);
        _model_edit = (EditText) _root_view.findViewById(R.id.shoesEdit_model);
        _init_dist_edit = (EditText) _root_view.findViewById(R.id.shoesEdit_initDist);
        _dist_unit_txt = (TextView) _root_view.findViewById(R.id.shoesEdit_distUnit);
        _date_txt = (TextView) _root_view.findViewById(R.id.shoesEdit_date);
        _duty_chk = (CheckBox) _root_view.findViewById(R.id.shoesEdit_duty);
        _default_chk = (CheckBox) _root_view.findViewById(R.id.shoesEdit_default);
        _desc_edit = (EditText) _root_view.findViewById(R.id.shoesEdit_desc);
    }

    private void initViews() {
        if (_shoes.getModel() != null) {
            _brand_edit.setText(_shoes.getModel().getBrandName());
            _model_edit.setText(_shoes.getModel().getName());
        }
        _dist_unit_txt.setText(isMile() ? R.string.mi : R.string.km);
        double init_km = 0;
        try {
            init_km = Double.parseDouble(_shoes.getInitDist());
        } catch (Exception e) {
            init_km = 0;
        }
        _init_dist_edit.setText(String.format(Locale.US, "%.1f", isMile() ? init_km * Consts.KM_TO_MI : init_km));
        _duty_chk.setChecked(_shoes.isDuty());
        _default_chk.setChecked(_shoes.isDefault());
        _desc_edit.setText(_shoes.getDescription());
        showDate();

        String img = _shoes.getImg();
        if (!TextUtils.isEmpty(img)) {
            String uri = GdFile.isFileExist(img) ? "file://" + img : img;
            UtilsMgr.getImageLoader(mActivity).displayImage(uri, _photo_img, UtilsMgr.getDisplayOptions(), null);
        }
        _photo_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_evt != null) {
                    _evt.changePhoto();
                }
            }
        });
        _date_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
    }

    private void showDate() {
        _date_txt.setText(mActivity.getString(R.string.shoes_edit_own_date) + " "
                + String.format(Locale.US, "%04d/%02d/%02d", _own_date.get(Calendar.YEAR),
                _own_date.get(Calendar.MONTH) + 1, _own_date.get(Calendar.DAY_OF_MONTH)));
    }

    private void showDateDialog() {
        DatePickerView picker = new DatePickerView(mActivity);
        picker.setDate(_own_date.get(Calendar.YEAR), _own_date.get(Calendar.MONTH) + 1,
                _own_date.get(Calendar.DAY_OF_MONTH));

        // The form itself sits in a dialog under "simple_dlg_tag", so the date dialog takes a tag
        // of its own.
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        Fragment prev = mActivity.getSupportFragmentManager().findFragmentByTag(DATE_DLG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        SimpleDlg dlg = new SimpleDlg(mActivity);
        dlg.setTitle(R.string.date);
        dlg.setView(picker.getView());
        dlg.setOnOkClick(new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View v) {
                DatePickerView view = (DatePickerView) v.getTag();
                if (view != null) {
                    _own_date.setTimeInMillis(view.getCalendar().getTimeInMillis());
                    showDate();
                }
            }
        });
        dlg.show(ft, DATE_DLG_TAG);
    }
}
