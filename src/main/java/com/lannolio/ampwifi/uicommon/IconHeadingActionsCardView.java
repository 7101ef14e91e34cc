/*
 * Card view that shows an icon, heading, subheading, body and two action texts through a
 * data-bound model. The constructor reads a layout style, inflates either the horizontal or the
 * vertical binding into the card with a fresh model and action handler, then routes the remaining
 * XML attributes through the public setters. Every getter and setter goes through getModel, so
 * they depend on that binding existing. Setters write the model, notify the binding and, for
 * optional texts, hide the matching view when the text is empty.
 */
package com.lannolio.ampwifi.uicommon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;

import com.lannolio.ampwifi.R;

import layouts.IconHeadingActionsHorizontalBinding;
import layouts.IconHeadingActionsVerticalBinding;
import models.IconHeadingActionsModel;
import androidx.appcompat.content.res.AppCompatResources;

public class IconHeadingActionsCardView extends CardView
{
    public static final int DEFAULT_INDEX = 0;
    /**
     * After construction exactly one of the two bindings is non-null; the accessors pick whichever
     * is set.
     */
    public IconHeadingActionsHorizontalBinding horizontalBinding = null;
    public IconHeadingActionsVerticalBinding verticalBinding = null;
    public int layoutStyle = 0;

    /**
     * Kept for callers; the two setters below only store these references.
     */
    public OnButtonClickListener firstButtonListener = null;
    public OnButtonClickListener secondButtonListener = null;

    public IconHeadingActionsCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Read in its own pass before inflation, because it decides which layout the remaining
        // attributes are applied to.
        TypedArray iconHeadingActionsCardViewStyle = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.IconHeadingActionsCardView, 0, 0);
        try
        {
            // A cardLayoutStyle of 1 selects the horizontal layout; any other value, including
            // the default 0, selects the vertical one.
            layoutStyle = iconHeadingActionsCardViewStyle.getInteger(
                    R.styleable.IconHeadingActionsCardView_cardLayoutStyle, 0);
        }
        finally
        {
            iconHeadingActionsCardViewStyle.recycle();
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        if(layoutStyle == 1)
        {
            // Inflated with attachToRoot true, so the layout becomes this card's child; the model
            // must be set before the attribute setters run, because getModel reads it from the
            // binding.
            horizontalBinding =  DataBindingUtil.inflate(inflater, R.layout.view_icon_heading_actions_horizontal, this, true);
            horizontalBinding.setModel(new IconHeadingActionsModel());
            horizontalBinding.setHandler(new ActionHandler());
        }
        else
        {
            verticalBinding =  DataBindingUtil.inflate(inflater, R.layout.view_icon_heading_actions_vertical, this, true);
            verticalBinding.setModel(new IconHeadingActionsModel());
            verticalBinding.setHandler(new ActionHandler());
        }

        TypedArray iconHeadingActionsCardViewAttrs = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.IconHeadingActionsCardView, 0, 0);
        try
        {
            // Indices are positions in the IconHeadingActionsCardView styleable array; a missing
            // image attribute gives -1, so setIcon is skipped and the icon stays as the new model
            // left it.
            int cardImageId = iconHeadingActionsCardViewAttrs.getResourceId(4, -1);
            if(cardImageId >= 0)
            {
                setIcon(AppCompatResources.getDrawable(getContext(), cardImageId));
            }
            // getString returns null for an absent attribute, so an unset subheading, body or
            // action text leaves its view hidden through toVisibility.
            setHeading(iconHeadingActionsCardViewAttrs.getString(3));
            setSubheading(iconHeadingActionsCardViewAttrs.getString(6));
            setBody(iconHeadingActionsCardViewAttrs.getString(2));
            setActionText1(iconHeadingActionsCardViewAttrs.getString(0));
            setActionText2(iconHeadingActionsCardViewAttrs.getString(1));
        }
        finally
        {
            iconHeadingActionsCardViewAttrs.recycle();
        }
    }

    // Only one of the two bindings is inflated, depending on the layout style.
    private IconHeadingActionsModel getModel()
    {
        // Falls back to the vertical binding whenever the horizontal one is null.
        return horizontalBinding != null ? horizontalBinding.model : verticalBinding.model;
    }

    public String getActionText1()
    {
        return getModel().actionText1;
    }

    public String getActionText2()
    {
        return getModel().actionText2;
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

    public void setActionText1(String actionText1)
    {
        IconHeadingActionsModel model = getModel();
        // The field is written before notifyPropertyChanged so the binding reads the new value
        // when it refreshes.
        model.actionText1 = actionText1;
        model.notifyPropertyChanged(1);
        // Example: null or "" sets action1 to GONE, so it takes no space, while "Retry" makes it
        // VISIBLE again.
        findViewById(R.id.action1).setVisibility(toVisibility(actionText1));
    }

    public void setActionText2(String actionText2)
    {
        IconHeadingActionsModel model = getModel();
        model.actionText2 = actionText2;
        model.notifyPropertyChanged(2);
        findViewById(R.id.action2).setVisibility(toVisibility(actionText2));
    }

    public void setBody(String body)
    {
        IconHeadingActionsModel model = getModel();
        model.body = body;
        model.notifyPropertyChanged(4);
        findViewById(R.id.textview_card_body).setVisibility(toVisibility(body));
    }

    public void setHeading(String heading)
    {
        // Heading and icon setters leave view visibility unchanged, unlike the other setters.
        IconHeadingActionsModel model = getModel();
        model.heading = heading;
        model.notifyPropertyChanged(7);
    }

    public void setIcon(Drawable icon)
    {
        IconHeadingActionsModel model = getModel();
        model.icon = icon;
        model.notifyPropertyChanged(9);
    }

    public void setSubheading(String subheading)
    {
        IconHeadingActionsModel model = getModel();
        model.subheading = subheading;
        model.notifyPropertyChanged(20);
        findViewById(R.id.textview_card_subheading).setVisibility(toVisibility(subheading));
    }

    private ImageView getCardImageView()
    {
        // Chooses the card image from whichever binding was inflated, with the same rule as
        // getModel.
        return horizontalBinding != null ? horizontalBinding.cardImage : verticalBinding.cardImage;
    }

    public final int toVisibility(String str)
    {
        // Null and the empty string both give GONE; any other text, even a single space, gives
        // VISIBLE.
        return TextUtils.isEmpty(str) ? android.view.View.GONE : android.view.View.VISIBLE;
    }

    public void setOnFirstButtonClickListener(OnButtonClickListener firstButtonListener)
    {
        this.firstButtonListener = firstButtonListener;
    }

    public void setOnSecondButtonClickListener(OnButtonClickListener secondButtonListener)
    {
        this.secondButtonListener = secondButtonListener;
    }

    /**
     * An instance is handed to the binding in the constructor; it declares no members.
     */
    public class ActionHandler
    {
    }

    public interface OnButtonClickListener
    {
    }
}
