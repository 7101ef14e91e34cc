package com.lannolio.colorschemelistpreference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Build;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.lannolio.ampwifi.R;

/**
 * A custom ListPreference that allows some colors to be associated
 * with each selectable item. This is rendered in two ways:
 *
 * 1. In the preference well, exactly one value will be selected. The associated
 * colors will be displayed in an LinearLayout.
 * This view is called R.layout.color_scheme_view.
 *
 * 2. When prompted, all possible values available for selection will be displayed
 * in a ListDialog. Each value will be displayed with a single checkbox and
 * some colors.
 * This view includes R.layout.select_dialog_singlechoice_colorscheme
 *
 */
public class ColorSchemeListPreference extends ListPreference {

	/**
	 * This holds the label and the colors associated with
	 * each selectable value. It is populated by SchemeAdapter
	 * from the entries and the color arrays.
	 *
	 */
	public static class SchemeEntry {
		/**
		 * Filled from getEntries() by position, so it is the display text rather than the stored
		 * entry value.
		 */
		public CharSequence label;
		public int         [] colors;
	}




	/**
	 * All of the SchemeEntry associated with the ListPreference. This is loaded
	 * in by the ColorSchemeListPreference and used primarily by the ListDialog
	 *
	 */
	public class SchemeAdapter implements ListAdapter {
		public SchemeEntry entries[];

		/**
		 * Pairs label i with color array i, so getEntries() needs at least as many items as
		 * schemeColorIds. When schemeColorIds is empty, entries is left unassigned.
		 */
		public SchemeAdapter() {
			/*
			 * Get entries from the base object, and if it has schemes, load that too.
			 */

			CharSequence [] labels = getEntries();
			if (schemeColorIds.length > 0) {
				entries = new SchemeEntry [schemeColorIds.length];

				for (int i=0;  (i < schemeColorIds.length);  ++i) {
					entries[i] = new SchemeEntry();
					entries[i].label  = labels[i];
					entries[i].colors = getContext().getResources().getIntArray(schemeColorIds[i]);
				}
			}
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEmpty() {
			return entries.length == 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View                  view;
			CheckedTextView       text_cb;
			LinearLayout          color_list;


			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.select_dialog_singlechoice_colorscheme, parent, false);
			}
			else {
				view = convertView;
			}

			/*
			 * Set the label and determine whether it's checked or not.
			 */

			text_cb = (CheckedTextView)view.findViewById(android.R.id.text1);
			text_cb.setText(entries[position].label);
			text_cb.setChecked(position == selectedIndex);

			/*
			 * Set up the scheme LinearLayout display for the colors.
			 */
			color_list = (LinearLayout)view.findViewById(R.id.colors_frame);
			applyColors(color_list, entries[position].colors);


			return view;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Entries are fixed once built, so observers are never told of changes.
			;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			;
		}

		@Override
		public int getCount() {
			return entries.length;
		}

