/*
 * Draws an image view on a filled circle with a drop shadow. On Lollipop and newer, the circle is
 * a plain oval with a 4 dp elevation. On older platforms, a ShadowOvalShape paints a radial shadow
 * ring, and padding plus an enlarged measured size leave room for it. Animation start and end
 * callbacks are forwarded to animationListener when one is set.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import compat.ViewCompat;

import java.util.WeakHashMap;

public class CircleShadowView extends ImageView {

    public int shadowRadius;
    public Animation.AnimationListener animationListener;

    public CircleShadowView(Context context, int color) {
        super(context);

        final float density = getContext().getResources().getDisplayMetrics().density;
        final int xOffset = (int) (0f * density);
        // Offsets go from dp to whole pixels by truncation: at density 2 the y offset is 1.75 * 2
        // = 3.5, stored as 3.
        final int yOffset = (int) (1.75f * density);

        // At density 2 this is 7 pixels. It sets the shadow padding, the growth in measured size
        // and the inset of the inner circle.
        this.shadowRadius = (int) (3.5f * density);

        final ShapeDrawable circle;
        if (supportsElevation()) {
            circle = new ShapeDrawable(new OvalShape());
            ViewCompat.setElevation(this, 4f * density);
        } else {
            ShadowOvalShape oval = new ShadowOvalShape(shadowRadius);
            circle = new ShapeDrawable(oval);
            circle.getPaint().setShadowLayer(shadowRadius, xOffset, yOffset, 503316480);
            // A paint shadow layer on a shape is drawn only in software, so the view's layer type
            // is switched for this paint.
            setLayerType(LAYER_TYPE_SOFTWARE, circle.getPaint());
            setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius);
        }

        circle.getPaint().setColor(color);
        WeakHashMap<View, String> viewNames = ViewCompat.viewNames;
        ViewCompat.Impl.setBackground(this, circle);
    }

    private boolean supportsElevation() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!supportsElevation()) {
            // Grows each side by twice the shadow radius: with a radius of 7, a 40 by 40
            // measurement becomes 54 by 54.
            setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight()
                    + shadowRadius * 2);
        }
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    /**
     * Update the background color of the circle image view.
     */
    @Override
    public void setBackgroundColor(int colorRes) {
        // Only a ShapeDrawable background is recoloured, and the value is used directly as a
        // color. With any other background the call does nothing.
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint().setColor(colorRes);
        }
    }

    public class ShadowOvalShape extends OvalShape {
        public Paint shadowPaint;

        public ShadowOvalShape(int shadowRadius) {
            shadowPaint = new Paint();
            CircleShadowView.this.shadowRadius = shadowRadius;
            // The shape's rect has no size before its first resize, so onResize recomputes the
            // gradient once the real width is known.
            updateGradient((int) rect().width());
        }

        public final void updateGradient(int radius) {
            // Receives a width and centres the gradient at half of it, with shadowRadius as the
            // gradient radius. A width of 50 puts the centre at (25, 25).
            shadowPaint.setShader(new RadialGradient(radius / 2, radius / 2, CircleShadowView.this.shadowRadius, new int[] {
                    1023410176, 0 }, null, Shader.TileMode.CLAMP));
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            final int viewWidth = CircleShadowView.this.getWidth();
            final int viewHeight = CircleShadowView.this.getHeight();
            // The shadow circle fills half the view width. The fill circle, drawn with the
            // drawable's paint, is shrunk by shadowRadius so the shadow ring shows around it.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, shadowPaint);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2 - shadowRadius, paint);
        }

        @Override
        public void onResize(float width, float height) {
            super.onResize(width, height);
            updateGradient((int) width);
        }
    }
}
