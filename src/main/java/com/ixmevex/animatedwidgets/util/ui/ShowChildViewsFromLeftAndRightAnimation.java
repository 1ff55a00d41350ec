/*
 * Reveals visible children alternately from the left and the right. Even-indexed children swing in
 * around their left edge and odd-indexed ones around a point on the right. Each rises by its own
 * height, turns from a 45-degree tilt to upright and fades in. Every animator carries its own 375
 * ms duration and a start delay that grows with the child's index, so the base class's set plays
 * them as a cascade.
 */
package com.ixmevex.animatedwidgets.util.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.annotation.NonNull;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.widget.ScrollView;

/**
 * Shows the scroll view's visible child views with interlaced animation from the left and right side of the screen.
 */
public class ShowChildViewsFromLeftAndRightAnimation extends ShowChildViewsAnimation
{
    private static final String TAG = ShowChildViewsFromLeftAndRightAnimation.class.getSimpleName();
    private final LinearOutSlowInInterpolator linearOutSlowInInterpolator;

    public ShowChildViewsFromLeftAndRightAnimation(@NonNull ScrollView scrollView, @NonNull ViewUtils viewUtils)
    {
        super(scrollView, viewUtils);
        this.linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();
    }

    private Animator createAnimatorUpFromLeft(View currentView)
    {

        currentView.setAlpha(0);
        currentView.setRotation(45);
        // With the pivot at the top-left corner, the 45-degree tilt swings the view around its
        // left edge.
        currentView.setPivotX(0);
        currentView.setPivotY(0);

        float translateY = currentView.getHeight();

        currentView.setTranslationY(translateY);

        PropertyValuesHolder translatePropertyValuesHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0);
        PropertyValuesHolder alphaPropertyValuesHolder = PropertyValuesHolder.ofFloat(View.ALPHA, 1);
        PropertyValuesHolder rotationPropertyHolder = PropertyValuesHolder.ofFloat(View.ROTATION, 0);

        return ObjectAnimator.ofPropertyValuesHolder(currentView, translatePropertyValuesHolder, alphaPropertyValuesHolder,
                rotationPropertyHolder);
    }

    private Animator createAnimatorUpFromRight(View currentView)
    {

        currentView.setAlpha(0);
        currentView.setRotation(-45);
        // With the pivot placed the group's width to the right of the view's left edge, at its
        // top, the -45-degree tilt turns around the right side rather than the view's centre.
        currentView.setPivotX(this.viewGroup.getWidth());
        currentView.setPivotY(0);
        float translateY = currentView.getHeight();
        currentView.setTranslationY(translateY);

        PropertyValuesHolder translatePropertyValuesHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0);
        PropertyValuesHolder alphaPropertyValuesHolder = PropertyValuesHolder.ofFloat(View.ALPHA, 1);
        PropertyValuesHolder rotatePropertyHolder = PropertyValuesHolder.ofFloat(View.ROTATION, 0);

        return ObjectAnimator.ofPropertyValuesHolder(currentView, translatePropertyValuesHolder, alphaPropertyValuesHolder,
                rotatePropertyHolder);
    }

    @Override
    protected Animator createAnimator(View currentView, int viewPosition)
    {
        Animator animator;
        // Index parity picks the side: indexes 0, 2 and 4 come from the left, 1 and 3 from the
        // right.
        if (viewPosition % 2 == 0)
        {
            animator = createAnimatorUpFromLeft(currentView);
        }
        else
        {
            animator = createAnimatorUpFromRight(currentView);
        }

        animator.setDuration(375);
        // The delay grows by 125 ms per index, so index 3 starts at 375 ms, just as index 0
        // finishes.
        animator.setStartDelay(viewPosition * 125);
        animator.setInterpolator(this.linearOutSlowInInterpolator);
        return animator;
    }

}
