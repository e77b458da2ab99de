/*
 * Holds one income row from a server reply. Every field, including the amount and the timestamp,
 * is kept as text, so callers must parse money and addtime themselves before doing arithmetic or
 * formatting a date.
 */
package com.renlarex.steward.bean;

/**
 * 营收明细的一行. addtime 为 Unix 秒.
 */
public class IncomeBean {
    private String id;
    private String disnum;//配送单号
    private String money;//金额
    private String addtime;//时间 (秒)

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisnum() {
        return disnum;
    }

    public void setDisnum(String disnum) {
        this.disnum = disnum;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
