/*
 * Inserts a child of a scroll view's content group with a two-stage animation. First the view is
 * hidden off to the right and the siblings after it are pulled up to cover its slot. Then those
 * siblings slide back down to reopen the slot, and the view slides left into place while fading
 * in. animate() waits for measurement through ViewUtils, prepares the view and its siblings, and
 * chains the stages with listeners; the slot height comes from getHeightForViewToAnimate. When the
 * view is the last child the sibling stage is skipped, and an optional OnAnimationEndListener is
 * told when the slide-in ends.
 */
package com.ixmevex.animatedwidgets.util.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.ixmevex.animatedwidgets.util.async.SimpleCommand;
import com.ixmevex.animatedwidgets.util.validation.Validator;
import com.ixmevex.animatedwidgetsfree.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This animation animates a view that is inside a scroll view. The animation goes from the right to the left side of the scroll view. If there are any views
 * after the view that should be animated, then they are shown with animation (moved down before the view that should be animated is animated).
 */
public class AddViewInScrollViewFromRightToLeftAnimation
{
    private static final String TAG = AddViewInScrollViewFromRightToLeftAnimation.class.getSimpleName();
    private final ScrollView parentScrollView;
    private final ViewGroup viewGroup;
    private final View viewToAnimate;
    private final ViewUtils viewUtils;
    private final Context context;
    /**
     * Optional and read only when the slide-in ends, so it may be set any time before then; null
     * means no one is told.
     */
    private OnAnimationEndListener onAnimationEnd;

    /**
     * Package-private, so code outside the package goes through the factory. Siblings are found
     * with indexOfChild on the scroll view's first child, so the view must be a direct child of
     * that group.
     */
    AddViewInScrollViewFromRightToLeftAnimation(@NonNull ScrollView parentScrollView, @NonNull View viewToAnimate, @NonNull ViewUtils viewUtils, @NonNull Context context)
    {
        Validator.validateNotNull(parentScrollView);
        Validator.validateNotNull(viewUtils);
        Validator.validateIsTrue(parentScrollView.getChildCount() > 0);
        Validator.validateIsTrue(parentScrollView.findViewById(viewToAnimate.getId()) != null);
        Validator.validateNotNull(viewToAnimate);
        Validator.validateNotNull(context);

        this.context = context;
        this.parentScrollView = parentScrollView;
        // The scroll view's content child holds the view and its siblings; the cast throws if that
        // child is not a ViewGroup.
        this.viewGroup = (ViewGroup) parentScrollView.getChildAt(0);
        this.viewUtils = viewUtils;
        this.viewToAnimate = viewToAnimate;
    }

    /**
     * Targets the current translation plus the slot height, so a sibling pulled up by that height
     * returns to where it was: with a 136 px slot it animates from -136 to 0. Its duration comes
     * from the enclosing set.
     */
    private Animator animateTranslateOnY(@NonNull View view)
    {
        Animator translateOnYAnimator =
                ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY() + getHeightForViewToAnimate());

