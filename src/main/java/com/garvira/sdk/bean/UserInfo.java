/*
 * Data holder for the signed-in user; GameSDK.login fills it from the login reply and keeps it
 * until logout sets it to null.
 */
package com.garvira.sdk.bean;

/**
 * The signed-in user, as the SDK caches it. money is decimal text.
 */
public class UserInfo {

    /**
     * 0 until set.
     */
    private int uid;
    /**
     * Separate from the user_token GameSDK stores in SharedPreferences; this copy lives only in
     * memory.
     */
    private String sdkToken;
    private String money;
    private String tell;
    /**
     * isCheckTell and isCheckReal are kept as ints, as the reply sends them, not as booleans.
     */
    private int isCheckTell;
    private int isCheckReal;
    private String realName;
    private String idCard;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTell() {
        return tell;
    }

    public void setTell(String tell) {
        this.tell = tell;
    }

    public int getIsCheckTell() {
        return isCheckTell;
    }

    public void setIsCheckTell(int isCheckTell) {
        this.isCheckTell = isCheckTell;
    }

    public int getIsCheckReal() {
        return isCheckReal;
    }

    public void setIsCheckReal(int isCheckReal) {
        this.isCheckReal = isCheckReal;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
