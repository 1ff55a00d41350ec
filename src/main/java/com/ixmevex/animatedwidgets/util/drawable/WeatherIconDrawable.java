/*
 * Builds gradient drawables for weather icons, colored by the min and max colors that a
 * TemperatureColor table gives for a temperature. Public methods truncate the float temperature to
 * int, look up the colors and pass them to one of two builders: a top-to-bottom linear gradient or
 * a radial gradient centred in the bounds. Each builder returns a rectangular PaintDrawable whose
 * ShaderFactory creates a new shader from the current width and height, so the gradient follows
 * the drawable's size.
 */
package com.ixmevex.animatedwidgets.util.drawable;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * Class helper to obtain the color of the icon and the icon
 * gradient depending on the temperature.
 */
public class WeatherIconDrawable {

  /*
   * Colors for a range of temperatures
   */
  private final TemperatureColor temperatureColor = new TemperatureColor();


  /**
   * Builds four stops in this order: min color, max color, min color again, opaque white; the four
   * positions pair with them in the same order and should rise from 0 to 1.
   */
  private Drawable getIconDrawableLinear(final int minTemperatureColor,
                                         final int maxTemperatureColor,
                                         final float alphaColorPosition,
                                         final float maxTemperatureColorPosition,
                                         final float minTemperatureColorPosition,
                                         final float whiteColorPosition) {
    return getIconDrawableLinear(new int[]{minTemperatureColor, maxTemperatureColor,
        minTemperatureColor, Color.parseColor("#ffffffff")},
      new float[]{alphaColorPosition, maxTemperatureColorPosition,
        minTemperatureColorPosition, whiteColorPosition});
  }

  /**
   * colors and offsets must have equal length, which LinearGradient checks when the shader is
   * built at resize time, not here.
   */
  private Drawable getIconDrawableLinear(final int[] colors, final float[] offsets) {
    final ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
      @Override
      public Shader resize(final int width, final int height) {
        // Both ends sit at x = 0, so color changes only vertically, from the top edge to the
        // bottom edge.
        return new LinearGradient(0, 0, 0, height, colors,
          offsets, Shader.TileMode.REPEAT);
      }
    };
    final PaintDrawable d = new PaintDrawable();
    d.setShape(new RectShape());
    d.setShaderFactory(sf);
    return d;
  }

  /**
   * Get a gradient for the icons depending on the target temperature.
   *
   * @param temp Temperature to get the gradient.
   * @return The gradient drawable.
   */
  public Drawable getIconDrawable(final float temp) {
    // Truncation toward zero sends 7.9 to 7 and -2.5 to -2. With height 100, the min color is at
    // the top, max at 30 px, min again at 70 px and white at the bottom.
    return getIconDrawableLinear(
      temperatureColor.getMinColor((int) temp),
      temperatureColor.getMaxColor((int) temp),
      0f,
      0.3f,
      0.7f,
      1f);
  }

  /**
   * colorsPositionFactor places the max-color stop and whitePositionFactor places the second
   * min-color stop, while white stays at 1; so 0 <= colorsPositionFactor <= whitePositionFactor <=
   * 1.
   */
  public Drawable getIconDrawable(final float temp, final float colorsPositionFactor, final float whitePositionFactor) {
    return getIconDrawableLinear(
      temperatureColor.getMinColor((int) temp),
      temperatureColor.getMaxColor((int) temp),
      0f,
      colorsPositionFactor,
      whitePositionFactor,
      1f);
  }

  /**
   * Two stops only: the min color at the top fading to opaque white at the bottom.
   */
  public Drawable getIconDrawableMinColor(final float temp) {
    return getIconDrawableLinear(
      new int[]{
        temperatureColor.getMinColor((int) temp),
        Color.parseColor("#ffffffff")},
      new float[]{0f, 1f});
  }

  public Drawable getIconDrawableRadial(final int minTemperatureColor,
                                        final int maxTemperatureColor,
                                        final int colorEnd) {
    final ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
      @Override
      public Shader resize(final int width, final int height) {
        final int offset = 5;
        // Radius uses width alone: width 100 gives sqrt(20000) / 4 = 35.35, cast to 35, plus 5 =
        // 40 px. The min color is at the centre, the max color at 20% of that radius (8 px), and
        // colorEnd from the edge outward under CLAMP.
        final int radius = (int) (Math.sqrt(width * width + width * width) / 4) + offset;
        return new RadialGradient(width / 2,
          height / 2,
          radius,
          new int[]{minTemperatureColor, maxTemperatureColor, colorEnd
          }, new float[]{0f, 0.2f, 1f},
          Shader.TileMode.CLAMP);
      }
    };
    final PaintDrawable d = new PaintDrawable();
    d.setShape(new RectShape());
    d.setShaderFactory(sf);
    return d;
  }

  /**
   * Get a radial gradient depending on the target temperature.
   *
   * @param backgroundTemp Temperature to get the gradient.
   * @param color          The ending color
   * @return The gradient drawable.
   */
  public Drawable getRadialIconDrawable(final float backgroundTemp, final int color) {
    // Passes the temperature's min and max colors as the inner stops and the caller's color as the
    // outer one.
    return getIconDrawableRadial(
      temperatureColor.getMinColor((int) backgroundTemp),
      temperatureColor.getMaxColor((int) backgroundTemp),
      color);
  }

}
