// Stand-in for the native AiPN 3CS library's event record (com.cs2). Not the vendor library.
package com.cs2;

public class st_AiPN_3CS_Event {
    long UTCT;
    String pushContent = "";
    st_AiPN_3CS_File[] files = new st_AiPN_3CS_File[0];

    public st_AiPN_3CS_Event() {
    }

    public st_AiPN_3CS_Event(long utct, String pushContent) {
        this.UTCT = utct;
        this.pushContent = pushContent;
    }

    public long getUTCT() {
        return UTCT;
    }

    public String getPushContent() {
        return pushContent;
    }

    public int getNumFiles() {
        return files.length;
    }

    public st_AiPN_3CS_File getFile(int i) {
        return files[i];
    }
}
