/*
 * Handles drawer menu selections by storing a deferred command on the fragment and closing the
 * drawer; the fragment's drawer listener runs that command once the drawer has shut.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;

final class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {

    final WeatherDetailsFragment fragment;

    NavigationItemListener(WeatherDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

        fragment.pendingCommand = new DeferredMenuCommand(this, menuItem);
        fragment.drawerLayout.closeDrawers();

        return true;
    }
}
