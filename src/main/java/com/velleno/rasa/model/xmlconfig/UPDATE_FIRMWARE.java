package com.velleno.rasa.model.xmlconfig;

import java.io.Serializable;

/**
 * One firmware of the upgrade server's FirmwareList. Serializable: the list travels in an intent.
 * TotalSize is a byte count as text; langCn and langEn are the release notes.
 */
public class UPDATE_FIRMWARE implements Serializable {
    public String Name = "";
    public String Version = "";
    public String TotalSize = "";
    public String langCn = "";
    public String langEn = "";
}
