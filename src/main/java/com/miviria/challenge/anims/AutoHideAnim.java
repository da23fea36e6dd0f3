/*
 * Animates a view's height between zero and a preset full height over 200 ms by replacing the
 * view's layout params on every frame: it shrinks the view in hide mode and grows it in show mode.
 * Call setHeight and then hide or show before starting it.
 */
package com.miviria.challenge.anims;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class AutoHideAnim extends Animation {
    int _height;
    View _view;
    /**
     * Starts true, so a new instance collapses the view unless show() is called first.
     */
    boolean _hide = true;

    public AutoHideAnim(View view) {
        _view = view;
        setDuration(200);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void hide() {
        _hide = true;
    }

    public void show() {
        _hide = false;
    }

    /**
     * This is the full height used in both directions. If it is left at 0, every frame sets the
     * view's height to 0.
     */
    public void setHeight(int height) {
        _height = height;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if(_hide) {
            super.applyTransformation(interpolatedTime, t);
            // Each frame installs a fresh RelativeLayout.LayoutParams, so any rules or margins
            // already on the view are not kept. Example: _height 300 at interpolatedTime 0.25
            // gives 300 * 0.75 = 225, and the height reaches 0 at the end.
            _view.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (_height * (1 - interpolatedTime))));
        }
        else {
            super.applyTransformation(interpolatedTime, t);
            // With the same numbers this gives 75, rising to the full 300 at interpolatedTime 1.
            _view.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int)(_height * (interpolatedTime))));
        }
    }
}
