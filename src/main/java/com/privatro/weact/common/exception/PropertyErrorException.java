/*
 * Checked exception with an optional message; callers must declare or catch it.
 */
package com.privatro.weact.common.exception;

public class PropertyErrorException extends  Exception {
    public PropertyErrorException(){
        super();
    }
    public PropertyErrorException(String msg){
        super(msg);
    }


}
