/*
 * Wraps a message list reply. Unlike MearchantAddressData, its status is an int, so a reply
 * without a status field leaves the default 0.
 */
package com.renlarex.steward.bean;

import java.util.List;

/**
 * 官方消息列表的回复.
 */
public class MessageBean {
    private int status;//0 成功
    private String msg;
    private List<MessageListBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<MessageListBean> getData() {
        return data;
    }

    public void setData(List<MessageListBean> data) {
        this.data = data;
    }
}
