/*
 * Network interface settings held as strings: ID, card mode, IP version and address, subnet mask,
 * gateway, MAC address, adaptive flag, DHCP enable and status, and DNS enable with primary and
 * secondary servers.
 */
package com.velleno.rasa.model.xmlconfig;

public class IPADDRESS {
    public String ID = "";
    public String NetworkCardMode = "";
    public String ipVersion = "";
    public String ipAddress = "";
    public String SubnetMask = "";
    public String Gateway = "";
    public String MacAddress = "";
    public String IPAdaptive = "";
    public String DHCP_Enable = "";
    public String DHCP_Status = "";
    public String DNS_Enable = "";
    public String DNS_PrimaryDNS = "";
    public String DNS_SecondaryDNS = "";

}
