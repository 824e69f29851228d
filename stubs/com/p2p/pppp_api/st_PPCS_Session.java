/*
 * Stand-in for the session-info class of the native P2P library (com.p2p.pppp_api). It is not the
 * vendor's class: PPCS_APIs (the in-process stand-in) fills it in PPCS_Check.
 */
package com.p2p.pppp_api;

public class st_PPCS_Session {
    private int skt = -1;
    private String did = "";
    private int mode;
    private int connectTime;

    public st_PPCS_Session() {
    }

    void setData(int skt, String did, int mode, int connectTime) {
        this.skt = skt;
        this.did = did;
        this.mode = mode;
        this.connectTime = connectTime;
    }

    /** The session handle. */
    public int getSkt() {
        return skt;
    }

    public String getDID() {
        return did;
    }

    /** 0 = P2P, 1 = relay; the stand-in always reports P2P. */
    public int getMode() {
        return mode;
    }

    /** Seconds since the session was opened. */
    public int getConnectTime() {
        return connectTime;
    }

    @Override
    public String toString() {
        return "st_PPCS_Session [skt=" + skt + ", did=" + did + ", mode=" + mode + ", connectTime=" + connectTime + "]";
    }
}
