package com.ixmevex.animatedwidgets.util.ui;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The ScrollView that ScrollViewListener is told of.
 */
public class ObservableScrollView extends ScrollView
{
    public ObservableScrollView(Context context)
    {
        super(context);
    }
}
