/*
 * Holds the state of one video slot: which device (did) and channel it shows, its grid position,
 * play, record, quality and offline flags, and the Monitor it drives. Two instances are equal when
 * did and channel match, so hash collections identify a slot by device channel, not by position.
 * clear resets both the slot fields and the attached Monitor, so monitor must be set before it is
 * called. Device details are looked up live through FList by did rather than read from the stored
 * field.
 */
package com.velleno.rasa.model;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;

import java.io.Serializable;

public class MonitorInfo implements Serializable {


    private String did = "";
    private int channel = 0;//通道
    private int position;//位置
    private String name = "";
    private boolean playing = false;
    private boolean recording = false;
    /**
     * Starts at 5, and clear puts it back to 5.
     */
    private int quality = 5;
    private DeviceInfo deviceInfo;
    private String nickName = "";
    /**
     * Set only by the seven-argument constructor or the setter; otherwise it stays 0.
     */
    private int channelSize;
    public boolean isOffLine = false;//是否离线：true为离线，false为上线
    public boolean isOutStream = false;//默认未限流
    /**
     * Read by clear, which writes through it without a null check.
     */
    public  Monitor monitor;

    /**
     * Leaves nickName empty, channelSize 0 and playing false.
     */
    public MonitorInfo(String did, int channel, String name, int position) {
        this.did = did;
        this.channel = channel;
        this.name = name;
        this.position = position;
    }

    public MonitorInfo(String did, int channel, String name, int position,String nickName,int channelSize,boolean playing) {
        this.did = did;
        this.channel = channel;
        this.name = name;
        this.position = position;
        this.nickName = nickName;
        this.channelSize = channelSize;
        this.playing = playing;
    }

    /**
     * Channel becomes -1 here, not the constructor default of 0, so a cleared slot never equals a
     * live channel 0. Position, nickName, channelSize, isOutStream and the monitor reference
     * itself are kept.
     */
    public void clear(){
        did = "";
        channel = -1;
        name = "";
        playing = false;
        recording = false;
        quality = 5;

        monitor.setMchannel(-1);
        monitor.setDID(null);
        this.setDeviceInfo(null);
        isOffLine=false;
        monitor.NotDataTime = 0;
        monitor.m_yuvDatas = null;
    }

    public DeviceInfo getDeviceInfo() {
        // The result follows the current did, so changing did changes what this returns, whatever
        // setDeviceInfo stored.
        DeviceInfo dev = FList.getInstance().getDeviceInfoById(this.did);
        return dev;
    }


    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickname) {
        this.nickName = nickname;
    }

    public int getChannelSize() {
        return  channelSize;
    }

    public void setChannelSize(int ChannelSize) {
       this.channelSize = ChannelSize;
    }

    @Override
    public boolean equals(Object obj) {
        // Position, name and flags are ignored. For example, slots showing did "A", channel 1, at
        // positions 0 and 3 are equal.
        if (this == obj) return true;
        if (!(obj instanceof MonitorInfo)) return false;
        final MonitorInfo info = (MonitorInfo) obj;
        if (!this.did.equals(info.getDid())) return false;
        if (this.channel != info.getChannel()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. A null did counts as 0, so did null with channel 2
        // hashes to 31*0+2 = 2.
        int result = did == null ? 0 : did.hashCode();
        result = 31 * result + channel;
        return result;
    }
}
