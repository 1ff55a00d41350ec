/*
 * Runs a drawer item's action after the drawer closes, offering it to the fragment's menu handler
 * and then to the activity if the fragment does not handle it.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.view.MenuItem;

import com.ixmevex.animatedwidgets.util.async.SimpleCommand;

final class DeferredMenuCommand implements SimpleCommand {
    final NavigationItemListener listener;
    final MenuItem item;

    DeferredMenuCommand(NavigationItemListener listener, MenuItem item) {
        this.listener = listener;
        this.item = item;
    }


    @Override
    public void execute() {
        // Cleared first so the drawer's slide and close callbacks, which can both fire as it
        // shuts, run this command only once.
        listener.fragment.pendingCommand = null;

        if (!listener.fragment.onOptionsItemSelected(item) && listener.fragment.isAdded()) {
            listener.fragment.getActivity().onOptionsItemSelected(item);
        }
    }
}
