/*
 * Shows up to seven daily forecast rows in one card. The constructor binds seven DayItem holders,
 * in order, to fixed view ids and paints the card's gradient background. showForecast keeps
 * forecast entries that start after a cutoff moving forward one day per pick, fills rows from the
 * first one on, then hides the unused rows or, when nothing was picked, resets all of them to the
 * no-data look. clearItems resets all seven rows.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.activities.common.WeatherIconUris;
import com.ixmevex.animatedwidgets.model.entities.DailyDataEntity;
import com.ixmevex.animatedwidgets.model.entities.ForecastData;
import com.ixmevex.animatedwidgets.model.entities.WeatherDataEntity;
import com.ixmevex.animatedwidgets.model.widgetsettings.AppSettings;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.drawable.LinearGradientDrawable;
import com.ixmevex.animatedwidgets.util.ui.ViewUtils;
import com.ixmevex.animatedwidgets.util.validation.Assertion;
import com.ixmevex.animatedwidgetsfree.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
final class DailyForecast {
    /**
     * Shown in place of a min or max temperature that carries the -1000 marker.
     */
    private static final String DAYS_NO_DATA = "-";

    private final Context context;
    final CardView cardView;
    /**
     * Holds seven rows; index i uses the views whose ids end in i + 1.
     */
    private final ArrayList<DayItem> items;
    private final LinearGradientDrawable gradientDrawable;
    private final WeatherIconUris iconFactory;
    private final DateTimeUtil dateTimeUtil;
    private final UnitConverter unitConverter;
    private final AppSettings measureUnitProvider;
    private ViewUtils viewUtils;

    private LinearLayout layoutBackground;

    DailyForecast(
            final CardView cardView,
            final LinearGradientDrawable gradientDrawable,
            final Context context,
            final ViewUtils viewUtils,
            final WeatherIconUris iconFactory,
            final DateTimeUtil dateTimeUtil,
            final UnitConverter unitConverter,
            final AppSettings measureUnitProvider){
        Assertion.assertNotNull(cardView);
        Assertion.assertNotNull(gradientDrawable);
        Assertion.assertNotNull(context);
        Assertion.assertNotNull(viewUtils);
        Assertion.assertNotNull(iconFactory);
        Assertion.assertNotNull(dateTimeUtil);
        Assertion.assertNotNull(unitConverter);
        Assertion.assertNotNull(measureUnitProvider);

        this.items = new ArrayList<>(7);
        this.cardView = cardView;
        this.gradientDrawable = gradientDrawable;
        this.context = context;
        this.viewUtils = viewUtils;
        this.iconFactory = iconFactory;
        this.dateTimeUtil = dateTimeUtil;
        this.unitConverter = unitConverter;
        this.measureUnitProvider = measureUnitProvider;

        this.layoutBackground = (LinearLayout) this.cardView.findViewById(R.id.daily_weather_layout_background);

        this.items.add(new DayItem(this.cardView, R.id.daily_img1, R.id.daily_day1, R.id.daily_temperature1, R.id.day1, this.iconFactory, this.dateTimeUtil, this.context, this.unitConverter, this.measureUnitProvider));
        this.items.add(new DayItem(this.cardView, R.id.daily_img2, R.id.daily_day2, R.id.daily_temperature2, R.id.day2, this.iconFactory, this.dateTimeUtil, this.context, this.unitConverter, this.measureUnitProvider));
        this.items.add(new DayItem(this.cardView, R.id.daily_img3, R.id.daily_day3, R.id.daily_temperature3, R.id.day3, this.iconFactory, this.dateTimeUtil, this.context, this.unitConverter, this.measureUnitProvider));
        this.items.add(new DayItem(this.cardView, R.id.daily_img4, R.id.daily_day4, R.id.daily_temperature4, R.id.day4, this.iconFactory, this.dateTimeUtil, this.context, this.unitConverter, this.measureUnitProvider));
        this.items.add(new DayItem(this.cardView, R.id.daily_img5, R.id.daily_day5, R.id.daily_temperature5, R.id.day5, this.iconFactory, this.dateTimeUtil, this.context, this.unitConverter, this.measureUnitProvider));
        this.items.add(new DayItem(this.cardView, R.id.daily_img6, R.id.daily_day6, R.id.daily_temperature6, R.id.day6, this.iconFactory, this.dateTimeUtil, this.context, this.unitConverter, this.measureUnitProvider));
        this.items.add(new DayItem(this.cardView, R.id.daily_img7, R.id.daily_day7, R.id.daily_temperature7, R.id.day7, this.iconFactory, this.dateTimeUtil, this.context, this.unitConverter, this.measureUnitProvider));

        this.viewUtils.setBackground(
                this.layoutBackground,
                this.gradientDrawable.getDrawable(
                        this.context.getResources().getColor(R.color.color300),
                        this.context.getResources().getColor(com.facebook.R.color.cardview_light_background),
                        0f,
                        0.95f));
    }

    /**
     * The loop bound is fixed at 7 and matches the seven holders added in the constructor.
     */
    final void clearItems(){
        for (int i = 0; i < 7; i++){
            items.get(i).reset();
        }
    }

    /**
     * Entries are taken in list order, so the list is expected sorted by start time. Each selected
     * entry is cast to DailyDataEntity; an entry of another type throws ClassCastException.
     */
    final void showForecast(final ForecastData data){
        Assertion.assertNotNull(data);

        final List<WeatherDataEntity> originalItems = data.getForecastData();
        ArrayList<WeatherDataEntity> selectedItems = new ArrayList<>();

        // End of yesterday; moved one day forward for each selected item.
        final Time now = new Time();
        now.setToNow();
        // Moves the cutoff to 23:59:59 of the previous day. On the first of a month monthDay
        // becomes 0, and normalize rolls it back to the last day of the previous month.
        now.set(59, 59, 23, now.monthDay - 1, now.month, now.year);
        now.normalize(true);

        for (WeatherDataEntity item : originalItems) {
            // An entry is kept only if it starts after the current cutoff. For example, today's
            // entry passes yesterday 23:59:59; the cutoff then becomes today 23:59:59, so the next
            // entry kept must start after today.
            if (!dateTimeUtil.isAfter(item.getFrom(), now)) {
                continue;
            }

            // Stops at seven picks because there are only seven rows.
            if (selectedItems.size() >= 7){
                break;
            }

            selectedItems.add(item);

            // Advancing the day and normalizing carries the cutoff across month and year ends.
            now.monthDay = now.monthDay+1;
            now.normalize(true);
        }

        final boolean hasItems = selectedItems.size() > 0;
        int index = 0;
        for (index = 0; index < selectedItems.size(); index++){
            final WeatherDataEntity item = selectedItems.get(index);
            final DayItem dayItem = items.get(index);
            final DailyDataEntity daydata = (DailyDataEntity) item;
            Assertion.assertNotNull(daydata);
            dayItem.background.setVisibility(View.VISIBLE);
            dayItem.icon.setImageURI(dayItem.iconFactory.getWeatherIconSmall(daydata.getWeatherCondition(), true));
            final String dayName = dayItem.dateTimeUtil.getDayName(daydata.getFrom());
            dayItem.dayNameText.setText(dayName);

            final TextView temperatureText = dayItem.temperatureText;
            Assertion.assertNotNull(daydata);
            double minTemp = daydata.getMinTemperature();
            double maxTemp = daydata.getMaxTemperature();

            String minTempText = dayItem.unitConverter.convertToMinTemperatureString(minTemp, dayItem.measureUnitProvider.getWeatherMeasureUnit());
            String maxTempText = dayItem.unitConverter.convertToMaxTemperatureString(maxTemp, dayItem.measureUnitProvider.getWeatherMeasureUnit());

            // -1000 marks a missing temperature.
            if (minTemp == -1000.0) {
                minTempText = DAYS_NO_DATA;
            }
            if (maxTemp == -1000.0) {
                maxTempText = DAYS_NO_DATA;
            }

            // The row text is the min_max_temperature format with min first and max second; either
            // may be the dash.
            temperatureText.setText(dayItem.context.getResources().getString(R.string.min_max_temperature, minTempText, maxTempText));
        }

        // index now points past the last filled row. If some entries were picked, the remaining
        // rows are removed with GONE, so 4 picks hide rows 5 to 7; if none were picked, every row
        // is reset and stays visible with the no-data icon.
        for (; index < items.size(); index++){
            if (!hasItems) {
                items.get(index).reset();
            }
            else{
                items.get(index).background.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One forecast row: its icon, day name, temperature text and background layout, plus the
     * helpers showForecast reads through it to format that row.
     */
    static final class DayItem{
        final Context context;
        final WeatherIconUris iconFactory;
        final DateTimeUtil dateTimeUtil;
        final UnitConverter unitConverter;
        final AppSettings measureUnitProvider;

        ImageView icon;
        TextView dayNameText;
        TextView temperatureText;

        LinearLayout background;

        DayItem(
            final View cardView,
            final int imageViewId,
            final int txtDayId,
            final int txtTemperatureViewId,
            final int viewBackground,
            final WeatherIconUris iconFactory,
            final DateTimeUtil dateTimeUtil,
            final Context context,
            final UnitConverter unitConverter,
            final AppSettings measureUnitProvider){
            Assertion.assertNotNull(cardView);
            Assertion.assertNotNull(iconFactory);
            Assertion.assertNotNull(dateTimeUtil);
            Assertion.assertNotNull(context);
            Assertion.assertNotNull(unitConverter);
            Assertion.assertNotNull(measureUnitProvider);

            icon = (ImageView) cardView.findViewById(imageViewId);
            dayNameText = (TextView) cardView.findViewById(txtDayId);
            temperatureText = (TextView) cardView.findViewById(txtTemperatureViewId);
            this.iconFactory = iconFactory;
            this.dateTimeUtil = dateTimeUtil;
            this.context = context;
            this.unitConverter = unitConverter;
            this.measureUnitProvider = measureUnitProvider;

            background = (LinearLayout) cardView.findViewById(viewBackground);
        }

        /**
         * Puts the row back to the no-data icon with empty texts and makes it visible again, which
         * also restores a row that showForecast had set to GONE.
         */
        final void reset(){
            icon.setImageResource(R.drawable.no_data_small);
            dayNameText.setText("");
            temperatureText.setText("");
            background.setVisibility(View.VISIBLE);
        }
    }
}
