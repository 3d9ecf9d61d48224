package com.privatro.weact.functions.event;

/**
 * Badge change on a main tab. type is a bit mask of the badges concerned; bShow shows or hides
 * them.
 */
public class WEATabBadgeEvent {

    int position;
    boolean bShow;
    int type;

    public WEATabBadgeEvent(int position, boolean bShow, int type) {
        this.position = position;
        this.bShow = bShow;
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public boolean isbShow() {
        return bShow;
    }

    public int getType() {
        return type;
    }
}