		@Override
		public Object getItem(int position) {
			return entries[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			// Every row uses the same layout, so any convertView passed back can be rebound.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
	}




	/**
	 * Resource ids of the color arrays for each individual color
	 * scheme. These get populated by loadSchemeColors().
	 */
	public int         [] schemeColorIds;

	/**
	 * The currently selected item in the list. Set by
	 * onPrepareDialogBuilder to show which one is active.
	 */
	public int         selectedIndex = -1;

	public static final int   defaultIndex;

	static {
		defaultIndex = 0;
	}


	/**
	 * Set the preference view to show colors when set.
	 *
	 */
	@Override
	public View getView(View convertView, ViewGroup parent) {
		LinearLayout color_list;

		// Set before super.getView so the bound row shows the current value as its summary.
		setSummary(getValue());

		View  view = super.getView(convertView, parent);

		/*
		 *  Now add the colors next to the current value.
		 */

		color_list = (LinearLayout)((LinearLayout)view.findViewById(android.R.id.widget_frame)).findViewById(R.id.colors_frame);
		String  schemeName = getValue();

		// A value that matches no entry, or no value, shows the default scheme's colors.
		int [] schemeColors = getContext().getResources().getIntArray(schemeColorIds[defaultIndex]);

		// Matches by entry value, so getEntryValues() must be in the same order as schemeColorIds.
		for (int scheme=0;  (scheme < getEntryValues().length);  ++scheme) {
			if (TextUtils.equals(getEntryValues()[scheme], schemeName)) {
				schemeColors = getContext().getResources().getIntArray(schemeColorIds[scheme]);
				break;
			}
		}
		applyColors(color_list, schemeColors);

		return view;
	}




	public ColorSchemeListPreference(Context context) {
		this(context, null);
	}

	public ColorSchemeListPreference(Context context, AttributeSet attrs) {
		super (context, attrs);

		loadSchemeColors (context, attrs);
		setWidgetLayoutResource(R.layout.color_scheme_view);
	}

	public ColorSchemeListPreference(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public ColorSchemeListPreference(Context context, AttributeSet attrs, int defStyle, int other) {
		super (context, attrs, defStyle, other);

		loadSchemeColors (context, attrs);
		setWidgetLayoutResource(R.layout.color_scheme_view);
	}




	/**
	 * Final because the constructors call it, and an override would run before a subclass had set
	 * its fields.
	 */
	public final void loadSchemeColors(Context context, AttributeSet attrs) {
		TypedArray a;

		a = context.obtainStyledAttributes(attrs, R.styleable.ColorSchemeListPreference, 0, 0);
		// Index 0 is the first attribute of the styleable. It must reference an array whose items
		// are int-array resources, and an item that is not a reference yields id 0.
		int aid = a.getResourceId(0, 0);
		a.recycle();

		TypedArray colors_id_array = context.getResources().obtainTypedArray(aid);
		schemeColorIds = new int [colors_id_array.length()];
		for (int i=0;  (i < schemeColorIds.length);  ++i) {
			schemeColorIds[i] = colors_id_array.getResourceId(i, 0);
		}
		colors_id_array.recycle();
	}




	/**
	 * Show in a layout what the selected scheme has for colors.
	 *
	 * @param color_list layout whose children act as color swatches
	 * @param scheme_colors colors to show, one per swatch
	 */
	public final void applyColors(LinearLayout color_list, int [] scheme_colors) {
		int num_views = color_list.getChildCount();

		// The swatch count is the child count, and colors beyond it are ignored. With 4 children
		// and 2 colors, children 0 and 1 show and children 2 and 3 are GONE.
		for (int i=0;  (i < num_views);  ++i) {
			View color_swatch = color_list.getChildAt(i);

			if (i < scheme_colors.length) {
				color_swatch.setVisibility(View.VISIBLE);
				color_swatch.setBackgroundColor(scheme_colors[i]);
			}
			else {
				color_swatch.setVisibility(View.GONE);
			}
		}
	}




	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		CharSequence[] entryValues = getEntryValues();
		if (positiveResult && (selectedIndex >= 0) && (entryValues != null)) {
			String value = entryValues[selectedIndex].toString();

			// Listeners can veto the change before it is stored.
			if (callChangeListener(value)) {
				setValue(value);
			}
		}
	}




	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Called first so the items set below replace the default ones.
		super.onPrepareDialogBuilder(builder);

		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();

		if (entries == null || entryValues == null) {
			throw new IllegalStateException(
					"ListPreference requires an entries array and an entryValues array.");
		}

		/*
		 * Check the entry matching the current value.
		 */

		selectedIndex = findIndexOfValue(getValue());

		/*
		 * Then put all of the entries on display.
		 */

		builder.setSingleChoiceItems(new SchemeAdapter(), selectedIndex,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedIndex = which;
				// A tap counts as a positive button press, so onDialogClosed gets positiveResult
				// true and stores the tapped index.
				ColorSchemeListPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				dialog.dismiss();
			}
		});
		// No OK button is shown, because a tap already commits.
		builder.setPositiveButton(null, null);
	}




	@Override
	public void setValue(String value) {
		/*
		 * On older platforms, notify explicitly when the value changes.
		 */

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			super.setValue(value);
		}
		else {
			// Taken before super.setValue, since getValue returns the new value afterwards.
			// TextUtils.equals treats two nulls as equal.
			final boolean changed = !TextUtils.equals(value, getValue());
			super.setValue(value);
			if (changed) {
				notifyChanged();
			}
		}
	}
}
