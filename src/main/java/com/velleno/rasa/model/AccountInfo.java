/*
 * Plain data holder: the constructor copies its seven arguments into public, writable fields, and
 * the getters return five of them; sn and attr1 have no getter and are read through the fields.
 */
package com.velleno.rasa.model;

/**
 * One entry of the account's login history: when, from where (addr) and on which device.
 */
public class AccountInfo {

    public String loginTime;
    public int id;
    public String sn;
    public String addr;
    public String device;
    public String attr1;
    public String account;

    /**
     * Arguments are stored as given, with no null or format check.
     */
    public AccountInfo(String loginTime, int id, String sn, String addr, String device, String attr1, String account) {
        this.loginTime = loginTime;
        this.id = id;
        this.sn = sn;
        this.addr = addr;
        this.device = device;
        this.attr1 = attr1;
        this.account = account;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public int getId() {
        return id;
    }

    public String getAddr() {
        return addr;
    }

    public String getDevice() {
        return device;
    }

    public String getAccount() {
        return account;
    }
}
