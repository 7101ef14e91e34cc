// Stand-in for the base activity of an intro-slider library (AppIntro style), which the registry
// doesn't serve. It holds only the members ActivityFirstLaunch uses: a pager of fragment pages with
// a page indicator, and Skip, Next and Done buttons.
package intro;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class IntroBaseActivity extends AppCompatActivity {

    // A fixed id, so the pages the fragment manager restores find their pager again.
    public static final int PAGER_ID = 0x00ff0001;

    public IntroPager pager;
    public DefaultPageIndicator indicator;
    public int slideCount = 0;
    public boolean statusBarVisible = true;
    public Button skipButton;
    public Button nextButton;
    public Button doneButton;
    public boolean skipButtonVisible = false;
    public boolean navigationButtonsVisible = true;

    public abstract void onIntroCreate(Bundle savedInstanceState);

    public abstract void onIntroDone();

    public abstract void onIntroSkipped();

    public void onPageChanged() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        pager = new IntroPager(this);
        pager.setId(PAGER_ID);
        pager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.select(position);
                updateButtons();
                onPageChanged();
            }
        });
        indicator = new DefaultPageIndicator(this);
        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(v -> {
            pager.setCurrentItem(slideCount - 1);
            onIntroSkipped();
        });
        nextButton = new Button(this);
        nextButton.setText("Next");
        nextButton.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setOnClickListener(v -> onIntroDone());

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(skipButton);
        bar.addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(nextButton);
        bar.addView(doneButton);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        bar.setBackgroundColor(0xFF303F9F);
        root.addView(bar);
        setContentView(root);

        onIntroCreate(savedInstanceState);
        indicator.refresh(slideCount);
        updateButtons();
        onPageChanged();
    }

    public void addPage(Fragment page) {
        pager.getAdapter().pages.add(page);
        slideCount = pager.getAdapter().pages.size();
        pager.getAdapter().notifyDataSetChanged();
        updateButtons();
    }

    public void setSkipButtonVisible(boolean visible) {
        skipButtonVisible = visible;
        updateButtons();
    }

    public void setNavigationButtonsVisible(boolean visible) {
        navigationButtonsVisible = visible;
        updateButtons();
    }

    // Next shows before the last page and Done on it, while the navigation buttons are visible.
    public void updateButtons() {
        boolean last = pager.getCurrentItem() >= slideCount - 1;
        skipButton.setVisibility(skipButtonVisible && !last ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(navigationButtonsVisible && !last ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(navigationButtonsVisible && last ? View.VISIBLE : View.GONE);
    }

    public static class IntroPager extends ViewPager {
        public IntroPager(Context context) {
            super(context);
        }

        public void setTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
            setPageTransformer(reverseDrawingOrder, transformer);
        }

        @Override
        public IntroPagerAdapter getAdapter() {
            return (IntroPagerAdapter) super.getAdapter();
        }
    }

    public static class IntroPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> pages = new ArrayList<>();

        public IntroPagerAdapter(FragmentManager manager) {
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        public int getPageCount() {
            return getCount();
        }
    }
}
