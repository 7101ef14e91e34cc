/*
 * Base class for fragments that host a ViewPager of cards. Subclasses supply the pager and say
 * whether the layout is dual pane. initViewPager chooses a vertical overscroll bounce with the
 * stacking transformer for dual pane, or a horizontal bounce with the fade transformer otherwise.
 * It then installs a listener that forwards page selections to the overridable onPageSelected
 * hook, and onDestroyView clears the listeners again.
 */
package app.nexus;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lannolio.ampwifi.R;

import me.everything.android.ui.overscroll.HorizontalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.ViewPagerOverScrollDecorAdapter;

public abstract class PagerFragment extends Fragment {
    public ViewPager.OnPageChangeListener pageListener = null;
    public int[] cardBackgroundColors = new int[]{
            R.color.nexus_connection_card_background0,
            R.color.nexus_connection_card_background1,
            R.color.nexus_connection_card_background2
    };

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while getViewPager can still reach the pager. It
        // removes every listener on the pager, not only pageListener.
        getViewPager().clearOnPageChangeListeners();
        super.onDestroyView();
    }

    public abstract ViewPager getViewPager();

    /**
     * Does nothing by default; subclasses override it to react to selections forwarded by
     * pageListener.
     */
    public void onPageSelected(int position) {
    }

    /**
     * Call this after the view exists, because getViewPager must return the pager. Each call adds
     * another listener.
     */
    public void initViewPager() {
        if (isDualPane()) {
            new VerticalOverScrollBounceEffectDecorator(new ViewPagerOverScrollDecorAdapter(getViewPager()));
            getViewPager().setPageTransformer(true, new StackPageTransformer());
        } else {
            new HorizontalOverScrollBounceEffectDecorator(new ViewPagerOverScrollDecorAdapter(getViewPager()));
            getViewPager().setPageTransformer(true, new FadePageTransformer());
        }
        this.pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                PagerFragment.this.onPageSelected(position);
            }
        };
        getViewPager().addOnPageChangeListener(this.pageListener);
    }

    public static class StackPageTransformer extends FadePageTransformer {
        public StackPageTransformer() {
            super();
        }

        @Override // androidx.viewpager.widget.ViewPager.PageTransformer
        public void transformPage(View page, float position) {
            super.transformPage(page, position);
            // Cancels the pager's horizontal slide and moves pages vertically instead, on top of
            // the inherited fade. At position 0.5 on a 400 by 800 page, X becomes -200 and Y
            // becomes 400.
            page.setTranslationX((float) (-page.getWidth()) * position);
            page.setTranslationY(position * ((float) page.getHeight()));
        }
    }

    public static class FadePageTransformer implements ViewPager.PageTransformer {
        public FadePageTransformer() {
        }

        @Override
        public void transformPage(View page, float position) {
            float opacity;
            // Opacity falls linearly with distance from the centre. Position 0 gives 1, 0.5 gives
            // 0.5 and -0.25 gives 0.75, while any position at or beyond 1 or -1 gives 0.
            if (0.0f <= position && position <= 1.0f) {
                opacity = 1.0f - position;
            } else if (-1.0f < position && position < 0.0f) {
                opacity = position + 1.0f;
            } else {
                opacity = 0.0f;
            }
            page.setAlpha(opacity);
        }
    }

    public abstract boolean isDualPane();
}
