/*
 * Stores two strings, ids and sortIds, with no accessors; the no-arg constructor leaves both null.
 */
package com.velleno.rasa.model;

public class DeviceMap {
  private String ids;
  private String sortIds;

  public DeviceMap() {

  }

  public DeviceMap(String ids, String sortIds) {
    this.ids = ids;
    this.sortIds = sortIds;
  }

}
