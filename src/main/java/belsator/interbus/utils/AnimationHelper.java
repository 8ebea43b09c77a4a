/*
 * Plays the slide-up and slide-down animation resources on a view, and toggles a view between
 * shown and hidden with the matching slide. Every public method ends in the private overload that
 * loads the resource and restarts it on the view.
 */
package belsator.interbus.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import belsator.interbus.R;

public class AnimationHelper {

    public static void slideDown(Context context, View v) {
        toggleSlideAnimation(context, v, R.anim.slide_down);
    }

    public static void slideUp(Context context, View v) {
        toggleSlideAnimation(context, v, R.anim.slide_up);
    }

    /**
     * Resets the loaded animation and clears any running one, so each slide starts from its first
     * frame; a null view plays nothing.
     */
    private static void toggleSlideAnimation(Context context, View v, int animationResource) {
        Animation slide = AnimationUtils.loadAnimation(context, animationResource);

        if (slide != null) {
            slide.reset();

            if (v != null) {
                v.clearAnimation();
                v.startAnimation(slide);
            }
        }
    }

    public static void toggleSlideAnimation(Context context, View view) {
        // SlideUp or Down Animation
        if (view.isShown()) {
            AnimationHelper.toggleSlideAnimation(context, view, R.anim.slide_up);

            view.setVisibility(View.GONE);
        } else {
            // The view is made visible before the slide-down starts, so the animation runs on a
            // shown view.
            view.setVisibility(View.VISIBLE);

            AnimationHelper.toggleSlideAnimation(context, view, R.anim.slide_down);
        }
    }
}
