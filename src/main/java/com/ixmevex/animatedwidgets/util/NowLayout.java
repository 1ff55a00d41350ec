package com.ixmevex.animatedwidgets.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.ixmevex.animatedwidgetsfree.R;

import java.util.ArrayList;

/**
 * A vertical layout that animates its visible children in on the first layout.
 */
public class NowLayout extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final int    MIN_START_OFFSET = 300;
    private static final int    OFFSET = 400;
    private static final long   FIRST_ANIM_TIMEOUT = 800;
    private static final int    STARTING_VISIBILITY = View.INVISIBLE;
    private static final int    ENDING_VISIBILITY = View.VISIBLE;

    /**
     * Create a new View.
     * @param context the context this layout runs in.
     */
    public NowLayout(final Context context) {
        super(context);
        initLayoutObserver();
    }

    /**
     * Create a new View, inflating from an XML layout file.
     * @param context the context this layout runs in.
     * @param attrs the attributes from the xml layout.
     */
    public NowLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initLayoutObserver();
    }

    private void initLayoutObserver() {
        setOrientation(NowLayout.VERTICAL);
        // The listener is registered at construction and removed on its first callback, so the
        // entry animation runs once.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void showAnimations(final ArrayList<View> list) {
        // Animate views one by one, alternating the direction.
        int counter = 0;
        // Each view starts 400 ms after the previous one: 0, 400, 800 and so on.
        int delayMillis = 0;
        Animation animation;

        for (final View v : list) {
            // Even positions slide up to the right and odd positions slide up to the left.
            if (counter == 0) {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_right);
                animation.setStartOffset(delayMillis);
                // For the first view, set an animation speed.
                if (delayMillis == 0) {
                    animation.setDuration(FIRST_ANIM_TIMEOUT);
                }
            } else {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_left);
                animation.setStartOffset(delayMillis);
            }

            // Start the animation
            v.setVisibility(ENDING_VISIBILITY);
            v.startAnimation(animation);
            delayMillis += OFFSET;
            counter = (counter + 1) % 2;
        }
    }

    @Override
    public void onGlobalLayout() {
        // This will only be called once.
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        final int height = getContext().getResources().getDisplayMetrics().heightPixels;
        final int childCount = getChildCount();
        final ArrayList<View> list = new ArrayList<>();
        View v;
        for (int i = 0; i < childCount; i++) {
            v = getChildAt(i);
            // Only add views that are within the current screen
            final int[] coordinates = new int[2];
            v.getLocationOnScreen(coordinates);
            // The loop stops at the first child more than 300 px below the screen height. Later
            // children in a vertical layout lie lower still.
            if (coordinates[1] > (height + MIN_START_OFFSET)) {
                break;
            }
            // Only visible children are switched to INVISIBLE and animated; children that are
            // already hidden are skipped.
            if (v.getVisibility() == ENDING_VISIBILITY) {
                // Set all the views we are about to animate to the starting state
                v.setVisibility(STARTING_VISIBILITY);
                list.add(v);
            }
        }
        showAnimations(list);
    }
}
