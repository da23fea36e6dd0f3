/*
 * Flips between two views by rotating them about the vertical axis through the animated view's
 * centre. During the first half the outgoing view turns until it is edge-on. At the halfway point
 * it is hidden, the other view is shown, and that view turns from edge-on back to flat. The
 * framework calls initialize before the first frame, and initialize creates the Camera and records
 * the pivot that applyTransformation depends on.
 */
package com.miviria.challenge.anims;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnim extends Animation {

    private Camera camera;

    private View fromView;
    private View toView;

    private float centerX;
    private float centerY;

    private boolean forward = true;
    /**
     * This is the duration in milliseconds that the two-view constructor uses.
     */
    private long dur = 1500;

    public FlipAnim(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        setDuration(dur);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public FlipAnim(View fromView, View toView, int dur) {
        this.fromView = fromView;
        this.toView = toView;
        this.dur = dur;
        setDuration(dur);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    // reverse from to view
    public void reverse() {
        // Swaps the two views and negates the turn direction so the same pair can flip back the
        // other way.
        forward = false;
        View switchView = toView;
        toView = fromView;
        fromView = switchView;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // This is integer division before widening to float, so an odd width of 301 gives a pivot
        // of 150.
        centerX = width / 2;
        centerY = height / 2;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Angle around the y-axis of the rotation at the given time
        // calculated both in radians and degrees.
        final double radians = Math.PI * interpolatedTime;
        // As interpolatedTime goes from 0 to 1, degrees goes from 0 to 180; for example, 0.25
        // gives 45.
        float degrees = (float) (180.0 * radians / Math.PI);

        // From the halfway point, subtracting 180 makes the angle run from -90 to 0. This way the
        // incoming view ends face-on instead of mirrored. For example, 0.75 gives 135 - 180 = -45.
        // The visibility swap repeats on every later frame.
        if (interpolatedTime >= 0.5f) {
            degrees -= 180.f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }

        // Despite the name, this value is in degrees, which is the unit Camera.rotateY takes. The
        // forward direction negates it.
        final float rotationRadians = forward ? -degrees : degrees;

        final Matrix matrix = t.getMatrix();

        // save and restore keep the reused camera's rotation from building up across frames.
        camera.save();
        camera.rotateY(rotationRadians);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the origin to the centre before the rotation and back afterwards pivots the turn
        // on the view's centre instead of its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
