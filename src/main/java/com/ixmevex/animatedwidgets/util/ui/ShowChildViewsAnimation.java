/*
 * Base for animations that reveal the children of a scroll view's content group that the user can
 * currently see. The constructor picks the group and at once hides the visible children by setting
 * their alpha to 0. animateChildViews later waits for the group to be measured, asks the
 * subclass's createAnimator for one animator per visible child, and plays them together in one
 * set. When that set ends it notifies the optional listener. Children outside the visible area are
 * neither hidden nor animated.
 */
package com.ixmevex.animatedwidgets.util.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.support.annotation.NonNull;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixmevex.animatedwidgets.util.async.SimpleCommand;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Shows (animates) all the child views inside a scroll view when the views are
 * visible to the user (are inside the scroll view).
 */
public abstract class ShowChildViewsAnimation
{
    private static final String TAG = ShowChildViewsAnimation.class.getSimpleName();
    protected final ScrollView scrollView;
    protected final ViewGroup viewGroup;
    protected final ViewUtils viewUtils;
    /**
     * Optional and checked only when the set ends; null means no notification.
     */
    protected OnAnimationEndListener onAnimationEndListener;

    public ShowChildViewsAnimation(@NonNull ScrollView scrollView, @NonNull ViewUtils viewUtils)
    {
        Validator.validateNotNull(scrollView);
        Validator.validateNotNull(viewUtils);
        Validator.validateIsTrue(scrollView.getChildCount() > 0);
        this.scrollView = scrollView;
        // The group is the scroll view's first child when that child is a LinearLayout, otherwise
        // the descendant of it tagged "container".
        this.viewGroup = (ViewGroup) (!(scrollView.getChildAt(0) instanceof LinearLayout) ?
                scrollView.getChildAt(0).findViewWithTag("container") : scrollView.getChildAt(0));
        this.viewUtils = viewUtils;
        // Runs during construction, before any subclass constructor body, so visible children are
        // already transparent once the object exists.
        this.prepareChildViewsForAnimation();
    }

    private void prepareChildViewForAnimation(View view)
    {
        // Cancelling first keeps an earlier run from finishing and overwriting the hidden state.
        view.animate().cancel();
        if (this.isVisibleToUser(view))
        {
            view.setAlpha(0);
        }
    }

    public void animateChildViews()
    {
        this.viewUtils.executeAfterTheViewIsMeasured(this.viewGroup, new SimpleCommand()
        {
            @Override
            public void execute()
            {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        //Empty
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        if (onAnimationEndListener != null)
                        {
                            onAnimationEndListener.onAnimationEnd();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        // Empty
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                        //Empty
                    }
                });

                // No duration is set here, so each child keeps the duration and start delay that
                // its createAnimator gave it.
                animatorSet.setInterpolator(new FastOutSlowInInterpolator());

                Collection<Animator> animators = new ArrayList<>();
                for (int i = 0; i < viewGroup.getChildCount(); i++)
                {
                    View currentItem = viewGroup.getChildAt(i);
                    if (isVisibleToUser(currentItem))
                    {
                        // The child's index in the group, not a count of visible children, is
                        // passed as the position, so staggered subclasses count from the first
                        // child.
                        Animator currentViewAnimator = createAnimator(viewGroup.getChildAt(i), i);
                        if (currentViewAnimator != null)
                        {
                            animators.add(currentViewAnimator);
                        }
                    }
                }

                animatorSet.playTogether(animators);
                animatorSet.start();
            }
        });
    }

    /**
     * Returns the animator for one child, or null to skip it. It is called just before the set
     * starts, so it may set the view's starting values.
     */
    protected abstract Animator createAnimator(View currentView, int viewPosition);

    /**
     * Requires the VISIBLE flag and, as judged by viewUtils, a place inside the scroll view's
     * visible area; INVISIBLE and GONE children are always skipped.
     */
    protected boolean isVisibleToUser(View view)
    {
        return (view.getVisibility() == View.VISIBLE && this.viewUtils.isViewVisibleInsideScrollView(view, this.scrollView));
    }

    public void prepareChildViewsForAnimation()
    {
        for (int i = 0; i < this.viewGroup.getChildCount(); i++)
        {
            this.prepareChildViewForAnimation(this.viewGroup.getChildAt(i));
        }
    }

    public void setOnAnimationDoneEvent(@NonNull OnAnimationEndListener onAnimationEndListener)
    {
        Validator.validateNotNull(onAnimationEndListener);
        this.onAnimationEndListener = onAnimationEndListener;
    }

}
