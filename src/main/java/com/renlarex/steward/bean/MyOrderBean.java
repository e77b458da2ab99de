/*
 * One row of the order history: shop details, reward, order time and delivery number, plus the
 * reviews left on that order as a nested list. All scalar values are text, so reward and placetime
 * need parsing before use.
 */
package com.renlarex.steward.bean;

import java.util.List;

/**
 * 我的订单的一行. placetime 为 Unix 秒.
 */
public class MyOrderBean {
    private String shopsname;//商铺名称
    private String reward;//奖励
    private String placetime;//下单时间 (秒)
    private String disnum;//配送单号
    private String shopsphone;//商铺电话
    /**
     * Reviews for this order; this may be null or empty when none were left, so check for null
     * before iterating.
     */
    private List<Comment> comment;

    public String getShopsname() {
        return shopsname;
    }

    public void setShopsname(String shopsname) {
        this.shopsname = shopsname;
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

    public String getDisnum() {
        return disnum;
    }

    public void setDisnum(String disnum) {
        this.disnum = disnum;
    }

    public String getShopsphone() {
        return shopsphone;
    }

    public void setShopsphone(String shopsphone) {
        this.shopsphone = shopsphone;
    }

    public List<Comment> getComment() {
        return comment;
    }

    public void setComment(List<Comment> comment) {
        this.comment = comment;
    }

    /**
     * 订单评价.
     */
    public static class Comment {
        private String name;//评价人
        private String content;//评价内容
        /**
         * Avatar image address, for the caller to load; the bean stores it without checking it.
         */
        private String headimage;//头像地址
        /**
         * Star rating as text, so parse it before drawing stars; the "0".."5" range is only as
         * documented, and nothing here enforces it.
         */
        private String evaluation;//"0".."5" 星

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getHeadimage() {
            return headimage;
        }

        public void setHeadimage(String headimage) {
            this.headimage = headimage;
        }

        public String getEvaluation() {
            return evaluation;
        }

        public void setEvaluation(String evaluation) {
            this.evaluation = evaluation;
        }
    }
}
