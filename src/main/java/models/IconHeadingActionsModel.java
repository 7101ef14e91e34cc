/*
 * Null action texts reach TextView.setText as null, which shows as empty.
 */
package models;

/**
 * What an IconHeadingActionsCardView shows: the subheading card's fields and two action texts.
 */
public class IconHeadingActionsModel extends IconHeadingSubheadingModel {
    public String actionText1;
    public String actionText2;
}
