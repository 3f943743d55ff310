/*
 * Version record for the update check. ApkDownloadTools compares versionCode with the installed
 * one, downloads from addr and treats forceUpdate 1 as mandatory.
 */
package com.tallenia.seventeenlove.bean;

public class UpdateInfo {
    public int id;
    public String platform;
    public String device;
    public int versionCode;
    public String versionStr;
    public String updateContent;
    public String addr;
    public int forceUpdate;
    public int operatorId;
    public int status;
    public String publishTime;
    public String createTime;
    public String confirmDeleted;
}
