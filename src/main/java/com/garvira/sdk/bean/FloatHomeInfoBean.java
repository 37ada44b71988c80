/*
 * Data holder for the float panel's home page: app and box text, an int flag, a group field, the
 * user's balance as text and two lists of ready-made display lines.
 */
package com.garvira.sdk.bean;

import java.util.List;

/**
 * The float panel's home page. vipInfo rows read like "VIP1 100 RMB".
 */
public class FloatHomeInfoBean {

    private String appName;
    private String boxPackage;
    private String boxURL;
    /**
     * An int rather than a boolean; its values are not interpreted in this class.
     */
    private int closeLogout;
    private String qqGroup;
    /**
     * Balance kept as text, as the reply sends it, so it must be parsed before any arithmetic.
     */
    private String userMoney;
    /**
     * Both lists are null until set and hold whole display lines, not parsed values.
     */
    private List<String> rebateInfo;
    private List<String> vipInfo;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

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

    public int getCloseLogout() {
        return closeLogout;
    }

    public void setCloseLogout(int closeLogout) {
        this.closeLogout = closeLogout;
    }

    public String getQqGroup() {
        return qqGroup;
    }

    public void setQqGroup(String qqGroup) {
        this.qqGroup = qqGroup;
    }

    public String getUserMoney() {
        return userMoney;
    }

    public void setUserMoney(String userMoney) {
        this.userMoney = userMoney;
    }

    public List<String> getRebateInfo() {
        return rebateInfo;
    }

    public void setRebateInfo(List<String> rebateInfo) {
        this.rebateInfo = rebateInfo;
    }

    public List<String> getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(List<String> vipInfo) {
        this.vipInfo = vipInfo;
    }
}
