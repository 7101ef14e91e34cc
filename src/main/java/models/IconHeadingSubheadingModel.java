/*
 * Holds the four values one card shows as public fields; nothing here fires a change itself, since
 * the class has no setters.
 */
package models;

import android.graphics.drawable.Drawable;

import androidx.databinding.BaseObservable;

/**
 * What an IconHeadingSubheadingCardView shows; the card's setters notify the BR id of each field.
 */
public class IconHeadingSubheadingModel extends BaseObservable {
    public Drawable icon;
    public String heading;
    public String subheading;
    public String body;
}
