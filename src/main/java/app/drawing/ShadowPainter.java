/*
 * Keeps a shadow's path and paints and derives its colors from one base color. The constructor
 * applies black, makes the fill transparent, sets the blur paint to a dithered fill and then
 * copies that paint.
 */
package app.drawing;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public class ShadowPainter {
    public static final int[] SHADOW_COLORS_BUFFER = new int[3];
    public static final float[] SHADOW_POSITIONS = {0f, 0.5f, 1f};
    public static final int[] GRADIENT_COLORS_BUFFER = new int[4];
    public static final float[] GRADIENT_POSITIONS = {0f, 0f, 0.5f, 1f};

    public final Path path = new Path();
    public final Paint strokePaint = new Paint();
    public Paint fillPaint = new Paint();
    public final Paint blurPaint;
    public final Paint blurPaintCopy;
    public int shadowColor;
    public int shadowStartColor;
    public int shadowEndColor;

    public ShadowPainter() {
        applyColor(Color.BLACK);
        fillPaint.setColor(Color.TRANSPARENT);
        blurPaint = new Paint(Paint.DITHER_FLAG);
        blurPaint.setStyle(Paint.Style.FILL);
        blurPaintCopy = new Paint(blurPaint);
    }

    public void applyColor(int color) {
        // Only the alpha changes: 68 of 255 for the stroke, 255 * 0.08 = 20.4 cut to 20 for the
        // start color, and 0 for the end color.
        shadowColor = ColorUtils.setAlphaComponent(color, 68);
        shadowStartColor = ColorUtils.setAlphaComponent(color, (int) (255 * 0.08f));
        shadowEndColor = ColorUtils.setAlphaComponent(color, 0);
        strokePaint.setColor(shadowColor);
    }
}
