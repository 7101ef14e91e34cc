/*
 * Card view that shows an icon, heading, subheading and body through a data-bound model, and can
 * animate its image. The constructor reads the layout style, inflates the horizontal or vertical
 * binding into the card with a new model, then applies the remaining XML attributes through the
 * setters. All accessors go through getModel, which reads whichever binding was inflated, so they
 * rely on that binding existing.
 */
package com.lannolio.ampwifi.uicommon;

import androidx.appcompat.content.res.AppCompatResources;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;

import com.lannolio.ampwifi.R;

import layouts.IconHeadingSubheadingHorizontalBinding;
import layouts.IconHeadingSubheadingVerticalBinding;

import models.IconHeadingSubheadingModel;

public class IconHeadingSubheadingCardView extends CardView
{
    /**
     * Exactly one of these is non-null once the constructor has run.
     */
    public IconHeadingSubheadingHorizontalBinding horizontalBinding = null;
    public IconHeadingSubheadingVerticalBinding verticalBinding = null;
    public int layoutStyle = 0;

    public IconHeadingSubheadingCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Read separately and first, because the chosen layout must exist before the setters below
        // can reach its model.
        TypedArray iconHeadingSubheadingCardViewStyle = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.IconHeadingSubheadingCardView, 0, 0);
        try
        {
            // A cardLayoutStyle of 1 selects horizontal; anything else, including the default 0,
            // selects vertical.
            layoutStyle = iconHeadingSubheadingCardViewStyle.getInteger(
                    R.styleable.IconHeadingSubheadingCardView_cardLayoutStyle, 0);
        }
        finally
        {
            iconHeadingSubheadingCardViewStyle.recycle();
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        if(layoutStyle == 1)
        {
            // attachToRoot is true, so the inflated layout is added to this card directly.
            horizontalBinding =  DataBindingUtil.inflate(inflater, R.layout.view_icon_heading_subheading_horizontal, this, true);
            horizontalBinding.setModel(new IconHeadingSubheadingModel());
        }
        else
        {
            verticalBinding =  DataBindingUtil.inflate(inflater, R.layout.view_icon_heading_subheading_vertical, this, true);
            verticalBinding.setModel(new IconHeadingSubheadingModel());
        }

        TypedArray iconHeadingSubheadingCardViewAttrs = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.IconHeadingSubheadingCardView, 0, 0);
        try
        {
            // Indices are positions in this class's styleable array; without an image attribute
            // the id stays -1 and no icon is set.
            int cardImageId = iconHeadingSubheadingCardViewAttrs.getResourceId(2, -1);
            if(cardImageId >= 0)
            {
                setIcon(AppCompatResources.getDrawable(getContext(), cardImageId));
            }
            // Absent string attributes arrive as null; setSubheading and setBody then hide their
            // views.
            setHeading(iconHeadingSubheadingCardViewAttrs.getString(1));
            setSubheading(iconHeadingSubheadingCardViewAttrs.getString(4));
            setBody(iconHeadingSubheadingCardViewAttrs.getString(0));
        }
        finally
        {
            iconHeadingSubheadingCardViewAttrs.recycle();
        }
    }

    // Only one of the two bindings is inflated, depending on the layout style.
    private IconHeadingSubheadingModel getModel()
    {
        return horizontalBinding != null ? horizontalBinding.model : verticalBinding.model;
    }

    public String getBody()
    {
        return getModel().body;
    }

    public String getHeading()
    {
        return getModel().heading;
    }

    public Drawable getIcon()
    {
        return getModel().icon;
    }

    public String getSubheading()
    {
        return getModel().subheading;
    }

    public void setBody(String body)
    {
        IconHeadingSubheadingModel model = getModel();
        // Example: setBody("") stores the empty string and sets the body view to GONE, while
        // setBody("Done") shows it.
        model.body = body;
        model.notifyPropertyChanged(4);
        findViewById(R.id.textview_card_body).setVisibility(TextUtils.isEmpty(body) ? GONE : VISIBLE);
    }

    public void setHeading(String heading)
    {
        // Heading and icon setters only notify the binding and leave visibility untouched.
        IconHeadingSubheadingModel model = getModel();
        model.heading = heading;
        model.notifyPropertyChanged(7);
    }

    public void setIcon(Drawable icon)
    {
        IconHeadingSubheadingModel model = getModel();
        model.icon = icon;
        model.notifyPropertyChanged(9);
    }

    public void setSubheading(String subheading)
    {
        IconHeadingSubheadingModel model = getModel();
        model.subheading = subheading;
        model.notifyPropertyChanged(20);
        findViewById(R.id.textview_card_subheading).setVisibility(TextUtils.isEmpty(subheading) ? GONE : VISIBLE);
    }

    private ImageView getCardImageView()
    {
        // Same selection rule as getModel, applied to the image view.
        return horizontalBinding != null ? horizontalBinding.cardImage : verticalBinding.cardImage;
    }

    public void startImageAnimation(Animation animation)
    {
        // Starts on whichever image view was inflated; the caller supplies the Animation.
        getCardImageView().startAnimation(animation);
    }
}
