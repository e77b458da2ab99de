package com.renlarex.steward.bean;

/**
 * 配送商品 (DistributeDetailBean.goodslist 的元素). typeNum 只在客户端使用.
 */
public class DistributeGoodBean {
    private String id;
    private String name;//商品名称
    private String nums;//数量
    private String price;//总价
    private String sendgoods_num;//已发货数量
    private String leftover_nums;//剩余数量
    private String typeNum;//本次输入的发货数量 (客户端)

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

    public String getTypeNum() {
        return typeNum;
    }

    public void setTypeNum(String typeNum) {
        this.typeNum = typeNum;
    }
}
