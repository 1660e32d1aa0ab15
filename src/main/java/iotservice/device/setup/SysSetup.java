/*
 * Holds a device's whole system configuration: login, IP and DNS settings, NTP, telnet, web, IPv6,
 * Wi-Fi AP and station, LAN, APN, SMS, PPTP VPN, port forwarding, roaming thresholds, gateway
 * MQTT, sleep, GPS, SIM PIN and web language. Fields without an explicit value start at Java's
 * defaults (false or 0), and the initializers shown set a few others. copy copies each field from
 * another SysSetup, so this object is an independent snapshot, apart from the shared port-forward
 * rule objects.
 */
package iotservice.device.setup;

import java.util.ArrayList;

public class SysSetup {
    public String user = "";
    public String password = "";
    public String hostName = "";
    public boolean dhcpEn;
    public String ipAddress = "";
    /**
     * Starts with a 24-bit netmask, unlike gateWay and dns, which start empty.
     */
    public String mask = "255.255.255.0";
    public String gateWay = "";
    public String dns = "";

    public boolean ntpEn;
    public String ntpServer = "";
    public int ntpPort = 0;
    public int ntpGmt = 0;

    public boolean telnetEn;
    public int telnetPort;
    public boolean telnetEcho;

    public boolean webEn;
    public int webPort;

    public boolean ipv6En;
    public String ipv6Addr = "";
    public boolean ipv6DhcpEn;

    /**
     * A new setup starts in "Router" network mode on Wi-Fi AP channel 6.
     */
    public String networkMode = "Router";
    public String wifiMode = "";
    public String wifiAPSSID = ""; 
    public String wifiAPKey = "";
    public int wifiAPCh = 6;

    public String wifiStaSSID = "";
    public String wifiStaKey = "";

    public String lanIpAddr = "";
    public String lanMarsk = "";
    public boolean lanDhcpEn = true;

    public String apn = "";
    public int  apnAuth = 0;
    public String apnUser = "";
    public String apnPasswrod = "";

    public String smsId = "";
    public String smsPhone = "";
    public int smsStatus = 1;
    public boolean vpnEn = false;
    public String pptpServer = "";
    public String pptpUser = "";
    public String pptpPassword = "";
    public boolean hideSsid = false;
    public int  ethWan = 0;

    public boolean portForwardEn = false;
    /**
     * Starts as an empty list, but copy can set it to null when the source list is null, so
     * readers must handle null.
     */
    public ArrayList<PortForwardInfo> portForwardList = new ArrayList<PortForwardInfo>();

    public boolean wifiRoadmingEn;
    /**
     * The scan threshold starts at 50 and the connect threshold at 70; copy replaces both.
     */
    public int scanRssiThreshold = 50;
    public int connectRssiThreshold = 70;

    public boolean mqttEn = false;
    public String mqttServer = "";
    /**
     * 1883 is the standard unencrypted MQTT port.
     */
    public int mqttServerPort = 1883;
    public String mqttUserName = "";
    public String mqttPassword = "";
    public String mqttAccount = "";
    public String mqttGateWayId = "";

    public String welCome = "";

    public boolean sleepEn = false;
    public int sleepTime;

    public boolean ioten = true;
    public String iotStart = "";
    public String iotEnd = "";

    public double longitude;
    public double latitude;
    /**
     * Starts at 1 and, like the other GPS fields, is overwritten by copy.
     */
    public int gpsInterval = 1;
    public String gpsHead = "";

    public boolean simPinEn = false;
    public String simPinCode = "";

    public String webLang = "CN";

    /**
     * Plain fields and strings are assigned directly; only portForwardList gets its own new
     * container, and the order of the assignments does not matter because none of them reads a
     * field already written.
     */
    public void copy(SysSetup setup) {
        user = setup.user;
        password = setup.password;
        hostName = setup.hostName;
        dhcpEn = setup.dhcpEn;
        ipAddress = setup.ipAddress;
        mask = setup.mask;
        gateWay = setup.gateWay;
        dns = setup.dns;

        //telnet
        telnetEn = setup.telnetEn;
        telnetPort = setup.telnetPort;
        telnetEcho = setup.telnetEcho;

        //web
        webEn = setup.webEn;
        webPort= setup.webPort;

        //ipv6
        ipv6En = setup.ipv6En;
        ipv6Addr = setup.ipv6Addr;
        ipv6DhcpEn = setup.ipv6DhcpEn;

        //ntp
        ntpEn = setup.ntpEn;
        ntpServer = setup.ntpServer;
        ntpPort = setup. ntpPort;
        ntpGmt = setup.ntpGmt;

        networkMode = setup.networkMode;
        wifiMode = setup.wifiMode;
        wifiAPSSID = setup.wifiAPSSID; 
        wifiAPKey = setup.wifiAPKey;
        wifiAPCh = setup.wifiAPCh;

        wifiStaSSID = setup.wifiStaSSID;
        wifiStaKey = setup.wifiStaKey;
        lanIpAddr = setup.lanIpAddr;
        lanMarsk = setup.lanMarsk;
        lanDhcpEn = setup.lanDhcpEn;

        apn = setup.apn;
        apnAuth = setup.apnAuth;
        apnUser = setup.apnUser;
        apnPasswrod = setup.apnPasswrod;

        smsId = setup.smsId;
        smsPhone = setup.smsPhone;

        smsStatus = setup.smsStatus;
        vpnEn = setup.vpnEn;

        pptpServer = setup.pptpServer;
        pptpUser = setup.pptpUser;
        pptpPassword = setup.pptpPassword;
        hideSsid = setup.hideSsid;
        ethWan = setup. ethWan;
        portForwardEn = setup.portForwardEn;
        //copy portForwardList
        if (setup.portForwardList != null) {
            portForwardList = new ArrayList<PortForwardInfo>();
            for (int i = 0; i < setup.portForwardList.size(); i++) {
                PortForwardInfo info = setup.portForwardList.get(i);
                // Adds the source's PortForwardInfo object itself, not a copy, so editing a rule
                // through either setup changes both.
                portForwardList.add(info);
            }
        } else {
            portForwardList = null;
        }
            
        wifiRoadmingEn = setup.wifiRoadmingEn;
        scanRssiThreshold = setup.scanRssiThreshold;
        connectRssiThreshold = setup.connectRssiThreshold;

        mqttEn = setup.mqttEn;
        mqttServer = setup.mqttServer;
        mqttServerPort = setup.mqttServerPort;
        mqttUserName = setup.mqttUserName;
        mqttPassword = setup.mqttPassword;
        mqttAccount = setup.mqttAccount;

        mqttGateWayId = setup.mqttGateWayId;
        welCome = setup.welCome;
        sleepEn = setup.sleepEn;
        sleepTime = setup.sleepTime;

        ioten = setup.ioten;
        iotStart = setup.iotStart;
        iotEnd = setup.iotEnd;

        longitude = setup.longitude;
        latitude = setup.latitude;
        gpsInterval = setup.gpsInterval;
        gpsHead = setup.gpsHead;

        webLang = setup.webLang;

        simPinEn = setup.simPinEn;
        simPinCode = setup.simPinCode;
    }
};
