/*
 * Supplies the seven tutorial pages to the stateful pager adapter, along with their titles from
 * string resources. Position 0 is the welcome page, and positions 1 to 6 are TutorialFragments
 * built from fixed layout, image and animation resources. startAnimation and stopAnimation rebuild
 * the tag the base class gave a page when it was added and look that fragment up in the
 * FragmentManager. This lets the activity drive a page's animation knowing only its position and
 * the pager's id. Positions outside 0 to 6 throw in getItem and getPageTitle.
 */
package com.ixmevex.animatedwidgets.activities.tutorial;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ixmevex.animatedwidgetsfree.R;

public final class TutorialPagerAdapter extends StatefulFragmentPagerAdapter {

    /**
     * A separate reference to the manager is kept here because the base class's field is private.
     */
    private FragmentManager fragmentManager;
    private Context context;

    public TutorialPagerAdapter(final FragmentManager fragmentManager, final Context context) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    @Override
    public final int getCount() {
        // Must match the cases 0 to 6 handled in getItem and getPageTitle.
        return 7;
    }

    @Override
    public final Fragment getItem(final int position) {
        int layoutId;
        final int animationId;
        int imageDrawableId;
        switch (position) {
            case 0:
                // The welcome page carries its own resources and starts animating on resume.
                return WelcomeFragment.newInstance();
            case 1:
                layoutId = R.layout.fragment_tutorial_introduction;
                imageDrawableId = R.drawable.windy;
                animationId = R.anim.in_tutorial;
                break;
            case 2:
                layoutId = R.layout.fragment_tutorial_how_to_add;
                imageDrawableId = R.drawable.tutorial_how_to_add;
                animationId = R.anim.in_tutorial_zoom;
                break;
            case 3:
                layoutId = R.layout.fragment_tutorial_configuration;
                imageDrawableId = R.drawable.tutorial_config;
                animationId = R.anim.in_tutorial_zoom;
                break;
            case 4:
                layoutId = R.layout.fragment_tutorial_how_to_resize;
                imageDrawableId = R.drawable.sun;
                animationId = R.anim.in_tutorial;
                break;
            case 5:
                layoutId = R.layout.fragment_tutorial_hot_spots;
                imageDrawableId = R.drawable.tutorial_hot_spots;
                animationId = R.anim.in_tutorial_stop;
                break;
            case 6:
                layoutId = R.layout.fragment_tutorial_feedback;
                imageDrawableId = R.drawable.few_clouds;
                animationId = R.anim.in_tutorial;
                break;
            default:
                throw new IllegalArgumentException("The tutorial panel is invalid:" + String.valueOf(position));
        }
        // Reached only from cases 1 to 6, each of which assigns all three ids.
        return TutorialFragment.newInstance(layoutId, imageDrawableId, animationId);
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        switch (position) {
            case 0:
                return this.context.getString(R.string.welcome);
            case 1:
                return this.context.getString(R.string.introduction);
            case 2:
                return this.context.getString(R.string.how_to_add);
            case 3:
                return this.context.getString(R.string.configuration_tutorial_title);
            case 4:
                return this.context.getString(R.string.resize);
            case 5:
                return this.context.getString(R.string.hot_spots);
            case 6:
                return this.context.getString(R.string.feedback_tutorial_title);
            default:
                throw new IllegalArgumentException("The tutorial panel is invalid:" + String.valueOf(position));
        }
    }

    /**
     * containerViewId must be the pager's id, since that was the container used when the tag was
     * made. A page the pager has destroyed is no longer found, and null means there is nothing to
     * do. The cast also holds for the welcome page, because WelcomeFragment extends
     * TutorialFragment.
     */
    public final void startAnimation(int position, int containerViewId) {
        String tag = this.getFragmentTag(position, containerViewId);
        Fragment fragment = this.fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            TutorialFragment tutorialFragment = (TutorialFragment) fragment;
            tutorialFragment.startAnimation();
        }
    }

    /**
     * Same lookup as startAnimation; the activity calls this when a drag begins.
     */
    public final void stopAnimation(int position, int containerViewId) {
        String tag = this.getFragmentTag(position, containerViewId);
        Fragment fragment = this.fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            TutorialFragment tutorialFragment = (TutorialFragment) fragment;
            tutorialFragment.stopAnimation();
        }
    }
}
