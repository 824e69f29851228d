/*
 * Mutable record of one device's subscription state: a did plus three channels (dps, fcm and
 * thirdC), each kept as a flag string and a token string, with a name string for the thirdC
 * channel. Every field starts as an empty string rather than null, so getters on a fresh instance
 * return "" until a setter runs. SubInfoUtils fills one per did, sets exactly one channel flag to
 * "1" with its token, and stores the object as JSON.
 */
package com.velleno.rasa.model.sub;

public class SubInfo {
    private String did = "";
    private String dps = "";
    private String dpsToken = "";
    /**
     * fcm and dps act as channel flags; SubInfoUtils sets only one of them, to "1", and puts the
     * token in the matching token field.
     */
    private String fcm = "";
    private String fcmToken = "";
    private String thirdC = "";
    private String thirdCToken = "";
    private String thirdCName = "";

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDps() {
        return dps;
    }

    public void setDps(String dps) {
        this.dps = dps;
    }

    public String getDpsToken() {
        return dpsToken;
    }

    public void setDpsToken(String dpsToken) {
        this.dpsToken = dpsToken;
    }

    public String getFcm() {
        return fcm;
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public String getThirdC() {
        return thirdC;
    }

    public void setThirdC(String thirdC) {
        this.thirdC = thirdC;
    }

    public String getThirdCToken() {
        return thirdCToken;
    }

    public void setThirdCToken(String thirdCToken) {
        this.thirdCToken = thirdCToken;
    }

    public String getThirdCName() {
        return thirdCName;
    }

    public void setThirdCName(String thirdCName) {
        this.thirdCName = thirdCName;
    }

    /**
     * Prints every field, tokens included, each wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "SubInfo{" +
                "did='" + did + '\'' +
                ", dps='" + dps + '\'' +
                ", dpsToken='" + dpsToken + '\'' +
                ", fcm='" + fcm + '\'' +
                ", fcmToken='" + fcmToken + '\'' +
                ", thirdC='" + thirdC + '\'' +
                ", thirdCToken='" + thirdCToken + '\'' +
                ", thirdCName='" + thirdCName + '\'' +
                '}';
    }
}
