/*
 * Single callback for a list to request loading more items.
 */
package com.privatro.weact.common.base.recycler;

/**
 * 加载更多interface
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
