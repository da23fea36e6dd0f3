// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.animation;

/** Easing curves for chart animations. */
public class Easing {

    public enum EasingOption {
        /** Backs off slightly below the start before rising to the end. */
        EaseInBack
    }
}
