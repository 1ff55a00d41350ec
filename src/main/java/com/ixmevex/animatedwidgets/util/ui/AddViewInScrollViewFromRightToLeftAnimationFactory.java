/*
 * Builds AddViewInScrollViewFromRightToLeftAnimation objects, each with a new ViewUtils, giving
 * code outside the package access to that class's package-private constructor.
 */
package com.ixmevex.animatedwidgets.util.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ScrollView;

/**
 * A factory for creating AddViewInScrollViewFromRightToLeftAnimation objects
 */
public class AddViewInScrollViewFromRightToLeftAnimationFactory
{
    private static final String TAG = AddViewInScrollViewFromRightToLeftAnimationFactory.class.getSimpleName();

    /**
     * Arguments pass straight through, so the constructor's checks, such as requiring a scroll
     * view with children, apply here.
     */
    public static AddViewInScrollViewFromRightToLeftAnimation createAddViewInScrollViewFromRightToLeftAnimation(@NonNull ScrollView parentScrollView, @NonNull View viewToAnimate, @NonNull Context context)
    {
        ViewUtils viewUtils = new ViewUtils();
        return new AddViewInScrollViewFromRightToLeftAnimation(parentScrollView, viewToAnimate, viewUtils, context);
    }
}
