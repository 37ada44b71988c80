/*
 * Data holder for one pay-log row, with game, amount and time all kept as text exactly as the
 * reply gives them.
 */
package com.garvira.sdk.bean;

/**
 * One row of the pay log.
 */
public class FloatPayLogInfoBean {

    private String game;
    private String amount;
    private String time;

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
