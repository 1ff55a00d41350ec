/*
 * Builds a NotifyUserOfViewAnimation for a view, giving each instance its own new ViewUtils so
 * callers need not supply one.
 */
package com.ixmevex.animatedwidgets.util.animations;

import android.view.View;

import com.ixmevex.animatedwidgets.util.ui.ViewUtils;

public class AnimationInjection {
    private static final String TAG = "AnimationInjection";

    public static NotifyUserOfViewAnimation
        provideNotifyUserOfViewAnimation(View viewToAnimate, boolean playAnimationContinuously){
        ViewUtils viewUtils = new ViewUtils();
        return new NotifyUserOfViewAnimation(viewToAnimate, viewUtils, playAnimationContinuously);
    }
}
