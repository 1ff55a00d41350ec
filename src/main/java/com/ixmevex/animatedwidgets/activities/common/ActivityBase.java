/*
 * Shared activity base that inflates a common options menu and handles its contact and share
 * items, passing any other item to the superclass. Share first tries the Facebook share dialog and
 * falls back to a plain-text share chooser; the CallbackManager made during that attempt is kept
 * so onActivityResult can forward the dialog's result. It also replaces fragments into a container
 * and, for one brand string, opens the options menu itself on the hardware menu key.
 */
package com.ixmevex.animatedwidgets.activities.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ixmevex.animatedwidgets.util.validation.Validator;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Base class for activities.
 * Handles options menu.
 */
public class ActivityBase extends AppCompatActivity {
    /**
     * Null until the first Facebook share attempt; each attempt replaces it, and onActivityResult
     * forwards results only while it is set.
     */
    private CallbackManager callbackManager;

    private void shareApp() {
        // Generic fallback share: a subject from resources and a fixed store listing address as
        // plain text, shown through a chooser with no title.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.ixmevex.animatedwidgetsfree");

        startActivity(Intent.createChooser(sharingIntent, null));
    }

    /**
     * Returns true only when the dialog was actually shown; false means it cannot show link
     * content or setup threw, and the caller then uses shareApp.
     */
    private boolean shareWithFacebook() {
        boolean result = false;
        try {
            this.callbackManager = CallbackManager.Factory.create();

            final ShareDialog shareDialog = new ShareDialog(this);

            // Callback registration
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // don't do anything
                }

                @Override
                public void onCancel() {
                    // don't do anything
                }

                // Errors reported after the dialog was shown also fall back to the generic
                // chooser, so the user still gets a way to share.
                @Override
                public void onError(FacebookException exception) {
                    exception.getMessage();
                    shareApp();
                }

            });

            // Checking canShow first makes the method report false instead of silently showing
            // nothing.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent shareContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(getString(R.string.share_content)))
                        .setContentTitle(getString(R.string.share_subject))
                        .setContentDescription(getString(R.string.marketing_message))
                        .setImageUrl(Uri.parse(getString(R.string.share_app_image_url)))
                        .build();

                shareDialog.show(shareContent);
                result = true;
            }
        } catch (Exception exception) {
            exception.getMessage();
            result = false;
        }
        return result;
    }

    /**
     * Uses replace, so any fragment already in containerViewId is removed; commit schedules the
     * change rather than applying it at once, and committing after the activity state is saved
     * throws IllegalStateException.
     */
    public void addFragmentToActivity (@NonNull final Fragment fragment, int containerViewId, String tag) {
        Validator.validateNotNull(fragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerViewId, fragment, tag);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager exists only after a share attempt, so results arriving before that are not
        // forwarded.
        if (this.callbackManager != null) {
            this.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.today_weather_configuration_menu, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When Build.BRAND matches this string, ignoring case, the key-down is consumed here and
        // onKeyUp opens the menu explicitly.
        if (keyCode == KeyEvent.KEYCODE_MENU &&
                "LGE".equalsIgnoreCase(Build.BRAND)) {
            return true;
            // Always return true for Menu-key presses on LG devices.
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU &&
                "LGE".equalsIgnoreCase(Build.BRAND)) {
            openOptionsMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_contact_us:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email messages;
                // EXTRA_EMAIL must be a String array, here holding the single address from
                // resources.
                sendIntent.setType("message/rfc822");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_us_email)});

                startActivity(Intent.createChooser(sendIntent, null));
                return true;
            case R.id.menu_share:
                // If the dialog could not be shown, fall back to the plain-text share so the item
                // always does something.
                if (!shareWithFacebook()) {
                    shareApp();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