        translateOnYAnimator.setInterpolator(new FastOutSlowInInterpolator());
        return translateOnYAnimator;
    }

    private void animateViewFromRightToLeft()
    {
        // The duration comes from an integer resource. translationX(0) and alpha(1) are absolute
        // targets, so the view ends at its laid-out place, fully opaque, whatever offset the
        // prepare step gave it.
        final int duration = context.getResources().getInteger(R.integer.object_enter_screen_duration);
        viewToAnimate.animate()
                .translationX(0)
                .alpha(1)
                .setDuration(duration)
                .setInterpolator(new LinearOutSlowInInterpolator())
                .setListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        //Empty
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        if (onAnimationEnd != null)
                        {
                            onAnimationEnd.onAnimationEnd();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        //Empty
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                        //Empty
                    }
                });
    }

    /**
     * Slot height is the measured height plus the top and bottom margins, e.g. 120 + 8 + 8 = 136.
     * It needs a measured view whose layout params are MarginLayoutParams, which is why it is only
     * read after executeAfterTheViewIsMeasured.
     */
    private int getHeightForViewToAnimate()
    {
        ViewGroup.MarginLayoutParams viewToAnimateLayoutParams = (ViewGroup.MarginLayoutParams) viewToAnimate.getLayoutParams();
        int viewToAnimateMarginHeight = viewToAnimateLayoutParams.bottomMargin + viewToAnimateLayoutParams.topMargin;

        return this.viewToAnimate.getMeasuredHeight() + viewToAnimateMarginHeight;
    }

    /**
     * Gets the view after the view that should be animated.
     *
     * @return The view after the view that should be animated. If the view that should be animated is the last child of the view group,
     * then null is returned.
     */
    @Nullable
    private View getViewAfterViewToAnimate()
    {
        View viewAfter = null;

        final int indexOfChild = this.viewGroup.indexOfChild(this.viewToAnimate);
        if (indexOfChild == this.viewGroup.getChildCount() - 1)
        {
            return null;
        }
        else
        {
            viewAfter = this.viewGroup.getChildAt(indexOfChild + 1);
        }

        return viewAfter;
    }

    /**
     * Returns without calling the listener when the view is the last child, so animate() calls
     * this only after checking that a following view exists.
     */
    private void moveDownViewsThatAreAfterTheViewToAnimateWithAnimation(@Nullable final OnAnimationEndListener onAnimationEndListener)
    {
        int indexOfChild = this.viewGroup.indexOfChild(this.viewToAnimate);
        if (indexOfChild == this.viewGroup.getChildCount() - 1)
        {
            return;
        }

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
        // This set duration applies to every child animator, replacing theirs.
        animatorSet.setDuration(350);

        Collection<Animator> translateAnimatorCollection = new ArrayList<>();

        // Walks from the last child back to the one after the view. Visible siblings animate down
        // by the slot height, while siblings outside the visible part of the scroll view are moved
        // by the same amount at once, without animation.
        for (int i = this.viewGroup.getChildCount() - 1; i > indexOfChild; i--)
        {
            View childView = this.viewGroup.getChildAt(i);
            if (viewUtils.isViewVisibleInsideScrollView(childView, parentScrollView))
            {
                Animator translateAnimator = animateTranslateOnY(childView);
                translateAnimatorCollection.add(translateAnimator);
            }
            else
            {
                childView.setTranslationY(childView.getTranslationY() + getHeightForViewToAnimate());
            }
        }

        animatorSet.playTogether(translateAnimatorCollection);
        animatorSet.start();
    }

    /**
     * Pulls every later sibling up by the slot height so they cover the view's space before the
     * slide-in; the move-down stage later reverses exactly this shift.
     */
    private void moveUpViewsThatAreAfterTheViewToAnimate()
    {
        int indexOfChild = this.viewGroup.indexOfChild(this.viewToAnimate);
        if (indexOfChild == this.viewGroup.getChildCount() - 1)
        {
            return;
        }

        int viewToAnimateHeight = getHeightForViewToAnimate();

        for (int i = indexOfChild + 1; i < this.viewGroup.getChildCount(); i++)
        {
            View childView = this.viewGroup.getChildAt(i);
            childView.setTranslationY(-viewToAnimateHeight + childView.getTranslationY());
        }
    }

    /**
     * Order matters. The cancel comes first so an earlier slide cannot finish and overwrite the
     * new start values. Then the view is shifted right by the group's width, added to any existing
     * offset, and made transparent; last, the siblings close the gap. With a width of 1080 and an
     * offset of 0, the view starts 1080 px right of its place.
     */
    private void prepareChildViewForAnimation()
    {
        this.viewToAnimate.animate().cancel();
        this.viewToAnimate.setVisibility(View.VISIBLE);
        this.viewToAnimate.setTranslationX(this.viewGroup.getWidth() + this.viewToAnimate.getTranslationX());
        this.viewToAnimate.setAlpha(0);
        moveUpViewsThatAreAfterTheViewToAnimate();
    }

    /**
     * Making the view VISIBLE first lets it take part in measurement. Everything else runs only
     * after ViewUtils reports the view measured, because the slot height and the group width are
     * read then.
     */
    public void animate()
    {
        this.viewToAnimate.setVisibility(View.VISIBLE);
        this.viewUtils.executeAfterTheViewIsMeasured(this.viewToAnimate, new SimpleCommand()
        {
            @Override
            public void execute()
            {

                prepareChildViewForAnimation();
                // With no following sibling there is no gap to reopen, so the slide starts at
                // once; otherwise it waits until the siblings have finished moving down.
                if (getViewAfterViewToAnimate() == null)
                {
                    animateViewFromRightToLeft();
                }
                else
                {
                    moveDownViewsThatAreAfterTheViewToAnimateWithAnimation(new OnAnimationEndListener()
                    {
                        @Override
                        public void onAnimationEnd()
                        {
                            animateViewFromRightToLeft();
                        }
                    });
                }
            }
        });
    }

    /**
     * Rejects null and replaces any earlier listener.
     */
    public void setOnAnimationDoneEvent(@NonNull OnAnimationEndListener onAnimationEnd)
    {
        Validator.validateNotNull(onAnimationEnd);
        this.onAnimationEnd = onAnimationEnd;
    }

}
