/*
 * Draws attention to a view by pulsing it three times: each pulse scales it up five percent around
 * its centre and back. startAnimation makes the view visible, then hands a callback to
 * ViewUtils.executeAfterTheViewIsMeasured. That callback stops any running set, builds six scale
 * animators into a new sequential AnimatorSet and starts it. When playAnimationContinuously is
 * true, the set's end listener posts another startAnimation after 200 ms, so the pulses loop. The
 * animatorSet and listener fields carry the current run so the next callback can stop it.
 */
package com.ixmevex.animatedwidgets.util.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.ixmevex.animatedwidgets.util.async.SimpleCommand;
import com.ixmevex.animatedwidgets.util.ui.ViewUtils;
import com.ixmevex.animatedwidgets.util.validation.Validator;

/**
 * This class is intended to run a notification animation in view that we want to make the user to focus it's attention.
 * For example a label that needs to be clicked by the user.
 */
public class NotifyUserOfViewAnimation {

    private final static String TAG = "NotifyUserOfViewAnimation";

    private AnimatorSet animatorSet;
    private final ViewUtils viewUtils;
    private final View viewToAnimate;
    private final boolean playAnimationContinuously;
    /**
     * Listener of the latest run. It is attached to that run's animator set.
     */
    private Animator.AnimatorListener listener;

    NotifyUserOfViewAnimation(@NonNull View viewToAnimate, @NonNull ViewUtils viewUtils, boolean playAnimationContinuously) {
        Validator.validateNotNull(viewToAnimate, "viewToAnimate");
        Validator.validateNotNull(viewUtils, "viewUtils");
        this.viewUtils = viewUtils;
        this.viewToAnimate = viewToAnimate;
        this.playAnimationContinuously = playAnimationContinuously;
    }

    /**
     * Shrink step goes from 1.05 back to 1.0 over 500 ms, decelerating. One pulse therefore lasts
     * 400 + 500 = 900 ms, and one run of three pulses lasts 2700 ms.
     */
    private Animator createDecreaseToOriginalSizeAnimator() {
        PropertyValuesHolder propertyScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.05f, 1.0f);
        PropertyValuesHolder propertyScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.05f, 1.0f);
        // With a single value, ObjectAnimator starts each pivot from the view's current pivot and
        // moves it to the centre read when this animator is created.
        PropertyValuesHolder pivotXPropertyHolder = PropertyValuesHolder.ofFloat("pivotX", getPivotX());
        PropertyValuesHolder pivotYPropertyHolder = PropertyValuesHolder.ofFloat("pivotY", getPivotY());
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(viewToAnimate, pivotXPropertyHolder, pivotYPropertyHolder, propertyScaleX, propertyScaleY);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(500);
        return animator;
    }

    /**
     * Grow step goes from 1.0 to 1.05 over 400 ms, accelerating. On a 200 px wide view this adds
     * 10 px, split as 5 px on each side of the centre pivot.
     */
    private Animator createGrowFivePercentAnimator() {
        PropertyValuesHolder propertyScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.05f);
        PropertyValuesHolder propertyScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.05f);

        PropertyValuesHolder pivotXPropertyHolder = PropertyValuesHolder.ofFloat("pivotX", getPivotX());
        PropertyValuesHolder pivotYPropertyHolder = PropertyValuesHolder.ofFloat("pivotY", getPivotY());

        Animator animator = ObjectAnimator.ofPropertyValuesHolder(viewToAnimate, pivotXPropertyHolder, pivotYPropertyHolder, propertyScaleX, propertyScaleY);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(400);
        return animator;
    }

    private float getPivotX() {
        // Integer division happens before widening to float, so a width of 101 gives 50.0, not
        // 50.5. A view with width 0 gives a pivot of 0.
        return viewToAnimate.getWidth() / 2;
    }

    private float getPivotY() {
        return viewToAnimate.getHeight() / 2;
    }

    public void startAnimation(){
        // Forces the view visible before the size-dependent work below, whatever visibility the
        // caller left it in.
        viewToAnimate.setVisibility(View.VISIBLE);//Visible just in case
        viewUtils.executeAfterTheViewIsMeasured(viewToAnimate, new SimpleCommand() {
            @Override
            public void execute() {
                // Stop an animation that is still running before starting a new one.
                if(animatorSet != null && animatorSet.isRunning()) {
                    // Listeners are removed before cancel and end because both notify
                    // onAnimationEnd. Left attached, the old listener would post another
                    // startAnimation and start a second loop alongside this one.
                    if (listener != null) {
                        animatorSet.removeListener(listener);
                    }
                    animatorSet.removeAllListeners();
                    animatorSet.cancel();
                    animatorSet.end();
                }

                // A new set for each run; nothing from the previous run is reused.
                animatorSet = new AnimatorSet();

                // Separate instances for every step, so each of the six entries in
                // playSequentially is its own animator.
                Animator increaseOne = createGrowFivePercentAnimator();
                Animator decreaseOne = createDecreaseToOriginalSizeAnimator();

                Animator increaseTwo = createGrowFivePercentAnimator();
                Animator decreaseTwo = createDecreaseToOriginalSizeAnimator();

                Animator increaseThree = createGrowFivePercentAnimator();
                Animator decreaseThree = createDecreaseToOriginalSizeAnimator();

                listener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Fires only when the whole set ends; with playAnimationContinuously false
                        // the view stops after one run of three pulses.
                        if(playAnimationContinuously){
                            // The 200 ms delay gaps the loops. startAnimation goes back through
                            // executeAfterTheViewIsMeasured, so the pivot is recomputed from the
                            // view's size at that moment.
                            viewToAnimate.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startAnimation();
                                }
                            }, 200);

                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                };
                // Attached to the set, so it fires once per run, after all three
                // pulses.
                animatorSet.addListener(listener);

                // Grow and shrink alternate three times, so each run leaves the view at its
                // original scale of 1.0.
                animatorSet.playSequentially(increaseOne, decreaseOne, increaseTwo, decreaseTwo, increaseThree, decreaseThree);
                animatorSet.start();
            }
        });
    }
}
