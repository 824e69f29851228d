/*
 * Holds snapshot settings (resolution, quality, count and interval) as Serializable strings that
 * start empty.
 */
package com.velleno.rasa.model;

import java.io.Serializable;

public class GRAPTH implements Serializable {
public String ResolutionWidth = "";
public String ResolutionHeight = "";
public String Quality = "";
public String SnapshotCount = "";
public String SnapshotIntervalTime = "";
}
