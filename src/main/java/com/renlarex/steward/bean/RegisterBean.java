/*
 * Collects the sign-up or resubmission form before it is sent: text fields plus three local image
 * file paths, for the avatar and both ID card sides. Nothing is validated here, so a missing path
 * or coordinate stays null and the sender must check it.
 */
package com.renlarex.steward.bean;

/**
 * 注册/重新提交资料的表单内容 (不是 JSON). 路径为本地图片文件.
 */
public class RegisterBean {
    private String phone;
    private String pass;
    private String name;
    private String address;
    /**
     * A file path on the device, not a URL; the file must still exist when the form is uploaded.
     */
    private String logoPath;//头像
    private String frontPath;//身份证正面
    private String reversePath;//身份证反面
    /**
     * Longitude and latitude are text, so the sender passes them on unchanged; they are not parsed
     * or range-checked here.
     */
    private String longitude;
    private String latitude;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getFrontPath() {
        return frontPath;
    }

    public void setFrontPath(String frontPath) {
        this.frontPath = frontPath;
    }

    public String getReversePath() {
        return reversePath;
    }

    public void setReversePath(String reversePath) {
        this.reversePath = reversePath;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
