/*
 * Runs the options list of the today-weather widget configuration screen, with rows for location,
 * measure unit, weather provider, UI settings and remove ads. In single-pane mode a tapped row
 * launches its own activity for a result. In two-pane mode it swaps a detail fragment into
 * configurations_detail_container and highlights the row. The widget id and mode flags come in
 * through newInstance arguments, are restored from saved state and are written back in
 * onSaveInstanceState. refresh rereads the settings and shows them in the rows. onStart runs a
 * child-view animation whose end callback checks location permission once and loads a banner ad
 * unless a package was bought.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.common.Executable;
import com.ixmevex.animatedwidgets.common.FragmentTag;
import com.ixmevex.animatedwidgets.common.ads.AdLoadFailureListener;
import com.ixmevex.animatedwidgets.common.ads.BannerAd;
import com.ixmevex.animatedwidgets.common.ads.BannerAdProvider;
import com.ixmevex.animatedwidgets.activities.common.InterstitialAdFragment;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.AppSettings;
import com.ixmevex.animatedwidgets.model.widgetsettings.CurrentLocationProvider;
import com.ixmevex.animatedwidgets.model.widgetsettings.CurrentLocationProviderFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.todayweatherwidget.measureunits.ChooseMeasureUnitActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.measureunits.ChooseMeasureUnitFragment;
import com.ixmevex.animatedwidgets.todayweatherwidget.removeads.RemoveAdsActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.removeads.RemoveAdsFragment;
import com.ixmevex.animatedwidgets.todayweatherwidget.uisettings.UiSettingsActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.uisettings.UiSettingsFragment;
import com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider.ChooseWeatherProviderActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider.WeatherProviderFragment;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.async.SimpleCommand;
import com.ixmevex.animatedwidgets.util.permisions.LocationPermissionChecker;
import com.ixmevex.animatedwidgets.util.permisions.PermissionUtil;
import com.ixmevex.animatedwidgets.util.ui.OnAnimationEndListener;
import com.ixmevex.animatedwidgets.util.ui.ShowChildViewsAnimation;
import com.ixmevex.animatedwidgets.util.ui.ShowChildViewsAnimationFactory;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * The options fragment in the configuration UI.
 */

public final class ConfigurationOptionsFragment extends InterstitialAdFragment {

    /**
     * Keys shared by the newInstance arguments, the saved instance state and the extras put on the
     * child activity intents, so one name covers all three.
     */
    private static String WIDGET_ID = "widgetId";
    private static String STARTED_FROM_APPLICATION = "StartedFromApplication";
    private static String UPDATE_WIDGET_SETTINGS = "updateWidgetSettings";
    private static String TWO_PANE = "TwoPane";
    /**
     * Tags for the detail fragments placed in the detail container in two-pane mode; the
     * remove-ads fragment is tagged through FragmentTag instead.
     */
    private static String CHOOSE_MEASURE_UNIT_FRAGMENT_TAG = "ChooseMeasureUnitFragment";
    private static String UI_SETTINGS_FRAGMENT_TAG = "UiSettingsFragment";
    private static String WEATHER_PROVIDER_FRAGMENT_TAG = "WeatherProviderFragment";

	/**
	 * Id of the app widget being configured; when the arguments lack it, it falls back to
	 * AppWidgetManager.INVALID_APPWIDGET_ID.
	 */
	private int widgetId;
	/**
	 * Only carried along: it is passed to the child screens and saved state, but no decision in
	 * this class reads it.
	 */
	@SuppressWarnings("FieldCanBeLocal")
    private boolean updateWidgetSettings;
    /**
     * True for the application-wide configuration; it picks the settings source in
     * loadWeatherSettings and hides the location and UI settings rows.
     */
    boolean startedFromApplication;
    /**
     * Chooses between launching activities and replacing the detail pane for every row click, and
     * gates the refresh and icon animation in onResume.
     */
    private boolean twoPane;
    private ImageView upgradeIconImage;

    ScrollView scrollView;
    private TextView weatherUnitText;
    private TextView weatherUnitIconText;
    private TextView weatherProviderText;
    private ImageView weatherProviderIconImage;
    private FrameLayout uiSettingsLayout;
    private FrameLayout weatherUnitLayout;
    private FrameLayout weatherProviderLayout;
    private FrameLayout removeAdsLayout;

