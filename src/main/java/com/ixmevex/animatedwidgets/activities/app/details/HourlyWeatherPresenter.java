/*
 * Fills a card with a strip of seven hourly forecast cells. The constructor binds each cell's
 * icon, hour label, temperature label and background layout by resource id, in slot order one to
 * seven, and paints the card with a gradient. showForecast takes up to seven upcoming entries and
 * fills the slots in order, using the forecast's sunrise and sunset to choose day or night icons.
 * It then either marks every slot as having no data or hides the unused trailing slots.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.activities.common.WeatherIconUris;
import com.ixmevex.animatedwidgets.model.entities.ForecastData;
import com.ixmevex.animatedwidgets.model.entities.HourlyDataEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherDataEntity;
import com.ixmevex.animatedwidgets.model.widgetsettings.AppSettings;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.drawable.LinearGradientDrawable;
import com.ixmevex.animatedwidgets.util.ui.ViewUtils;
import com.ixmevex.animatedwidgets.util.validation.Assertion;
import com.ixmevex.animatedwidgets.util.validation.Validator;
import com.ixmevex.animatedwidgetsfree.R;

import java.util.ArrayList;
import java.util.List;

final class HourlyWeatherPresenter {

    final CardView cardView;
    private final LinearGradientDrawable gradientDrawable;
    private final Context context;
    private final DateTimeUtil dateTimeUtil;
    private final UnitConverter unitConverter;
    private final WeatherIconUris weatherDisplayHelper;
    /**
     * One entry per slot, filled once in the constructor; position i shows the i-th upcoming
     * entry, so the order of the adds below is the on-screen order.
     */
    private final ArrayList<HourlyItemView> hourlyViews;
    /**
     * Supplies the temperature unit that each cell converts to on every setData call.
     */
    private final AppSettings measureUnitProvider;
    private ViewUtils viewUtils;
    private LinearLayout backgroundLayout;

    HourlyWeatherPresenter(final CardView cardView,
                           final LinearGradientDrawable gradientDrawable,
                           final Context context,
                           final ViewUtils viewUtils,
                           final WeatherIconUris weatherDisplayHelper,
                           final DateTimeUtil dateTimeUtil,
                           final UnitConverter unitConverter,
                           final AppSettings measureUnitProvider) {
        Validator.validateNotNull(cardView);
        Validator.validateNotNull(gradientDrawable);
        Validator.validateNotNull(context);
        Validator.validateNotNull(viewUtils);
        Validator.validateNotNull(weatherDisplayHelper);
        Validator.validateNotNull(dateTimeUtil);
        Validator.validateNotNull(unitConverter);
        Validator.validateNotNull(measureUnitProvider);

        this.cardView = cardView;
        this.gradientDrawable = gradientDrawable;
        this.context = context;
        this.viewUtils = viewUtils;
        this.weatherDisplayHelper = weatherDisplayHelper;
        this.dateTimeUtil = dateTimeUtil;
        this.unitConverter = unitConverter;
        this.measureUnitProvider = measureUnitProvider;
        hourlyViews = new ArrayList<>();
        backgroundLayout = (LinearLayout) this.cardView.findViewById(R.id.hourly_weather_background_layout);
        // Exactly seven cells are created; showNoData and the seven-entry request in showForecast
        // both rely on this count.
        hourlyViews.add(new HourlyItemView(this.cardView, R.id.hourly_img1, R.id.hourly_hour1,
                R.id.hourly_temperature1, R.id.hour1, weatherDisplayHelper, dateTimeUtil,
                context, unitConverter, measureUnitProvider));
        hourlyViews.add(new HourlyItemView(this.cardView, R.id.hourly_img2, R.id.hourly_hour2,
                R.id.hourly_temperature2, R.id.hour2, weatherDisplayHelper, dateTimeUtil, context,
                unitConverter, measureUnitProvider));
        hourlyViews.add(new HourlyItemView(this.cardView, R.id.hourly_img3, R.id.hourly_hour3,
                R.id.hourly_temperature3, R.id.hour3, weatherDisplayHelper, dateTimeUtil, context,
                unitConverter, measureUnitProvider));
        hourlyViews.add(new HourlyItemView(this.cardView, R.id.hourly_img4, R.id.hourly_hour4,
                R.id.hourly_temperature4, R.id.hour4, weatherDisplayHelper, dateTimeUtil, context,
                unitConverter, measureUnitProvider));
        hourlyViews.add(new HourlyItemView(this.cardView, R.id.hourly_img5, R.id.hourly_hour5,
                R.id.hourly_temperature5, R.id.hour5, weatherDisplayHelper, dateTimeUtil, context,
                unitConverter, measureUnitProvider));
        hourlyViews.add(new HourlyItemView(this.cardView, R.id.hourly_img6, R.id.hourly_hour6,
                R.id.hourly_temperature6, R.id.hour6, weatherDisplayHelper, dateTimeUtil, context,
                unitConverter, measureUnitProvider));
        hourlyViews.add(new HourlyItemView(this.cardView, R.id.hourly_img7, R.id.hourly_hour7,
                R.id.hourly_temperature7, R.id.hour7, weatherDisplayHelper, dateTimeUtil, context,
                unitConverter, measureUnitProvider));
        // Gradient from color200 to the card view's light background colour, with the same
        // arguments the native ad card uses for its background.
        Drawable background = this.gradientDrawable.getDrawable(
                this.context.getResources().getColor(R.color.color200),
                context.getResources().getColor(com.facebook.R.color.cardview_light_background),
                0.0f,
                0.95f);
        viewUtils.setBackground(backgroundLayout, background);
    }

    /**
     * Runs seven iterations, matching the seven cells built in the constructor.
     */
    void showNoData() {
        for (int i = 0; i < 7; ++i) {
            hourlyViews.get(i).setNoData();
        }
    }

    /**
     * Precondition: the forecast is non-null and its entries are HourlyDataEntity instances,
     * because each one is cast before it is shown. Example: four entries fill slots one to four
     * and set slots five to seven to GONE, while zero entries leave every slot visible with the
     * no-data icon.
     */
    void showForecast(final ForecastData forecast) {
        Assertion.assertNotNull(forecast);
        // The loop below indexes hourlyViews by entry position, so this list must hold at most
        // seven entries or get(i) throws.
        List<WeatherDataEntity> next7Entries = forecast.getWeatherDataEntitiesStartingFromNow(7);
        // A null list is treated like an empty one, which ends with every slot showing no data.
        if (next7Entries == null) {
            next7Entries = new ArrayList<>();
        }
        final Time sunrise = forecast.getSunrise();
        final Time sunset = forecast.getSunset();
        int i;
        for (i = 0; i < next7Entries.size(); ++i) {
            WeatherDataEntity weatherEntity = next7Entries.get(i);
            HourlyItemView view = hourlyViews.get(i);
            view.setData((HourlyDataEntity) weatherEntity, sunrise, sunset);
        }
        // i ends equal to the number of filled slots, so anyData is true when at least one entry
        // was shown.
        boolean anyData = i > 0;
        for (int t = i; t < hourlyViews.size(); ++t) {
            if (!anyData) {
                hourlyViews.get(t).setNoData();
            } else {
                // Trailing slots are collapsed rather than blanked, so a short forecast shows only
                // real hours; setData makes a slot visible again when a later forecast is longer.
                hourlyViews.get(t).backgroundLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One hourly cell: holds its views, found by id under the shared card, plus the helpers needed
     * to turn an entry into an icon, an hour label and temperature text.
     */
    static final class HourlyItemView {

        ImageView iconView;
        TextView hourView;
        TextView temperatureView;
        LinearLayout backgroundLayout;
        final WeatherIconUris weatherDisplayHelper;
        final DateTimeUtil dateTimeUtil;
        final UnitConverter unitConverter;
        final Context context;
        final AppSettings measureUnitProvider;

        HourlyItemView(final View parentView,
                             final int iconId,
                             final int hourId,
                             final int temperatureId,
                             final int backgroundLayoutId,
                             final WeatherIconUris weatherDisplayHelper,
                             final DateTimeUtil dateTimeUtil,
                             final Context context,
                             final UnitConverter unitConverter,
                             final AppSettings measureUnitProvider) {
            Assertion.assertNotNull(parentView);
            Assertion.assertNotNull(weatherDisplayHelper);
            Assertion.assertNotNull(dateTimeUtil);
            Assertion.assertNotNull(context);
            Assertion.assertNotNull(unitConverter);
            Assertion.assertNotNull(measureUnitProvider);

            this.iconView = (ImageView) parentView.findViewById(iconId);
            this.hourView = (TextView) parentView.findViewById(hourId);
            this.temperatureView = (TextView) parentView.findViewById(temperatureId);
            this.weatherDisplayHelper = weatherDisplayHelper;
            this.dateTimeUtil = dateTimeUtil;
            this.context = context;
            this.unitConverter = unitConverter;
            this.measureUnitProvider = measureUnitProvider;
            backgroundLayout = (LinearLayout) parentView.findViewById(backgroundLayoutId);
        }

        final void setData(final HourlyDataEntity hourlyData,
                           final Time sunrise,
                           final Time sunset) {
            Assertion.assertNotNull(hourlyData);
            // Re-shows the cell in case an earlier showForecast collapsed it to GONE.
            backgroundLayout.setVisibility(View.VISIBLE);
            // Day or night is judged from the entry's start time against sunrise and sunset, and
            // it selects which small icon is shown.
            boolean isDay = dateTimeUtil.isDay(hourlyData.getFrom(), sunrise, sunset);
            iconView.setImageURI(weatherDisplayHelper.getWeatherIconSmall(
                    hourlyData.getWeatherCondition(), isDay));
            // The label uses the entry's end time, not its start time, formatted by
            // getHourWithPmAm.
            String text = dateTimeUtil.getHourWithPmAm(hourlyData.getTo());
            hourView.setText(text);
            Assertion.assertNotNull(hourlyData);
            // The raw temperature is converted to the unit from the settings on each call, so a
            // unit change shows on the next refresh; the result is then placed into the
            // temperature string resource.
            text = this.unitConverter.convertToTemperatureString(
                    hourlyData.getTemperatureValue(), measureUnitProvider.getWeatherMeasureUnit());
            temperatureView.setText(context.getResources().getString(R.string.temperature, text));
        }

        /**
         * Shows the no-data icon and clears both labels; visibility goes back to VISIBLE, so a
         * slot collapsed by an earlier forecast reappears.
         */
        final void setNoData() {
            iconView.setImageResource(R.drawable.no_data_small);
            hourView.setText("");
            temperatureView.setText("");
            backgroundLayout.setVisibility(View.VISIBLE);
        }

    }
}
