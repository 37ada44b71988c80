/*
 * Data holder for one gift pack: its id, name, content, the user's code, a status and two counts,
 * every field kept as the reply's text.
 */
package com.garvira.sdk.bean;

/**
 * A gift pack; status "0" while the user has no code, the counts are numeric text.
 */
public class FloatPackInfoBean {

    private String packID;
    private String packName;
    private String packContent;
    private String packCode;
    private String status;
    /**
     * totalNum and usedNum must be parsed to be compared; for example "100" and "30" give 70
     * remaining, while a blank or non-numeric value would make Integer.parseInt throw.
     */
    private String totalNum;
    private String usedNum;

    public String getPackID() {
        return packID;
    }

    public void setPackID(String packID) {
        this.packID = packID;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getPackContent() {
        return packContent;
    }

    public void setPackContent(String packContent) {
        this.packContent = packContent;
    }

    public String getPackCode() {
        return packCode;
    }

    public void setPackCode(String packCode) {
        this.packCode = packCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public String getUsedNum() {
        return usedNum;
    }

    public void setUsedNum(String usedNum) {
        this.usedNum = usedNum;
    }
}