    /**
     * Makes the location permission check in the animation callback run at most once per fragment
     * instance; onCreate resets it to false, so a recreated fragment checks again.
     */
    boolean locationRequested;
    LocationViewHolder locationViewHolder;
    LocationPermissionChecker locationPermissionChecker;
    PermissionUtil permissionUtil;
    Context appContext;
    BannerAd adBanner;
    ApplicationSettingsAggregate adsSettings;

    /**
     * Built in onCreateView over the scroll view's children and started in onStart.
     */
    private ShowChildViewsAnimation showChildViewsAnimation;
    private CurrentLocationProvider locationProvider;
    /**
     * Replaced by a new object on every loadWeatherSettings call, so readers see the settings as
     * of the last refresh.
     */
    AppSettings weatherSettings;

	/**
	 * Public no-argument constructor needed so the framework can recreate the fragment; the
	 * parameters travel in the arguments bundle instead.
	 */
	public ConfigurationOptionsFragment() {
	}

    /**
     * Creates an instance of this fragment with the given parameters.
     * @param widgetId The widget id.
     * @param twoPane Flag for determinate if the UI is in two pane mode.
     * @param startedFromApplication Flag telling whether the configuration was started from the application.
     * @param updateWidgetSettings Flag telling whether the widget settings are updated.
     * @return The created fragment.
     */
    public static ConfigurationOptionsFragment newInstance(int widgetId,
                                                           boolean twoPane,
                                                           boolean startedFromApplication,
                                                           boolean updateWidgetSettings) {
        // Values go into the arguments bundle rather than fields so they survive the framework
        // recreating the fragment through the empty constructor.
        ConfigurationOptionsFragment fragment = new ConfigurationOptionsFragment();
        Bundle args = new Bundle();
        args.putInt(ConfigurationOptionsFragment.WIDGET_ID, widgetId);
        args.putBoolean(ConfigurationOptionsFragment.TWO_PANE, twoPane);
        args.putBoolean(ConfigurationOptionsFragment.STARTED_FROM_APPLICATION, startedFromApplication);
        args.putBoolean(ConfigurationOptionsFragment.UPDATE_WIDGET_SETTINGS, updateWidgetSettings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports this screen to analytics under a fixed screen name.
        AppTrackerFactory.getSafeAppTracker(this).sendScreenView("TodayWeatherConfigurationsOptionsFragment");
        org.a.a.a_2.setLightTheme();
        org.a.a.a_2.app_launched(getActivity(), 2, 15);

        // The application context is kept for resource lookups in the animation callback in
        // onStart and for the location provider and permission helper.
        this.appContext = getActivity().getApplicationContext();

        // Saved state wins over the arguments. On restore the widgetId fallback is the current
        // field value, 0 on a fresh instance, while the arguments path falls back to
        // INVALID_APPWIDGET_ID.
        if (savedInstanceState != null) {
            widgetId = savedInstanceState.getInt(ConfigurationOptionsFragment.WIDGET_ID, widgetId);
            startedFromApplication = savedInstanceState.getBoolean(ConfigurationOptionsFragment.STARTED_FROM_APPLICATION);
            updateWidgetSettings = savedInstanceState.getBoolean(ConfigurationOptionsFragment.UPDATE_WIDGET_SETTINGS);
            twoPane = savedInstanceState.getBoolean(ConfigurationOptionsFragment.TWO_PANE);
        } else {
            widgetId = getArguments().getInt(ConfigurationOptionsFragment.WIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            startedFromApplication = getArguments().getBoolean(
                    ConfigurationOptionsFragment.STARTED_FROM_APPLICATION,
                    false);
            updateWidgetSettings = getArguments().getBoolean(
                    ConfigurationOptionsFragment.UPDATE_WIDGET_SETTINGS,
                    false);
            twoPane = getArguments().getBoolean(ConfigurationOptionsFragment.TWO_PANE, false);
        }

        // Application-wide settings, used for the purchase checks whatever startedFromApplication
        // says.
        this.adsSettings = ApplicationSettingsAggregateFactory.create(this.getActivity().getApplicationContext());
        this.locationPermissionChecker = new LocationPermissionChecker(this.getActivity());
        this.locationProvider = CurrentLocationProviderFactory.create(this.appContext);
        this.permissionUtil = new PermissionUtil(this.appContext);
        this.locationRequested = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //---SETUP APPLICATION UI----------------------------
        View fragmentRootView = inflater.inflate(
                R.layout.fragment_today_weather_widget_configuration_options,
                container,
                false);

        uiSettingsLayout = (FrameLayout) fragmentRootView.findViewById(R.id.ui_settings_layout);
        FrameLayout adFrameLayout = (FrameLayout) fragmentRootView.findViewById(R.id.configuration_container);
        // The banner is only placed in configuration_container here; it is loaded later, in the
        // animation end callback set in onStart.
        this.adBanner = BannerAdProvider.provideAdMobBanner(
                this.getActivity(),
                adFrameLayout,
                this.appContext.getResources(),
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        weatherUnitLayout = (FrameLayout) fragmentRootView.findViewById(R.id.weather_unit_layout);
        removeAdsLayout = (FrameLayout) fragmentRootView.findViewById(R.id.remove_ads);
        weatherProviderLayout = (FrameLayout) fragmentRootView.findViewById(R.id.weather_provider_layout);
        FrameLayout locationLayout = (FrameLayout) fragmentRootView.findViewById(R.id.location_layout);
        // Final so the click listeners below can capture it.
        final Context context = this.getActivity().getApplicationContext();

        // Settings must be loaded before the holder is built, because the holder is handed the
        // current settings object.
        this.loadWeatherSettings();
        locationViewHolder = new LocationViewHolder(
                locationLayout,
                twoPane,
                context,
                this,
                startedFromApplication,
                this.widgetId,
                this.weatherSettings,
                this.locationProvider,
                this.permissionUtil);

        // This must run after locationViewHolder exists, since it changes the visibility of the
        // holder's container. When started from the application, the location and UI settings rows
        // are hidden.
        if (!startedFromApplication) {
            setButtonsVisibility(View.VISIBLE);
        } else {
            setButtonsVisibility(View.GONE);
        }

        // Remove ads: single pane starts the activity with request code 6 and no interstitial;
        // two-pane replaces the detail with no transition and no interstitial either.
        removeAdsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!twoPane) {
                    Intent intent = new Intent(context, RemoveAdsActivity.class);
                    startActivityForResult(intent, 6);
                } else {
                    deSelectConfigurations();
                    removeAdsLayout.setSelected(true);

                    RemoveAdsFragment fragment =
                            RemoveAdsFragment.newInstance();

                    FragmentTransaction transaction =
                            getActivity().getSupportFragmentManager().beginTransaction();

                    transaction.replace(
                            R.id.configurations_detail_container,
                            fragment,
                            FragmentTag.REMOVE_ADS_FRAGMENT.toValue());

                    transaction.commit();
                }
            }
        });

