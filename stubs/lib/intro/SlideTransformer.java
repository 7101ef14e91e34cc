// Stand-in for the intro-slider library's page transformer (the library isn't served). Type 2 fades
// a page out as it slides away; other types keep the plain slide.
package intro;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class SlideTransformer implements ViewPager.PageTransformer {
    public final int type;

    public SlideTransformer(int type) {
        this.type = type;
    }

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(type == 2 ? Math.max(0f, 1f - Math.abs(position)) : 1f);
    }
}
