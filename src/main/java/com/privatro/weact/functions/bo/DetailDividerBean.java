package com.privatro.weact.functions.bo;

import com.privatro.weact.othershelper.richtext.beans.ElementBean;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;

/**
 * Rich-text element, type 22, for the divider between groups of the activity detail page.
 */
public class DetailDividerBean extends ElementBean {

    public DetailDividerBean(){super();}

    @Override
    public ElementBean setType(){
        this.type = RTConstants.TYPE_SECTION_DIVIDER;
        return this;
    }
}
