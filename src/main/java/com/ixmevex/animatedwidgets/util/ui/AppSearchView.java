package com.ixmevex.animatedwidgets.util.ui;

import android.content.Context;
import android.support.v7.widget.SearchView;

/**
 * The SearchView used by the app.
 */
public class AppSearchView extends SearchView
{
    /**
     * With only this constructor, the view cannot be inflated from XML.
     */
    public AppSearchView(Context context)
    {
        super(context);
    }
}
