package com.privatro.weact.functions.bo;

import com.privatro.weact.othershelper.richtext.beans.ElementBean;

/**
 * Rich-text element, type 22, for the divider between groups of the activity detail page.
 */
public class DetailDividerBean extends ElementBean {

    public DetailDividerBean(){super();}

    @Override
    public ElementBean setType(){
        this.type = 22;
        return this;
    }
}
