/*
 * One message as received from the server and as stored by MessageDBService, whose columns mirror
 * these eight fields one for one. All values stay text, so the read state and the click type are
 * compared as strings.
 */
package com.renlarex.steward.bean;

/**
 * 一条官方消息. addtime 为 Unix 秒; is_read "1" 未读, "2" 已读.
 */
public class MessageListBean {
    /**
     * Primary key of the local message table; inserting a message whose id is already stored is
     * ignored.
     */
    private String id;
    private String title;//标题
    private String introduction;//简介
    private String addtime;//发布时间 (秒)
    /**
     * MessageDBService.insertData stores "1" when this is null, so a new message without a read
     * flag counts as unread.
     */
    private String is_read;//"1" 未读 "2" 已读
    private String clickevent;//"1" 打开 content 网页, "7" 打开 clickoperation
    private String clickoperation;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getClickevent() {
        return clickevent;
    }

    public void setClickevent(String clickevent) {
        this.clickevent = clickevent;
    }

    public String getClickoperation() {
        return clickoperation;
    }

    public void setClickoperation(String clickoperation) {
        this.clickoperation = clickoperation;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
