/*
 * Fragment base with shortcuts: the application context from the hosting activity, an attachment
 * check through isAdded, and a long Snackbar showing the generic error on the fragment's view.
 */
package com.ixmevex.animatedwidgets.common.ui;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;

import com.ixmevex.animatedwidgetsfree.R;

/**
 * Base class to use as a fragment.
 */
public class BaseFragment extends Fragment {

    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    public boolean isAttachedToParent() {
        return isAdded();
    }

    public void showGenericError() {
        Snackbar.make(getView(), R.string.unknown_error, Snackbar.LENGTH_LONG).show();
    }
}
