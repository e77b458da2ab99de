package com.renlarex.steward.bean;

/**
 * version/checkdown 的回复: res "0" 成功.
 */
public class DeviceInfoResponse {
    private String res;
    private String msg;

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
}
