package com.ixmevex.animatedwidgets.util.ui;

/**
 * Used to notify observers when the scroll view has been scrolled
 */
public interface ScrollViewListener
{
    /**
     * Receives the new (x, y) and the previous (oldx, oldy) scroll positions.
     */
    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}
