/*
 * Timed capture settings for FTP and SD, each an enable flag and a time interval, all kept as
 * strings.
 */
package com.velleno.rasa.model.xmlconfig;

public class CAPTURE {
    public String TimedCaptureFTP_Enable  = "";
    public String TimedCaptureFTP_TimeInterval  = "";
    public String TimedCaptureSD_Enable  = "";
    public String TimedCaptureSD_TimeInterval  = "";
}
