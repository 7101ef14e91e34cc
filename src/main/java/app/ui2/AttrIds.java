/*
 * Five noResults attribute resource ids in a fixed order; code indexing into the array relies on
 * that order.
 */
package app.ui2;

import com.lannolio.ampwifi.R;

/**
  Attribute ids of a styleable
 */
public final class AttrIds {
  public static final int[] attrIds =
    {
      R.attr.noResultsActionText,
      R.attr.noResultsActionUri,
      R.attr.noResultsDelay,
      R.attr.noResultsMessage,
      R.attr.noResultsTitle
    };
}
