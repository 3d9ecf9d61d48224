/*
 * Paging state: the current page, page size and total count, plus the page count and index range
 * derived from them. Only the three-argument constructor computes the derived fields. The other
 * constructors and the setters assign single fields and leave the derived values as they were.
 */
package com.privatro.weact.common.base;

/**
 * 分页通用类
 */
public class WEAPageInfo {
    private int totalPages = 0;
    private int pageSize = 5;
    private int totalCount = 0;
    /**
     * The no-argument constructor keeps these defaults: page 1, size 5, count 0 and zero pages.
     */
    private int currentPage = 1;//当前第几页
    private int startIndex;
    private int endIndex;
    private int startRowNum;

    @Deprecated
    private int nowPageSize;//当前页大小

    public WEAPageInfo() {
    }

    public WEAPageInfo(int currentPage, int pageSize) {
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }


    /**
     * @param currentPage 当前第几页
     * @param totalCount  记录总数
     * @param pageSize    页大小
     */
    public WEAPageInfo(int currentPage, int totalCount, int pageSize) {
        this.currentPage = currentPage;
        this.totalCount = totalCount;
        // Ceiling division. With totalCount 23 and pageSize 5, totalPages is 5, and with 20 it is
        // 4. A pageSize of 0 throws ArithmeticException here.
        if (totalCount % pageSize == 0) {
            this.totalPages = totalCount / pageSize;
        } else {
            this.totalPages = totalCount / pageSize + 1;
        }

        this.pageSize = pageSize;
        // The start index is zero-based and the end index is exclusive. Page 3 of size 5 gives
        // startIndex 10, endIndex 15 and startRowNum 11. endIndex is not capped at totalCount.
        this.startIndex = (currentPage - 1) * pageSize;
        this.endIndex = currentPage * pageSize;

        this.startRowNum = startIndex + 1;
        this.nowPageSize = getNowPageSize(currentPage, totalCount, totalPages, pageSize);
    }

    public int getNowPagesize() {
        return nowPageSize;
    }

    public void setNowPageSize(int nowPageSize) {
        this.nowPageSize = nowPageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setpageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int gettotalCount() {
        return totalCount;
    }

    public void settotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    /**
     * Returns how many rows the given page holds. With totalCount 23 and pageSize 5, pages 1 to 4
     * give 5, page 5 gives 3, and a page past totalPages gives 0. An exception in the arithmetic
     * is swallowed and yields 0.
     */
    public Integer getNowPageSize(int currentPage, int totalCount, int totalPage, int pageSize) {
        Integer nowPageSize = 0;
        try {
            if (currentPage < totalPage) {
                nowPageSize = pageSize;
            } else if (currentPage == totalPage) {
                if (totalCount % pageSize > 0) {
                    nowPageSize = totalCount % pageSize;
                } else {
                    nowPageSize = pageSize;
                }
            }
        } catch (Exception e) {

        }
        return nowPageSize;
    }

    /**
     * Compares against the stored totalPages. After the no-argument or two-argument constructor
     * this is 0, so page 1 is not reported as last.
     */
    public boolean isLastPage(){
        return currentPage==totalPages;
    }

}
