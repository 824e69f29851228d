/*
 * Pairs a title with an isAll flag, both fixed at construction.
 */
package com.velleno.rasa.model;

public class RecordTitleInfo {
    public String title;
    public boolean isAll;
    public RecordTitleInfo(String title,boolean isAll){
        this.title  = title;
        this.isAll = isAll;
    }
}
