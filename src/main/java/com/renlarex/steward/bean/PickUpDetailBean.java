/*
 * Holds one purchase block awaiting pickup: expected date and time, count and price, received and
 * remaining counts, block id and its goods list, all as strings except the list, with getters and
 * setters that only assign and return.
 */
package com.renlarex.steward.bean;

import java.util.List;

public class PickUpDetailBean {
    //expect_date	'预期收货日期	string',
    //expect_time	'期望收货时间	string',
    //nums	'采购商品数量	string',
    //price	'采购商品价格	string',
    //getgoods_num	'收货数量	string',
    //leftover_nums	'剩余未收货数量	string',
    //sub_shopsid	'采购板块ID	string',
    //list    "	采购板块下的商品列表	array[
    private String expect_date;//"18-06-18", 期望收货日期
    private String expect_time;//"08:00", 期望收货时间
    private String nums;//"10", 采购商品数量
    private String price;//"10", 采购价格
    private String getgoods_num;//2
    /**
     * leftover_nums is not computed from nums and getgoods_num here; with nums "10" and
     * getgoods_num "2", the value 8 must be set by the caller or come from the source data.
     */
    private String leftover_nums;//剩余未收货数量
    private String sub_shopsid;//板块ID
    /**
     * Each element is a PickUpGoodBean for this block; the list is kept and returned by reference
     * and is null until set.
     */
    private List<PickUpGoodBean> goodslist;

    public String getSub_shopsid() {
        return sub_shopsid;
    }

    public void setSub_shopsid(String sub_shopsid) {
        this.sub_shopsid = sub_shopsid;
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

    public String getNums() {
        return nums;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getGetgoods_num() {
        return getgoods_num;
    }

    public void setGetgoods_num(String getgoods_num) {
        this.getgoods_num = getgoods_num;
    }

    public String getLeftover_nums() {
        return leftover_nums;
    }

    public void setLeftover_nums(String leftover_nums) {
        this.leftover_nums = leftover_nums;
    }

    public List<PickUpGoodBean> getGoodslist() {
        return goodslist;
    }

    public void setGoodslist(List<PickUpGoodBean> goodslist) {
        this.goodslist = goodslist;
    }
}