        // Measure unit: in single pane the interstitial is shown first and the activity is started
        // from its callback with request code 3.
        weatherUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!twoPane) {
                    showInterstitialAd(new Executable() {
                        @Override
                        public void execute() {
                            // The callback can run after the ad closes, when the fragment may
                            // already be detached; startActivityForResult on a detached fragment
                            // throws IllegalStateException.
                            if (!isAdded()) {
                                return;
                            }
                            Intent intent = new Intent(context, ChooseMeasureUnitActivity.class);
                            intent.putExtra(ConfigurationOptionsFragment.WIDGET_ID, widgetId);
                            intent.putExtra(ConfigurationOptionsFragment.STARTED_FROM_APPLICATION,
                                    startedFromApplication);
                            intent.putExtra(ConfigurationOptionsFragment.UPDATE_WIDGET_SETTINGS,
                                    updateWidgetSettings);
                            startActivityForResult(intent, 3);
                        }
                    });
                } else {
                    // Every row is cleared first so that only the tapped row stays highlighted.
                    deSelectConfigurations();
                    weatherUnitLayout.setSelected(true);

                    ChooseMeasureUnitFragment fragment =
                            ChooseMeasureUnitFragment.newInstance(
                                    widgetId,
                                    startedFromApplication,
                                    updateWidgetSettings);

                    FragmentTransaction transaction =
                            getActivity().getSupportFragmentManager().beginTransaction();

                    transaction.replace(
                            R.id.configurations_detail_container,
                            fragment,
                            ConfigurationOptionsFragment.CHOOSE_MEASURE_UNIT_FRAGMENT_TAG);

                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                    // In two-pane mode the interstitial is shown with no callback, after the
                    // detail fragment has been committed.
                    showInterstitialAd();
                }
            }
        });

        // Weather provider follows the same pattern as the unit row, with request code 2; in
        // two-pane mode it shares showWeatherProviderFragment with the initial detail fill.
        weatherProviderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!twoPane) {
                    showInterstitialAd(new Executable() {
                        @Override
                        public void execute() {
                            if (!isAdded()) {
                                return;
                            }
                            Intent intent = new Intent(context, ChooseWeatherProviderActivity.class);
                            intent.putExtra(ConfigurationOptionsFragment.WIDGET_ID, widgetId);
                            intent.putExtra(ConfigurationOptionsFragment.STARTED_FROM_APPLICATION,
                                    startedFromApplication);
                            intent.putExtra(ConfigurationOptionsFragment.UPDATE_WIDGET_SETTINGS,
                                    updateWidgetSettings);
                            startActivityForResult(intent, 2);
                        }
                    });
                } else {
                    showWeatherProviderFragment();
                    showInterstitialAd();
                }
            }
        });

        // UI settings passes only the widget id to its activity (request code 4) and fragment, not
        // the two other flags.
        uiSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!twoPane) {
                    showInterstitialAd(new Executable() {
                        @Override
                        public void execute() {
                            if (!isAdded()) {
                                return;
                            }
                            Intent intent = new Intent(context, UiSettingsActivity.class);
                            intent.putExtra(ConfigurationOptionsFragment.WIDGET_ID, widgetId);
                            startActivityForResult(intent, 4);
                        }
                    });
                } else {
                    deSelectConfigurations();
                    uiSettingsLayout.setSelected(true);

                    UiSettingsFragment uiSettingsFragment =
                            UiSettingsFragment.newInstance(widgetId);

                    FragmentTransaction transaction =
                            getActivity().getSupportFragmentManager().beginTransaction();

                    transaction.replace(
                            R.id.configurations_detail_container,
                            uiSettingsFragment,
                            ConfigurationOptionsFragment.UI_SETTINGS_FRAGMENT_TAG);

                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                    showInterstitialAd();
                }
            }
        });

        weatherUnitIconText = (TextView) fragmentRootView.findViewById(R.id.weather_unit_icon_text);
        weatherUnitText = (TextView) fragmentRootView.findViewById(R.id.weather_unit);
        weatherProviderIconImage = (ImageView) fragmentRootView.findViewById(R.id.weather_provider_icon_image);
        weatherProviderText = (TextView) fragmentRootView.findViewById(R.id.weather_provider);

        upgradeIconImage = (ImageView) fragmentRootView.findViewById(R.id.upgrade_icon_image);
        // When neither package was bought, the remove-ads row is shown and the bought-remove-ads
        // flag is stored as false; otherwise the row is hidden.
        if (!this.adsSettings.isAdsOrAnimationsPackageBought()) {
            this.removeAdsLayout.setVisibility(View.VISIBLE);
            this.adsSettings.setCheckedIfTheUserBoughtTheRemoveAdsPackage(false);
        } else {
            this.removeAdsLayout.setVisibility(View.GONE);
        }

        // refresh uses the unit and provider views looked up just above, and locationViewHolder, so it
        // cannot move earlier.
        refresh();
        scrollView = (ScrollView) fragmentRootView.findViewById(R.id.configuration_scroll_view);

        // Two-pane mode fills an empty detail pane at once. A widget configuration opens the location
        // detail, while the application configuration opens the weather provider, because its
        // location row is hidden.
        if (twoPane && getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.configurations_detail_container) == null) {
            if (!startedFromApplication) {
                locationViewHolder.showConfigurationDetail();
            } else {
                showWeatherProviderFragment();
            }
        }

        // Needs the scroll view found above, so it is built last; onStart attaches its end
        // callback and runs it.
        showChildViewsAnimation =
                ShowChildViewsAnimationFactory.createShowChildViewsFromBottomAnimation(
                        this.getActivity().getApplicationContext(),
                        this.scrollView);

        return fragmentRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the banner and clears the bottom padding that the animation callback may have
        // added.
        this.resetAdBanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with resume below so the banner stops its work while the fragment is not in the
        // foreground.
        this.adBanner.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.adBanner.resume();

        // Only single pane rereads the settings on every resume, such as after returning from a
        // child activity; in two-pane mode the rows are not refreshed here.
        if (!twoPane) {
            refresh();

            // Spins the upgrade icon using R.animator.rotate; the null check covers a fragment
            // that has no activity at this point.
            if (this.getActivity() != null) {
                AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(
                        this.getActivity().getApplicationContext(),
                        R.animator.rotate);
                animatorSet.setTarget(upgradeIconImage);
                animatorSet.start();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The same four values read in onCreate are saved, so the saved-state branch there
        // restores exactly these.
        outState.putInt(ConfigurationOptionsFragment.WIDGET_ID, widgetId);
        outState.putBoolean(ConfigurationOptionsFragment.STARTED_FROM_APPLICATION, startedFromApplication);
        outState.putBoolean(ConfigurationOptionsFragment.UPDATE_WIDGET_SETTINGS, updateWidgetSettings);
        outState.putBoolean(ConfigurationOptionsFragment.TWO_PANE, twoPane);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner stays hidden until the animation end callback decides whether to load it.
        this.adBanner.hide();

        // The listener is set on every start, before animateChildViews, so it is in place when the
        // animation ends.
        this.showChildViewsAnimation.setOnAnimationDoneEvent(new OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // The permission flow runs once per instance, only for a widget configuration
                // whose settings use the current location.
                if (!locationRequested &&
                        !startedFromApplication &&
                        weatherSettings.isUseCurrentLocation()) {
                    locationRequested = true;
                    // The permission state is captured before the checker runs, so the granted
                    // callback can tell "already granted" from "granted just now".
                    final boolean isLocationPermissionGranted =
                            permissionUtil.isLocationPermissionGranted();
                    // On denial the rows are cleared and the location chooser opens, so the user
                    // can pick a fixed location instead.
                    SimpleCommand onPermissionDenied = new SimpleCommand() {
                        @Override
                        public void execute() {
                            deSelectConfigurations();
                            locationViewHolder.openLocationChooser();
                        }
                    };

                    SimpleCommand onPermissionGranted = new SimpleCommand() {
                        @Override
                        public void execute() {
                            if (!isAdded()) {
                                return;
                            }
                            locationViewHolder.refreshLocation();

                            // The permission was just granted, so the widget service reloads its configuration
                            if (!isLocationPermissionGranted) {
                                Intent intent = new Intent(
                                        getActivity().getApplicationContext(),
                                        TodayWeatherWidgetService.class);

                                intent.setAction("OnReloadConfiguration");
                                getActivity().startService(intent);
                            }
                        }
                    };

                    // Both callbacks must be set before execute, which starts the check.
                    locationPermissionChecker
                            .executeOnPermissionDenied(onPermissionDenied)
                            .executeOnPermissionGranted(onPermissionGranted)
                            .execute();
                }

                if (!adsSettings.isAdsOrAnimationsPackageBought()) {
                    // The banner is loaded only in portrait. The scroll view first gets bottom
                    // padding equal to the banner placeholder height so the last row is not
                    // covered; a load failure destroys the banner and clears that padding.
                    if (!appContext.getResources().getBoolean(R.bool.is_landscape)) {
                        int heightInPixels = (int) appContext.getResources()
                                .getDimension(R.dimen.banner_placeholder_height);
                        scrollView.setPadding(0, 0, 0, heightInPixels);

                        adBanner.load(new AdLoadFailureListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                resetAdBanner();
                            }
                        });
                    }
                } else {
                    // A bought package destroys the banner instead of loading it.
                    resetAdBanner();
                }
            }
        });

        this.showChildViewsAnimation.animateChildViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results reaching this fragment are forwarded to the upgrade and remove-ads fragments
        // found by tag, when present, before the default handling in super.
        FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
        Fragment upgradeFragment = fragmentManager.findFragmentByTag("UpgradeFragment");
        if(upgradeFragment != null){
            upgradeFragment.onActivityResult(requestCode, resultCode, data);
        }

        Fragment removeAdsFragment = fragmentManager.findFragmentByTag(
                FragmentTag.REMOVE_ADS_FRAGMENT.toValue());

        if(removeAdsFragment != null){
            removeAdsFragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called from onDestroy, from the ad failure listener and when a package was bought; it
     * destroys the banner and resets all scroll view padding to zero.
     */
    final void resetAdBanner(){
        this.adBanner.destroy();
        this.scrollView.setPadding(0, 0, 0, 0);
    }

    /**
     * Refreshes the UI from the current weather settings.
     */
    public void refresh() {
        // Rereads the settings object first, so the rows below show the newly stored values.
        this.loadWeatherSettings();

        // IMPERIAL shows Fahrenheit; any other unit value falls to Celsius.
        if (this.weatherSettings.getWeatherMeasureUnit() == WeatherMeasureUnits.IMPERIAL) {
            weatherUnitIconText.setText(R.string.fahrenheit_char);
            weatherUnitText.setText(R.string.fahrenheit);
        } else {
            weatherUnitIconText.setText(R.string.celsius_char);
            weatherUnitText.setText(R.string.celsius);
        }

        // The holder fills in the location row itself.
        locationViewHolder.refreshLocation();

        WeatherProvider weatherProvider = this.weatherSettings.getWeatherProvider();
        // The switch has no default, so a provider not listed here leaves the icon and text as
        // they were.
        switch (weatherProvider) {
            case OPEN_WEATHER:
                weatherProviderIconImage.setImageResource(R.drawable.open_weather);
                weatherProviderText.setText(R.string.open_weather_map_name);
                break;
            case YRNO:
                weatherProviderIconImage.setImageResource(R.drawable.yrno);
                weatherProviderText.setText(R.string.yrno_title);
                break;
            case WWO:
                weatherProviderIconImage.setImageResource(R.drawable.wwo);
                weatherProviderText.setText(R.string.waw_provider);
                break;
            case DEMO:
                // The demo provider reuses the Open Weather icon and differs only in its text.
                weatherProviderIconImage.setImageResource(R.drawable.open_weather);
                weatherProviderText.setText(R.string.demo_weather_provider);
                break;
        }
    }

    /**
     * Clears the highlight on all five rows; callers then select the single row they are opening.
     */
    public void deSelectConfigurations() {
        locationViewHolder.setSelected(false);
        weatherUnitLayout.setSelected(false);
        weatherProviderLayout.setSelected(false);
        uiSettingsLayout.setSelected(false);
        removeAdsLayout.setSelected(false);
    }

    /**
     * Used by the provider row in two-pane mode and by onCreateView to fill an empty detail pane
     * for the application configuration.
     */
    private void showWeatherProviderFragment() {
        deSelectConfigurations();
        weatherProviderLayout.setSelected(true);

        WeatherProviderFragment fragment =
                WeatherProviderFragment.newInstance(
                        widgetId,
                        startedFromApplication,
                        updateWidgetSettings);

        FragmentTransaction transaction =
                getActivity().getSupportFragmentManager().beginTransaction();

        transaction.replace(
                R.id.configurations_detail_container,
                fragment,
                ConfigurationOptionsFragment.WEATHER_PROVIDER_FRAGMENT_TAG);

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    private void setButtonsVisibility(int visibility) {
        // Only the location and UI settings rows are toggled; the other rows keep their own
        // visibility.
        locationViewHolder.container.setVisibility(visibility);
        uiSettingsLayout.setVisibility(visibility);
    }

    private void loadWeatherSettings() {
        // A widget configuration reads per-widget settings for widgetId, while the application
        // configuration reads the app-wide aggregate; both are used through the AppSettings type.
        this.weatherSettings = !startedFromApplication ?
                WidgetSettingsAccessorFactory.create(
                        this.getActivity().getApplicationContext(), widgetId) :
                ApplicationSettingsAggregateFactory.create(
                        this.getActivity().getApplicationContext());
    }
}
