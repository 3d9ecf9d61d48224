package com.privatro.weact.common.base.recycler;

import java.util.List;

/**
 * Recycler相关监听接口
 */
public interface OnRecyclerAdapterClickListenerInf {
    /**
     * Recycler item 点击
     *
     * @param position
     */
    void onRecyclerItemClick(int position);

    /**
     * item 点赞,评论点击
     * @param position
     * @param itemType
     */
    void onLikeOrMsgsClick(int position,int itemType);

    void onRemoveItemClick(int position);

    void onNickNameClick(int position);

    void onSharedClick(int position);

    /**
     * Unlike the detail-screen interface this has no logo flag. current is an index into urlList.
     */
    void onBrowseImages(List<String> urlList,int current);
}
