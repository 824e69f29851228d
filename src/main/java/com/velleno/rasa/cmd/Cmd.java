/*
 * Builds request strings: a method prefix, the channel filled into or appended to the path, then a
 * body after a blank line.
 */
package com.velleno.rasa.cmd;

public class Cmd {
    public static String METHOD_GET = "GET";
    public static String METHOD_PUT = "PUT";
    String cmd;

    public Cmd(String cmd) {
        this.cmd = cmd;
    }

    public Cmd get() {
        cmd = METHOD_GET + " " + cmd;
        return this;
    }

    public Cmd put() {
        cmd = METHOD_PUT + " " + cmd;
        return this;
    }

    public Cmd channel(int channel) {
        // Call this before params(), because String.format would read any '%' in the body as a
        // format specifier.
        cmd = String.format(cmd, channel);
        return this;
    }

    public Cmd channelEnd(int channel) {
        cmd += "/"+channel;
        return this;
    }

    public Cmd params(String params) {
        cmd += "\r\n\r\n"+params;
        return this;
    }

    public String build() {
        return cmd;
    }
}
