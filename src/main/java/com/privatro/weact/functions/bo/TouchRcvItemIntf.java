/*
 * Callback that receives the source and target positions of a moved item.
 */
package com.privatro.weact.functions.bo;

public interface TouchRcvItemIntf {
    //拖曳
    void onMove(int fromPosition, int toPosition);
}
