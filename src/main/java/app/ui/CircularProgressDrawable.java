/*
 * Draws an animated circular progress spinner: an arc of a ring, optionally ending in an arrow
 * head. The arc's start, end and rotation are held as fractions of a turn in a ProgressRing. A
 * ValueAnimator runs from 0 to 1 on repeat and drives the ring through RingUpdateListener and
 * RingAnimatorListener. applyAnimationProgress moves the trims, rotation and color, and draw turns
 * those fractions into angles. start snapshots the current arc and then either closes it or begins
 * a fresh cycle, while stop cancels and zeroes everything.
 */
package app.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import interpolator.CubicInterpolator;
import interpolator.TrimInterpolator;
import util.MathUtils;

public class CircularProgressDrawable extends Drawable implements Animatable {

    public static final int[] DEFAULT_COLORS = new int[] { Color.BLACK };

    public static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final Interpolator SWEEP_INTERPOLATOR = new TrimInterpolator();

    public Resources resources;
    public final ProgressRing ring;
    public Animator animator;
    public boolean modifyingTrim;
    public float rotation;
    public float endTrimBase;

    /**
     * Creates a new progress drawable for the given context.
     */
    public CircularProgressDrawable(Context context) {
        Context ctx = context;
        // Calling getClass on a null context throws NullPointerException, so a null context fails
        // here before any field is set.
        ctx.getClass();
        this.resources = ctx.getResources();
        this.ring = new ProgressRing();
        // colors must be set before setColorIndex, which reads colors[index].
        this.ring.colors = DEFAULT_COLORS;
        this.ring.setColorIndex(0);

        // These 2.5 values are raw pixels, not scaled by density. setStrokeParams or setSizeStyle
        // replace them with dp-based sizes.
        this.ring.strokeWidth = 2.5f;
        this.ring.paint.setStrokeWidth(2.5f);
        invalidateSelf();

        final ProgressRing ring = this.ring;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new RingUpdateListener(this, ring));
        // Repeats from 0 to 1 forever with linear timing. start sets the duration of each pass.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(LINEAR_INTERPOLATOR);
        animator.addListener(new RingAnimatorListener(this, ring));
        this.animator = animator;
    }

    /**
     * Sets the ring radius, stroke width and arrow size, given in dp.
     */
    public final void setStrokeParams(float centerRadius, float width, float arrowWidth, float arrowHeight) {
        ProgressRing ring = this.ring;
        // Every size is in dp and is scaled by the display density. At density 2, a 3 dp width
        // gives a 6 pixel stroke, and a 10 dp arrow width gives 20 pixels, truncated to an int.
        final float dp = resources.getDisplayMetrics().density;
        ring.strokeWidth = width * dp;
        ring.paint.setStrokeWidth(width * dp);
        ring.ringCenterRadius = centerRadius * dp;
        ring.setColorIndex(0);
        ring.arrowWidth = (int) (arrowWidth * dp);
        ring.arrowHeight = (int) (arrowHeight * dp);
    }

    public void applyAnimationProgress(float interpolatedTime, ProgressRing ring, boolean repeat) {
        // Trim-closing pass, used when start found a visible arc. The arc's start slides toward
        // its end and stops 0.01 short, while the end stays put.
        if (modifyingTrim) {
            updateRingColor(interpolatedTime, ring);
            // The start rotation is divided by 0.8 and moved to the next whole number: a
            // rotationStart of 0.5 gives 0.625 and then 1.0.
            final float lastTime = ring.rotationStart / 0.8f;
            float nextTime = (float) (Math.floor(lastTime) + 1.0);

            ring.startTrim = ring.startTrimStart + (ring.endTrimEnd - 0.01f - ring.startTrimStart)
                    * interpolatedTime;

            ring.endTrim = ring.endTrimEnd;

            ring.rotation = MathUtils.interpolate(nextTime, ring.rotationStart, interpolatedTime, ring.rotationStart);
        } else if (interpolatedTime != 1f || repeat) {
            final float groupRotation = ring.rotationStart;

            float startTrim;
            float endTrim;

            // First half: the start holds still while the end grows, making the arc 0.01 plus 0.79
            // times the sweep curve taken at twice the time.
            if (interpolatedTime < 0.5f) {
                startTrim = ring.startTrimStart;
                endTrim = startTrim
                        + (((CubicInterpolator) SWEEP_INTERPOLATOR).getInterpolation(interpolatedTime / 0.5f) * 0.79f + 0.01f);
            } else {
                // Second half: the end is held 0.79 past the start point while the start catches
                // up, making the arc 0.01 plus 0.79 times one minus the curve.
                endTrim = ring.startTrimStart + 0.79f;
                startTrim = endTrim
                        - ((1f - ((CubicInterpolator) SWEEP_INTERPOLATOR).getInterpolation((interpolatedTime - 0.5f) / 0.5f)) * 0.79f + 0.01f);
            }

            // The ring creeps about 0.21 of a turn over a pass, on top of where it began.
            final float rotationOffset = groupRotation + (0.20999998f * interpolatedTime);
            // Rotation of the whole drawable in degrees, applied in draw. With endTrimBase 0, time
            // 0.5 gives 108 and time 1 gives 216.
            final float groupRotationOffset = (interpolatedTime + endTrimBase) * 216.0f;

            ring.startTrim = startTrim;
            ring.endTrim = endTrim;
            ring.rotation = rotationOffset;

            this.rotation = groupRotationOffset;
        }
    }

    public void updateRingColor(float interpolatedTime, ProgressRing ring) {
        // In the last quarter of a pass, the color blends toward the next entry and wraps to index
        // 0 after the last one. Time 0.875 gives a blend fraction of 0.5.
        if (interpolatedTime > 0.75f) {
            ring.currentColor = evaluateColor((interpolatedTime - 0.75f) / 0.25f,
                    ring.colors[ring.colorIndex], ring.colors[(ring.colorIndex + 1) % ring.colors.length]);
        } else
            ring.currentColor = ring.colors[ring.colorIndex];
    }

    private int evaluateColor(float f, int start, int end) {
        // Blends each 8-bit channel separately and linearly, masking with 0xFF so the sign of the
        // top byte does not leak. Halfway from 0 to 255, a channel becomes 0 + (int) 127.5 = 127.
        return ((start >> 24) & 0xFF) + (int) ((((end >> 24) & 0xFF) - ((start >> 24) & 0xFF)) * f) << 24
                | ((start >> 16) & 0xFF) + (int) ((((end >> 16) & 0xFF) - ((start >> 16) & 0xFF)) * f) << 16
                | ((start >> 8) & 0xFF) + (int) ((((end >> 8) & 0xFF) - ((start >> 8) & 0xFF)) * f) << 8
                | (start & 0xFF) + (int) (f * ((end & 0xFF) - (start & 0xFF)));
    }

    public void setSizeStyle(int size) {
        final float centerRadius, strokeWidth;
        final float arrowWidth, arrowHeight;
        // Size 0 selects the larger style, and any other value selects the smaller one.
        if (size == 0) {
            centerRadius = 11f;
            strokeWidth = 3f;
            arrowWidth = 12f;
            arrowHeight = 6f;
        } else {
            centerRadius = 7.5f;
            strokeWidth = 2.5f;
            arrowWidth = 10f;
            arrowHeight = 5f;
        }
        setStrokeParams(centerRadius, strokeWidth, arrowWidth, arrowHeight);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        // Rotates the whole ring by the drawable-level rotation around the bounds centre; the
        // matching restore comes at the end of draw.
        canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
        ProgressRing ring = this.ring;
        final RectF arcBounds = ring.bounds;
        float arcRadius = ring.ringCenterRadius + ring.strokeWidth / 2.0f;
        // With no positive centre radius, the ring is fitted to the bounds, leaving room for the
        // larger of half the scaled arrow width and half the stroke.
        if (ring.ringCenterRadius <= 0f) {
            arcRadius = Math.min(bounds.width(),
                    bounds.height())
                    / 2f - Math.max((ring.arrowWidth * ring.arrowScale) / 2f,
                    ring.strokeWidth / 2f);
        }
        arcBounds.set(bounds.centerX() - arcRadius, bounds.centerY() - arcRadius,
                bounds.centerX() + arcRadius, bounds.centerY() + arcRadius);
        // Fractions of a turn become degrees: startTrim 0, endTrim 0.25 and rotation 0 give a
        // start of 0 and a sweep of 90.
        final float startAngle = (ring.startTrim + ring.rotation) * 360f;
        final float endAngle = (ring.endTrim + ring.rotation) * 360f;
        final float sweepAngle = endAngle - startAngle;

        ring.paint.setColor(ring.currentColor);
        ring.paint.setAlpha(ring.alpha);

        float inset = ring.strokeWidth / 2f;
        arcBounds.inset(inset, inset); // draw smaller to account for stroke width
        canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), arcBounds.width() / 2f, ring.circlePaint); // stops overdraw
        inset = -inset;
        arcBounds.inset(inset, inset);

        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, ring.paint);

        // draw the arrow head
        if (ring.showArrow) {
            // The path is created once and reset on later frames, so it is not reallocated on each
            // draw.
            if (ring.arrowPath == null) {
                ring.arrowPath = new Path();
                ring.arrowPath.setFillType(Path.FillType.EVEN_ODD);
            } else {
                ring.arrowPath.reset();
            }

            float x = Math.min(arcBounds.width(),
                    arcBounds.height())
                    / 2f;
            float middleX = ring.arrowWidth * ring.arrowScale / 2f;

            ring.arrowPath.moveTo(0, 0); // start the trapezoid at the top of the arc
            ring.arrowPath.lineTo(ring.arrowWidth * ring.arrowScale, 0); // line to the right pt
            ring.arrowPath.lineTo((ring.arrowWidth * ring.arrowScale) / 2, ring.arrowHeight
                    * ring.arrowScale);

            // Moves the triangle so that its middle sits on the right edge of the ring, half a
            // stroke below the centre line, ready to be rotated into place.
            ring.arrowPath.offset(x + arcBounds.centerX() - middleX, arcBounds.centerY()
                    + (ring.strokeWidth / 2));
            ring.arrowPath.close();
            ring.arrowPaint.setColor(ring.currentColor);
            ring.arrowPaint.setAlpha(ring.alpha);
            canvas.save();
            // Rotating to the arc's end angle carries the arrow to the end of the arc.
            canvas.rotate(startAngle + sweepAngle, arcBounds.centerX(), arcBounds.centerY());
            canvas.drawPath(ring.arrowPath, ring.arrowPaint);
            canvas.restore();
        }

        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        this.ring.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return this.ring.alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ring.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Starts the animator
     */
    @Override
    public void start() {
        // Cancelling first stops a running pass before the snapshot and the new duration are
        // applied.
        animator.cancel();
        final ProgressRing ring = this.ring;
        ring.startTrimStart = ring.startTrim;
        ring.endTrimEnd = ring.endTrim;
        ring.rotationStart = ring.rotation;

        // A visible arc is first closed in a 666 ms pass with modifyingTrim set. Otherwise the
        // color and every trim restart from zero in a 1332 ms pass.
        if (ring.endTrimEnd != ring.startTrimStart) {
            modifyingTrim = true;
            animator.setDuration(666);
            animator.start();
            return;
        }
        ring.setColorIndex(0);
        ring.startTrimStart = ring.endTrimEnd = ring.rotationStart = ring.startTrim
                = ring.endTrim = ring.rotation = 0;
        animator.setDuration(1332);
        animator.start();
    }

    /**
     * Stops the animation
     */
    @Override
    public void stop() {
        animator.cancel();
        // Resets the drawable rotation, arrow, color and every trim field, so a later start begins
        // from an empty arc.
        rotation = 0;
        ring.setShowArrow(false);
        ring.setColorIndex(0);
        ring.startTrimStart = ring.endTrimEnd = ring.rotationStart = ring.startTrim
                = ring.endTrim = ring.rotation = 0;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    /**
     * Holds the ring's drawing state: paints, trims and rotation as fractions of a turn, the
     * values snapshotted by start, sizes in pixels and the position in the color cycle.
     */
    public static class ProgressRing {
        public final RectF bounds = new RectF();
        public final Paint paint = new Paint();
        public final Paint arrowPaint = new Paint();
        public final Paint circlePaint = new Paint();

        public float startTrim = 0.0f;
        public float endTrim = 0.0f;
        public float rotation = 0.0f;
        public float strokeWidth = 5.0f;

        public int[] colors;
        public int colorIndex;
        public int currentColor;

        public float startTrimStart;
        public float endTrimEnd;
        public float rotationStart;
        public float ringCenterRadius;
        public int arrowWidth;
        public int arrowHeight;
        public float arrowScale = 1f;
        public Path arrowPath;
        public int alpha = 255;
        public boolean showArrow;

        public ProgressRing() {
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);

            arrowPaint.setStyle(Paint.Style.FILL);
            arrowPaint.setAntiAlias(true);

            circlePaint.setColor(Color.TRANSPARENT);
        }

        /**
         * Sets the index in the Color array that the spinner color should be
         * updated.
         */
        public void setColorIndex(int colorIndex) {
            this.colorIndex = colorIndex;
            // colors must be non-null and the index must lie within its length, or this throws.
            currentColor = colors[colorIndex];
        }

        /**
         * Sets the display of the arrow on the spinner.
         */
        public void setShowArrow(boolean show) {
            if (showArrow != show) showArrow = show;
        }
    }
}
