package com.privatro.weact.common.base;

/**
 * Return code that also carries an untyped result object.
 */
public class ResultRetCode extends NormalRetCode {

    private Object obj;

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
