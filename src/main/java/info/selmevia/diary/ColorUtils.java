/*
 * Static color helpers that return fixed colors and lighten or deepen a given color.
 */
package info.selmevia.diary;

import android.graphics.Color;

public class ColorUtils {
  public static int getPrimaryBlue() {
    return Color.parseColor("#1E88E5");
  }

  public static int getRed() {
    return Color.RED;
  }

  /**
   * Adds amount*255 to each RGB channel, caps it at 255 and forces full alpha. For example, red
   * 100 with amount 0.2 gives 100+51=151.
   */
  public static int brighten(int color, double amount) {
    double scale = 255.0;
    double delta = amount * scale;
    int r = Color.red(color);
    int g = Color.green(color);
    int b = Color.blue(color);
    int newR = (int) Math.min(255.0, r + delta);
    int newG = (int) Math.min(255.0, g + delta);
    int newB = (int) Math.min(255.0, b + delta);
    return Color.argb(255, newR, newG, newB);
  }

  /**
   * Multiplies HSV saturation by 1.3, capped at 1, and brightness by 0.8. HSVToColor returns an
   * opaque color, so any input alpha is dropped.
   */
  public static int deepenColor(int color) {
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    float saturationBoost = 1.3F;
    float brightnessReduction = 0.8F;
    hsv[1] = Math.min(hsv[1] * saturationBoost, 1.0F);
    hsv[2] = hsv[2] * brightnessReduction;
    return Color.HSVToColor(hsv);
  }
}
