/*
 * Paints a stored int colour as a filled rectangle with a grey outline. setColor invalidates the
 * view so onDraw repaints it.
 */
package com.ixmevex.animatedwidgets.util.dialogs.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one colour inside a thin grey border.
 */
public class ColorPickerPanelView extends View {
    private final Paint paint = new Paint();
    /**
     * The colour stays black until setColor is called.
     */
    private int color = Color.BLACK;

    public ColorPickerPanelView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    public void setColor(final int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The one Paint is reused, so style and colour are set again on every draw.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        // The outline stops at width - 1 and height - 1 so the right and bottom strokes stay
        // inside the view.
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
    }
}
