/*
 * Edits the display settings of one weather widget and tells the widget service to reload them.
 * newInstance stores the widget id in the arguments, onCreate reads it back, and onCreateView
 * binds the views. onResume then loads the application-wide and per-widget settings, copies them
 * into the views and attaches the click listeners. Each listener saves its change through a task
 * object and sets settingsChanged. On the next onPause, that flag causes one reload intent to be
 * sent to TodayWeatherWidgetService for this widget id only.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.uisettings;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixmevex.animatedwidgets.common.ui.BaseFragment;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.async.ReturnCommand;
import com.ixmevex.animatedwidgets.util.async.SimpleFragmentAsyncTask;
import com.ixmevex.animatedwidgets.util.dialogs.colorpicker.ColorPickerDialog;
import com.ixmevex.animatedwidgets.util.dialogs.colorpicker.ColorPickerPanelView;
import com.ixmevex.animatedwidgetsfree.R;

public final class UiSettingsFragment extends BaseFragment {
    /**
     * The animations checkbox is read from and written to the application-wide settings; every
     * other checkbox and both color controls use the per-widget settings.
     */
    CheckBox showWidgetAnimationsCheckBox;
    CheckBox runWhenUserPresentCheckBox;
    CheckBox runForSpecifiedTimeCheckBox;
    CheckBox showDateCheckBox;
    CheckBox showDayCheckBox;
    CheckBox showClockCheckBox;
    CheckBox showLocationCheckBox;
    CheckBox showMinMaxCheckBox;
    CheckBox showWeatherDescriptionCheckBox;

    private RelativeLayout fontColorLayout;
    FrameLayout fontColorPreview;

    private RelativeLayout backgroundColorLayout;
    ColorPickerPanelView backgroundColorPreview;

    /**
     * Read from the arguments in onCreate and used both to create the widget settings accessor and
     * as the target of the reload intent.
     */
    private int widgetId;

    /**
     * The "widgetId" key must match the key that onCreate reads; if the arguments lack it, the
     * fragment silently falls back to id 0.
     */
    public static UiSettingsFragment newInstance(final int widgetId) {
        UiSettingsFragment fragment = new UiSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("widgetId", widgetId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Applications settings.
     */
    ApplicationSettingsAggregate generalSettings;
    /**
     * Widget specific settings.
     */
    WidgetSettingsAccessor widgetSettings;

    /**
     * The application context, not the activity, is kept so that the settings factories and the
     * service intent never hold on to the activity.
     */
    private Context context;

    /**
     * Set by every listener and cleared only in onPause after the reload intent is sent. Three
     * edits in one visit therefore produce a single reload.
     */
    boolean settingsChanged;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The screen-view event is sent even before the superclass setup runs.
        AppTrackerFactory.getSafeAppTracker(this).sendScreenView("UiSettingsFragment");
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        widgetId = bundle.getInt("widgetId", 0);

        // This requires the fragment to be attached to an activity when onCreate runs, because
        // getActivity() is dereferenced directly.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.fragment_ui_settings, container, false);

        // Only lookups happen here. Values and listeners are applied in onResume, since the
        // settings objects they depend on are created there.
        runWhenUserPresentCheckBox = (CheckBox) fragmentView.findViewById(R.id.run_animations_when_user_present);
        showWidgetAnimationsCheckBox = (CheckBox) fragmentView.findViewById(R.id.show_widget_animations);
        runForSpecifiedTimeCheckBox = (CheckBox) fragmentView.findViewById(R.id.run_animations_for_specified_time);
        showDateCheckBox = (CheckBox) fragmentView.findViewById(R.id.show_hide_date);
        showDayCheckBox = (CheckBox) fragmentView.findViewById(R.id.show_hide_day);
        showClockCheckBox = (CheckBox) fragmentView.findViewById(R.id.show_hide_clock);
        showLocationCheckBox = (CheckBox) fragmentView.findViewById(R.id.show_hide_location);
        showMinMaxCheckBox = (CheckBox) fragmentView.findViewById(R.id.show_hide_min_max_temp);
        showWeatherDescriptionCheckBox = (CheckBox) fragmentView.findViewById(R.id.show_hide_weather_description);

        fontColorLayout = (RelativeLayout) fragmentView.findViewById(R.id.font_color_layout);
        backgroundColorLayout = (RelativeLayout) fragmentView.findViewById(R.id.background_color_layout);
        fontColorPreview = (FrameLayout) fragmentView.findViewById(R.id.font_color_preview);
        backgroundColorPreview = (ColorPickerPanelView) fragmentView.findViewById(R.id.background_color_preview);

        return fragmentView;
    }

    @Override
    public void onPause() {
        // When nothing was edited during this visit, pausing sends no intent.
        if (settingsChanged) {
            Intent intent = new Intent(context, TodayWeatherWidgetService.class);
            intent.setAction("OnReloadConfiguration");
            // A one-element array holding only this widget's id limits the reload to this widget,
            // even when the animation setting changed for the whole application.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
            getActivity().startService(intent);
            // The flag is reset so that a later pause with no new edits does not trigger another
            // reload.
            settingsChanged = false;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both settings objects are recreated on each resume, so values changed while the fragment
        // was paused are picked up. The listeners read these fields at click time, so they always
        // use the latest instances.
        generalSettings = ApplicationSettingsAggregateFactory.create(context);
        widgetSettings = WidgetSettingsAccessorFactory.create(context, widgetId);

        // Must run after both settings fields are assigned, because it reads from each of them.
        // setChecked does not fire the OnClickListeners, so filling the UI does not mark settings
        // as changed.
        updateUiState();

        // setOnClickListener replaces any earlier listener, so attaching listeners again on every
        // resume does not stack duplicates.
        makeChangeRunForSpecifiedTimeClickable();
        makeChangeWidgetAnimationsClickable();
        makeChangeRunWhenUserPresentClickable();
        makeChangeShowHideFieldsClickable();
        makeChangeFontColorClickable();
        makeChangeBackgroundColorClickable();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden options take up no layout space.
     */
    void setAnimationOptionsVisible(final boolean show) {
        int viewState = show ? View.VISIBLE : View.GONE;
        runWhenUserPresentCheckBox.setVisibility(viewState);
        runForSpecifiedTimeCheckBox.setVisibility(viewState);
    }

    private void makeChangeBackgroundColorClickable() {
        backgroundColorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The stored color is read on each click, so the dialog opens at the last saved
                // value; null means no color is stored yet.
                Integer currentColor = widgetSettings.getBackgroundColor();
                if (currentColor == null) {
                    currentColor = Color.parseColor("#50000000");
                }

                ColorPickerDialog dialog = new ColorPickerDialog(getActivity(), currentColor);
                // Only the background dialog shows the alpha slider, so only the background color
                // can be given transparency; the font dialog keeps its default.
                dialog.setAlphaSliderVisible(true);
                dialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(final int color) {
                        AppTrackerFactory.getSafeAppTracker(UiSettingsFragment.this).
                                sendActionUi("UiSettingsFragment", "onBackgroundColorChanged");
                        // The preview is updated before the save task runs, so the UI reflects the
                        // choice without waiting for the write.
                        backgroundColorPreview.setColor(color);
                        new UiSettingsTasks.BackgroundColorTask(color, UiSettingsFragment.this, widgetSettings).execute();
                        settingsChanged = true;
                    }
                });
                dialog.show();
            }
        });
    }

    private void makeChangeFontColorClickable() {
        fontColorLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Integer currentColor = widgetSettings.getFontColor();
                if (currentColor == null) {
                    currentColor = Color.parseColor("#ffffffff");
                }

                ColorPickerDialog dialog = new ColorPickerDialog(getActivity(), currentColor);
                dialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(final int color) {
                        AppTrackerFactory.getSafeAppTracker(UiSettingsFragment.this).
                                sendActionUi("UiSettingsFragment", "onFontColorChanged");
                        // The color is applied as a MULTIPLY filter on the preview's existing
                        // background drawable rather than by replacing the drawable.
                        fontColorPreview.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

                        new UiSettingsTasks.FontColorTask(color, UiSettingsFragment.this, widgetSettings).execute();
                        settingsChanged = true;
                    }
                });
                dialog.show();
            }
        });
    }

    private void makeChangeShowHideFieldsClickable() {
        showDateCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is read inside the OnClickListener, after the checkbox has toggled, so
                // it gives the new state. All six show/hide listeners below follow this same
                // pattern: log the event, set the flag, then save through their own task.
                boolean showDate = showDateCheckBox.isChecked();
                AppTrackerFactory.getSafeAppTracker(UiSettingsFragment.this).sendActionUi("UiSettingsFragment", "onShowDate: " + showDate);
                settingsChanged = true;
                new UiSettingsTasks.ShowDateTask(showDate, UiSettingsFragment.this, widgetSettings).execute();
            }
        });

        showDayCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showDay = showDayCheckBox.isChecked();
                AppTrackerFactory.getSafeAppTracker(UiSettingsFragment.this).sendActionUi("UiSettingsFragment", "onShowDay: " + showDay);
                settingsChanged = true;
                new UiSettingsTasks.ShowDayTask(showDay, UiSettingsFragment.this, widgetSettings).execute();
            }
        });

        showClockCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showClock = showClockCheckBox.isChecked();
                AppTrackerFactory.getSafeAppTracker(UiSettingsFragment.this).sendActionUi("UiSettingsFragment", "onShowClock: " + showClock);
                settingsChanged = true;
                new UiSettingsTasks.ShowClockTask(showClock, UiSettingsFragment.this, widgetSettings).execute();
            }
        });

        showLocationCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showLocation = showLocationCheckBox.isChecked();
                AppTrackerFactory.getSafeAppTracker(UiSettingsFragment.this).sendActionUi("UiSettingsFragment", "onShowLocation: " + showLocation);
                settingsChanged = true;
                new UiSettingsTasks.ShowLocationTask(showLocation, UiSettingsFragment.this, widgetSettings).execute();
            }
        });

        showMinMaxCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showMinMax = showMinMaxCheckBox.isChecked();
                AppTrackerFactory.getSafeAppTracker(UiSettingsFragment.this).sendActionUi("UiSettingsFragment", "onShowMinMax: " + showMinMax);
                settingsChanged = true;
                new UiSettingsTasks.ShowMinMaxTask(showMinMax, UiSettingsFragment.this, widgetSettings).execute();
            }
        });

        showWeatherDescriptionCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showWeatherDescription = showWeatherDescriptionCheckBox.isChecked();
                AppTrackerFactory.getSafeAppTracker(UiSettingsFragment.this).sendActionUi("UiSettingsFragment", "onShowWeatherDescription: " + showWeatherDescription);
                settingsChanged = true;
                new UiSettingsTasks.ShowWeatherDescriptionTask(showWeatherDescription, UiSettingsFragment.this, widgetSettings).execute();
            }
        });
    }

    /**
     * Copies the six show/hide flags from the widget settings into their checkboxes. It only reads
     * settings and sets views, and it is called from updateUiState.
     */
    public void updateShowHideFields() {
        boolean showClock = widgetSettings.isShowClock();
        boolean showDate = widgetSettings.isShowDate();
        boolean showMinMax = widgetSettings.isShowMinMax();
        boolean showLocation = widgetSettings.isShowLocation();
        boolean showWeatherDescription = widgetSettings.isShowWeatherDescription();
        boolean showDay = widgetSettings.isShowDay();

        showClockCheckBox.setChecked(showClock);
        showDateCheckBox.setChecked(showDate);
        showMinMaxCheckBox.setChecked(showMinMax);
        showLocationCheckBox.setChecked(showLocation);
        showWeatherDescriptionCheckBox.setChecked(showWeatherDescription);
        showDayCheckBox.setChecked(showDay);
    }

    private void makeChangeRunWhenUserPresentClickable() {
        runWhenUserPresentCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                boolean startAnimationAfterScreenUnlock = runWhenUserPresentCheckBox.isChecked();
                AppTrackerFactory.getSafeAppTracker(UiSettingsFragment.this).sendActionUi("UiSettingsFragment", "onStartAnimationAfterScreenUnlock: " + startAnimationAfterScreenUnlock);
                settingsChanged = true;
                new UiSettingsTasks.StartAnimationAfterScreenUnlockTask(startAnimationAfterScreenUnlock, UiSettingsFragment.this, widgetSettings).execute();
            }
        });
    }

    private void makeChangeWidgetAnimationsClickable() {
        showWidgetAnimationsCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Captured as final because the ReturnCommand below runs later, possibly after the
                // checkbox has changed again.
                final boolean showAnimations = showWidgetAnimationsCheckBox.isChecked();
                // The Builder lists its type parameters as fragment then result, the reverse of
                // the task type's order. The command returns null because only the side effect
                // matters.
                SimpleFragmentAsyncTask<Void, UiSettingsFragment> task = new SimpleFragmentAsyncTask
                        .Builder<UiSettingsFragment, Void>(UiSettingsFragment.this, new ReturnCommand<Void>() {
                    @Override
                    public Void execute() {
                        // This writes the application-wide setting, not the per-widget one. The
                        // reload sent on pause still names only this fragment's widget.
                        generalSettings.setShowWidgetAnimations(showAnimations);
                        return null;
                    }
                }).build();
                task.execute();
                settingsChanged = true;
                // The dependent options are hidden or shown at once, without waiting for the save
                // task to finish.
                setAnimationOptionsVisible(showAnimations);
            }
        });
    }

    private void makeChangeRunForSpecifiedTimeClickable() {
        runForSpecifiedTimeCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                boolean runForSpecifiedTime = runForSpecifiedTimeCheckBox.isChecked();
                AppTrackerFactory.getSafeAppTracker(UiSettingsFragment.this).sendActionUi("UiSettingsFragment", "onRunAnimationForSpecifiedPeriod: " + runForSpecifiedTime);
                settingsChanged = true;
                // Unlike the animations toggle, this saves per-widget state through a
                // UiSettingsTasks class rather than an inline command.
                new UiSettingsTasks.RunAnimationTask(runForSpecifiedTime, UiSettingsFragment.this, widgetSettings).execute();
            }
        });
    }

    /**
     * Rebuilds every control from the current settings objects, so both must already be created.
     * The animation options' visibility is derived from the application-wide flag, so per-widget
     * animation choices stay stored but hidden while animations are off.
     */
    public void updateUiState() {
        boolean startAnimationAfterScreenUnlock = widgetSettings.isStartAnimationAfterScreenUnlock();
        boolean runForSpecifiedTime = widgetSettings.isRunAnimationForSpecifiedTime();
        boolean showAnimations = generalSettings.isShowWidgetAnimations();
        showWidgetAnimationsCheckBox.setChecked(showAnimations);
        runWhenUserPresentCheckBox.setChecked(startAnimationAfterScreenUnlock);
        runForSpecifiedTimeCheckBox.setChecked(runForSpecifiedTime);
        setAnimationOptionsVisible(showAnimations);
        updateShowHideFields();

        // A null font color falls back to the same default the font color dialog uses, so the
        // preview and the dialog agree.
        Integer currentColor = widgetSettings.getFontColor();
        if (currentColor == null) {
            currentColor = Color.parseColor("#ffffffff");
        }

        // The same MULTIPLY filter the font dialog applies, so the preview looks identical whether
        // it was set here or from the dialog.
        fontColorPreview.getBackground().setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);

        currentColor = widgetSettings.getBackgroundColor();
        if (currentColor == null) {
            // With no stored background color, the preview uses the same default as the
            // background color dialog.
            currentColor = Color.parseColor("#50000000");
        }

        backgroundColorPreview.setColor(currentColor);
    }
}
