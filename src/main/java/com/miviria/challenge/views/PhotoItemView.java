/*
 * Binds one photo entry to a row view. The constructor finds the thumbnail, description box,
 * remove button and rotate button under the given base view, shows the thumbnail and wires the
 * buttons. Items with a null _id show a bitmap fetched through Consts, while saved ones are loaded
 * by the image loader from urlThumbnail. Rotate clicks add to the angle in rotateValue and rotate
 * a cached bitmap kept in tempBitmap. Removal is reported through the Event callback, and callers
 * read the edited text with getDescription and the total angle with getRotateValue.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.ios.GdFile;
import com.miviria.challenge.utils.prefs.MwPref;

public class PhotoItemView {

	private static final String TAG = "PhotoItemView";
	ImageView _photo_img;
	EditText  _photo_edit;
	ImageView _remove_btn;
    private ImageView photoRotate;
    private Bitmap tempBitmap;
    /**
     * Total clockwise rotation in degrees, kept at 0, 90, 180 or 270 by the modulo in the rotate
     * click handler.
     */
    private int rotateValue;

	// callback
	public interface Event {
		public void photoRemove(PhotoItem photo_item);
	}
	
	PhotoItem _photo_item = null;
	View _base;
	Event _evt = null;
    private MwPref mwPref;

	@SuppressWarnings("deprecation")
	public PhotoItemView(View base_view, PhotoItem photo_item, Event evt) {

        rotateValue = 0;
        tempBitmap = null;

		_base  = base_view;
		_photo_img = (ImageView) _base.findViewById(R.id.photo_img);
		_photo_edit = (EditText) _base.findViewById(R.id.photo_edit);
		_remove_btn = (ImageView) _base.findViewById(R.id.remove_btn);
        photoRotate = (ImageView) _base.findViewById(R.id.photo_rotate);
		_photo_item = photo_item;
		_evt = evt;

		Context cxt = _base.getContext();
		// show image to ImageView
        mwPref = new MwPref(cxt);
		if (_photo_item._id == null) {
			// still not saved to database, use local bitmap
			BitmapDrawable bmp_drawable = Consts.getBitmapDrawable(_photo_item.urlThumbnail);
			if (_photo_img != null &&
					bmp_drawable.getBitmap() != null && !bmp_drawable.getBitmap().isRecycled()) {
				_photo_img.setImageBitmap(bmp_drawable.getBitmap());
			}
		} else {
			// use Image Loader SDK
			if (_photo_item.urlThumbnail != null &&
					!TextUtils.isEmpty(_photo_item.urlThumbnail)) {
				UtilsMgr.getImageLoader(cxt).displayImage(_photo_item.urlThumbnail,
						_photo_img, UtilsMgr.getDisplayOptions(), null);
			}
		}
		// Back-reference so code holding only the PhotoItem can reach this view.
		_photo_item._view_obj = this;
		_remove_btn.setTag(this);
		_remove_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The view's tag carries this object, so the reported item is the one this row was
				// built for; with no listener set, the click does nothing.
				if (_evt != null) _evt.photoRemove(((PhotoItemView)view.getTag())._photo_item);
			}
		});
        photoRotate.setTag(this);
        photoRotate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Example: after three clicks the value is 270, and a fourth click gives 360 % 360
                // = 0.
                rotateValue  = (rotateValue + 90) % 360;
                prepareRotate(90, false);
            }
        });

		// load photo description to editbox
		if (!TextUtils.isEmpty(_photo_item.description)) {
			_photo_edit.setText(_photo_item.description);
		}
	}

	/**
	 * The parameter shadows the field: it is the step angle for this call, not the total. The
	 * bitmap is read once, from the local file at urlThumbnail when it exists or from the image
	 * loader's copy otherwise, and is then reused, so each call rotates the previous result by the
	 * step.
	 */
	private void prepareRotate(int rotateValue,boolean isPrepared){
        // use the local file if it exists, otherwise the image loader's copy
        if(GdFile.isFileExist(_photo_item.urlThumbnail)){
            if(tempBitmap == null)
            {
                tempBitmap = ((BitmapDrawable)BitmapDrawable.createFromPath(_photo_item.urlThumbnail)).getBitmap();
            }

            tempBitmap = mwPref.rotateBitmap(_photo_item.urlThumbnail,tempBitmap,rotateValue,isPrepared);


        }else{

            if(tempBitmap == null)
            {
                tempBitmap = UtilsMgr.getImageLoaderBitmap(_photo_item.urlThumbnail);
                // Nothing is loaded yet, so there is nothing to rotate or show.
                if(tempBitmap == null) return;
            }

            tempBitmap = mwPref.rotateBitmap(UtilsMgr.getImageLoaderFilePath(_photo_item.urlThumbnail),tempBitmap,rotateValue,isPrepared);

        }
        // With isPrepared set, the bitmap is only passed to rotateBitmap and not shown.
        if(!isPrepared && _photo_img != null && tempBitmap != null && !tempBitmap.isRecycled()){
            _photo_img.setImageBitmap(tempBitmap);
        }

    }

	public void setEvent(Event event) { _evt = event; }
	public View getBaseView() { return _base; }
	
	public String getDescription() {
		if (_photo_edit != null && _photo_edit.getText() != null) {
			return _photo_edit.getText().toString();
		}
		return null;
	}

    /**
     * When any rotation was applied, rotateBitmap is first called with a zero step and the
     * prepared flag, and then the angle is returned.
     */
    public int getRotateValue(){
        if(rotateValue != 0){
            prepareRotate(0,true);
        }

        return  rotateValue;
    }
}
