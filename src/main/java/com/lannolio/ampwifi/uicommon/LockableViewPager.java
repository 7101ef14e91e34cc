/*
 * View pager whose swiping can be locked: while swipeLocked is true, touch interception, touch
 * handling and horizontal scroll queries all return false, so the pager does not act on drag
 * gestures.
 */
package com.lannolio.ampwifi.uicommon;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.lannolio.ampwifi.R;

public class LockableViewPager extends ViewPager
{
    public boolean swipeLocked = true;

    public LockableViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray lockableViewPagerStyle = context.obtainStyledAttributes(attrs, R.styleable.LockableViewPager);
        try
        {
            // Attribute index 0 of the LockableViewPager styleable; when it is absent the pager
            // starts locked.
            swipeLocked = lockableViewPagerStyle.getBoolean(0, true);
        }
        finally
        {
            lockableViewPagerStyle.recycle();
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction)
    {
        // The && short-circuits, so while locked the superclass is not consulted at all.
        return !swipeLocked && super.canScrollHorizontally(direction);
    }

    public boolean getSwipeLocked()
    {
        return swipeLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return !swipeLocked && super.onTouchEvent(event);
    }

    public void setSwipeLocked(boolean swipeLocked)
    {
        // Only stores the flag; it takes effect on the next touch event or scroll query.
        this.swipeLocked = swipeLocked;
    }
}
