/*
 * Carries one order: pickup and drop-off addresses with coordinates, shop and customer contacts,
 * money figures, four stage timestamps, cancel status and a goods list. Every value is a string
 * with a getter and setter that only assign or return, so parsing, validation and null handling
 * fall to callers. It is Serializable with a fixed serialVersionUID, so it can be written and read
 * whole through Java serialization, and a non-empty goods list must hold serializable elements for
 * that to succeed.
 */
package com.renlarex.steward.bean;

import java.io.Serializable;
import java.util.List;

public class OrderBean implements Serializable {
    /**
     * Fixing the id at 1 keeps serialized copies readable after compatible field changes; changing
     * the number makes earlier serialized copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String message;
    private String id;//"10",
    private String ordernum;//"列表001",
    private String disnum;//"列表005",
    private String goodsnum;//"22", 商品数量
    private String startplace;
    /**
     * Start and finish coordinates come as two strings each; computing a distance needs all four
     * parsed to numbers, and any null or non-numeric value makes that parse fail.
     */
    private String start_longitude;//"22", 地址经度
    private String start_latitude;//"22", 地址纬度
    private String finishplace;
    private String finish_longitude;//"22", 地址经度
    private String finish_latitude;//"22", 地址纬度
    private String shopsid;//"11", 商家id
    private String shopsname;
    private String shopsphone;
    private String shop_username;//商家姓名
    private String username;
    private String userphone;
    private String paytype;//"1", 是否支付（0:未支付 1:已支付）
    /**
     * total_money, reward, goods_total_price and coupon_total_price are stored separately; no code
     * here derives the total from goods price minus coupon, so each must arrive already
     * consistent.
     */
    private String total_money;//"10.5", 总价
    private String reward;//"2", 总赏金
    private String goods_total_price;//50 商品
    private String coupon_total_price;//"50",优惠券金额
    /**
     * myGoodsNum is separate from goodsnum, and neither is checked against the size of
     * goods_detail.
     */
    private String myGoodsNum;//4
    private String housername;

    /**
     * The sample values beside the four stage times use a two-digit year for placetime and
     * getgoodstime and a four-digit year for receivetime and overtime, so a parser must accept
     * both forms or treat the fields separately.
     */
    private String placetime;//"18-06-28 19:22",
    private String receivetime;//"2018-06-28 19:22",
    private String getgoodstime;//"18-06-28 19:22",
    private String overtime;// "2018-06-28 19:22",

    /**
     * is_cancle and cancletime are free text; whether cancletime is filled is not tied to
     * is_cancle anywhere in this class.
     */
    private String is_cancle;
    private String cancletime;

    public String getGoods_total_price() {
        return goods_total_price;
    }

    public void setGoods_total_price(String goods_total_price) {
        this.goods_total_price = goods_total_price;
    }

    public String getCoupon_total_price() {
        return coupon_total_price;
    }

    public void setCoupon_total_price(String coupon_total_price) {
        this.coupon_total_price = coupon_total_price;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the stored list itself, so edits through it change this order; it is null until
     * setGoods_detail runs.
     */
    public List<GoodsBean> getGoods_detail() {
        return goods_detail;
    }

    public void setGoods_detail(List<GoodsBean> goods_detail) {
        this.goods_detail = goods_detail;
    }

    /**
     * Declared after its accessors, which Java allows; its position among the fields has no effect
     * on how the accessors behave.
     */
    private List<GoodsBean> goods_detail;

    public String getShopsname() {
        return shopsname;
    }

    public void setShopsname(String shopsname) {
        this.shopsname = shopsname;
    }

    public String getIs_cancle() {
        return is_cancle;
    }

    public void setIs_cancle(String is_cancle) {
        this.is_cancle = is_cancle;
    }

    public String getCancletime() {
        return cancletime;
    }

    public void setCancletime(String cancletime) {
        this.cancletime = cancletime;
    }

    public String getHousername() {
        return housername;
    }

    public void setHousername(String housername) {
        this.housername = housername;
    }


    public String getMyGoodsNum() {
        return myGoodsNum;
    }

    public void setMyGoodsNum(String myGoodsNum) {
        this.myGoodsNum = myGoodsNum;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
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

    public String getStartplace() {
        return startplace;
    }

    public void setStartplace(String startplace) {
        this.startplace = startplace;
    }

    public String getStart_longitude() {
        return start_longitude;
    }

    public void setStart_longitude(String start_longitude) {
        this.start_longitude = start_longitude;
    }

    public String getStart_latitude() {
        return start_latitude;
    }

    public void setStart_latitude(String start_latitude) {
        this.start_latitude = start_latitude;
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

    public String getShopsid() {
        return shopsid;
    }

    public void setShopsid(String shopsid) {
        this.shopsid = shopsid;
    }

    public String getShopsphone() {
        return shopsphone;
    }

    public void setShopsphone(String shopsphone) {
        this.shopsphone = shopsphone;
    }

    public String getShop_username() {
        return shop_username;
    }

    public void setShop_username(String shop_username) {
        this.shop_username = shop_username;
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

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }


    public String getPlacetime() {
        return placetime;
    }

    public void setPlacetime(String placetime) {
        this.placetime = placetime;
    }

    public String getReceivetime() {
        return receivetime;
    }

    public void setReceivetime(String receivetime) {
        this.receivetime = receivetime;
    }

    public String getGetgoodstime() {
        return getgoodstime;
    }

    public void setGetgoodstime(String getgoodstime) {
        this.getgoodstime = getgoodstime;
    }

    public String getOvertime() {
        return overtime;
    }

    public void setOvertime(String overtime) {
        this.overtime = overtime;
    }
}
