package com.ixmevex.animatedwidgets.util.drawable;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

import com.ixmevex.animatedwidgets.util.math.MathUtil;

/**
 * Class helper to get {@link android.graphics.drawable.Drawable}
 * linear gradients drawables.
 */
public class LinearGradientDrawable {

  /**
   * Creates a vertical linear gradient drawable.
   *
   * @param startColor Start color.
   * @param endColor   End color.
   * @return The gradient drawable.
   */
  public Drawable getDrawable(
    final int startColor,
    final int endColor) {
    // Positions 0 and 1 stretch the two colors over the full height of the bounds.
    return getDrawable(startColor, endColor, 0f, 1f);
  }

  /**
   * Creates a vertical linear gradient drawable.
   *
   * @param startColor Start color.
   * @param endColor   End color.
   * @return The gradient drawable.
   */
  public Drawable getDrawable(
    final int startColor,
    final int endColor,
    final float startPosition,
    final float endPosition) {
    // The factory rebuilds the shader on each resize, so the gradient always spans the current
    // height. The x coordinates stay fixed at 0, which makes it vertical.
    final ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
      @Override
      public Shader resize(final int width, final int height) {
        // With CLAMP, the area above startPosition keeps startColor and the area below endPosition
        // keeps endColor.
        return new LinearGradient(0, 0, 0, height,
          new int[]{startColor, endColor},
          new float[]{startPosition, endPosition},
          Shader.TileMode.CLAMP);
      }
    };
    // A PaintDrawable with a RectShape applies the shader factory to the whole rectangle whenever
    // the bounds change.
    final PaintDrawable d = new PaintDrawable();
    d.setShape(new RectShape());
    d.setShaderFactory(sf);
    return d;
  }

  /**
   * Creates a vertical linear gradient drawable with four colors.
   *
   * @param startColor Start color.
   * @param endColor   End color.
   * @return The gradient drawable.
   */
  public Drawable getDrawableFourColors(
    final int startColor,
    final int secondColor,
    final int thirdColor,
    final int endColor) {
    final ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
      @Override
      public Shader resize(final int width, final int height) {
        // The four colors sit at fixed stops 0, 0.3, 0.6 and 1, evenly spaced over the height.
        return new LinearGradient(0, 0, 0, height,
          new int[]{startColor, secondColor, thirdColor, endColor},
          new float[]{0f, 0.3f, 0.6f, 1f},
          Shader.TileMode.CLAMP);
      }
    };
    final PaintDrawable d = new PaintDrawable();
    d.setShape(new RectShape());
    d.setShaderFactory(sf);
    return d;
  }

  /**
   * Create a gradient scrim drawable. Starts opaque at the given edge and fades to fully
   * transparent. Steps are distributed using a cubic function.
   *
   * @param gravity Gravity.
   */
  public Drawable makeCubicGradientScrimDrawable(final int baseColor, int numStops,
                                                 final int gravity) {
    // At least two stops are needed, both for the divisor numStops - 1 and for a gradient with two
    // or more colors.
    numStops = Math.max(numStops, 2);

    final PaintDrawable p = new PaintDrawable();
    p.setShape(new RectShape());

    final int[] stopColors = new int[numStops];

    final int red = Color.red(baseColor);
    final int green = Color.green(baseColor);
    final int blue = Color.blue(baseColor);
    final int alpha = Color.alpha(baseColor);

    for (int i = 0; i < numStops; i++) {
      // x runs from 0 to 1 and the opacity is x cubed. For example, 3 stops with alpha 255 give x
      // = 0, 0.5, 1, opacity 0, 0.125, 1 and alpha 0, 31, 255.
      final float x = i * 1f / (numStops - 1);
      final float opacity = MathUtil.constrain(0f, 1f, x * x * x);
      stopColors[i] = Color.argb((int) (alpha * opacity), red, green, blue);
    }

    float startX = 0;
    float startY = 0;
    float endX = 0;
    float endY = 0;
    // Stop 0 is transparent and sits at the start point, so the opaque end lands on the gravity
    // edge. LEFT starts at x = 1 and ends at x = 0. These coordinates are fractions of the size,
    // scaled in resize.
    switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
      case Gravity.LEFT:
        startX = 1;
        break;
      case Gravity.RIGHT:
        endX = 1;
        break;
    }

    // Without TOP or BOTTOM, both y values stay 0, so the gradient does not change vertically.
    switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
      case Gravity.TOP:
        startY = 1;
        break;
      case Gravity.BOTTOM:
        endY = 1;
        break;
    }

    // The anonymous factory can only capture final or effectively final locals, and startX through
    // endY are reassigned above.
    final float finalStartX = startX;
    final float finalStartY = startY;
    final float finalEndX = endX;
    final float finalEndY = endY;
    p.setShaderFactory(new ShapeDrawable.ShaderFactory() {
      @Override
      public Shader resize(final int width, final int height) {
        // A null positions array spreads stopColors evenly from the start point to the end point.
        return new LinearGradient(width * finalStartX, height * finalStartY,
          width * finalEndX, height * finalEndY,
          stopColors, null, Shader.TileMode.CLAMP);
      }
    });

    return p;
  }

}
