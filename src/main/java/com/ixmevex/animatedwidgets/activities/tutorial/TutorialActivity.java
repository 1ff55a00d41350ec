/*
 * Hosts the tutorial: a toolbar with up navigation, a ViewPager backed by TutorialPagerAdapter
 * with a tab strip of page titles, and an options menu for feedback and sharing. A page-change
 * listener records the selected page. It tells the adapter to start that page's animation when
 * scrolling comes to rest, and to stop it when the user starts dragging. The adapter finds each
 * fragment through the pager's id, which is the container id the base adapter used when it tagged
 * that fragment.
 */
package com.ixmevex.animatedwidgets.activities.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgetsfree.R;

public class TutorialActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private PagerTabStrip pagerTabStrip;
    private TutorialPagerAdapter pagerAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        AppTrackerFactory.getSafeAppTracker(this)
                .sendActionUi(TutorialActivity.class.getSimpleName(), "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.pagerAdapter = new TutorialPagerAdapter(this.getSupportFragmentManager(), this.getApplicationContext());
        this.viewPager = (ViewPager) this.findViewById(R.id.pager);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Final local copy so the anonymous listener below can reach the pager.
        final ViewPager viewPager = this.viewPager;
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Set by onPageSelected; it starts at 0, so before any selection it refers to the
            // first page.
            private int currentPosition;

            @Override
            public final void onPageScrollStateChanged(final int state) {
                switch (state) {
                    // Scrolling has stopped, so animate the page that was last selected; a page
                    // not currently added is ignored by the adapter.
                    case ViewPager.SCROLL_STATE_IDLE:
                        TutorialPagerAdapter pagerAdapter = (TutorialPagerAdapter)viewPager.getAdapter();
                        pagerAdapter.startAnimation(this.currentPosition, viewPager.getId());
                        return;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        return;
                    // A drag has begun, so cancel any pending or running animation on the page
                    // being left.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        pagerAdapter = (TutorialPagerAdapter)viewPager.getAdapter();
                        pagerAdapter.stopAnimation(this.currentPosition, viewPager.getId());
                        return;
                    default:
                        return;
                }

            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                this.currentPosition = position;
            }
        });

        this.pagerTabStrip = (PagerTabStrip)this.findViewById(R.id.pagerTabStrip);
        this.pagerTabStrip.setDrawFullUnderline(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.tutorial, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;

        switch (item.getItemId()) {
            case R.id.menu_contact_us:
                // The message/rfc822 type targets mail apps; the recipient comes from the contact
                // address resource and the subject from the feedback string.
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getString(R.string.feedback));
                intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[] { this.getString(R.string.contact_us_email)});
                this.startActivity(Intent.createChooser(intent, null));
                return true;
            case R.id.menu_share:
                // Plain-text share whose subject and body come from string resources; a null
                // chooser title leaves the system default.
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.getString(R.string.share_subject));
                intent.putExtra(android.content.Intent.EXTRA_TEXT, this.getString(R.string.share_content));
                this.startActivity(Intent.createChooser(intent, null));
                return true;
            default:
                // Items not handled here go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }
}
