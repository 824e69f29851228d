/*
 * Plain holder for one push record; every field, channel included, is a String.
 */
package com.velleno.rasa.model;

public class PushBean {
    public String did;
    public String channel;
    public String url;
    public String time;
    public String event;
    public String readed;
    public String show;
    public String DBID;
}
