package styles;

import com.lannolio.ampwifi.R;

/**
 * The styleable attribute arrays of the uicommon views, as aapt makes them from attrs_uicommon.xml.
 */
public final class CardStyleable {
    public static final int[] iconHeadingActionsAttrs = R.styleable.IconHeadingActionsCardView;
    public static final int[] iconHeadingSubheadingAttrs = R.styleable.IconHeadingSubheadingCardView;
    public static final int[] lockableViewPagerAttrs = R.styleable.LockableViewPager;
}
