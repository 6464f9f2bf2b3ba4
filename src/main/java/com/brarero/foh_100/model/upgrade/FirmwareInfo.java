package com.brarero.foh_100.model.upgrade;

/**
 * One firmware image of the index: the product type, file name, path on the server, MD5 and
 * change log; check is true once it is downloaded and its MD5 matches.
 */
public class FirmwareInfo {
    private String type = "";
    private String name = "";
    private String url = "";
    private String md5 = "";
    private String log = "";
    private boolean check;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
