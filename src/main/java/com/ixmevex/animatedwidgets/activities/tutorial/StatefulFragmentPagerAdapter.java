/*
 * Keeps one fragment per pager position, adding and removing them through a single
 * FragmentTransaction. That transaction is opened lazily in instantiateItem or destroyItem and
 * committed in finishUpdate, following the ViewPager's update cycle. When a page is destroyed, its
 * instance state is saved by position. When that position is created again, a fresh fragment from
 * getItem receives that state before being added. Two lists indexed by position hold the live
 * fragments and saved states, padded with nulls as needed. Each fragment is added under a tag
 * built from the container id and position, so subclasses can find it again through the
 * FragmentManager.
 */
package com.ixmevex.animatedwidgets.activities.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over an ArrayList of fragments that saves the state of removed fragments
 * and restores it when they are created again.
 */
public abstract class StatefulFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Shared by every add and remove queued during one update; null when no update is pending.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * Saved state by position; a null entry means nothing was saved for that page.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Page last made primary, tracked so setPrimaryItem only flips visibility flags when the page
     * actually changes.
     */
    private Fragment currentPrimaryFragment = null;

    public StatefulFragmentPagerAdapter(final FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Must return a new fragment that is not yet added; any saved state for the position is
     * applied to it before it is added.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing to do.
        if (this.fragments.size() > position) {
            Fragment fragment = this.fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }

        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }

        final Fragment fragment = this.getItem(position);

        if (this.savedStates.size() > position) {
            Fragment.SavedState fragmentSavedState = this.savedStates.get(position);
            if (fragmentSavedState != null) {
                // Restore the saved state.
                fragment.setInitialSavedState(fragmentSavedState);
            }
        }
        // Pads with nulls so set() can reach the index: with two entries and position 4, entries
        // for indexes 2, 3 and 4 are appended.
        while (this.fragments.size() <= position) {
            this.fragments.add(null);
        }
        // New pages start hidden; only setPrimaryItem turns these on, for the page in view.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);

        this.fragments.set(position, fragment);
        // The tag from getFragmentTag lets subclasses find this fragment later by position and
        // container.
        this.currentTransaction.add(container.getId(), fragment, this.getFragmentTag(position, container.getId()));

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }

        while (this.savedStates.size() <= position) {
            this.savedStates.add(null);
        }
        // State is captured before the remove is queued, while the fragment is still attached, and
        // is handed to a fresh fragment in instantiateItem. Assumes this position was instantiated
        // by this adapter, since set() on fragments needs the index to exist.
        this.savedStates.set(position, this.fragmentManager.saveFragmentInstanceState(fragment));
        this.fragments.set(position, null);

        this.currentTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != this.currentPrimaryFragment) {
            if (this.currentPrimaryFragment != null) {
                this.currentPrimaryFragment.setMenuVisibility(false);
                this.currentPrimaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            this.currentPrimaryFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.currentTransaction != null) {
            // Runs the queued changes at once so added fragments have views before the pager
            // matches them in isViewFromObject; the field is cleared so the next update opens a
            // new transaction.
            this.currentTransaction.commitAllowingStateLoss();
            this.currentTransaction = null;
            this.fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @SuppressWarnings({"StringBufferReplaceableByString", "StringBufferMayBeStringBuilder"})
    protected String getFragmentTag(final int position, final int containerViewId) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("animated:widgets:");
        stringBuilder.append("id:");
        stringBuilder.append(containerViewId);
        stringBuilder.append("position:");
        stringBuilder.append(position);

        return stringBuilder.toString();
    }
}
