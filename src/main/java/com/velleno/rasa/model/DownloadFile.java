/*
 * Describes one downloadable recording by start time, end time, type and total time, all kept as
 * strings exactly as passed.
 */
package com.velleno.rasa.model;

public class DownloadFile {
  public String startTime;
  public String endTime;
  public String type;
  public String totalTime;

  public DownloadFile(String startTime, String endTime, String type, String totalTime) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.type = type;
    this.totalTime = totalTime;
  }
}
