/*
 * Empty-state view that inflates a data-bound layout, fills two text views and an action button
 * from XML attributes, and animates them when shown. Making it VISIBLE starts an empty-set
 * animation on the description and a shared fade-in on the other views, offset by the configured
 * start delay. Any other visibility clears those animations and hides the inflated root. Both
 * animations are loaded on first use and then reused.
 */
package com.lannolio.ampwifi.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import com.lannolio.ampwifi.R;

import app.ui2.AttrIds;

import app.databinding.NoResultsBindingBase;

import logging.ErrorLogger;

public class NoResultsView extends FrameLayout
{
    public static final int DEFAULT_INDEX = 0;
    /**
     * Given to the binding as its handler; it keeps a reference back to this view.
     */
    public final StateListener stateListener = new StateListener();
    public NoResultsBindingBase binding = null;
    public Animation emptySetAnimation = null;
    public Animation fadeInAnimation = null;
    public String title = "";
    public String message = "";
    public String footer = "";
    public String hint = "";
    public int startDelay = 0;

    public NoResultsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and not attached, then added by hand as this frame's child.
        binding = DataBindingUtil.inflate(inflater, R.layout.view_no_results, null, false);
        binding.setNoResultsHandler(stateListener);
        addView(binding.getRoot());

        // Indices are positions within AttrIds.attrIds; absent strings come back as null,
        // replacing the empty defaults.
        TypedArray style = context.getTheme().obtainStyledAttributes(attrs, AttrIds.attrIds, 0, 0);
        try
        {
            title = style.getString(4);
            message = style.getString(3);
            footer = style.getString(0);
            hint = style.getString(1);
            startDelay = style.getInteger(2, 0);
            binding.headingTextview.setText(title);
            binding.titleView.setText(message);
            // A null or empty footer hides the action button instead of showing a blank one.
            if(!TextUtils.isEmpty(footer))
            {
                binding.actionButton.setText(footer);
            }
            else
            {
                binding.actionButton.setVisibility(GONE);
            }
        }
        finally
        {
            style.recycle();
        }
    }

    private Animation getEmptySetAnimation()
    {
        // The start offset is fixed when the animation is first built, so changing startDelay
        // afterwards does not move an already loaded animation.
        if(null == emptySetAnimation)
        {
            emptySetAnimation = loadAnimation(R.anim.empty_set);
            emptySetAnimation.setStartOffset(startDelay);
        }
        return emptySetAnimation;
    }

    private Animation getFadeInAnimation()
    {
        if(null == fadeInAnimation)
        {
            fadeInAnimation = loadAnimation(R.anim.fade_in);
            // Example: a startDelay of 300 starts the empty-set animation at 300 ms and the
            // fade-in at 2800 ms.
            fadeInAnimation.setStartOffset(startDelay + 2500);
        }
        return fadeInAnimation;
    }

    public final Animation loadAnimation(int animId)
    {
        Animation anim = AnimationUtils.loadAnimation(getContext(), animId);
        if(null == anim)
        {
            ErrorLogger.logError("NoResultsView.loadAnimation(): loadAnimation returned NULL.", "NoResultsView", "loadAnimation", -1);
        }
        return anim;
    }

    @Override
    public void setVisibility(int visibility)
    {
        // The superclass is updated first, so the view's own visibility changes even if starting
        // the animations fails below.
        super.setVisibility(visibility);
        if (visibility == VISIBLE)
        {
            try
            {
                Animation fadeInAnim = getFadeInAnimation();
                // One fade-in instance drives the heading, title and button, so they fade in step.
                binding.descriptionTextview.startAnimation(getEmptySetAnimation());
                binding.headingTextview.startAnimation(fadeInAnim);
                binding.titleView.startAnimation(fadeInAnim);
                binding.actionButton.startAnimation(fadeInAnim);
                binding.getRoot().setVisibility(VISIBLE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // Both INVISIBLE and GONE take this path, and the inflated root is set to GONE either
            // way.
            binding.descriptionTextview.clearAnimation();
            binding.headingTextview.clearAnimation();
            binding.titleView.clearAnimation();
            binding.actionButton.clearAnimation();
            binding.getRoot().setVisibility(GONE);
        }
    }

    public class StateListener
    {
        public NoResultsView noResultsView = NoResultsView.this;
    }
}
