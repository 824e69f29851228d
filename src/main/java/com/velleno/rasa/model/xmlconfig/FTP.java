/*
 * FTP upload settings: a boolean enable flag plus user name, password, server, port, content mask,
 * mode, file and status, all as strings.
 */
package com.velleno.rasa.model.xmlconfig;

public class FTP {
    public boolean enable = false;
    public String userName = "";
    public String pwd = "";
    public String server = "";
    public String port = "";
    public String contentMask = "";
    public String mode = "";
    public String file = "";
    public String status = "";
}
