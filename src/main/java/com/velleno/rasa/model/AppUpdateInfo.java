/*
 * Holds app update details: a version string, texts per language and one download link, each
 * starting as an empty string.
 */
package com.velleno.rasa.model;

public class AppUpdateInfo {

    public String appVersion = "";
    public String cn = "";//中文简体
    public String tw = "";//中文繁体
    public String en = "";//英文
    public String download1 = "";//下载链接1

    public AppUpdateInfo() {
    }
}
