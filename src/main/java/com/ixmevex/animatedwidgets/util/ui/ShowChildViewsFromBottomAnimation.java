/*
 * Slides the visible children of the scroll view's content group up from one scroll-view height
 * below into their places. It keeps the base class's choice of visible children but overrides
 * animateChildViews to give the whole set a fixed duration, a short start delay and a
 * LinearOutSlowIn interpolator. createAnimator supplies each child's move, and instances come from
 * ShowChildViewsAnimationFactory.
 */
package com.ixmevex.animatedwidgets.util.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.widget.ScrollView;

import com.ixmevex.animatedwidgets.util.async.SimpleCommand;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Shows the child views of the scroll view with an animation from the bottom to the top.
 */
public class ShowChildViewsFromBottomAnimation extends ShowChildViewsAnimation
{
    private static final String TAG = ShowChildViewsFromBottomAnimation.class.getSimpleName();
    private final LinearOutSlowInInterpolator linearOutSlowInInterpolator;
    private final Context context;

    /**
     * Package-private. The base constructor has already hidden the visible children before the
     * context is checked.
     */
    ShowChildViewsFromBottomAnimation(@NonNull Context context, @NonNull ViewUtils viewUtils, @NonNull ScrollView scrollView)
    {
        super(scrollView, viewUtils);
        Validator.validateNotNull(context);
        this.context = context;
        this.linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();
    }

    @Override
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

                animatorSet.setInterpolator(new LinearOutSlowInInterpolator());
                // The set's 400 ms duration replaces each child's own, so after the 30 ms delay
                // every child moves at the same time.
                animatorSet.setDuration(400);
                animatorSet.setStartDelay(30L);

                Collection<Animator> animators = new ArrayList<>();
                for (int i = 0; i < viewGroup.getChildCount(); i++)
                {
                    View currentItem = viewGroup.getChildAt(i);
                    if (isVisibleToUser(currentItem))
                    {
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
     * Pushes the view down by the scroll view's height, then targets the offset it had before, so
     * the view rises back to its laid-out place. With a height of 800 and an offset of 0, it jumps
     * to 800 and animates to 0. Alpha is set to 1 straight away, undoing the base class's hiding,
     * so the view stays opaque while it moves.
     */
    @Override
    protected Animator createAnimator(View currentView, int viewPosition)
    {
        currentView.setTranslationY(currentView.getTranslationY() + this.scrollView.getHeight());
        currentView.setAlpha(1);

        // The target is read after the shift, so subtracting the height gives back the original
        // offset.
        PropertyValuesHolder translatePropertyValuesHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, currentView.getTranslationY() - this.scrollView.getHeight());
        PropertyValuesHolder alphaPropertyValuesHolder = PropertyValuesHolder.ofFloat(View.ALPHA, 1);

        return ObjectAnimator.ofPropertyValuesHolder(currentView, alphaPropertyValuesHolder, translatePropertyValuesHolder);
    }
}
