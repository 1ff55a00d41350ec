package com.ixmevex.animatedwidgets.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

/**
 * This class consumes all touch events (so the view is not scrollable) until the
 * entry animations of its child views have been started on layout.
 * <p/>
 * How to use
 * - Apply this AddItemsWithAnimationLinearLayout class to your layout in your
 * xml layout file (wrapping the container view and its items)
 * e.g. <com.ixmevex.animatedwidgets.util.ui.AddItemsWithAnimationLinearLayout />
 */
public class AddItemsWithAnimationLinearLayout extends LinearLayout
{
    /**
     * Stays false until the runnable posted for the last child runs; until then every touch is
     * swallowed.
     */
    private boolean mScrollable;

    /**
     * Set once the entry animations have been started for a non-empty set of children.
     */
    private boolean mAnimationsStarted;

    public AddItemsWithAnimationLinearLayout(Context context)
    {
        this(context, null);
    }

    public AddItemsWithAnimationLinearLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AddItemsWithAnimationLinearLayout(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        mScrollable = false;
    }

    private void animate(View child, final int childIndex)
    {
        // Cancelling first keeps a second entry animation from stacking on a running one.
        child.animate().cancel();
        // The child starts (height - 300) px below its slot, e.g. 700 px for a 1000 px layout, and
        // fades in from transparent.
        child.setTranslationY(getHeight() - 300);
        child.setAlpha(0.0f);
        // Starts are staggered by 300 ms per index, so the child at index 2 starts after 600 ms.
        child.animate().alpha(1.0f).translationY(0).setInterpolator(new DecelerateInterpolator())
                .setDuration(500).setStartDelay(childIndex * 300);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Returning true consumes the event without passing it to the children.
        return !mScrollable || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // The entry animations for all children are started only on the first layout pass that
        // has children; later relayouts leave them as they are.
        if (mAnimationsStarted)
        {
            return;
        }
        mAnimationsStarted = getChildCount() > 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            final int childIndex = i;
            animate(getChildAt(i), childIndex);
            // Touches are unlocked 100 ms per last index after layout, e.g. 300 ms with four
            // children.
            if (i == getChildCount() - 1)
            {
                getHandler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mScrollable = true;
                    }
                }, 100 * childIndex);
            }
        }
    }
}
