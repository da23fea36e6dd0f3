package com.miviria.challenge.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.ios.GdFile;

import java.text.DecimalFormat;

/**
 * Binds one pair of shoes to a view_shoes_item row of the shoes list: picture, brand and model,
 * distance run in them (in km, or in miles for unit type 2), the date they were bought, and edit
 * and remove buttons that go to the Event. The buttons are hidden when the list shows another
 * user's shoes. While a change to the pair is being sent the row shows a progress mark instead of
 * the buttons; updateShoes binds the changed pair and ends it.
 */
public class ShoesItemView {

    public interface Event {
        void remove(Shoes shoes);

        void edit(Shoes shoes);
    }

    private final RelativeLayout _parent_layout;
    private final int _unit_type;
    private final Event _evt;
    private final boolean _is_personal;
    private Shoes _shoes;

    private ImageView _image_img;
    private TextView _name_txt;
    private TextView _dist_txt;
    private TextView _date_txt;
    private View _edit_btn;
    private View _remove_btn;
    private ProgressBar _action_progress;
    private ProgressBar _photo_progress;

    public ShoesItemView(RelativeLayout layout, Shoes shoes, int unit_type, Event evt, boolean is_personal) {
        _parent_layout = layout;
        _shoes = shoes;
        _unit_type = unit_type;
        _evt = evt;
        _is_personal = is_personal;
        findViews();
        initViews();
    }

    public Shoes getShoes() {
        return _shoes;
    }

    /**
     * The same pair when both have the same id; pairs not saved yet (no id) only match
     * themselves.
     */
    public boolean sameShoes(Shoes shoes) {
        if (shoes == null || _shoes == null) {
            return false;
        }
        if (shoes == _shoes) {
            return true;
        }
        return !TextUtils.isEmpty(_shoes.getId()) && TextUtils.equals(_shoes.getId(), shoes.getId());
    }

    /**
     * A change to this pair is being sent.
     */
    public void setActionProgressBar(Shoes shoes) {
        if (!sameShoes(shoes)) {
            return;
        }
        setVisible(_action_progress, true);
        setVisible(_edit_btn, false);
        setVisible(_remove_btn, false);
    }

    /**
     * A new picture of this pair is being sent.
     */
    public void setPhotoChangedProgressBar(Shoes shoes) {
        if (!sameShoes(shoes)) {
            return;
        }
        setVisible(_photo_progress, true);
    }

    public void updateShoes(Shoes shoes) {
        if (shoes != null) {
            _shoes = shoes;
        }
        initViews();
    }

    private void findViews() {
        _image_img = (ImageView) _parent_layout.findViewById(R.id.shoesItem_image);
        _name_txt = (TextView) _parent_layout.findViewById(R.id.shoesItem_name);
        _dist_txt = (TextView) _parent_layout.findViewById(R.id.shoesItem_dist);
        _date_txt = (TextView) _parent_layout.findViewById(R.id.shoesItem_date);
        _edit_btn = _parent_layout.findViewById(R.id.shoesItem_edit);
        _remove_btn = _parent_layout.findViewById(R.id.shoesItem_remove);
        _action_progress = (ProgressBar) _parent_layout.findViewById(R.id.shoesItem_actionProgress);
        _photo_progress = (ProgressBar) _parent_layout.findViewById(R.id.shoesItem_photoProgress);
    }

    private void initViews() {
        setVisible(_action_progress, false);
        setVisible(_photo_progress, false);
        setVisible(_edit_btn, !_is_personal);
        setVisible(_remove_btn, !_is_personal);
        if (_shoes == null) {
            return;
        }

        if (_image_img != null) {
            // A picture just added lives in a local file until the list is loaded again.
            String img = _shoes.getImg();
            if (!TextUtils.isEmpty(img)) {
                String uri = GdFile.isFileExist(img) ? "file://" + img : img;
                UtilsMgr.getImageLoader(_parent_layout.getContext()).displayImage(uri, _image_img, UtilsMgr.getDisplayOptions(), null);
            }
        }
        if (_name_txt != null) {
            String name;
            if (_shoes.getModel() != null) {
                name = nonNull(_shoes.getModel().getBrandName()) + " " + nonNull(_shoes.getModel().getName());
            } else {
                name = nonNull(_shoes.getName());
            }
            _name_txt.setText(name.trim());
        }
        if (_dist_txt != null) {
            _dist_txt.setText(distanceText(_shoes.getTotalDist()));
        }
        if (_date_txt != null) {
            _date_txt.setText(nonNull(_shoes.getOwnDate()));
        }

        if (_edit_btn != null) {
            _edit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_evt != null) {
                        _evt.edit(_shoes);
                    }
                }
            });
        }
        if (_remove_btn != null) {
            _remove_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_evt != null) {
                        _evt.remove(_shoes);
                    }
                }
            });
        }
    }

    /**
     * The distance arrives in km as text; empty or unreadable text counts as 0. One decimal, e.g.
     * "10" gives "10.0km", or "6.2mi" for unit type 2.
     */
    private String distanceText(String total) {
        double distance = 0;
        if (!TextUtils.isEmpty(total)) {
            try {
                distance = Double.parseDouble(total);
            } catch (NumberFormatException e) {
                distance = 0;
            }
        }
        DecimalFormat df = new DecimalFormat("0.0");
        if (_unit_type == 2) {
            return df.format(distance * Consts.KM_TO_MI) + _parent_layout.getContext().getString(R.string.mi);
        }
        return df.format(distance) + _parent_layout.getContext().getString(R.string.km);
    }

    private static String nonNull(String s) {
        return (s == null) ? "" : s;
    }

    private static void setVisible(View v, boolean visible) {
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
