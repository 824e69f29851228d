/*
 * Serializable holder for a channel entry whose equality and hash code depend only on did, so
 * lists and sets treat entries with the same did as duplicates.
 */
package com.velleno.rasa.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelVO implements Serializable {
    public boolean isMask = false;
    public String did;
    public String name;
    public int size;
    public List<Integer> channels = new ArrayList<>();

    @Override
    public boolean equals(Object obj) {
        if(obj==null)return false;
        String ot = ((ChannelVO) obj).did;
        return ot != null && did.equals(ot);
    }

    @Override
    public int hashCode() {
        return did == null ? 0 : did.hashCode();
    }
}
