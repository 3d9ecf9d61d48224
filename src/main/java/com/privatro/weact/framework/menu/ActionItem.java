/*
 * Holds the title, optional icon and optional string tag of one menu entry in public fields that
 * are read directly. The constructors differ in whether the title comes from a resource id or is
 * passed in, and whether a tag is given.
 */
package com.privatro.weact.framework.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class ActionItem {
    /** The drawable of this action item. */
    public Drawable mDrawable;

    /** The title of this action item. */
    public CharSequence mTitle;

    /**
     * Stays null unless the four-argument constructor supplies a tag.
     */
    public String  mItemTag;

    //--------------------------------------------------------------------------
    // Constructors.
    public ActionItem(Context pContext, int pTitle) {
        mTitle    = pContext.getResources().getText(pTitle);
        mDrawable = null;
    }

    public ActionItem(Context pContext, int pTitle, int pResId) {
        mTitle    = pContext.getResources().getText(pTitle);
        mDrawable = ContextCompat.getDrawable(pContext, pResId);
    }

    public ActionItem(Context pContext, CharSequence pTitle, int pResId) {
        mTitle    = pTitle;
        mItemTag  = null;
        // A resource id of 0 means no icon, so the drawable lookup is skipped and mDrawable stays
        // null.
        if(pResId == 0)
            mDrawable = null;
        else
            mDrawable = ContextCompat.getDrawable(pContext, pResId);
    }

    public ActionItem(Context pContext, CharSequence pTitle, int pResId, String strTag) {
        mTitle    = pTitle;
        mItemTag  = strTag;
        if(pResId == 0)
            mDrawable = null;
        else
            mDrawable = ContextCompat.getDrawable(pContext, pResId);
    }
}
