/*
 * Shared error reporting and refresh-timing checks for widget updaters. Each of the four
 * on...Exception handlers does nothing unless showErrors is set. Otherwise each one writes the
 * message into the error_message view of remoteViews, the generic handler only when
 * displayOrUpdateWidget is true. Each may also show a toast or start a dialog activity for the
 * widget given by widgetId. remoteViews is never assigned in this class, so a subclass must set it
 * before any handler writes a message, or showErrorMessage throws on null. The two timing methods
 * compare a stored update time with the current clock.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.updaters;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.format.Time;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.ixmevex.animatedwidgets.activities.common.IntentExtraKey;
import com.ixmevex.animatedwidgets.activities.dialogs.PlayServicesErrorDialog;
import com.ixmevex.animatedwidgets.activities.dialogs.enablelocationaccess.EnableLocationAccessDialog;
import com.ixmevex.animatedwidgets.activities.dialogs.enablelocationaccess.GrantLocationPermissionDialog;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Class used to encapsulate common functionality used
 * by all widget updaters that need to display errors.
 */
public abstract class ErrorHandlingWidgetUpdater extends WidgetUpdater {

    protected final int widgetId;
    protected final Context context;
    /**
     * Protected and not final, so a subclass can set it; showErrorMessage writes to it.
     */
    protected RemoteViews remoteViews;
    /**
     * Used only to post toasts, so they run on the handler's thread instead of the caller's.
     */
    protected final Handler handler;
    protected DateTimeUtil dateTimeUtil;
    protected boolean isForced;
    /**
     * Can be changed after construction through setShowErrors; every handler reads it at call
     * time.
     */
    protected boolean showErrors;
    protected final boolean hasLocalCache;

    /**
     * Creates a new instance.
     * @param widgetId updated widget identifier.
     * @param dateTimeUtil date time util instance.
     * @param context used to display UI components
     * @param handler android handler used to show error toasts.
     * @param isForced true, if update is forced, false otherwise.
     * @param showErrors true, if errors needs to be shown, false, otherwise.
     * @param hasLocalCache true if the widget has local cache, false otherwise.
     */
    public ErrorHandlingWidgetUpdater(
            final int widgetId,
            final DateTimeUtil dateTimeUtil,
            @NonNull final Context context,
            @NonNull final Handler handler,
            final boolean isForced,
            final boolean showErrors,
            final boolean hasLocalCache){

        this.dateTimeUtil = dateTimeUtil;
        this.context = context;
        this.handler = handler;
        this.widgetId = widgetId;
        this.isForced = isForced;
        this.showErrors = showErrors;
        this.hasLocalCache = hasLocalCache;
    }

