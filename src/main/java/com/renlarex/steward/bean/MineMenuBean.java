package com.renlarex.steward.bean;

public class MineMenuBean {
    /*

    total_order   	累计订单,
    total_revenue 	累计收入,
    total_points	总积分,
    city_ranking	同城排名,
    service_shops_count	服务商户数
*/
    private String total_order;
    /**
     * Revenue, like the other four values, is a string and must be parsed before any sum or
     * comparison.
     */
    private String total_revenue;
    private String total_points;
    private String city_ranking;
    private String service_shops_count;


}
