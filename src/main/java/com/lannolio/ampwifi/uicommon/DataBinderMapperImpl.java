/*
 * Maps layout resource ids to generated binding classes for the data binding framework. A layout
 * id is first turned into a local index through LAYOUT_INDEXES. getDataBinder then checks the root
 * view's tag against the tag expected for that layout and builds the matching binding. Ids not in
 * the table yield null, and collectDependencies names the base adapters mapper as a further
 * mapper.
 */
package com.lannolio.ampwifi.uicommon;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lannolio.ampwifi.R;

import layouts.CheckboxHorizontalBinding;
import layouts.HeadingActionsHorizontalBinding;
import layouts.HeadingActionsVerticalBinding;
import layouts.HeadingSubheadingHorizontalBinding;
import layouts.HeadingSubheadingVerticalBinding;

import java.util.ArrayList;
import java.util.List;

import app.ui2.StringUtils;

public class DataBinderMapperImpl extends DataBinderMapper
{
    /**
     * Keys are layout resource ids and values are the local indexes 1 to 5; SparseIntArray.get
     * returns 0 for a missing key, so 0 always means the layout is not handled here.
     */
    public static final SparseIntArray LAYOUT_INDEXES = new SparseIntArray(5);

    /**
     * Filled once when the class loads, before any lookup can run.
     */
    static
    {
        LAYOUT_INDEXES.put(R.layout.view_icon_checkbox_horizontal, 1);
        LAYOUT_INDEXES.put(R.layout.view_icon_heading_actions_horizontal, 2);
        LAYOUT_INDEXES.put(R.layout.view_icon_heading_actions_vertical, 3);
        LAYOUT_INDEXES.put(R.layout.view_icon_heading_subheading_horizontal, 4);
        LAYOUT_INDEXES.put(R.layout.view_icon_heading_subheading_vertical, 5);
    }

    @Override
    public List<DataBinderMapper> collectDependencies()
    {
        // Returns a one-element list holding the base adapters mapper as this mapper's only
        // dependency.
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId)
    {
        // For example, a layout id absent from the table gives 0, skips the switch and returns
        // null, while R.layout.view_icon_heading_actions_vertical gives 3.
        int localizedLayoutId = LAYOUT_INDEXES.get(layoutId);
        if(localizedLayoutId > 0)
        {
            final Object tag = view.getTag();
            // Known layouts require a tag on the root view; an untagged view throws here instead
            // of falling through to null.
            if(tag == null)
            {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId)
            {
                case  1:
                    // The tag must match this exact string, including the _0 suffix; any other tag
                    // throws with the received value in the message, so a view from a different
                    // layout is not bound with this class.
                    if("layout/view_icon_checkbox_horizontal_0".equals(tag))
                    {
                        return new CheckboxHorizontalBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringUtils.concat("The tag for view_icon_checkbox_horizontal is invalid. Received: ", tag));
                case  2:
                    if("layout/view_icon_heading_actions_horizontal_0".equals(tag))
                    {
                        return new HeadingActionsHorizontalBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringUtils.concat("The tag for view_icon_heading_actions_horizontal is invalid. Received: ", tag));
                case  3:
                    if("layout/view_icon_heading_actions_vertical_0".equals(tag))
                    {
                        return new HeadingActionsVerticalBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringUtils.concat("The tag for view_icon_heading_actions_vertical is invalid. Received: ", tag));
                case  4:
                    if("layout/view_icon_heading_subheading_horizontal_0".equals(tag))
                    {
                        return new HeadingSubheadingHorizontalBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringUtils.concat("The tag for view_icon_heading_subheading_horizontal is invalid. Received: ", tag));
                case  5:
                    if("layout/view_icon_heading_subheading_vertical_0".equals(tag))
                    {
                        return new HeadingSubheadingVerticalBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException(StringUtils.concat("The tag for view_icon_heading_subheading_vertical is invalid. Received: ", tag));
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId)
    {
        // A null or empty array returns null before any lookup; a known layout whose first view
        // has no tag throws, and every other path returns null.
        if(views == null || views.length == 0)
        {
            return null;
        }
        int localizedLayoutId = LAYOUT_INDEXES.get(layoutId);
        if(localizedLayoutId > 0)
        {
            final Object tag = views[0].getTag();
            if (tag == null)
            {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag)
    {
        // Only layouts that include a bound layout look tags up; none includes a card layout.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId)
    {
        // Returns null for every id passed in.
        return null;
    }
}
