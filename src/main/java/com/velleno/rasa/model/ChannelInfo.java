/*
 * Identifies one channel of a device by did and channel number, and carries its display names, a
 * channel count and two UI flags for checked and playing. It is Serializable. equals and hashCode
 * depend only on did, channel and name, so nickName, channelSize and the flags can change without
 * moving an entry in a hash-based collection.
 */
package com.velleno.rasa.model;

import java.io.Serializable;

public class ChannelInfo implements Serializable {
    private String did;
    private int channel;
    private boolean isCheck;
    private String name;
    private String nickName;
    private int channelSize;
    /**
     * Starts false; only the seven-argument constructor or setPlay changes it.
     */
    private boolean isPlay = false;

    /**
     * With this constructor, nickName stays null and channelSize stays 0.
     */
    public ChannelInfo(String did, int channel, boolean isCheck, String name) {
        this.did = did;
        this.channel = channel;
        this.isCheck = isCheck;
        this.name = name;
    }

    public ChannelInfo(String did, int channel, boolean isCheck, String name, String nickName, int channelSize) {
        this.did = did;
        this.channel = channel;
        this.isCheck = isCheck;
        this.name = name;
        this.nickName = nickName;
        this.channelSize = channelSize;
    }

    public ChannelInfo(String did, int channel, boolean isCheck, String name, String nickName, int channelSize, boolean isPlay) {
        this.did = did;
        this.channel = channel;
        this.isCheck = isCheck;
        this.name = name;
        this.nickName = nickName;
        this.channelSize = channelSize;
        this.isPlay = isPlay;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * setIsCheck and setCheck both write the same isCheck field.
     */
    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ChannelInfo) {
            ChannelInfo channelInfo = (ChannelInfo) obj;
            return this.did.equals(channelInfo.did) && this.channel == channelInfo.channel && this.name.equals(channelInfo.name);
        } else {
            return super.equals(obj);
        }

    }

    @Override
    public int hashCode() {
        int result = did != null ? did.hashCode() : 0;
        result = 31 * result + channel;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getChannelSize() {
        return channelSize;
    }

    public void setChannelSize(int channelSize) {
        this.channelSize = channelSize;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }
}
