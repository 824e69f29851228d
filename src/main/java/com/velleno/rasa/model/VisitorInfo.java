/*
 * Plain serializable record of one visitor. Every field is public and is set once by the
 * constructor, and getters exist only for id, did and account.
 */
package com.velleno.rasa.model;

import java.io.Serializable;

/**
 * One visitor of a shared device. attr2 holds the visitor's rights as a comma list ("1,2,...").
 * creat_time keeps the spelling its readers use.
 */
public class VisitorInfo implements Serializable {

    public String id;
    public String sn;
    public String account;
    public String did;
    public String creat_time;
    public String username;
    public String pwd;
    public String alias;
    public String dtype;
    public String update_time;
    public String attr2;

    /**
     * Arguments are taken in field order and stored as given, with no check or trimming. The
     * create_time parameter goes into creat_time.
     */
    public VisitorInfo(String id, String sn, String account, String did, String create_time,
                       String username, String pwd, String alias, String dtype,
                       String update_time, String attr2) {
        this.id = id;
        this.sn = sn;
        this.account = account;
        this.did = did;
        this.creat_time = create_time;
        this.username = username;
        this.pwd = pwd;
        this.alias = alias;
        this.dtype = dtype;
        this.update_time = update_time;
        this.attr2 = attr2;
    }

    public String getId() {
        return id;
    }

    public String getDid() {
        return did;
    }

    public String getAccount() {
        return account;
    }
}
