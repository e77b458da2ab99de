/*
 * Carries one delivery order as text fields plus a list of its goods, with getters and setters
 * that only read and assign. Numbers, money, coordinates, flags and dates are all kept as strings,
 * so any arithmetic, comparison or map use needs the caller to parse them and to handle null or
 * malformed text. The goods list is held by reference: getGoodslist returns the stored list itself
 * and setGoodslist keeps whatever list it is given, so changes made through either side show up in
 * this bean.
 */
package com.renlarex.steward.bean;

import java.util.List;

public class DeliverBean {

    private String id;//"10",
    private String disnum;//"列表005",
    private String goodsnum;//"22", 商品数量
    private String username;
    private String userphone;
    private String finishplace;
    /**
     * Longitude and latitude are separate strings; a caller building a point must parse both, and
     * either stays null until its setter runs.
     */
    private String finish_longitude;//"22", 地址经度
    private String finish_latitude;//"22", 地址纬度
    /**
     * total_money and goods_total_price are independent fields; nothing here keeps them equal or
     * derives one from the other.
     */
    private String total_money;//"80",  订单总价
    /**
     * paytype is text, so a check against "1" must use equals rather than ==, and the field is
     * null until set.
     */
    private String paytype;//"1", 是否支付（0:未支付 1:已支付）
    private String is_cancle;//"否", 是否可退货
    private String expect_date;//"18-06-19", 期望收货日期
    private String expect_time;//"19:21", 期望收货时间
    private String state;//"4",
    private String order_day;//1
    private String message;//OrderList
    /**
     * Each element describes one goods line of this order; the list may be null, so iterate only
     * after a null check.
     */
    private List<DeliverGoodBean> goodslist;

    private String goods_total_price;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getGoods_total_price() {
        return goods_total_price;
    }

    public void setGoods_total_price(String goods_total_price) {
        this.goods_total_price = goods_total_price;
    }


    public String getOrder_day() {
        return order_day;
    }

    public void setOrder_day(String order_day) {
        this.order_day = order_day;
    }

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

    public String getGoodsnum() {
        return goodsnum;
    }

    public void setGoodsnum(String goodsnum) {
        this.goodsnum = goodsnum;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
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

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getIs_cancle() {
        return is_cancle;
    }

    public void setIs_cancle(String is_cancle) {
        this.is_cancle = is_cancle;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<DeliverGoodBean> getGoodslist() {
        return goodslist;
    }

    public void setGoodslist(List<DeliverGoodBean> goodslist) {
        this.goodslist = goodslist;
    }
}
