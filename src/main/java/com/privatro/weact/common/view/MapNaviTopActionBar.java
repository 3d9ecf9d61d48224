/*
 * Inflates the map navigation top bar, which holds a back button and a segmented radio group. The
 * group is exposed as a public field for the host to read or listen to. Only the two-argument
 * constructor inflates the layout.
 */
package com.privatro.weact.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privatro.weact.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class MapNaviTopActionBar extends RelativeLayout {

    private static final String TAG = MapNaviTopActionBar.class.getSimpleName();

    private Activity parent;

    /**
     * Public so the host can read the checked segment or attach a change listener directly.
     */
    public SegmentedGroup mSegmentedRdGrp;

    private ImageView btnBack;

    public MapNaviTopActionBar(Context context) {
        // Calls only the superclass, so nothing is inflated and btnBack and mSegmentedRdGrp stay
        // null.
        super(context);
    }

    public MapNaviTopActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.map_navi_top_actionbar_view, this, true);
        if (!isInEditMode()) {
            initView();
            registerListener();
        }
    }

    private void initView() {
        btnBack = (ImageView) findViewById(R.id.navi_top_home_btn);
        mSegmentedRdGrp = (SegmentedGroup)findViewById(R.id.map_navi_top_action_grp);

        // Checks the bus button at creation, so the group starts with that segment selected.
        mSegmentedRdGrp.check(R.id.map_navi_top_action_bus_rdbtn);
    }

    private void registerListener() {
    }

    public void setParent(Activity parent) {
        this.parent = parent;
    }

    public ImageView getBtnBack() {
        return btnBack;
    }

    public void setBtnBack(ImageView btnBack) {
        this.btnBack = btnBack;
    }
}
