package com.ixmevex.animatedwidgets.util.ui;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.ixmevex.animatedwidgets.util.async.SimpleCommand;

/**
 * Small view helpers shared by the screens and the animations.
 */
public class ViewUtils
{
    public void setBackground(View view, Drawable drawable)
    {
        view.setBackground(drawable);
    }

    /**
     * Runs the command at once when the view already has a size, otherwise after the first
     * layout that gives it one.
     */
    public void executeAfterTheViewIsMeasured(final View view, final SimpleCommand command)
    {
        if (view.getWidth() > 0 && view.getHeight() > 0)
        {
            command.execute();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (view.getWidth() > 0 && view.getHeight() > 0)
                {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    command.execute();
                }
            }
        });
    }

    /**
     * Whether any part of the view (a descendant of the scroll view) lies in its visible viewport.
     */
    public boolean isViewVisibleInsideScrollView(View view, ScrollView scrollView)
    {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        scrollView.offsetDescendantRectToMyCoords(view, rect);
        int top = scrollView.getScrollY();
        return rect.bottom > top && rect.top < top + scrollView.getHeight();
    }
}
