package com.ixmevex.animatedwidgets.todayweatherwidget;

/**
 * Listener notified when a child fragment needs to be updated.
 */
public interface ChildFragmentListener {
    void onUpdateChildFragment();
}
