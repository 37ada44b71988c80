/*
 * Data holder for the sub-account page, filled from a server reply: four text fields about the box
 * and the user's sub-accounts as FloatAccountInfoBean items.
 */
package com.garvira.sdk.bean;

import java.util.List;

/**
 * The sub-account page: the box links and notice, and the user's sub-accounts.
 */
public class FloatAccountListBean {

    private String boxPackage;
    private String boxURL;
    private String boxNotice;
    private String boxBtn;
    /**
     * Null until set, so a reply without a list leaves it null rather than empty; check before
     * iterating.
     */
    private List<FloatAccountInfoBean> list;

    public String getBoxPackage() {
        return boxPackage;
    }

    public void setBoxPackage(String boxPackage) {
        this.boxPackage = boxPackage;
    }

    public String getBoxURL() {
        return boxURL;
    }

    public void setBoxURL(String boxURL) {
        this.boxURL = boxURL;
    }

    public String getBoxNotice() {
        return boxNotice;
    }

    public void setBoxNotice(String boxNotice) {
        this.boxNotice = boxNotice;
    }

    public String getBoxBtn() {
        return boxBtn;
    }

    public void setBoxBtn(String boxBtn) {
        this.boxBtn = boxBtn;
    }

    public List<FloatAccountInfoBean> getList() {
        return list;
    }

    public void setList(List<FloatAccountInfoBean> list) {
        this.list = list;
    }
}
