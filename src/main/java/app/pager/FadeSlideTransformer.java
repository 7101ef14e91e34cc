package app.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class FadeSlideTransformer implements ViewPager.PageTransformer {
    // Fades the page out while cancelling the horizontal scroll and sliding it vertically instead
    @Override
    public void transformPage(View view, float position) {
        float alpha = 0.0F;
        // Beyond one page either way the page is fully transparent; both -1 and 1 give 0.
        if (0.0F <= position && position <= 1.0F) {
            alpha = 1.0F - position;
        } else if (-1.0F < position && position < 0.0F) {
            alpha = position + 1.0F;
        }
        view.setAlpha(alpha);
        // Cancels the pager's own horizontal offset; e.g. at 0.5 the page sits half a height lower
        // at half opacity.
        view.setTranslationX(view.getWidth() * -position);
        view.setTranslationY(position * view.getHeight());
    }
}
