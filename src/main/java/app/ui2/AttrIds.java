package app.ui2;

/**
  Attribute ids of a styleable
 */
public final class AttrIds {
  /**
   * The order sets each attribute's index. Keep it when adding or removing entries.
   */
  public static final int[] attrIds =
    {
      2130968816,
      2130968817,
      2130968881,
      2130968886,
      2130969028
    };
}
