/*
 * Builds the whole layout in code: a vertical LinearLayout holding a panel twice as wide as a
 * cell, four hue rows driven by SATURATION_VALUE, one grey row, and a hidden alpha SeekBar. Every
 * panel shares this dialog as its click listener. onClick combines the slider's alpha with the
 * tapped panel's RGB.
 */
package com.ixmevex.animatedwidgets.util.dialogs.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Palette dialog: the first cell holds the current colour, then rows of hues and a row of greys.
 * A tap on a cell reports its colour, with the alpha of the slider, and closes the dialog. The
 * alpha slider is hidden unless asked for; then the alpha of the initial colour is kept.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {
    /**
     * Twelve columns spread hues 30 degrees apart, from column * 360 / 12.
     */
    private static final int COLUMNS = 12;
    /**
     * Each pair is the saturation and value of one hue row: full, pale, darker and darkest.
     */
    private static final float[][] SATURATION_VALUE = {{1f, 1f}, {0.5f, 1f}, {1f, 0.7f}, {1f, 0.4f}};

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final SeekBar alphaSlider;
    private OnColorChangedListener listener;

    public ColorPickerDialog(final Context context, final int initialColor) {
        super(context);
        // Gives 24 dp in pixels, e.g. 72 at density 3. Cells are size by size, and the first panel
        // is 2 * size wide.
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(size / 2, size / 2, size / 2, size / 2);
        layout.addView(createPanel(context, initialColor), size * 2, size);

        // The loop uses <= to run one row past the table; that extra row, with index equal to the
        // length, is the grey row.
        for (int row = 0; row <= SATURATION_VALUE.length; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            for (int column = 0; column < COLUMNS; column++) {
                // In the grey row, value falls as column / 11, so column 0 is white and column 11
                // is black.
                int color = row == SATURATION_VALUE.length
                        ? Color.HSVToColor(new float[]{0f, 0f, 1f - column / (COLUMNS - 1f)})
                        : Color.HSVToColor(new float[]{column * 360f / COLUMNS, SATURATION_VALUE[row][0], SATURATION_VALUE[row][1]});
                rowLayout.addView(createPanel(context, color), size, size);
            }
            layout.addView(rowLayout);
        }

        alphaSlider = new SeekBar(context);
        alphaSlider.setMax(255);
        // The slider starts at the initial colour's alpha, so the result keeps that alpha while
        // the slider stays hidden.
        alphaSlider.setProgress(Color.alpha(initialColor));
        alphaSlider.setVisibility(View.GONE);
        layout.addView(alphaSlider);
        setContentView(layout);
    }

    private ColorPickerPanelView createPanel(final Context context, final int color) {
        ColorPickerPanelView panel = new ColorPickerPanelView(context, null);
        panel.setColor(color);
        panel.setOnClickListener(this);
        return panel;
    }

    public void setAlphaSliderVisible(final boolean visible) {
        alphaSlider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnColorChangedListener(final OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final View view) {
        // Slider progress 0 to 255 becomes the top byte and the panel's alpha is masked off, e.g.
        // progress 128 on cell 0xFFFF0000 gives 0x80FF0000.
        int color = (alphaSlider.getProgress() << 24) | (((ColorPickerPanelView) view).getColor() & 0x00ffffff);
        if (listener != null) {
            listener.onColorChanged(color);
        }
        // The dialog closes after every tap, whether or not a listener is set.
        dismiss();
    }
}
