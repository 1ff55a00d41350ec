/*
 * Opens the UI settings screen for widget 7. It picks background and font colours through the
 * colour picker dialog, flips each show/hide and animation checkbox, and turns widget animations
 * off. Each change is checked in storage: colours and checkboxes per widget, the animation switch
 * app-wide. The find helper walks a view tree to reach the picker's unnamed seek bar and colour
 * panels by position.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.uisettings;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.Screens;
import com.ixmevex.animatedwidgets.util.dialogs.colorpicker.ColorPickerPanelView;
import com.ixmevex.animatedwidgetsfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UiSettingsActivityTest {
    @Test
    public void coloursShowOptionsAndAnimationsSwitchAreSaved() throws Exception {
        ActivityController<UiSettingsActivity> controller = Screens.controller(UiSettingsActivity.class, 7);
        UiSettingsActivity activity = Screens.open(controller);
        WidgetSettingsAccessor widget = WidgetSettingsAccessorFactory.create(activity, 7);

        activity.findViewById(R.id.background_color_layout).performClick();
        // Clicking the row opens the colour picker; the test reaches it as the latest shown
        // dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((SeekBar) find(picker.getWindow().getDecorView(), SeekBar.class).get(0)).setProgress(0x80);
        // Panel index 1 here is pure red. Combined with the alpha bar set to 0x80, it yields the
        // stored colour 0x80ff0000 (alpha 0x80, red 0xff, green and blue 0).
        find(picker.getWindow().getDecorView(), ColorPickerPanelView.class).get(1).performClick();
        Screens.waitFor(() -> Integer.valueOf(0x80ff0000).equals(widget.getBackgroundColor()));
        assertEquals(0x80ff0000, ((ColorPickerPanelView) activity.findViewById(R.id.background_color_preview)).getColor());
        // Choosing a panel also closes the picker.
        assertFalse(picker.isShowing());

        activity.findViewById(R.id.font_color_layout).performClick();
        // Panel index 5 of the font picker gives hue 120 at full saturation and value, that is
        // opaque pure green.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ColorPickerPanelView.class).get(5).performClick();
        Screens.waitFor(() -> Integer.valueOf(Color.HSVToColor(new float[]{120f, 1f, 1f})).equals(widget.getFontColor()));

        // Checkboxes and the stored getters in the next list are paired by index.
        int[] boxes = {R.id.show_hide_date, R.id.show_hide_day, R.id.show_hide_clock, R.id.show_hide_location,
                R.id.show_hide_min_max_temp, R.id.show_hide_weather_description,
                R.id.run_animations_when_user_present, R.id.run_animations_for_specified_time};
        List<Callable<Boolean>> stored = Arrays.asList(widget::isShowDate, widget::isShowDay, widget::isShowClock,
                widget::isShowLocation, widget::isShowMinMax, widget::isShowWeatherDescription,
                widget::isStartAnimationAfterScreenUnlock, widget::isRunAnimationForSpecifiedTime);
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = activity.findViewById(boxes[i]);
            // Each box is flipped relative to its current state, so the loop holds whatever the
            // defaults are.
            boolean before = box.isChecked();
            box.performClick();
            // Copied into a local so the lambda captures this iteration's getter.
            Callable<Boolean> value = stored.get(i);
            Screens.waitFor(() -> value.call() != before);
            assertEquals(!before, box.isChecked());
        }

        // Turning widget animations off is stored app-wide and hides the specified-time checkbox.
        activity.findViewById(R.id.show_widget_animations).performClick();
        Screens.waitFor(() -> !ApplicationSettingsAggregateFactory.create(activity).isShowWidgetAnimations());
        assertEquals(View.GONE, activity.findViewById(R.id.run_animations_for_specified_time).getVisibility());

        Screens.assertPauseReloads(controller);
    }

    /**
     * Depth-first, parent before children, including the root itself, so the indexes used above
     * follow layout order.
     */
    private static List<View> find(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
