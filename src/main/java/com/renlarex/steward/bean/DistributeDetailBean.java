/*
 * Holds the detail of one purchase block for distribution: expected delivery date and time, counts
 * and price as strings, the block's name and id, and the list of goods under it, each reached
 * through a plain getter and setter.
 */
package com.renlarex.steward.bean;

import java.util.List;

public class DistributeDetailBean {
    private String expect_date;//"18-06-18", 期望收货日期
    private String expect_time;//"08:00", 期望收货时间
    private String nums;//"10", 采购商品数量
    private String price;//"10", 采购价格
    /**
     * getgoods_num, sendgoods_num and leftover_nums are three independent strings; none is derived
     * from another here, so keeping leftover equal to nums minus sent (10 minus 2 gives 8) is up
     * to whoever fills the bean.
     */
    private String getgoods_num;//2
    private String sendgoods_num;//2
    private String leftover_nums;// "2", 剩余数量 剩余数量 = 总数量-派送数量
    private String shopsname;//"啦啦啦啦啦啦啦啦"
    /**
     * The goods list is stored and returned by reference, and stays null until setGoodslist is
     * called.
     */
    private List<DistributeGoodBean> goodslist;
    private String sub_shopsid;//板块id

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

    public String getShopsname() {
        return shopsname;
    }

    public void setShopsname(String shopsname) {
        this.shopsname = shopsname;
    }

    public List<DistributeGoodBean> getGoodslist() {
        return goodslist;
    }

    public void setGoodslist(List<DistributeGoodBean> goodslist) {
        this.goodslist = goodslist;
    }
}
