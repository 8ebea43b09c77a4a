package belsator.interbus.utils;

import android.support.v7.widget.RecyclerView;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class AnimationRecyclerView {

    private static final int SLIDE_DISTANCE = 300;
    private static final int DURATION = 500;

    /**
     * Slides a bound row into place like a sunblind: from below while the list goes down, from
     * above while it goes up.
     */
    public static void animateSunblind(RecyclerView.ViewHolder holder, boolean goesDown) {
        // Starts 300 px from its place, below when goesDown and above otherwise, then returns to 0
        // over 500 ms.
        ViewHelper.setTranslationY(holder.itemView, goesDown ? SLIDE_DISTANCE : -SLIDE_DISTANCE);
        ViewPropertyAnimator.animate(holder.itemView).translationY(0).setDuration(DURATION);
    }
}
