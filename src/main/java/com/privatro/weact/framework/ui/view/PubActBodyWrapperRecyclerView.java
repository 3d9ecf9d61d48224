/*
 * RecyclerView subclass that adds no behaviour of its own. Its three constructors pass the
 * context, attributes and default style straight to RecyclerView, so it can be inflated from
 * layout XML like the base class.
 */
package com.privatro.weact.framework.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PubActBodyWrapperRecyclerView extends RecyclerView {

    private static final String TAG = PubActBodyWrapperRecyclerView.class.getSimpleName();

    public PubActBodyWrapperRecyclerView(Context context) {
        super(context);
    }

    public PubActBodyWrapperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PubActBodyWrapperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


}
