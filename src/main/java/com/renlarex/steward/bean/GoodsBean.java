package com.renlarex.steward.bean;

import java.io.Serializable;

/**
 * 订单商品 (OrderBean.goods_detail 的元素).
 */
public class GoodsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;//商品ID
    private String name;//商品名称
    private String num;//数量
    private String price;//价格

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
}
