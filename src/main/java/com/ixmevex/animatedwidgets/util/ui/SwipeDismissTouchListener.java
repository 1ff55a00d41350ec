/*
 * Tracks one gesture at a time through downX, swiping and velocityTracker. ACTION_DOWN records
 * where it starts and opens a tracker only if canDismiss allows. ACTION_MOVE turns into a swipe
 * once horizontal travel passes the touch slop, and from then on the view follows the finger and
 * fades. ACTION_UP or ACTION_CANCEL either animates the view off screen, then calls onDismiss, or
 * snaps it back, and always resets the state.
 */
package com.ixmevex.animatedwidgets.util.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user swipe a view left or right to dismiss it. Taps still reach the view's own click
 * listener.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener
{
    public interface DismissCallbacks
    {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final View view;
    private final Object token;
    private final DismissCallbacks callbacks;
    /**
     * The touch slop is scaled to pixels for this display.
     */
    private final int slop;
    /**
     * The threshold is sixteen times the system minimum fling velocity, so only a fast flick
     * dismisses a short drag.
     */
    private final int minFlingVelocity;
    private float downX;
    private boolean swiping;
    /**
     * Null between gestures and for gestures that canDismiss refused; MOVE and UP use that to
     * ignore them.
     */
    private VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks)
    {
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        this.slop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        this.view = view;
        this.token = token;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Raw screen X is used because the view's own coordinates shift once it is
                // translated during the swipe.
                downX = event.getRawX();
                if (callbacks.canDismiss(token))
                {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // The view still gets the down event, so a tap stays a click.
                return false;

            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null)
                {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                if (!swiping && Math.abs(deltaX) > slop)
                {
                    swiping = true;
                    // Once the swipe starts, a scrolling parent may no longer take over the
                    // gesture.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    // Cancels the view's pressed state, so the swipe is not taken as a click.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping)
                {
                    view.setTranslationX(deltaX);
                    // Alpha falls linearly with distance, e.g. a 150 px drag on a 300 px wide view
                    // gives 0.5, and it never goes below 0.
                    view.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / view.getWidth()));
                }
                // Moves before the slop is passed return false, so the view still handles them.
                return swiping;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null)
                {
                    return false;
                }
                boolean wasSwiping = swiping;
                if (swiping)
                {
                    float endDeltaX = event.getRawX() - downX;
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    // Only ACTION_UP can dismiss, so ACTION_CANCEL always snaps back. The drag
                    // must pass half the width, or be a fling faster than minFlingVelocity in the
                    // drag's direction (positive product). E.g. a -40 px drag at -2000 px/s above
                    // the threshold dismisses; at +2000 it does not.
                    boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                            && (Math.abs(endDeltaX) > view.getWidth() / 2
                            || (Math.abs(velocityX) > minFlingVelocity && velocityX * endDeltaX > 0));
                    if (dismiss)
                    {
                        // Slides the view a full width further, on the side it was dragged toward.
                        view.animate().translationX(endDeltaX > 0 ? view.getWidth() : -view.getWidth()).alpha(0)
                                .setListener(new AnimatorListenerAdapter()
                                {
                                    @Override
                                    public void onAnimationEnd(Animator animation)
                                    {
                                        // view.animate() returns the view's shared animator, so
                                        // the listener is cleared before later animations run.
                                        view.animate().setListener(null);
                                        callbacks.onDismiss(view, token);
                                        // The view may be reused for another row.
                                        view.setTranslationX(0);
                                        view.setAlpha(1);
                                    }
                                });
                    }
                    else
                    {
                        // Snaps back and clears the listener, so no earlier dismiss callback is
                        // left on the shared animator.
                        view.animate().translationX(0).alpha(1).setListener(null);
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                swiping = false;
                // A gesture that never became a swipe returns false, so the view receives the up
                // event as a click.
                return wasSwiping;
        }
        return false;
    }
}
