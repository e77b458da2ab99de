/*
 * A purchase (pick-up) task shown in a list and passed between screens inside a Bundle under the
 * key "order", which is why it is Serializable. Every field is text, including dates, counts and
 * money, so callers parse them and compare the status flags as strings.
 */
package com.renlarex.steward.bean;

import java.io.Serializable;

/**
 * 采购(取货)任务, BreakFastFragment 列表的一行; 作为 "order" 放入 Bundle.
 */
public class PickUpBean implements Serializable {
    /**
     * Fixed at 1 so the serialized form keeps the same identifier when fields are added or
     * removed. Changing this value makes objects serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;//采购ID
    private String expect_date;//期望收货日期
    private String expect_time;//期望收货时间
    private String shopsname;//商铺名称
    private String username;//联系人
    private String address;//地址
    private String phone;//联系电话
    /**
     * The counts and money here are strings from the server. Parse them (for example
     * Integer.parseInt on "12") before summing or comparing, since "9" sorts after "12" as text.
     */
    private String total_num;//采购总数量
    private String total_money;//采购总价
    private String total_getgoods_num;//已收货数量
    private String total_leftover_num;//剩余未收货数量
    /**
     * Compare with "1".equals(...) rather than ==, since these are strings and an identity
     * comparison may fail for values parsed from JSON.
     */
    private String is_receive;//"1" 可领取, "2" 已领取
    private String is_second;//"1" 转手中
    /**
     * Has the same documented "1" meaning as is_second, but the two are separate fields and are
     * set independently.
     */
    private String second_status;//"1" 转手中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExpect_date() {
        return expect_date;
    }

    public void setExpect_date(String expect_date) {
        this.expect_date = expect_date;
    }

    public String getExpect_time() {
        return expect_time;
    }

    public void setExpect_time(String expect_time) {
        this.expect_time = expect_time;
    }

    public String getShopsname() {
        return shopsname;
    }

    public void setShopsname(String shopsname) {
        this.shopsname = shopsname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTotal_num() {
        return total_num;
    }

    public void setTotal_num(String total_num) {
        this.total_num = total_num;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getTotal_getgoods_num() {
        return total_getgoods_num;
    }

    public void setTotal_getgoods_num(String total_getgoods_num) {
        this.total_getgoods_num = total_getgoods_num;
    }

    public String getTotal_leftover_num() {
        return total_leftover_num;
    }

    public void setTotal_leftover_num(String total_leftover_num) {
        this.total_leftover_num = total_leftover_num;
    }

    public String getIs_receive() {
        return is_receive;
    }

    public void setIs_receive(String is_receive) {
        this.is_receive = is_receive;
    }

    public String getIs_second() {
        return is_second;
    }

    public void setIs_second(String is_second) {
        this.is_second = is_second;
    }

    public String getSecond_status() {
        return second_status;
    }

    public void setSecond_status(String second_status) {
        this.second_status = second_status;
    }
}
