/*
 * Wraps a single LoginStatus string, which stays null until setLoginStatus is called.
 */
package com.velleno.rasa.model;

public class ChannalStatusInfo {

  private String LoginStatus;

  public String getLoginStatus() {
    return LoginStatus;
  }

  public void setLoginStatus(String LoginStatus) {
    this.LoginStatus = LoginStatus;
  }
}
