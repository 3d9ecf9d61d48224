// Stand-in for android-viewbadger BadgeView: a small red count label, placed in a layout or beside a target view.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private View mTarget;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLook(attrs);
    }

    /**
     * Adds the badge, hidden, to the target's parent right after the target, so it is one of the
     * target's siblings.
     */
    public BadgeView(Context context, View target) {
        super(context);
        mTarget = target;
        applyLook(null);
        setVisibility(View.GONE);
        // The library wraps the target in a new FrameLayout that holds both the target and the
        // badge; this stub only adds the badge beside the target in its parent.
        if (target != null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            parent.addView(this, parent.indexOfChild(target) + 1,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void applyLook(AttributeSet attrs) {
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "background") == null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.RED);
            bg.setCornerRadius(dip(9));
            setBackgroundDrawable(bg);
        }
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textColor") == null) {
            setTextColor(Color.WHITE);
        }
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "gravity") == null) {
            setGravity(Gravity.CENTER);
        }
        setTypeface(Typeface.DEFAULT_BOLD);
        setMinWidth(dip(18));
        setPadding(dip(5), 0, dip(5), 0);
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre, over the target's area in
     * a FrameLayout or RelativeLayout parent.
     */
    public void setBadgePosition(int position) {
        // The library only stores the position and applies it, with margins, when the badge is
        // shown; this stub changes the current layout params at once.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            int[] gravities = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
                    Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER};
            if (position >= 1 && position <= 5) {
                ((FrameLayout.LayoutParams) lp).gravity = gravities[position - 1];
            }
        } else if (lp instanceof RelativeLayout.LayoutParams && mTarget != null && mTarget.getId() != View.NO_ID) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
            int id = mTarget.getId();
            boolean top = position == 1 || position == 2;
            boolean left = position == 1 || position == 3;
            if (position == 5) {
                rlp.addRule(RelativeLayout.ALIGN_TOP, id);
                rlp.addRule(RelativeLayout.ALIGN_BOTTOM, id);
                rlp.addRule(RelativeLayout.ALIGN_LEFT, id);
                rlp.addRule(RelativeLayout.ALIGN_RIGHT, id);
            } else if (position >= 1 && position <= 4) {
                rlp.addRule(top ? RelativeLayout.ALIGN_TOP : RelativeLayout.ALIGN_BOTTOM, id);
                rlp.addRule(left ? RelativeLayout.ALIGN_LEFT : RelativeLayout.ALIGN_RIGHT, id);
            }
        }
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private int dip(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
