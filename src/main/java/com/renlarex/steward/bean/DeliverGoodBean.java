/*
 * Describes one goods line inside a delivery order as plain string fields, with getters and
 * setters that assign and return without checks.
 */
package com.renlarex.steward.bean;

public class DeliverGoodBean {
    private String id;// 11
    private String houserid;// "3",
    private String sub_shopsid;// "12", 采购板块id
    private String name;// 商品名
    /**
     * num, getgoods_num and sendgoods_num are separate strings; no code here relates them, so a
     * caller comparing ordered, received and sent counts must parse each and handle null.
     */
    private String num;// "22",  商品数量
    /**
     * A line total needs price and num both parsed and multiplied, e.g. "22" and "3" give 66.
     */
    private String price;// "22", 商品单价

    private String getgoods_num;//商品收货数量
    private String sendgoods_num;//商品发货数量
    private String shopsname;//板块名称


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHouserid() {
        return houserid;
    }

    public void setHouserid(String houserid) {
        this.houserid = houserid;
    }

    public String getSub_shopsid() {
        return sub_shopsid;
    }

    public void setSub_shopsid(String sub_shopsid) {
        this.sub_shopsid = sub_shopsid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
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

    public String getShopsname() {
        return shopsname;
    }

    public void setShopsname(String shopsname) {
        this.shopsname = shopsname;
    }
}
