/*
 * Plain data holder for one sub-account: a numeric id, a nickname and a token string, read and
 * written only through its getters and setters.
 */
package com.garvira.sdk.bean;

/**
 * A sub-account of the signed-in user.
 */
public class FloatAccountInfoBean {

    /**
     * 0 until set.
     */
    private int suid;
    private String snickname;
    private String sdkToken;

    public int getSuid() {
        return suid;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    public String getSnickname() {
        return snickname;
    }

    public void setSnickname(String snickname) {
        this.snickname = snickname;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }
}
