// Stand-in for the intro-slider library's dot page indicator (the library isn't served): one dot
// per page, the current page's dot white and the others grey.
package intro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class DefaultPageIndicator extends LinearLayout {
    public int selected = 0;

    public DefaultPageIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void refresh(int count) {
        removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(new View(getContext()), params);
        }
        select(selected);
    }

    public void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : Color.GRAY);
            getChildAt(i).setBackground(dot);
        }
    }
}
