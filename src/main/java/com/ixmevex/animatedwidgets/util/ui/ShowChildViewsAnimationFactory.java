/*
 * Creates ShowChildViewsFromBottomAnimation objects, each with a new ViewUtils, giving callers
 * outside the package access to that class's package-private constructor.
 */
package com.ixmevex.animatedwidgets.util.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ScrollView;

/**
 * A factory for creating ShowChildViewsFromBottomAnimation objects
 */
public class ShowChildViewsAnimationFactory
{
    private static final String TAG = ShowChildViewsAnimationFactory.class.getSimpleName();

    /**
     * Visible children are hidden as soon as this returns, because the base constructor prepares
     * them.
     */
    public static ShowChildViewsFromBottomAnimation createShowChildViewsFromBottomAnimation(@NonNull Context context, @NonNull ScrollView scrollView)
    {
        ViewUtils viewUtils = new ViewUtils();
        return new ShowChildViewsFromBottomAnimation(context, viewUtils, scrollView);
    }
}
