/*
 * Walks the tutorial pager page by page. Each later page is reached by a fake drag of 0.6 of the
 * pager width, and 100 frames of 16 ms then let the scroll settle. On each page the test checks
 * the current item, the title in the tab strip, and that the page fragment is a TutorialFragment,
 * a WelcomeFragment only on page 0, with a visible animation image. It then checks the share and
 * contact menu intents, and that up is handled with the details screen as parent.
 */
package com.ixmevex.animatedwidgets.activities.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.activities.app.details.WeatherDetailsActivity;
import com.ixmevex.animatedwidgetsfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void pagesThroughTheTutorialAndItsMenu() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        TutorialPagerAdapter adapter = (TutorialPagerAdapter) pager.getAdapter();
        // One title per adapter page; the final assert fixes the count at seven.
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) {
            if (i > 0) {
                // A swipe to the next page: dragging hides the page left, going idle replays the new page's animation.
                pager.beginFakeDrag();
                // A negative delta moves the content left, towards the next page.
                pager.fakeDragBy(-pager.getWidth() * 0.6f);
                pager.endFakeDrag();
            }
            // 100 frames of 16 ms give 1.6 s of looper time for the settle, and computeScroll is
            // called directly after each frame.
            for (int frame = 0; frame < 100; frame++) {
                // The display's frames: each advances the pager's settling scroll.
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                pager.computeScroll();
            }
            assertEquals(i, pager.getCurrentItem());
            // The tab strip's middle text is the shown page's title.
            titles[i] = ((TextView) ((ViewGroup) activity.findViewById(R.id.pagerTabStrip)).getChildAt(1)).getText().toString();
            // Each page fragment is found by the adapter's tag for the pager id and position i.
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag(adapter.getFragmentTag(i, R.id.pager));
            // Every page is a TutorialFragment, and only page 0 is also a WelcomeFragment.
            assertTrue(page instanceof TutorialFragment && (i == 0) == (page instanceof WelcomeFragment));
            assertEquals("page " + i, View.VISIBLE, page.getView().findViewById(R.id.animation_image).getVisibility());
        }
        assertEquals(Arrays.asList("Welcome", "Introduction", "How to add", "Configuration", "Resize", "Hot spots", "Feedback"),
                Arrays.asList(titles));

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // The started intent is a chooser, so the share intent itself is taken from its
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.menu_contact_us);
        // The contact item also goes through a chooser; the mail intent inside carries the subject
        // "Feedback" and one recipient.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Up is handled: it goes up to the details screen.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        // The parent named for up is the weather details screen.
        assertEquals(WeatherDetailsActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
