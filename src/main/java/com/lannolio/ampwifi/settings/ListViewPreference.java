/*
 * A list preference that adds no behaviour of its own: each of its four constructors passes its
 * arguments unchanged to the matching ListPreference constructor, so it inflates and behaves
 * exactly like its superclass.
 */
package com.lannolio.ampwifi.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ListViewPreference extends ListPreference
{
    public ListViewPreference(Context context)
    {
        super(context);
    }

    public ListViewPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ListViewPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public ListViewPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
