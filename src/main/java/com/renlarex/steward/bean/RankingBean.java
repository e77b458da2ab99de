/*
 * One leaderboard row: a person, their business area and their totals. The totals are text, so any
 * client-side re-sort must parse total_revenue or total_order first; a plain string sort would put
 * "900" above "1200".
 */
package com.renlarex.steward.bean;

/**
 * 排行榜的一行.
 */
public class RankingBean {
    private String name;//姓名
    private String community_name;//商圈名称
    private String total_revenue;//总营收
    private String total_order;//总订单
    /**
     * Contact number shown with the row; it is null when the reply omits it.
     */
    private String phone;//电话

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    public String getTotal_revenue() {
        return total_revenue;
    }

    public void setTotal_revenue(String total_revenue) {
        this.total_revenue = total_revenue;
    }

    public String getTotal_order() {
        return total_order;
    }

    public void setTotal_order(String total_order) {
        this.total_order = total_order;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
