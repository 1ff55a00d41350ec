/*
 * First tutorial page, built with fixed welcome resources. It starts its image animation whenever
 * it resumes while visible, since the activity's listener only starts animations after a scroll
 * settles.
 */
package com.ixmevex.animatedwidgets.activities.tutorial;

import android.os.Bundle;

import com.ixmevex.animatedwidgetsfree.R;

public final class WelcomeFragment extends TutorialFragment {

    public static WelcomeFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("LayoutId", R.layout.fragment_tutorial_welcome);
        bundle.putInt("AnimationImageDrawable", R.drawable.few_clouds);
        bundle.putInt("Animation", R.anim.in_tutorial);

        WelcomeFragment welcomeFragment = new WelcomeFragment();
        welcomeFragment.setArguments(bundle);

        return welcomeFragment;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.isVisible()) {
            this.startAnimation();
        }
    }
}
