/*
 * Wraps the region list reply. res is compared as text, so success means the string "0", and data
 * may be null or empty when the request fails.
 */
package com.renlarex.steward.bean;

import java.util.List;

/**
 * user/getcity 的回复: res "0" 成功.
 */
public class MearchantAddressData {
    private String res;
    private String msg;
    private List<MearchantAddress> data;

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<MearchantAddress> getData() {
        return data;
    }

    public void setData(List<MearchantAddress> data) {
        this.data = data;
    }
}
