/*
 * The signed-in user as returned by the server: id, review state, membership flag, review note,
 * session token, name and avatar. It is Serializable so it can be passed or stored whole, and all
 * flags are text that is compared as strings.
 */
package com.renlarex.steward.bean;

import java.io.Serializable;

/**
 * Serializable without a serialVersionUID, so adding or removing a field changes the derived
 * identifier.
 */
public class UserBean implements Serializable {
    private String id;
    /**
     * Documented as int values but held as strings, so compare against "0", "1" or "2" as text. A
     * null means the field was never set.
     */
    private String check_state;//(int) 审核状态 0:待审核 1：审核成功 2：审核失败
    /**
     * Handled as text, like check_state: test "1".equals(is_community), and treat null as not set.
     */
    private String is_community;//(int) 是否是商圈成员 0：不是 1：是
    /**
     * Note that goes with check_state; it is null when the reply lacks it.
     */
    private String check_state_content;
    /**
     * Kept alongside the profile, so whatever serializes this object also writes out the token.
     */
    private String token;
    private String name;
    private String logo;//头像地址

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCheck_state() {
        return check_state;
    }

    public void setCheck_state(String check_state) {
        this.check_state = check_state;
    }

    public String getIs_community() {
        return is_community;
    }

    public void setIs_community(String is_community) {
        this.is_community = is_community;
    }

    public String getCheck_state_content() {
        return check_state_content;
    }

    public void setCheck_state_content(String check_state_content) {
        this.check_state_content = check_state_content;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
