/*
 * Plain data holder whose constructor stores its five string arguments unchecked in public fields;
 * getters cover fid, function and desc, while update_time and create_time are read only through
 * the fields.
 */
package com.velleno.rasa.model;

/**
 * One function (right) a visitor can be given: fid, its name and description.
 */
public class FunctionInfo {

    public String fid;
    public String function;
    public String desc;
    public String update_time;
    public String create_time;

    public FunctionInfo(String fid, String function, String desc, String update_time, String create_time) {
        this.fid = fid;
        this.function = function;
        this.desc = desc;
        this.update_time = update_time;
        this.create_time = create_time;
    }

    public String getFid() {
        return fid;
    }

    public String getFunction() {
        return function;
    }

    public String getDesc() {
        return desc;
    }
}
