package com.ixmevex.animatedwidgets.common.ui;

/**
 * Indicate that this class is a Presenter in the MVP design pattern.
 */
public interface Presenter {

    /**
     * Starts the presenter that a View2 receives through setPresenter.
     */
    void start();

}
