/*
 * Hosts RemoveAdsFragment under a toolbar with an up button. onCreate adds the fragment under the
 * REMOVE_ADS_FRAGMENT tag only on a fresh start, because after recreation the fragment manager
 * restores it. onActivityResult finds the fragment by the same tag to hand it purchase results.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.removeads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixmevex.animatedwidgets.activities.common.ActivityBase;
import com.ixmevex.animatedwidgets.common.FragmentTag;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * When the user wants to remove the ads this activity is shown.
 */
public class RemoveAdsActivity extends ActivityBase {

    /**
     * The billing helper starts the purchase from this activity, so its result is passed on to
     * the fragment.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tag must match the one used in onCreate. When no fragment is found, the result is
        // dropped.
        final Fragment frag = getSupportFragmentManager().findFragmentByTag(FragmentTag.REMOVE_ADS_FRAGMENT.toValue());
        if (frag != null) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        // This must come before getSupportActionBar, which would otherwise return null.
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            // In this case the fragment must be added.
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // replace puts the fragment into the R.id.enable_animations container of
            // activity_remove_ads.
            ft.replace(R.id.enable_animations, RemoveAdsFragment.newInstance(), FragmentTag.REMOVE_ADS_FRAGMENT.toValue());
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // android.R.id.home is the toolbar's up arrow. navigateUpFromSameTask goes to the parent
        // activity declared for this activity, and returning true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
