/*
 * Shows current, hourly and daily weather in cards under a toolbar with a navigation drawer, and
 * handles reloading, error reporting and ads. onCreate reads whether it was opened from a widget,
 * either from its arguments or from saved state, may copy that widget's settings into the app
 * settings, and builds the loader and helpers. onCreateView wires the views, the drawer and the
 * refresh triggers, and the first onResume starts a load. startLoading checks location permission
 * when the current location is used, and results come back through the WeatherDataListener
 * callbacks, which fill or clear each card and choose an error response. Results from the search,
 * settings, permission and Play services screens trigger reloads through onActivityResult.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.ixmevex.animatedwidgets.activities.app.location.EnableLocationDialog;
import com.ixmevex.animatedwidgets.activities.app.search.SearchLocationsActivity;
import com.ixmevex.animatedwidgets.activities.common.ActivityBase;
import com.ixmevex.animatedwidgets.activities.common.ActivityRequestCode;
import com.ixmevex.animatedwidgets.activities.common.IntentExtraKey;
import com.ixmevex.animatedwidgets.activities.common.WeatherIconUris;
import com.ixmevex.animatedwidgets.activities.dialogs.AppPlayServicesErrorDialog;
import com.ixmevex.animatedwidgets.exception.WidgetException;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeatherData;
import com.ixmevex.animatedwidgets.model.entities.DailyDataEntity;
import com.ixmevex.animatedwidgets.model.entities.ForecastData;
import com.ixmevex.animatedwidgets.model.entities.WeatherWidgetSettings;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.CurrentConditionsCacheFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.DailyForecastFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.ForecastDataCache;
import com.ixmevex.animatedwidgets.model.widgetsettings.HourlyForecastFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.TodayWeatherDataFetcher;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.TodayWeatherWidgetConfigurationActivity;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.async.SimpleCommand;
import com.ixmevex.animatedwidgets.util.drawable.LinearGradientDrawable;
import com.ixmevex.animatedwidgets.util.exceptions.ConnectionFailedPlayLocationServicesWithResolutionException;
import com.ixmevex.animatedwidgets.util.exceptions.HttpConnectionException;
import com.ixmevex.animatedwidgets.util.exceptions.IoHttpConnectionException;
import com.ixmevex.animatedwidgets.util.exceptions.NoAvailableLocationProvidersException;
import com.ixmevex.animatedwidgets.util.exceptions.NoLocationFoundException;
import com.ixmevex.animatedwidgets.util.exceptions.NoNetworkConnectionException;
import com.ixmevex.animatedwidgets.util.exceptions.places.LocationPermissionDeniedException;
import com.ixmevex.animatedwidgets.util.facebook.FacebookAppInvites;
import com.ixmevex.animatedwidgets.util.permisions.LocationPermissionChecker;
import com.ixmevex.animatedwidgets.util.permisions.PermissionUtil;
import com.ixmevex.animatedwidgets.util.text.WeatherDetailsTexts;
import com.ixmevex.animatedwidgets.util.ui.ViewUtils;
import com.ixmevex.animatedwidgets.util.validation.Assertion;
import com.ixmevex.animatedwidgetsfree.R;
import com.ixmevex.animatedwidgetsfree.WeatherApp;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class WeatherDetailsFragment
        extends Fragment
        implements WeatherDataListener {
    /**
     * Replaced only when settings change (startLoading(true)); otherwise the one built in
     * initialize is reused for every reload.
     */
    private WeatherDataLoader weatherDataLoader;
    private CurrentWeatherDetails currentWeatherViews;
    private DailyForecast dailyWeatherViews;
    private HourlyWeatherPresenter hourlyWeatherViews;
    /**
     * Read for the current-location choice, the try-app cache and the ad purchase flag;
     * onCreateView reads it, so initialize must have set it first.
     */
    private ApplicationSettingsAggregate settings;
    /**
     * Flip-on-resume bookkeeping: each load result clears it, the next resume sets it without
     * flipping, and resumes after that flip the weather view back.
     */
    private boolean resumed;
    /**
     * Set by initialize so that the first onResume starts a load instead of flipping views.
     */
    private boolean needsInitialLoad;
    /**
     * Application context taken in onCreate, so it outlives the activity and is used for
     * resources, factories and intents.
     */
    private Context context;
    private Handler handler;
    private WeatherDetailsTexts weatherDetailsTexts;
    private WeatherIconUris weatherIconUris;
    private boolean startedFromWidget;
    /**
     * Only meaningful when startedFromWidget is true; 0 is used otherwise.
     */
    private int widgetId;
    private FacebookAppInvites facebookInvites;
    private LocationPermissionChecker locationPermissionChecker;
    private CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeRefresh;
    private LocationPermissionPresenter noLocationViews;
    /**
     * Separate settings instance that receives widget settings in applySettings and is handed to
     * the card presenters.
     */
    private ApplicationSettingsAggregate weatherSettingsStore;
    private LinearGradientDrawable gradientDrawable;
    private PermissionUtil permissionUtil;
    private Toolbar toolbar;
    private UnitConverter unitConverter;
    private DateTimeUtil dateTimeUtil;
    private ViewUtils viewUtils;
    /**
     * Belongs to the activity layout rather than this fragment's view; package-private so
     * NavigationItemListener can close it.
     */
    DrawerLayout drawerLayout;
    /**
     * Command to execute after the drawer is closed.
     */
    SimpleCommand pendingCommand;
    /**
     * FIRST while the weather cards are shown, SECOND while the no-location card replaces them;
     * onResume branches on it.
     */
    private int state = DisplayMode.FIRST;
    /**
     * Null when an ad package was bought or either ad layout is missing, so every use is
     * null-checked.
     */
    private AdSwitcher adController;

    /**
     * The argument keys match the ones onCreate reads on a fresh start and onSaveInstanceState
     * writes, so all three must stay in sync.
     */
    public static WeatherDetailsFragment newInstance(
            final boolean startedFromWidget,
            final int widgetId) {
        WeatherDetailsFragment fragment = new WeatherDetailsFragment();


        Bundle args = new Bundle();
        args.putInt("widgetId", widgetId);
        args.putBoolean("StartedFromWidget", startedFromWidget);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to the app name when the entity or its location is null or blank; for example, a
     * location of "  " trims to length 0 and gives the app name.
     */
    private String getLocationName(CurrentWeatherData weatherEntity) {
        if (weatherEntity == null ||
                weatherEntity.getLocation() == null ||
                weatherEntity.getLocation().trim().length() == 0) {
            return context.getString(R.string.app_name);
        } else {
            return weatherEntity.getLocation();
        }
    }

    private void showTitle(final String title) {
        toolbar.setTitle(title);
    }

    /**
     * Passing true rebuilds the loader with fresh caches and settings, as after the settings
     * screen returns; false reuses the existing loader.
     */
    private void startLoading(final boolean createNewWeatherDataLoader) {
        ApplicationSettingsAggregate applicationSettingsAggregate =
                ApplicationSettingsAggregateFactory.create(context);
        if (createNewWeatherDataLoader) {
            TodayWeatherDataFetcher todayWeatherDataFetcher =
                    CurrentConditionsCacheFactory.create(
                            context);
            ForecastDataCache hourlyForecastCache =
                    HourlyForecastFactory.createForApplication(context);
            ForecastDataCache dailyForecastCache =
                    DailyForecastFactory.createForApplication(context);
            weatherDataLoader = new WeatherDataLoader(
                    todayWeatherDataFetcher,
                    hourlyForecastCache,
                    dailyForecastCache,
                    dateTimeUtil,
                    applicationSettingsAggregate);
        }

        // With the current location in use, loading waits for the permission check; the callbacks
        // check isAdded because they may run after the fragment is detached.
        if (settings.isUseCurrentLocation()) {
            locationPermissionChecker.executeOnPermissionGranted(
                    new SimpleCommand() {
                        @Override
                        public void execute() {
                            if (isAdded()) {
                                showRefreshing();
                                weatherDataLoader.loadWeatherData(
                                        WeatherDetailsFragment.this);
                            }
                        }
                    }).executeOnPermissionDenied(new SimpleCommand() {
                @Override
                public void execute() {
                    if (isAdded()) {
                        hideRefreshing();
                        showNoLocation();
                        if (isAdded() && !permissionUtil
                                .isLocationPermissionDeniedWithNeverAskAgain(
                                        getActivity())) {
                            // The search screen opens only when the user can still be asked again;
                            // after "never ask again" just the no-location card is left.
                            openLocationSearch();
                        }
                    }
                }
            }).executeOnShowExplanation(new SimpleCommand() {
                @Override
                public void execute() {
                    hideRefreshing();
                    showNoLocation();
                }
            }).execute();
        } else {
            // A fixed location needs no permission, so loading starts at once and the result
            // arrives through the listener callbacks.
            showRefreshing();
            weatherDataLoader.loadWeatherData(this);
        }
    }

    private void showSnackbar(final String message) {
        Assertion.assertNotNullOrEmpty(message);
        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Swaps all weather cards for the no-location card and blocks ads; setting state to SECOND
     * makes onResume hand off to the no-location presenter.
     */
    private void showNoLocation() {
        currentWeatherViews.cardView.setVisibility(View.GONE);
        currentWeatherViews.sunCard.setVisibility(View.GONE);
        currentWeatherViews.detailsView.setVisibility(View.GONE);
        hourlyWeatherViews.cardView.setVisibility(View.GONE);
        dailyWeatherViews.cardView.setVisibility(View.GONE);
        noLocationViews.cardView.setVisibility(View.VISIBLE);

        if (adController != null) {
            adController.setAdCanNotBeShown();
            adController.hideAd();
        }

        state = DisplayMode.SECOND;
    }

    /**
     * The result is cached in settings after the first run, so the installed-package scan happens
     * at most once; any exception gives false.
     */
    private boolean shouldShowTryApp() {
        try {
            if (settings.isCheckedIfTryAppShouldBeShown()) {
                return settings.isShowTryApp();
            }

            // Marked as checked before the scan, so a scan that throws is never retried, and a run
            // while detached stores false for good.
            settings.setCheckedIfTryAppShouldBeShown(true);

            boolean isSolitaireInstalled = false;

            if (isAdded()) {
                PackageManager packageManager = getActivity().getPackageManager();

                // From Android N the flag also lists packages uninstalled but kept with data; a
                // match is any package name containing "solitaire".
                List<PackageInfo> apps =
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                packageManager.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES) :
                                packageManager.getInstalledPackages(0);
                for (PackageInfo info : apps) {
                    if (info.packageName.contains("solitaire")) {
                        isSolitaireInstalled = true;
                        break;
                    }
                }
            }

            settings.setShowTryApp(isSolitaireInstalled);

            return isSolitaireInstalled;
        } catch (Exception exc) {
            return false;
        }
    }

    /**
     * Reverses showNoLocation; the details panel follows its own visibility flag instead of always
     * being shown, and ads are allowed again.
     */
    private void showWeatherViews() {
        currentWeatherViews.cardView.setVisibility(View.VISIBLE);
        currentWeatherViews.sunCard.setVisibility(View.VISIBLE);
        if (currentWeatherViews.detailsVisible) {
            currentWeatherViews.detailsView.setVisibility(View.VISIBLE);
        } else {
            currentWeatherViews.detailsView.setVisibility(View.GONE);
        }
        hourlyWeatherViews.cardView.setVisibility(View.VISIBLE);
        dailyWeatherViews.cardView.setVisibility(View.VISIBLE);

        if (this.adController != null) {
            this.adController.setAdCanBeShown();
        }

        noLocationViews.cardView.setVisibility(View.GONE);
        state = DisplayMode.FIRST;
    }

    private void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    private void hideRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * The result comes back to onActivityResult as APP_SEARCH_LOCATION, which reloads only on
     * RESULT_OK; the widget id goes along only when opened from a widget.
     */
    void openLocationSearch() {
        final Intent intent =
                new Intent(context, SearchLocationsActivity.class);
        if (startedFromWidget) {
            intent.putExtra("widgetId", widgetId);
        }
        startActivityForResult(intent,
                ActivityRequestCode.APP_SEARCH_LOCATION.toValue());
    }

    /**
     * Must run after context is set; weatherSettingsStore is created before applySettings because
     * applySettings writes into it.
     */
    void initialize(final int widgetId,
                    final boolean startedFromWidget,
                    final boolean applySettingsIfStartedFromWidget) {
        this.startedFromWidget = startedFromWidget;
        this.widgetId = widgetId;
        weatherSettingsStore = ApplicationSettingsAggregateFactory
                .create(context);
        // Widget settings are copied only when asked, so a recreated fragment does not overwrite
        // choices made since.
        if (this.startedFromWidget && applySettingsIfStartedFromWidget) {
            applySettings();
        }

        TodayWeatherDataFetcher todayWeatherDataFetcher =
                CurrentConditionsCacheFactory.create(
                        context);
        ForecastDataCache hourlyForecastCache =
                HourlyForecastFactory.createForApplication(context);
        ForecastDataCache dailyForecastCache =
                DailyForecastFactory.createForApplication(context);

        settings = ApplicationSettingsAggregateFactory.create(context);
        dateTimeUtil = new DateTimeUtil(context);
        unitConverter = new UnitConverter();
        weatherDetailsTexts = new WeatherDetailsTexts(context,
                unitConverter);
        weatherIconUris = new WeatherIconUris("default");

        weatherDataLoader = new WeatherDataLoader(
                todayWeatherDataFetcher,
                hourlyForecastCache,
                dailyForecastCache,
                dateTimeUtil,
                ApplicationSettingsAggregateFactory.create(context));
        // Defers the first load to onResume instead of loading here, before the views exist.
        needsInitialLoad = true;

        org.a.a.a_2.setLightTheme();

        org.a.a.a_2.app_launched(getActivity(), 2, 15);
    }

    /**
     * Copies the widget's location mode, with the last automatic location or the user-picked one,
     * plus provider and units into the app settings.
     */
    private void applySettings() {
        WeatherWidgetSettings widgetSettings =
                WidgetSettingsAccessorFactory.create(
                        context, widgetId).getWidgetSettings();

        if (widgetSettings.isUseCurrentLocation()) {
            weatherSettingsStore
                    .setSettingsForAutomaticallySelectedLocation(
                            widgetSettings.getLastLocationEntity(),
                            widgetSettings.getWeatherProvider(),
                            widgetSettings.getWeatherMeasureUnits());
        } else {
            weatherSettingsStore.setSettingsForUserSelectedLocation(
                    widgetSettings.getUserSelectedLocation(),
                    widgetSettings.getWeatherProvider(),
                    widgetSettings.getWeatherMeasureUnits());
        }
    }

    /**
     * Shared entry point for every reload trigger; it keeps the current loader.
     */
    public void loadWeatherData() {
        startLoading(false);
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result can arrive after the fragment is detached; handling it then would touch views
        // and context that are gone.
        if (!isAdded()) {
            return;
        }

        // Unknown request codes are dropped before conversion so that convertToActivityRequestCode
        // only sees valid values.
        if (!ActivityRequestCode.isRequestCodeValid(requestCode)) {
            return;
        }
        final ActivityRequestCode activityRequestCode =
                ActivityRequestCode.convertToActivityRequestCode(requestCode);

        switch (activityRequestCode) {
            case ENABLE_LOCATION_ACCESS_CODE:
                // Reloads whether the location dialog was accepted or dismissed; the 500 ms delay
                // gives the location settings time to take effect before the new request.
                if (resultCode == Activity.RESULT_OK ||
                        resultCode == Activity.RESULT_CANCELED) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadWeatherData();
                        }
                    }, 500);
                }
                break;
            case APP_CONFIGURATION:
                if (resultCode == Activity.RESULT_OK ||
                        resultCode == Activity.RESULT_CANCELED) {
                    // Settings may have changed provider, units or location, so the loader is
                    // rebuilt with new caches instead of reused.
                    startLoading(true);
                }
                break;
            case APP_DETAILS_SETTINGS:
                // After the system app-details screen returns, a reload is worth trying only if
                // location permission is now granted.
                if ((resultCode == Activity.RESULT_OK ||
                        resultCode == Activity.RESULT_CANCELED) &&
                                permissionUtil.isLocationPermissionGranted()) {
                    loadWeatherData();
                }
                break;
            case APP_SEARCH_LOCATION:
                if (resultCode == Activity.RESULT_OK) {
                    loadWeatherData();
                }
                break;
            case APP_PLAY_SERVICES_ERROR_DIALOG:
                if (resultCode == Activity.RESULT_OK) {
                    loadWeatherData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application-wide setup runs before the helpers below, which may depend on it.
        WeatherApp.init(getActivity().getApplication());

        facebookInvites = new FacebookAppInvites(
                "https://fb.me/APP_LINK_ID",
                "https://company.example/images/InviteFacebookFriends.png",
                getActivity());

        AppTrackerFactory.getSafeAppTracker(this)
                .sendScreenView("WeatherDetailsFragment");
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Stored before initialize, which reads context for factories and texts.
        this.context = getActivity().getApplicationContext();
        handler = new Handler();
        gradientDrawable = new LinearGradientDrawable();
        viewUtils = new ViewUtils();
        final int widgetId;
        final boolean startedFromWidget;
        final boolean shouldApplySettingsIfStartedFromWidget;
        // Widget settings are applied only on a fresh start from a widget. On re-creation the
        // saved flags are restored, and nothing is reapplied.
        if (savedInstanceState == null) {
            startedFromWidget = getArguments()
                    .getBoolean("StartedFromWidget", false);
            widgetId = getArguments().getInt("widgetId", 0);
            // On a fresh start, settings are applied exactly when the fragment was opened from a
            // widget.
            if (startedFromWidget) {
                shouldApplySettingsIfStartedFromWidget = true;
            } else {
                shouldApplySettingsIfStartedFromWidget = false;
            }
        } else {
            startedFromWidget = savedInstanceState.getBoolean("StartedFromWidget", false);
            widgetId = savedInstanceState.getInt("widgetId", 0);
            shouldApplySettingsIfStartedFromWidget = false;
        }
        initialize(widgetId,
                startedFromWidget,
                shouldApplySettingsIfStartedFromWidget);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
                                    final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The invite item is hidden when the invite dialog cannot be shown, and the null check
        // covers a menu resource without that item.
        inflater.inflate(R.menu.app, menu);

        if (!facebookInvites.canShowDialog()) {
            final MenuItem menuItem =
                    menu.findItem(R.id.menu_invite_friends);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Both checkers are rebuilt with each view, since they are used by the no-location
        // presenter created below.
        this.locationPermissionChecker =
                new LocationPermissionChecker(getActivity());
        permissionUtil = new PermissionUtil(context);

        drawerLayout = (DrawerLayout)
                getActivity().findViewById(R.id.drawer_layout);

        // Runs the pending drawer command once the drawer is closed, or nearly closed, so a new
        // screen does not open under a closing drawer.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                if (pendingCommand != null) {
                    pendingCommand.execute();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer drops any older pending command so that only a selection made
                // in this opening runs.
                pendingCommand = null;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // A slide offset of at most 0.02, about 2% open, counts as closed, so the command
                // can run before the close animation fully ends.
                if (slideOffset <= 0.02) {
                    if (pendingCommand != null) {
                        pendingCommand.execute();
                    }
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        NavigationView navigationView =
                (NavigationView) drawerLayout.findViewById(R.id.nav_view);

        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(
                    new NavigationItemListener(this));

            // The try-apps menu group is only ever made visible here, never hidden; any error from
            // the menu or the package scan leaves it as it is.
            try {
                Menu menu = navigationView.getMenu();
                if (menu != null && shouldShowTryApp()) {
                    menu.setGroupVisible(R.id.menu_try_apps, true);
                }
            } catch (Exception exc) {
            }
        }

        View view =
                inflater.inflate(R.layout.fragment_weather_details,
                        container,
                        false);
        this.toolbar = (Toolbar) view.findViewById(R.id.main_toolbar);

        ((AppCompatActivity) this.getActivity())
                .setSupportActionBar(this.toolbar);
        final ActionBar actionBar =
                ((ActivityBase) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        coordinatorLayout = (CoordinatorLayout)
                view.findViewById(R.id.coordinator_layout);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe);

        // Ads are set up only when neither ad nor animations package is bought and both ad card
        // layouts exist.
        if (!this.settings.isAdsOrAnimationsPackageBought()) {
            CardView nativeAdLayout = (CardView) view.findViewById(
                    R.id.native_ad_layout);

            CardView admobNativeAdLayout = (CardView) view.findViewById(
                    R.id.admob_native_ad_layout);

            if (nativeAdLayout != null && admobNativeAdLayout != null) {
                this.adController =
                        AdControllerFactory.create(nativeAdLayout,
                                admobNativeAdLayout,
                                context,
                                gradientDrawable,
                                viewUtils,
                                getActivity());

                // After 20 seconds the purchase flag is read again, so a purchase made while the
                // screen was open hides the ad.
                nativeAdLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (settings.isAdsOrAnimationsPackageBought()) {
                            adController.setAdCanNotBeShown();
                            adController.hideAd();
                        }
                    }
                }, 20000);
            }
        }

        // The refresh spinner is offset by the theme's action bar size so it appears below the
        // toolbar rather than under it.
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme()
                .resolveAttribute(R.attr.actionBarSize, typedValue, true);

        swipeRefresh.setProgressViewOffset(false, 0,
                this.getResources()
                        .getDimensionPixelSize(typedValue.resourceId));
        final CardView currentWeatherLayout =
                (CardView) view.findViewById(R.id.current_weather_layout);

        final LinearLayout refreshLayout =
                (LinearLayout) currentWeatherLayout.findViewById(
                        R.id.refresh_layout);
        final FrameLayout weatherIcon =
                (FrameLayout) currentWeatherLayout.findViewById(
                        R.id.weather_icon);

        final CardView sunriseSunsetWeatherLayout =
                (CardView) view.findViewById(R.id.sunrise_sunset_weather_layout);

        // A further settings instance handed only to the current-weather presenter, alongside the
        // shared weatherSettingsStore.
        ApplicationSettingsAggregate applicationSettingsAggregate = ApplicationSettingsAggregateFactory
                .create(context);

        View detailsView = view.findViewById(R.id.details_linear_layout);

        currentWeatherViews = new CurrentWeatherDetails(
                currentWeatherLayout,
                detailsView,
                sunriseSunsetWeatherLayout,
                gradientDrawable,
                context,
                viewUtils,
                weatherIconUris,
                dateTimeUtil,
                unitConverter,
                weatherSettingsStore,
                weatherDetailsTexts,
                applicationSettingsAggregate);

        CardView dailyWeatherLayout =
                (CardView) view.findViewById(R.id.daily_weather_layout);

        dailyWeatherViews = new DailyForecast(
                dailyWeatherLayout,
                gradientDrawable,
                context,
                viewUtils,
                weatherIconUris,
                dateTimeUtil,
                unitConverter,
                weatherSettingsStore);

        CardView hourlyWeatherLayout =
                (CardView) view.findViewById(R.id.hourly_weather_layout);

        hourlyWeatherViews = new HourlyWeatherPresenter(
                hourlyWeatherLayout,
                gradientDrawable,
                context,
                viewUtils,
                weatherIconUris,
                dateTimeUtil,
                unitConverter,
                weatherSettingsStore);

        // Pull-to-refresh, the refresh row and the weather icon all trigger the same reload.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWeatherData();
            }
        });

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWeatherData();
            }
        });

        weatherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWeatherData();
            }
        });

        final CardView noLocationFoundLayout =
                (CardView) view.findViewById(R.id.no_location_found_layout);

        // The presenter gets this fragment, the permission checker and the permission util, so it
        // can react to the user from the no-location card.
        noLocationViews =
                new LocationPermissionPresenter(noLocationFoundLayout, this,
                        permissionUtil, locationPermissionChecker, context);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad controller exists only when ads were set up, so it is released only then.
        if (this.adController != null) {
            this.adController.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search_location:
                openLocationSearch();
                return true;
            case R.id.menu_invite_friends:
                // Exceptions from the invite dialog are swallowed; the item still counts as
                // handled.
                try {
                    if (isAdded()) {
                        this.facebookInvites.openDialog();
                    }
                } catch (Exception ex) {
                }
                return true;
            case R.id.menu_settings:
                // The settings screen's result arrives as APP_CONFIGURATION and rebuilds the
                // loader; from a widget it also updates that widget's settings, otherwise the
                // widget id is 0.
                final Intent intent =
                        new Intent(context,
                                TodayWeatherWidgetConfigurationActivity.class);
                intent.putExtra("StartedFromApplication", true);
                if (startedFromWidget) {
                    intent.putExtra("updateWidgetSettings", true);
                    intent.putExtra("widgetId", widgetId);
                } else {
                    intent.putExtra("updateWidgetSettings", false);
                    intent.putExtra("widgetId", 0);
                }
                startActivityForResult(intent,
                        ActivityRequestCode.APP_CONFIGURATION
                                .toValue());
                return true;
            case R.id.menu_like:
                AppTrackerFactory.getSafeAppTracker(this)
                        .sendScreenView("FacebookLike");
                // The liked flag is stored before the page opens, so it is set even when no app
                // can open the page.
                this.weatherSettingsStore.setLikedPage(true);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://facebook.com/examplepage")));
                } catch (Exception ex) {
                    ex.getMessage();
                }
                return true;
            case R.id.menu_try_app:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.cards.solitaire&utm_source=weapp")));
                }catch (ActivityNotFoundException exc)
                {
                    exc.getMessage();
                }
                return true;
            // The toolbar's home button opens the drawer instead of navigating up.
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                // Unhandled items return false from the base class, so DeferredMenuCommand then
                // offers them to the activity.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.adController != null) {
            this.adController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // While the no-location card is shown the presenter takes over resume, and the early
        // return also skips resuming ads.
        if (state == DisplayMode.SECOND) {
            noLocationViews.onResume();
            return;
        } else {
            if (needsInitialLoad) {
                needsInitialLoad = false;
                loadWeatherData();
            } else if (resumed) {
                // From the second resume after a load, the weather flipper steps back one view;
                // the 1 ms post defers this until after the resume pass.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentWeatherViews.weatherFlipper.showPrevious();
                    }
                }, 1L);
            } else {
                resumed = true;
            }
        }

        if (this.adController != null) {
            this.adController.resume();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The keys match the ones onCreate reads when savedInstanceState is not null.
        outState.putInt("widgetId", widgetId);
        outState.putBoolean("StartedFromWidget", startedFromWidget);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWeatherDataRetrievedSuccessfully(
            final WeatherDataHolder weatherDataHolder) {
        // A partial result is ignored here; all three parts are needed to fill the cards.
        if (!isAdded()
                || weatherDataHolder == null
                || weatherDataHolder.currentWeather == null
                || weatherDataHolder.dailyForecast == null
                || weatherDataHolder.hourlyForecast == null) {
            return;
        }

        showWeatherViews();
        showTitle(weatherDataHolder.currentWeather.getLocation());

        // The latch starts at two: this method counts down once after the cards are filled, and
        // the second count must come from whatever receives the latch in showWeather; the
        // background wait ends there or after 15 seconds.
        final CountDownLatch countDownLatch = new CountDownLatch(2);
        new LatchWaitTask(countDownLatch, this).executeOnExecutor(
                Executors.newSingleThreadExecutor());
        Time now = new Time();
        now.setToNow();
        // Today's entry with the highest temperature from the daily forecast is shown alongside
        // the current conditions.
        final DailyDataEntity dailyDataEntity =
                (DailyDataEntity) weatherDataHolder.dailyForecast.getMaxTempWeatherDataEntity(
                        now);
        currentWeatherViews.showWeather(weatherDataHolder.currentWeather,
                dailyDataEntity,
                countDownLatch);
        dailyWeatherViews.showForecast(weatherDataHolder.dailyForecast);
        hourlyWeatherViews.showForecast(weatherDataHolder.hourlyForecast);
        // Resets the flip-on-resume sequence for the new data.
        resumed = false;
        countDownLatch.countDown();

        if (this.adController != null) {
            // Ads load only after a successful result; the error path hides them instead.
            this.adController.loadAd(this);
        }
    }

    @Override
    public void onWeatherDataRetrievedWithError(
            final WeatherDataHolder weatherDataHolder,
            final WidgetException widgetException) {
        if (!isAdded()) {
            return;
        }
        // Same two-count latch as in the success path, passed to showWeather or clearWeather, so
        // the spinner stops and the flipper steps back even when data is missing.
        final CountDownLatch countDownLatch = new CountDownLatch(2);

        new LatchWaitTask(countDownLatch, this).executeOnExecutor(
                Executors.newSingleThreadExecutor());
        showWeatherViews();

        // Each card shows whatever part of the result exists and is cleared otherwise; with no
        // holder at all every card is cleared and the title falls back to the app name.
        if (weatherDataHolder == null) {
            showTitle(getLocationName(null));
            currentWeatherViews.clearWeather(countDownLatch);
            dailyWeatherViews.clearItems();
            hourlyWeatherViews.showNoData();
        } else {
            if (weatherDataHolder.currentWeather != null) {
                Time now = new Time();
                now.setToNow();
                DailyDataEntity dailyDataEntity =
                        weatherDataHolder.dailyForecast == null ? null :
                                (DailyDataEntity) weatherDataHolder.dailyForecast.getMaxTempWeatherDataEntity(now);

                currentWeatherViews.showWeather(weatherDataHolder
                                .currentWeather,
                        dailyDataEntity,
                        countDownLatch);
                showTitle(getLocationName(weatherDataHolder.currentWeather));
            } else {
                showTitle(getLocationName(null));
                currentWeatherViews.clearWeather(countDownLatch);
            }

            if (weatherDataHolder.dailyForecast != null) {
                dailyWeatherViews.showForecast(weatherDataHolder
                        .dailyForecast);
            } else {
                dailyWeatherViews.clearItems();
            }
            if (weatherDataHolder.hourlyForecast != null) {
                hourlyWeatherViews.showForecast(weatherDataHolder
                        .hourlyForecast);
            } else {
                hourlyWeatherViews.showNoData();
            }
        }
        resumed = false;
        countDownLatch.countDown();

        Assertion.assertNotNull(widgetException);
        // Handled on its own before the chain below, which still runs for every exception,
        // including this one.
        if (widgetException instanceof NoAvailableLocationProvidersException) {
            NoAvailableLocationProvidersException noAvailableLocationProvidersException =
                    (NoAvailableLocationProvidersException) widgetException;

            final Status status =
                    noAvailableLocationProvidersException.getLocationSettingsStatus();
            try {
                // An older copy of the dialog is removed under the same tag so that only one
                // shows; its result returns here as ENABLE_LOCATION_ACCESS_CODE and leads to a
                // delayed reload.
                final FragmentTransaction ft =
                        getFragmentManager().beginTransaction();
                final Fragment previousDialog =
                        getFragmentManager().findFragmentByTag(
                                "AppEnableLocationAccessDialogTag");
                if (previousDialog != null) {
                    ft.remove(previousDialog);
                }
                ft.addToBackStack(null);

                final DialogFragment dialogFragment =
                        EnableLocationDialog.newInstance(status);
                dialogFragment.setTargetFragment(this,
                        ActivityRequestCode.ENABLE_LOCATION_ACCESS_CODE
                                .toValue());
                dialogFragment.show(ft, "AppEnableLocationAccessDialogTag");
            } catch (final IllegalStateException illegalStateException) {
                illegalStateException.getMessage();
                if (isAdded()) {
                    final String text =
                            context.getResources()
                                    .getString(R.string.error_enable_location);
                    final Snackbar snackbar =
                            Snackbar.make(coordinatorLayout,
                                    text,
                                    Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }

        }

        // Denied permission replaces the weather cards with the no-location card, which sets state
        // to SECOND.
        if (widgetException instanceof LocationPermissionDeniedException) {
            this.hideRefreshing();
            showNoLocation();
        } else if (widgetException instanceof NoLocationFoundException) {
            final String issueText =
                    context.getResources()
                            .getString(R.string.no_location_found);
            Assertion.assertNotNullOrEmpty(issueText);
            final Snackbar snackbar = Snackbar.make(coordinatorLayout,
                    issueText,
                    Snackbar.LENGTH_LONG)
                    .setAction(R.string.retry,
                            new LocationRetryListener(
                                    this));
            snackbar.show();
        } else if (widgetException instanceof
                ConnectionFailedPlayLocationServicesWithResolutionException) {
            String errorText =
                    context.getResources()
                            .getString(R.string.play_services_issue);
            ConnectionFailedPlayLocationServicesWithResolutionException castedException =
                    (ConnectionFailedPlayLocationServicesWithResolutionException) widgetException;
            ConnectionResult result = castedException.getConnectionResult();
            Assertion.assertNotNullOrEmpty(errorText);
            Assertion.assertNotNull(result);
            // Builds the intent for the Play services error screen: the resolution is added only
            // when the connection result has one, and a location search intent is nested under its
            // own key.
            final Intent intent =
                    new Intent(context, AppPlayServicesErrorDialog.class);
            final PendingIntent pendingIntent = result.getResolution();
            if (pendingIntent != null) {
                intent.putExtra("connectionResultPendingIntent",
                        pendingIntent);
            }
            intent.putExtra("connectionResultErrorCode",
                    result.getErrorCode());
            String searchLocationIntentKey =
                    IntentExtraKey.CHOOSE_LOCATION_INTENT.toValue();
            final Intent chooseLocationIntent =
                    new Intent(context, SearchLocationsActivity.class);

            chooseLocationIntent.putExtra("StartedFromWidget", false);
            intent.putExtra(searchLocationIntentKey, chooseLocationIntent);

            // RESULT_OK from this screen triggers a reload in onActivityResult.
            startActivityForResult(intent,
                    ActivityRequestCode
                            .APP_PLAY_SERVICES_ERROR_DIALOG
                            .toValue());
        } else if (widgetException instanceof NoNetworkConnectionException) {
            final String issueText =
                    context.getResources()
                            .getString(R.string.error_enable_internet);
            Assertion.assertNotNullOrEmpty(issueText);
            final Snackbar snackbar = Snackbar.make(coordinatorLayout,
                    issueText,
                    Snackbar.LENGTH_LONG)
                    .setAction(R.string.retry,
                            new NetworkRetryListener(
                                    this));
            snackbar.show();
        } else if (widgetException instanceof IoHttpConnectionException ||
                widgetException instanceof HttpConnectionException) {
            final String errorText =
                    context.getResources()
                            .getString(R.string.error_http_exception);
            this.showSnackbar(errorText);
        } else {
            final String errorText
                    =
                    context.getResources()
                            .getString(R.string.error_cannot_retrieve_weather);
            this.showSnackbar(errorText);
        }

        if (this.adController != null) {
            // Every error path hides the ad that a successful load had shown.
            this.adController.hideAd();
        }
    }

    /**
     * Waits off the main thread until the latch opens or times out, then ends the refresh; it
     * holds the fragment weakly so that a pending wait does not keep it reachable.
     */
    static final class LatchWaitTask extends AsyncTask<Void, Void, Void> {
        private final CountDownLatch latch;
        private final WeakReference<WeatherDetailsFragment> fragmentRef;

        private LatchWaitTask(
                final CountDownLatch latch,
                final WeatherDetailsFragment weatherDetailsFragment) {
            Assertion.assertNotNull(latch);
            Assertion.assertNotNull(weatherDetailsFragment);

            this.latch = latch;
            this.fragmentRef = new WeakReference<>(weatherDetailsFragment);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                // The wait is capped at 15 seconds; an interrupt ends it early, and either way
                // onPostExecute still runs.
                latch.await(15, TimeUnit.SECONDS);
            } catch (final InterruptedException e) {
                e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            super.onPostExecute(aVoid);
            final WeatherDetailsFragment weatherDetailsFragment
                    =
                    fragmentRef.get();

            // Does nothing if the fragment has been collected; currentWeatherViews is null-checked
            // because it exists only after onCreateView.
            if (weatherDetailsFragment != null) {
                weatherDetailsFragment.hideRefreshing();
                if (weatherDetailsFragment.currentWeatherViews != null) {
                    weatherDetailsFragment.currentWeatherViews.weatherFlipper
                            .showPrevious();
                }
            }
        }
    }
}
