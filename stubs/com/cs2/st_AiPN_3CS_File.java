// Stand-in for the native AiPN 3CS library's event file record (com.cs2). Not the vendor library.
package com.cs2;

public class st_AiPN_3CS_File {
    String eventID = "";
    String fileExt = "";
    int fileIndex;
    long fileSize;

    public String getEventID() {
        return eventID;
    }

    public String getFileExt() {
        return fileExt;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public long getFileSize() {
        return fileSize;
    }
}
