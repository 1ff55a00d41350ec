package com.ixmevex.animatedwidgets.util.ui;

/**
 * Used to inform the class/caller that an animation has ended
 */
public interface OnAnimationEndListener
{
    /**
     * Called with no arguments after an animation finishes.
     */
    void onAnimationEnd();
}
