/*
 * Serializable mail alert settings: an enable flag, SMTP server, port and TLS, sender address and
 * password, topic and message text, an image flag, an int send interval, and up to three
 * receivers.
 */
package com.velleno.rasa.model.xmlconfig;

import java.io.Serializable;

public class EMAIL implements Serializable {

    public boolean enable = false;
    public String smtpTLS = "";
    public String smtpPort = "";
    public String smtpServer = "";
    public String senderAdd = "";
    public String senderPwd = "";
    public String topic = "";
    public String message = "";
    public boolean img = false;
    public int interval = 0;
    public String receiver1 = "";
    public String receiver2 = "";
    public String receiver3 = "";

    /**
     * EMAIL has no Schedule field, so a schedule is passed as its own object: an all-day flag plus
     * seven block strings, block0 to block6.
     */
    public static class Schedule{
        public boolean allDay;
        public String block0;
        public String block1;
        public String block2;
        public String block3;
        public String block4;
        public String block5;
        public String block6;
    }
}
