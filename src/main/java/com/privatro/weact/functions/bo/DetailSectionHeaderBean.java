package com.privatro.weact.functions.bo;

import com.privatro.weact.othershelper.richtext.beans.ElementBean;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;

/**
 * Rich-text element, type 23, for a section header of the activity detail page. With showBtn the
 * header also shows the button that opens the message board.
 */
public class DetailSectionHeaderBean extends ElementBean {
    private String title;
    private boolean bShowBtn;

    public DetailSectionHeaderBean(){super();}

    @Override
    public ElementBean setType(){
        this.type = RTConstants.TYPE_SECTION_HEADER;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowBtn() {
        return bShowBtn;
    }

    public void setShowBtn(boolean bShowBtn) {
        this.bShowBtn = bShowBtn;
    }
}
