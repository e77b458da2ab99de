/*
 * The data part of an update-check reply: the version code as text, the release notes and the APK
 * download address. Parse versioncode before comparing it with the installed version, since "10"
 * sorts before "9" as text.
 */
package com.renlarex.steward.bean;

/**
 * 版本更新信息 (version/update 的 data).
 */
public class VersionBean {
    private String versioncode;//版本号
    private String updateinfo;//更新说明
    private String filepath;//APK 地址

    public String getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    public String getUpdateinfo() {
        return updateinfo;
    }

    public void setUpdateinfo(String updateinfo) {
        this.updateinfo = updateinfo;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }
}
