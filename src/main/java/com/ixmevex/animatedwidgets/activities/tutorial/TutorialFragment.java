/*
 * Shows one tutorial page from a layout resource and plays an animation on one of its images. The
 * factory stores the layout, image and animation resource ids in the arguments bundle, and
 * onCreate reads them back. onCreateView then inflates the layout, sets the image and loads the
 * animation. startAnimation shows and animates the image one second later; it is triggered by a
 * tap on the widget preview or by the pager adapter. stopAnimation cancels that pending start or
 * the running animation and hides the image.
 */
package com.ixmevex.animatedwidgets.activities.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Base class for all tutorial fragments. It shows the tutorial layout and animates its image.
 */
public class TutorialFragment extends Fragment {
    protected ImageView widgetPreview;
    protected int animationId;
    protected int layoutId;
    protected Animation animation;
    protected ImageView animationImage;
    protected int imageDrawableId;

    /**
     * Ids go into the arguments bundle rather than fields, so they are still there when the system
     * recreates the fragment.
     */
    public static TutorialFragment newInstance(int layoutId, int imageDrawableId, int animationId) {
        Bundle bundle = new Bundle();
        bundle.putInt("LayoutId", layoutId);
        bundle.putInt("AnimationImageDrawable", imageDrawableId);
        bundle.putInt("Animation", animationId);

        TutorialFragment fragment = new TutorialFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppTrackerFactory.getSafeAppTracker(this)
                .sendScreenView("TutorialFragment");
        // Keys must match those written by newInstance and WelcomeFragment.newInstance; a missing
        // key reads as 0.
        Bundle args = this.getArguments();
        this.layoutId = args.getInt("LayoutId");
        this.animationId = args.getInt("Animation");
        this.imageDrawableId = args.getInt("AnimationImageDrawable");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(this.layoutId, container, false);

        this.animationImage = (ImageView) rootView.findViewById(R.id.animation_image);

        // A layout without the animation image still inflates; the image is set only when present.
        if (this.animationImage != null) {
            this.animationImage.setImageResource(this.imageDrawableId);
        }

        this.animation = AnimationUtils.loadAnimation(this.getActivity().getApplicationContext(), this.animationId);

        // The layout must contain widget_preview, because the click listener is attached without a
        // null check.
        this.widgetPreview = (ImageView) rootView.findViewById(R.id.widget_preview);
        this.widgetPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TutorialFragment.this.startAnimation();
            }
        });

        return rootView;
    }

    public void startAnimation() {
        // One-second delay; calling this twice before it fires queues the runnable twice.
        this.animationImage.postDelayed(this.delayedStart, 1000L);
    }

    /**
     * Kept as a single field instance so stopAnimation can cancel it with removeCallbacks.
     */
    private final Runnable delayedStart = new Runnable() {
        @Override
        public final void run() {
            // Show the animation image and start the animation.
            TutorialFragment.this.animationImage.setVisibility(ImageView.VISIBLE);
            TutorialFragment.this.animationImage.startAnimation(TutorialFragment.this.animation);
        }
    };

    public void stopAnimation() {
        // Drops every pending post of delayedStart, then stops any running animation; INVISIBLE
        // keeps the image's space in the layout.
        this.animationImage.removeCallbacks(this.delayedStart);
        this.animationImage.clearAnimation();
        this.animationImage.setVisibility(ImageView.INVISIBLE);
    }
}
