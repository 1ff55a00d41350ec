/*
 * Static helpers that inflate an animator resource, bind it to a target object and start it,
 * optionally with a listener.
 */
package com.ixmevex.animatedwidgets.util.animations;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;

public class Animation {
    public static void startAnimator(int animatorId, Object target, Context context) {
        // The resource's root must inflate to an AnimatorSet; any other animator type fails this
        // cast with ClassCastException.
        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, animatorId);
        animatorSet.setTarget(target);
        animatorSet.start();
    }

    public static void startAnimator(int animatorId, Object target, Context context, Animator.AnimatorListener animatorListener) {
        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, animatorId);
        // Added before start so the listener also receives onAnimationStart.
        animatorSet.addListener(animatorListener);
        animatorSet.setTarget(target);
        animatorSet.start();
    }
}
