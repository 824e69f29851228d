// Stand-in for the native NDT library's network-detect record (com.ndt.ppcs_api). Not the vendor
// library; NDT_API's stand-in fills it as if the server answered.
package com.ndt.ppcs_api;

public class st_NDT_NetInfo {
    public int bServerHelloAck;
    String lanIP = "";
    int lanPort;
    String wanIP = "";
    int wanPort;

    public String getLanIP() {
        return lanIP;
    }

    public int getLanPort() {
        return lanPort;
    }

    public String getWanIP() {
        return wanIP;
    }

    public int getWanPort() {
        return wanPort;
    }
}
