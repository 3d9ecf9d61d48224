package com.privatro.weact.functions.bo;

import com.privatro.weact.othershelper.richtext.beans.ElementBean;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;

/**
 * Rich-text element, type 24, for the "more messages" button under the messages of the activity
 * detail page.
 */
public class DetailMsgMoreBtnBean extends ElementBean {

    public DetailMsgMoreBtnBean(){super();}

    @Override
    public ElementBean setType(){
        this.type = RTConstants.TYPE_MESSAGE_MORE_BTN;
        return this;
    }
}
