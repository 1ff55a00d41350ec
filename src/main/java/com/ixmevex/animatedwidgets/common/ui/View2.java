package com.ixmevex.animatedwidgets.common.ui;

/**
 * Indicate that this class is a View in the MVP design pattern.
 * One of the responsibilities that every class implementing this interface
 * is to set the presenter in it.
 */
public interface View2 {

    /**
     * Receives the presenter this view works with in the MVP pair.
     */
    void setPresenter(Presenter presenter);
}
