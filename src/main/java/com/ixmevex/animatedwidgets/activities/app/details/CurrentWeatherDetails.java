/*
 * Fills a current-weather card, a sun card and an optional details panel from a
 * CurrentWeatherData, or resets them to a no-data state. The constructor looks up every child view
 * once and paints two gradient backgrounds. showWeather formats the texts with the unit converter
 * and the unit settings, picks the flipper's in and out animations from the condition's layout
 * type, then starts the asynchronous icon loads. The CountDownLatch handed to showWeather or
 * clearWeather is counted down when the foreground icon bitmap is set, or when starting the loads
 * throws, so a caller waiting on it learns the icon step has ended. detailsVisible records whether
 * the last call left the details panel shown.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.text.format.Time;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixmevex.animatedwidgets.activities.common.WeatherIconUris;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeatherData;
import com.ixmevex.animatedwidgets.model.entities.DailyDataEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgets.model.widgetsettings.AppSettings;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.todayweatherwidget.LayoutType;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.TextUtils;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.bitmap.BitmapCommand;
import com.ixmevex.animatedwidgets.util.bitmap.BitmapWorkerTaskFactory;
import com.ixmevex.animatedwidgets.util.drawable.LinearGradientDrawable;
import com.ixmevex.animatedwidgets.util.text.WeatherDetailsTexts;
import com.ixmevex.animatedwidgets.util.ui.ViewUtils;
import com.ixmevex.animatedwidgets.util.validation.Assertion;
import com.ixmevex.animatedwidgetsfree.R;

import java.util.concurrent.CountDownLatch;

@SuppressWarnings("deprecation")
final class CurrentWeatherDetails {
    final CardView cardView;
    final View detailsView;
    final CardView sunCard;
    private final LinearGradientDrawable gradientDrawable;
    private final Context context;
    private final ViewUtils viewUtils;
    private final WeatherIconUris iconFactory;
    private final DateTimeUtil dateTimeUtil;
    private final UnitConverter unitConverter;
    private final AppSettings measureUnitProvider;
    private final ApplicationSettingsAggregate unitsSettings;
    private final WeatherDetailsTexts detailsTexts;

    private LinearLayout iconBackground;
    private TextView lastUpdateText;
    private TextView descriptionText;
    private TextView temperatureText;
    private TextView minTempText;
    private TextView maxTempText;
    private TextView sunriseText;
    private TextView sunsetText;
    private TextView pressureText;
    private TextView humidityText;
    private TextView windSpeedText;
    private ImageView backgroundImage;
    private ImageView leftImage;
    ImageView rightImage;
    ViewFlipper weatherFlipper;
    private FrameLayout weatherIconFrame;
    private TextView windDirectionText;

    private View feelsLikeSeparator;
    private TextView feelsLikeLabel;
    private TextView feelsLikeValue;
    private View visibilitySeparator;
    private TextView visibilityLabel;
    private TextView visibilityValue;
    private View uvSeparator;
    private TextView uvLabel;
    private TextView uvValue;
    private ImageView feelsLikeIcon;
    private ImageView uvIcon;
    private ImageView visibilityIcon;
    private LinearLayout detailsBackground;
    /**
     * True only after showWeather finds at least one of feels-like, visibility or UV index; both
     * showWeather and clearWeather set it false when they hide the details panel.
     */
    boolean detailsVisible;

    /**
     * Every view is resolved here, once, so the three layouts must already contain these ids. Main
     * texts and images come from cardView, sunrise and sunset from sunCard, and the feels-like,
     * visibility and UV rows from detailsView. unitConverter, measureUnitProvider and detailsView
     * are stored without a null check but are dereferenced later.
     */
    CurrentWeatherDetails(
            final CardView cardView,
            final View detailsView,
            final CardView sunCard,
            final LinearGradientDrawable gradientDrawable,
            final Context context,
            final ViewUtils viewUtils,
            final WeatherIconUris iconFactory,
            final DateTimeUtil dateTimeUtil,
            final UnitConverter unitConverter,
            final AppSettings measureUnitProvider,
            final WeatherDetailsTexts detailsTexts,
            final ApplicationSettingsAggregate unitsSettings) {
        Assertion.assertNotNull(cardView);
        Assertion.assertNotNull(gradientDrawable);
        Assertion.assertNotNull(context);
        Assertion.assertNotNull(viewUtils);
        Assertion.assertNotNull(dateTimeUtil);
        Assertion.assertNotNull(detailsTexts);
        Assertion.assertNotNull(sunCard);
        Assertion.assertNotNull(iconFactory);
        Assertion.assertNotNull(unitsSettings);
        Assertion.assertNotNull(unitsSettings);

        this.unitsSettings = unitsSettings;
        this.cardView = cardView;
        this.gradientDrawable = gradientDrawable;
        this.context = context;
        this.viewUtils = viewUtils;
        this.unitConverter = unitConverter;
        this.measureUnitProvider = measureUnitProvider;
        this.dateTimeUtil = dateTimeUtil;
        this.detailsTexts = detailsTexts;
        this.sunCard = sunCard;
        this.iconFactory = iconFactory;
        this.detailsView = detailsView;

        this.iconBackground = (LinearLayout) this.cardView.findViewById(R.id.current_weather_icon_background);
        this.lastUpdateText = (TextView) this.cardView.findViewById(R.id.last_update);
        this.descriptionText = (TextView) this.cardView.findViewById(R.id.current_weather_description);
        this.temperatureText = (TextView) this.cardView.findViewById(R.id.current_temperature);
        this.minTempText = (TextView) this.cardView.findViewById(R.id.current_min_temp);
        this.maxTempText = (TextView) this.cardView.findViewById(R.id.current_max_temp);

        this.sunriseText = (TextView) this.sunCard.findViewById(R.id.sunrise_time);
        this.sunsetText = (TextView) this.sunCard.findViewById(R.id.sunset_time);
        this.windSpeedText = (TextView) this.cardView.findViewById(R.id.wind_speed);
        this.pressureText = (TextView) this.cardView.findViewById(R.id.pressure_value);
        this.humidityText = (TextView) this.cardView.findViewById(R.id.humidity_value);

        backgroundImage = (ImageView) this.cardView.findViewById(R.id.current_weather_background);
        leftImage = (ImageView) this.cardView.findViewById(R.id.left_weather_image1);
        rightImage = (ImageView) this.cardView.findViewById(R.id.right_weather_image2);

        this.weatherFlipper = (ViewFlipper) this.cardView.findViewById(R.id.current_weather_flipper);

        this.weatherIconFrame = (FrameLayout) this.cardView.findViewById(R.id.weather_icon);

        this.windDirectionText = (TextView) this.cardView.findViewById(R.id.wind_direction);

        // Details view texts
        feelsLikeSeparator = detailsView.findViewById(R.id.feels_like_separator);
        feelsLikeLabel = (TextView) detailsView.findViewById(R.id.feels_like_label);
        feelsLikeValue = (TextView) detailsView.findViewById(R.id.feels_like_temperature);

        visibilitySeparator = detailsView.findViewById(R.id.visibility_separator);
        visibilityLabel = (TextView) detailsView.findViewById(R.id.visibility_label);
        visibilityValue = (TextView) detailsView.findViewById(R.id.visibility_value);

        uvSeparator = detailsView.findViewById(R.id.uv_index_separator);
        uvLabel = (TextView) detailsView.findViewById(R.id.uv_index_label);
        uvValue = (TextView) detailsView.findViewById(R.id.uv_index_value);

        feelsLikeIcon = (ImageView) detailsView.findViewById(R.id.feels_like_thermometer);
        uvIcon = (ImageView) detailsView.findViewById(R.id.uv_index_icon);
        visibilityIcon = (ImageView) detailsView.findViewById(R.id.visibility_icon);


        // Backgrounds
        detailsBackground = (LinearLayout) detailsView.findViewById(R.id.details_background_layout);

        // The icon area gets a gradient from color400 into the card background color with end
        // value 0.6; the details panel below uses the lighter color200 with 0.95.
        this.viewUtils.setBackground(
                iconBackground,
                this.gradientDrawable.getDrawable(
                        this.context.getResources().getColor(R.color.color400),
                        this.context.getResources().getColor(com.facebook.R.color.cardview_light_background),
                        0f,
                        0.6f));

        this.viewUtils.setBackground(
                detailsBackground,
                this.gradientDrawable.getDrawable(
                        this.context.getResources().getColor(R.color.color200),
                        this.context.getResources().getColor(com.facebook.R.color.cardview_light_background),
                        0f,
                        0.95f));
    }

    /**
     * Converts in the unit the settings report and wraps the result in the shared temperature
     * format string; used for both the current and the feels-like temperature.
     */
    private String formatTemperature(double temperature) {
        String temperatureText = unitConverter.convertToTemperatureString(temperature, measureUnitProvider.getWeatherMeasureUnit());
        return context.getResources().getString(R.string.temperature, temperatureText);
    }

    /**
     * Loads both animation resources and installs them on the flipper, which plays them on its
     * next child switch; until then they have no visible effect.
     */
    private void setAnimations(final int inAnimId, final int outAnimationId) {
        Animation in = AnimationUtils.loadAnimation(context, inAnimId);
        Animation out = AnimationUtils.loadAnimation(context, outAnimationId);
        weatherFlipper.setInAnimation(in);
        weatherFlipper.setOutAnimation(out);
    }

    /**
     * Shows the four views of one details row together; hideViews uses GONE instead, so a hidden
     * row takes no space in the panel.
     */
    private static void showViews(
         final ImageView img,
         final View separator,
         final View label,
         final View value) {
        Assertion.assertNotNull(img);
        Assertion.assertNotNull(separator);
        Assertion.assertNotNull(label);
        Assertion.assertNotNull(value);
        separator.setVisibility(View.VISIBLE);
        label.setVisibility(View.VISIBLE);
        value.setVisibility(View.VISIBLE);
        img.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the layout type that iconFactory gives for the condition to a fixed pair of in and out
     * animations, clearing any running animation on the flipper first.
     */
    private void updateAnimation(WeatherConditions conditions) {
        Assertion.assertNotNull(conditions);
        final LayoutType animationType = iconFactory.getAnimationType(conditions);

        weatherFlipper.clearAnimation();
        final int in, out;

        switch (animationType) {
            case Rotate:
                in = R.anim.in_sun_moon;
                out = R.anim.out_sun_moon;
                break;
            case ScaleRotate:
                in = R.anim.in_scale_rotate;
                out = R.anim.out_scale_rotate;
                break;
            case ScaleTranslate:
                in = R.anim.in_scale;
                out = R.anim.out_scale;
                break;
            case Translate:
                in = R.anim.in_from_left;
                out = R.anim.out_to_right;
                break;
            // Any layout type outside the four handled ones stops the update with an exception
            // before setAnimations is reached.
            default: throw new IllegalArgumentException("The current weather animation is not set.");
        }

        setAnimations(in, out);
    }

    /**
     * Chooses the day or night icon pair with isDayNow, then loads the background before the
     * foreground. The frame size is read now; before the first layout pass both getWidth and
     * getHeight return 0, so the unsized loads are used. If iconFactory gives no background URI,
     * the background image is made INVISIBLE, keeping its space, and only the foreground is
     * loaded.
     */
    private void loadWeatherIcon(
            final WeatherConditions weatherCondition,
            final Time sunriseTime,
            final Time sunsetTime,
            final CountDownLatch latch) {

        Assertion.assertNotNull(weatherCondition);
        Assertion.assertNotNull(sunriseTime);
        Assertion.assertNotNull(sunsetTime);

        final boolean isDay = dateTimeUtil.isDayNow(sunriseTime, sunsetTime);

        final Uri backgroundWeatherIconUri = iconFactory.getWeatherIconBackground(weatherCondition, isDay);
        final Uri foregroundWeatherIconUri = iconFactory.getWeatherIconForeground(weatherCondition, isDay);
        final int frameHeight =  weatherIconFrame.getHeight();
        final int frameWidth = weatherIconFrame.getWidth();

        try {
            if (backgroundWeatherIconUri != null) {
                backgroundImage.setVisibility(View.VISIBLE);

                // The foreground icon is loaded once the background one is ready.
                if (frameHeight > 0 && frameWidth > 0) {
                    // Sized loading needs both dimensions positive; a frame measured 0 by 0 falls
                    // to the else branch.
                    BitmapWorkerTaskFactory.create(
                            backgroundImage,
                            backgroundWeatherIconUri,
                            context,
                            frameWidth,
                            frameHeight,
                            new BitmapCommand() {
                                @Override
                                public void execute(Bitmap bitmap) {
                                    loadImageSized(foregroundWeatherIconUri, frameWidth, frameHeight, latch);
                                }
                            }).execute();
                }
                else {
                    BitmapWorkerTaskFactory.create(
                            backgroundImage,
                            backgroundWeatherIconUri,
                            context,
                            new BitmapCommand() {
                                @Override
                                public void execute(Bitmap bitmap) {
                                    loadImage(foregroundWeatherIconUri, latch);
                                }
                            }).execute();
                }
            } else {
                // With no background, the foreground load starts at once and is the only task that
                // counts down the latch.
                backgroundImage.setVisibility(View.INVISIBLE);
                if (frameHeight > 0 && frameWidth > 0) {
                    loadImageSized(foregroundWeatherIconUri, frameWidth, frameHeight, latch);
                }
                else {
                    loadImage(foregroundWeatherIconUri, latch);
                }
            }
        } catch (final Exception exception) {
            final String message = exception.getMessage();
            latch.countDown();
        }
    }

    private static void hideViews(
            final ImageView img,
            final View separator,
            final View label,
            final View value) {
        Assertion.assertNotNull(img);
        Assertion.assertNotNull(separator);
        Assertion.assertNotNull(label);
        Assertion.assertNotNull(value);
        separator.setVisibility(View.GONE);
        label.setVisibility(View.GONE);
        value.setVisibility(View.GONE);
        img.setVisibility(View.GONE);
    }

    /**
     * Creates a bitmap task for leftImage with the foreground URI and the frame size; its callback
     * also puts the bitmap into rightImage and then counts down the latch. Both sizes must be
     * non-negative, and the callers here only pass positive ones.
     */
    final void loadImageSized(Uri foregroundWeatherIconUri, int width, int height, final CountDownLatch latch) {
        Assertion.assertIsFalse(height < 0 || width < 0);
        BitmapWorkerTaskFactory.create(leftImage, foregroundWeatherIconUri, context, width, height, new BitmapCommand() {
            @Override
            public void execute(Bitmap bitmap) {
                // The latch is counted down once the image is set.
                rightImage.setImageBitmap(bitmap);
                latch.countDown();
            }
        }).execute();
    }

    /**
     * Same as loadImageSized but without a target size, used when the icon frame has not been laid
     * out yet.
     */
    final void loadImage(Uri foregroundWeatherIconUri, final CountDownLatch latch) {
        BitmapWorkerTaskFactory.create(leftImage, foregroundWeatherIconUri, context, new BitmapCommand() {
            @Override
            public void execute(Bitmap bitmap) {
                // The latch is counted down once the image is set.
                rightImage.setImageBitmap(bitmap);
                latch.countDown();
            }
        }).execute();
    }

    /**
     * Writes every text on the three cards, then the animation and icon, then the details rows.
     * currentWeatherData, its last update time and the latch must not be null; dailyDataEntity may
     * be null. The latch is counted down later, by the icon load.
     */
    final void showWeather(
            final CurrentWeatherData currentWeatherData,
            final DailyDataEntity dailyDataEntity,
            final CountDownLatch latch) {
        Assertion.assertNotNull(currentWeatherData);
        Assertion.assertNotNull(latch);

        final String lastUpdateTime;
        final Time updateTime = currentWeatherData.getLastUpdateTime();
        Assertion.assertNotNull(updateTime);
        final double minutesPass = dateTimeUtil.getMinutesPassedSinceTime(updateTime);

        // Data no older than the cache minimum shows no "ago" text. Older data under 60 minutes
        // shows whole minutes, so 45.7 gives 45. From 60 minutes on, the age is shown in truncated
        // hours, so 150 minutes gives 2.
        if (minutesPass > unitsSettings.getMinimumMinutesToCacheWeather().toValue()) {
            if (minutesPass < 60) {
                lastUpdateTime = context.getResources().getString(
                        R.string.minutes_ago, (int) minutesPass);
            } else {
                final double hoursPass = minutesPass / 60;
                lastUpdateTime = context.getResources().getString(R.string.hours_ago, (int) hoursPass);
            }
        } else {
            lastUpdateTime = "";
        }

        lastUpdateText.setText(lastUpdateTime);

        final String weatherDescription = currentWeatherData.getWeatherDescription();
        // The description is shown with its first letter made upper case.
        final String descriptionTextToShow = TextUtils.capitalizeFirstLetter(weatherDescription);
        descriptionText.setText(descriptionTextToShow);

        temperatureText.setText(formatTemperature(currentWeatherData.getTemperature()));

        // Min and max start from the current data and are replaced by the day's values when a
        // daily entity is given.
        double minTemperature = currentWeatherData.getMinTemperature();
        double maxTemperature = currentWeatherData.getMaxTemperature();

        if (dailyDataEntity != null) {
            minTemperature = dailyDataEntity.getMinTemperature();
            maxTemperature = dailyDataEntity.getMaxTemperature();
        }

        // -1000 marks a missing temperature.
        final String maxTemperatureString = unitConverter.convertToMaxTemperatureString(maxTemperature, measureUnitProvider.getWeatherMeasureUnit());
        String maxTempText = context.getResources().getString(R.string.temperature, maxTemperatureString);
        // The formatted text is built first and replaced by a single dash only when the raw value
        // is exactly the marker.
        maxTempText = maxTemperature == -1000.0 ? "-" : maxTempText;
        this.maxTempText.setText(maxTempText);

        final String minTemperatureString = unitConverter.convertToMinTemperatureString(minTemperature, measureUnitProvider.getWeatherMeasureUnit());
        String minTempText = context.getResources().getString(R.string.temperature, minTemperatureString);
        minTempText = minTemperature == -1000.0 ? "-" : minTempText;
        this.minTempText.setText(minTempText);

        // A missing sunrise or sunset time leaves that text empty instead of formatting a time.
        String sunriseTimeText;
        if (currentWeatherData.getSunriseTime() != null) {
            sunriseTimeText = dateTimeUtil.convertToHourMinute(currentWeatherData.getSunriseTime());
        }
        else {
            sunriseTimeText = "";
        }
        sunriseText.setText(sunriseTimeText);

        String sunsetTimeText;
        if (currentWeatherData.getSunsetTime() != null) {
            sunsetTimeText = dateTimeUtil.convertToHourMinute(currentWeatherData.getSunsetTime());
        }
        else {
            sunsetTimeText = "";
        }
        sunsetText.setText(sunsetTimeText);

        // Pressure and wind speed use the units chosen in unitsSettings; humidity takes no unit.
        pressureText.setText(detailsTexts.convertToPressureText(currentWeatherData.getPressure(), unitsSettings.getPressureUnit()));

        humidityText.setText(detailsTexts.convertToHumidityText(currentWeatherData.getHumidity()));

        windSpeedText.setText(detailsTexts.convertToWindSpeed(currentWeatherData.getWindSpeed(), unitsSettings.getWindSpeedUnit()));

        // Animation and icon both follow the same weather condition; only the icon step is
        // asynchronous.
        updateAnimation(currentWeatherData.getWeatherCondition());

        loadWeatherIcon(currentWeatherData.getWeatherCondition(), currentWeatherData.getSunriseTime(), currentWeatherData.getSunsetTime(), latch);

        // A null, empty or whitespace-only wind direction removes the view with GONE and clears
        // its text, so stale text never reappears when the view is shown again.
        if (currentWeatherData.getWindDirection() != null && currentWeatherData.getWindDirection().trim().length() != 0) {
            windDirectionText.setVisibility(View.VISIBLE);
            windDirectionText.setText(currentWeatherData.getWindDirection());
        }
        else{
            windDirectionText.setVisibility(View.GONE);
            windDirectionText.setText("");
        }

        Assertion.assertNotNull(currentWeatherData);
        // The whole panel is hidden only when all three optional values are null; otherwise each
        // row is shown or hidden on its own. For example, a UV index of 5 with no feels-like or
        // visibility value shows the panel with just the UV row.
        boolean visible = true;

        if (currentWeatherData.getFeelsLikeTemperature() == null
                && currentWeatherData.getVisibility() == null
                && currentWeatherData.getUvIndex() == null) {
            visible = false;
        }

        if (!visible) {
            detailsView.setVisibility(View.GONE);
            detailsVisible = false;
        }
        else {
            detailsView.setVisibility(View.VISIBLE);

            final Integer uvIndex = currentWeatherData.getUvIndex();
            if (uvIndex == null) {
                hideViews(uvIcon, uvSeparator, uvLabel, uvValue);
            }
            else {
                showViews(uvIcon, uvSeparator, uvLabel, uvValue);
                uvValue.setText(unitConverter.convertToString(uvIndex));
            }

            final Double feelsLikeTemperature = currentWeatherData.getFeelsLikeTemperature();

            if (feelsLikeTemperature == null) {
                hideViews(feelsLikeIcon, feelsLikeSeparator, feelsLikeLabel, feelsLikeValue);
            }
            else {
                showViews(feelsLikeIcon, feelsLikeSeparator, feelsLikeLabel, feelsLikeValue);
                final String temperatureString = formatTemperature(feelsLikeTemperature);
                feelsLikeValue.setText(temperatureString);
            }

            final Integer visibility = currentWeatherData.getVisibility();

            if (visibility == null) {
                hideViews(visibilityIcon, visibilitySeparator, visibilityLabel, visibilityValue);
            }
            else {
                showViews(visibilityIcon, visibilitySeparator, visibilityLabel, visibilityValue);

                visibilityValue.setText(detailsTexts.convertToDistance(visibility.doubleValue(), unitsSettings.getWindSpeedUnit()));
            }

            detailsVisible = true;
        }
    }

    /**
     * Empties every text on the main and sun cards, switches the animation and icon to NoData and
     * hides the details panel. The latch is passed on to loadWeatherIcon and counted down the same
     * way as in showWeather.
     */
    final void clearWeather(final CountDownLatch latch) {
        lastUpdateText.setText("");
        descriptionText.setText("");
        temperatureText.setText("");
        maxTempText.setText("");
        minTempText.setText("");

        sunriseText.setText("");

        sunsetText.setText("");

        pressureText.setText("");

        humidityText.setText("");

        windSpeedText.setText("");

        updateAnimation(WeatherConditions.NoData);

        // Fixed bounds of 07 and 20 hours today let isDayNow pick a day or night NoData icon from
        // the current clock. Only the hour is replaced, so minutes and seconds keep the current
        // values: at 14:35 the bounds become 07:35 and 20:35.
        Time sunriseTime = new Time();
        sunriseTime.setToNow();
        sunriseTime.hour = 7;
        sunriseTime.normalize(false);

        Time sunsetTime = new Time();
        sunsetTime.setToNow();
        sunsetTime.hour = 20;
        sunsetTime.normalize(false);

        detailsView.setVisibility(View.GONE);
        detailsVisible = false;
        loadWeatherIcon(WeatherConditions.NoData, sunriseTime, sunsetTime, latch);
    }
}
