/*
 * Callbacks that a detail screen's list adapter raises for item, user, like or message, address,
 * enrollment, QR code and image-browsing clicks.
 */
package com.privatro.weact.common.base.recycler;

import java.util.List;

public interface OnDetailActRecyclerAdapterClickInf {
    void onUserItemClick(int pos,long userId);
    void onRecyclerItemClick(int pos);

    void onLikeOrMsgsClick(int pos,int state);

    void onAddressBtnClick();

    void onMsgMoreBtnClick();

    void onEnrollInfoRowClick();

    void onGenQrCodeImageClick();

    void onBrowseImages(List<String> urlList,int current,boolean bUserLogo);
}
