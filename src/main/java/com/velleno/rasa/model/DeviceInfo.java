/*
 * Holds one device's record: database id, did, login credentials, nickname, channel count,
 * connection status and many capability and state flags. Some state is private behind accessors,
 * while many flags are public fields written directly. openMask, isAPDevice and validPwd are
 * public and also have accessors, so either path changes the same value. Fields not passed to a
 * constructor keep their declared defaults, mostly empty strings, false or 0.
 */
package com.velleno.rasa.model;

public class DeviceInfo {
    /**
     * Public and also settable through setDBID, with no getter.
     */
    public long DBID;
    private String did;
    private String username;
    private String password;
    private String nickName;
    /**
     * Unlike attr1 and attr3, attr2 has no initializer, so it stays null until assigned.
     */
    private String attr2;
    private String sCode = "";
    private String attr3 = "";
    private String dtype = "";
    private int channelSize;
    public boolean sdCardSupport = false;
    public boolean isDeviceShared = false;
    public boolean is4gcard = false;
    public String iccid = "";
    /**
     * A plain int with no range checks; it is 0 until setStatus is called.
     */
    private int status = 0;
    public boolean openMask = false;
    public boolean isAPDevice = false;
    public boolean isAudioSupport = false;
    public String audio_format = "";
    public boolean isAlarmOutSupport = false;
    public boolean isLiveviewCap = false;
    private boolean tooManyClient = false;
    public boolean validPwd = false;
    public boolean isDoubleIrcut = false;
    /**
     * Null rather than empty by default, so callers must test for null before use.
     */
    public String imagePath = null;
    public boolean isSub = false;
    public boolean isSDCard = false;
    public boolean isFastPlayback = false;
    public int ptzSpeed = 0;
    public boolean isPtzWatchSupport = false;
    public boolean isCapGet = false;
    public boolean isCapPtzGet = false;
    public boolean isShakingHead = false;
    public boolean peopleDetectAble = false;
    public boolean cloudStorageSupport = false;
    public String mac = "";
    public String subKey = "";
    public String deviceId = "";
    public String xmlDeviceId = "";
    public boolean isObsVersion = false;
    public boolean isHistoryStreamSupport = false;
    /**
     * A counter that is only stored here; callers change it through setRefreshCount, since nothing
     * here increments it.
     */
    private int refreshCount = 0;
    private String attr1 = "";
    public int orderId;

    public String getDtype() {
        return dtype;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    /**
     * Sets only the five identity fields; channelSize, status and the flags keep their defaults.
     */
    public DeviceInfo(long DBID, String did, String username, String password, String nickName) {
        this.DBID = DBID;
        this.did = did;
        this.username = username;
        this.password = password;
        this.nickName = nickName;
        this.iccid = iccid;
    }

    /**
     * The parameters arrive as attr3, attr2, attr1, the reverse of numeric order, so argument
     * positions must be matched carefully. sCode and channelSize are not set by this constructor.
     */
    public DeviceInfo(long DBID, String did, String username, String password, String nickName, String iccid,
                      String attr3, String attr2, String attr1, boolean isDeviceShared, String mac, String dtype) {
        this.DBID = DBID;
        this.did = did;
        this.username = username;
        this.password = password;
        this.nickName = nickName;
        this.iccid = iccid;
        this.attr3 = attr3;
        this.attr2 = attr2;
        this.attr1 = attr1;
        this.isDeviceShared = isDeviceShared;
        this.mac = mac;
        this.dtype = dtype;
    }

    public String getsCode() {
        return sCode;
    }

    public void setsCode(String sCode) {
        this.sCode = sCode;
    }

    public String getDid() {
        return did;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getStatus() {
        return status;
    }


    public void setDBID(long DBID) {
        this.DBID = DBID;
    }


    public void setDid(String did) {
        this.did = did;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAPDevice(boolean AP) {
        isAPDevice = AP;
    }

    public boolean isAPDevice() {
        return isAPDevice;
    }

    public boolean isOpenMask() {
        return openMask;
    }

    public void setOpenMask(boolean openMask) {
        this.openMask = openMask;
    }

    public String getNickName() {
        return nickName;
    }

    public int getChannelSize() {
        return channelSize;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setChannelSize(int channelSize) {
        this.channelSize = channelSize;
    }

    /**
     * tooManyClient is private with only these accessors, unlike most of the other flags.
     */
    public boolean isTooManyClient() {
        return tooManyClient;
    }

    public void setTooManyClient(boolean tooManyClient) {
        this.tooManyClient = tooManyClient;
    }

    public boolean isValidPwd() {
        return validPwd;
    }

    public void setValidPwd(boolean validPwd) {
        this.validPwd = validPwd;
    }

    public String getAttr1() {
        return attr1;
    }

    public void setAttr1(String attr1) {
        this.attr1 = attr1;
    }

    public String getAttr2() {
        return attr2;
    }

    public void setAttr2(String attr2) {
        this.attr2 = attr2;
    }

    public String getAttr3() {
        return attr3;
    }

    public void setAttr3(String attr3) {
        this.attr3 = attr3;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public void setRefreshCount(int refreshCount) {
        this.refreshCount = refreshCount;
    }
}
