/*
 * Plain data holder: every field is a String reached only through its getter and setter, with no
 * checks, so any field may still be null when the receiving Handler reads it. With String fields
 * only, the whole object can be serialized as is.
 */
package com.velleno.pushcore.aipn;

import java.io.Serializable;

/**
 * Result of a push subscribe / unsubscribe, sent to the caller's Handler as Message.obj
 * (what 1001 = failed, 1002 = done).
 */
public class PushMsgModel implements Serializable {
    private String did;
    private String action;
    private String agent;
    private String token;
    private String subKey;
    private String errorCode;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSubKey() {
        return subKey;
    }

    public void setSubKey(String subKey) {
        this.subKey = subKey;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // The text lists every field except token, so logging a result never prints the token
        // value.
        return "PushMsgModel{did=" + did + ", action=" + action + ", agent=" + agent
                + ", subKey=" + subKey + ", errorCode=" + errorCode + "}";
    }
}
