/*
 * Data holder for one page of the pay log: the page count as text and the rows of this page.
 */
package com.garvira.sdk.bean;

import java.util.List;

/**
 * One page of the pay log.
 */
public class FloatPayLogPageBean {

    private String pageTotal;
    /**
     * Null until set.
     */
    private List<FloatPayLogInfoBean> info;

    public String getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(String pageTotal) {
        this.pageTotal = pageTotal;
    }

    public List<FloatPayLogInfoBean> getInfo() {
        return info;
    }

    public void setInfo(List<FloatPayLogInfoBean> info) {
        this.info = info;
    }
}
