/*
 * One shop row, used for both the owned-shops list and the recommendations list. addtime is Unix
 * seconds as text, so multiply the parsed value by 1000 before building a java.util.Date, e.g.
 * "1500000000" becomes 1500000000000 ms.
 */
package com.renlarex.steward.bean;

/**
 * 旗下商店 / 推荐列表的一行. addtime 为 Unix 秒.
 */
public class StoreBean {
    private String id;
    private String name;//名称
    private String phone;//电话
    private String address;//地址
    private String addtime;//添加时间 (秒)

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
