/*
 * Extends NormalRetCode with an untyped result object and a WEAPageInfo, so one response can carry
 * a payload together with its paging details.
 */
package com.privatro.weact.common.base;

public class ResultPageRetCode extends NormalRetCode{

    private Object object;

    private WEAPageInfo page;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public WEAPageInfo getPage() {
        return page;
    }

    public void setPage(WEAPageInfo page) {
        this.page = page;
    }
}
