package com.ixmevex.animatedwidgets.util.facebook;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.ixmevex.animatedwidgets.util.validation.Validator;

/**
 * Describes a facebook app invite.
 */
public class FacebookAppInvites {
    /**
     * The log tag for this class.
     */
    private static final String TAG = "FacebookAppInvites";
    /**
     * The activity in which the invite will appear.
     */
    private final Activity activity;
    /**
     * The app link url.
     */
    private final String appLinkUrl;
    /**
     * The preview image image url.
     */
    private final String previewImageUrl;

    /**
     * Creates a new instance of the {@link FacebookAppInvites} class.
     *
     * @param appLinkUrl      the url for your App Link.
     * @param previewImageUrl The image to show to the invitee before he has installed the app.
     * @param activity        the activity in which the invitation will appear.
     */
    public FacebookAppInvites(@NonNull String appLinkUrl,
                              @NonNull String previewImageUrl,
                              @NonNull Activity activity) {
        // Only the two urls are validated, and each must be non-null and non-empty. The activity
        // is stored as given.
        Validator.validateNotNullOrEmpty(appLinkUrl);
        Validator.validateNotNullOrEmpty(previewImageUrl);
        this.appLinkUrl = appLinkUrl;
        this.previewImageUrl = previewImageUrl;
        this.activity = activity;
    }


    /**
     * Determines if currently the {@link AppInviteDialog} can be called without error.
     *
     * @return true if the {@link AppInviteDialog#show(android.app.Activity, AppInviteContent)}
     * method can be called without error, false otherwise.
     */
    public boolean canShowDialog() {
        // Lets callers hide the invite option when openDialog would do nothing.
        return AppInviteDialog.canShow();
    }

    /**
     * Opens the standard App Invite Dialog which allows the user to either use the native app (if
     * installed) or mobile web flow to send App Invitation to their friends.
     */
    public void openDialog() {
        // Checked again here because the state can change after canShowDialog. When the dialog
        // cannot show, the call returns silently.
        if (AppInviteDialog.canShow()) {
            // The content is rebuilt on every call from the urls fixed at construction.
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(this.appLinkUrl)
                    .setPreviewImageUrl(this.previewImageUrl)
                    .build();
            AppInviteDialog.show(this.activity, content);
        }
    }
}