    /**
     * The widget message depends on displayOrUpdateWidget, but the toast depends only on
     * isWebPageAccessibleError, so a toast can appear while the widget message stays unchanged.
     */
    protected void onGenericException(String errorMessage,
                                     boolean isWebPageAccessibleError,
                                     boolean displayOrUpdateWidget){

        if(showErrors){
            if(displayOrUpdateWidget){
                this.showErrorMessage(errorMessage);
            }

            if(isWebPageAccessibleError) {
                // Copied into a final local because an anonymous class could capture only final
                // variables before Java 8.
                final String finalErrorMessage = errorMessage;
                // Posting hands the toast to the handler's looper, so the calling thread does not
                // need a looper of its own to show it.
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, finalErrorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    protected void onLocationException(
            final String errorMessage,
            boolean displayOrUpdateWidget){

        if(showErrors){
            // Unlike the generic handler, this writes the message to the widget whatever
            // displayOrUpdateWidget is; the flag only decides whether the dialog opens.
            this.showErrorMessage(errorMessage);
            if(displayOrUpdateWidget){
                // Shows "Enable location access" dialog.
                Intent intent = new Intent(this.context, EnableLocationAccessDialog.class);
                intent.putExtra("widgetId", this.widgetId);
                // NEW_TASK is required to start an activity from a context that is not an
                // activity. CLEAR_TASK, which works only together with NEW_TASK, removes
                // activities already in that task so the dialog starts alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.context.startActivity(intent);
            }
        }
    }

    /**
     * Same flow as onLocationException, differing only in the dialog activity it starts.
     */
    protected void onLocationLocationPermissionDeniedException(
            final String errorMessage,
            boolean displayOrUpdateWidget){

        if(showErrors){
            this.showErrorMessage(errorMessage);
            if(displayOrUpdateWidget){
                // Shows "Grant location permission" dialog.
                Intent intent = new Intent(this.context, GrantLocationPermissionDialog.class);
                intent.putExtra("widgetId", this.widgetId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.context.startActivity(intent);
            }
        }
    }

    /**
     * connectionResult is read only inside the dialog branch, so it must be non-null whenever
     * displayOrUpdateWidget is true.
     */
    protected void onPlayServicesLocationException(
            final String errorMessage,
            boolean displayOrUpdateWidget,
            final ConnectionResult connectionResult){

        if(showErrors){
            this.showErrorMessage(errorMessage);
            if(displayOrUpdateWidget){
                // Shows error dialog
                Intent playServicesDialogInternal = new Intent(this.context, PlayServicesErrorDialog.class);
                playServicesDialogInternal.putExtra("widgetId", this.widgetId);
                int connectionResultErrorCode = connectionResult.getErrorCode();
                PendingIntent connectionResultPendingIntent = connectionResult.getResolution();
                playServicesDialogInternal.putExtra("connectionResultErrorCode", connectionResultErrorCode);
                // getResolution returns null when the error has no resolution, so that extra is
                // added only when present, while the error code is always passed.
                if(connectionResultPendingIntent != null){
                    playServicesDialogInternal.putExtra("connectionResultPendingIntent",
                            connectionResultPendingIntent);
                }
                //Settings of EnableLocationAccessDialog:
                Intent enableLocationAccessIntent = new Intent(this.context, EnableLocationAccessDialog.class);
                // A second intent, never started here, for the location-access dialog with the
                // same widgetId. It is handed to the error dialog as an extra under the
                // CHOOSE_LOCATION_INTENT key.
                enableLocationAccessIntent.putExtra("widgetId", this.widgetId);
                playServicesDialogInternal.putExtra(IntentExtraKey.CHOOSE_LOCATION_INTENT.toValue(),
                        enableLocationAccessIntent);
                // Only the outer intent gets task flags; the nested one travels as data.
                playServicesDialogInternal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.context.startActivity(playServicesDialogInternal);
            }
        }
    }

    private void showErrorMessage(final String message){
        this.remoteViews.setViewVisibility(R.id.error_message, TextView.VISIBLE);
        this.remoteViews.setTextViewText(R.id.error_message, message);
    }

    /**
     * Returns false when widgetTime is null. Otherwise it returns true only if now is strictly
     * past widgetTime plus the interval: with widgetTime 1,000,000 and interval 600,000, now at
     * 1,600,000 gives false and 1,600,001 gives true.
     */
    public boolean isPassedMinimumTimeBetweenRequests(
            final Long widgetTime,
            final long millisBetweenRequests){

        Time now = new Time();
        now.setToNow();

        boolean result = false;

        if(widgetTime != null){
            result = now.toMillis(false) > widgetTime + millisBetweenRequests;
        }

        if(!result){
            new StringBuilder()
                    .append("The number of milliseconds between refreshes is: ")
                    .append(millisBetweenRequests)
                    .append(". Using local cache.");
        }else {
            new StringBuilder()
                    .append("The number of milliseconds between refreshes is: ")
                    .append(millisBetweenRequests)
                    .append(". Reloading the local data");
        }

        return result;
    }

    public void setShowErrors(final boolean showErrors) {
        this.showErrors = showErrors;
    }

    /**
     * A missing time counts as a new day, the opposite of isPassedMinimumTimeBetweenRequests,
     * which treats a null time as too soon.
     */
    public boolean isNextDaySinceLastUpdate(final Long updatedWidgetTime) {
        if (updatedWidgetTime == null) {
            return true;
        }

        Time now = new Time();
        now.setToNow();

        Time lastUpdate = new Time();
        // Both Time objects use the default time zone, so the day is judged in local time.
        lastUpdate.set(updatedWidgetTime);

        // Only the day of the month is compared. An update on the 5th of one month checked on the
        // 5th of the next returns false, while an update at 23:59 checked at 00:01 returns true.
        return lastUpdate.monthDay != now.monthDay;
    }
}
