/*
 * Holds one purchase record for distribution as string fields with plain getters and setters, and
 * can be written and read whole through Java serialization.
 */
package com.renlarex.steward.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or retyping a field changes it and makes previously serialized copies fail to read.
 */
public class DistributeBean implements Serializable {
    private String id;//"11",采购ID
    private String total_num;//1采购总数量
    private String expect_date;//"18-07-20", 期望收货日期
    private String expect_time;//"08:00", 期望收货时间
    private String finish_longitude;// 地址经度
    private String finish_latitude;// 地址纬度
    private String total_money;//"1", 采购总价
    private String finishplace;
    private String sendgoods_num;// "1"  发货数量
    /**
     * leftover_nums is stored, not computed: nothing here recalculates it when total_num or
     * sendgoods_num changes, so with total "3" and sent "1" the caller must supply "2" itself.
     */
    private String leftover_nums;// "2", 剩余数量 剩余数量 = 总数量-派送数量

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTotal_num() {
        return total_num;
    }

    public void setTotal_num(String total_num) {
        this.total_num = total_num;
    }

    public String getSendgoods_num() {
        return sendgoods_num;
    }

    public void setSendgoods_num(String sendgoods_num) {
        this.sendgoods_num = sendgoods_num;
    }

    public String getLeftover_nums() {
        return leftover_nums;
    }

    public void setLeftover_nums(String leftover_nums) {
        this.leftover_nums = leftover_nums;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getFinishplace() {
        return finishplace;
    }

    public void setFinishplace(String finishplace) {
        this.finishplace = finishplace;
    }

    public String getFinish_longitude() {
        return finish_longitude;
    }

    public void setFinish_longitude(String finish_longitude) {
        this.finish_longitude = finish_longitude;
    }

    public String getFinish_latitude() {
        return finish_latitude;
    }

    public void setFinish_latitude(String finish_latitude) {
        this.finish_latitude = finish_latitude;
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
}
