/*
 * One purchased item inside a pick-up task. It has the ordered, received and remaining quantities
 * from the server and one client-only field for the quantity being entered now.
 */
package com.renlarex.steward.bean;

/**
 * 采购商品 (PickUpDetailBean.goodslist 的元素). price 为总价; typeNum 只在客户端使用.
 */
public class PickUpGoodBean {
    private String id;
    private String name;//商品名称
    private String nums;//采购数量
    /**
     * Total for the whole line, not a unit price. A per-item price needs division by nums, e.g.
     * "30" over "3" gives 10.
     */
    private String price;//采购总价
    private String getgoods_num;//已收货数量
    private String leftover_nums;//剩余未收货数量
    /**
     * Null until set, so treat null as no entry when reading it back.
     */
    private String typeNum;//本次输入的收货数量 (客户端)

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

    public String getTypeNum() {
        return typeNum;
    }

    public void setTypeNum(String typeNum) {
        this.typeNum = typeNum;
    }
}
