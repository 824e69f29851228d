/*
 * Pairs a device did with its channel count. The constructor sets both values and replaces the
 * declared defaults of an empty string and 0. The setters can change either value later and apply
 * no checks.
 */
package com.velleno.rasa.model;

public class CamStatusCache {

    private String did = "";
    private int channelSize = 0;

    public CamStatusCache(String did, int channelSize) {
        this.did = did;
        this.channelSize = channelSize;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getChannelSize() {
        return channelSize;
    }

    public void setChannelSize(int channelSize) {
        this.channelSize = channelSize;
    }


}
