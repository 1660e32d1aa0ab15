/*
 * Describes one scanned Wi-Fi network: channel, SSID, MAC, signal strength and whether it uses
 * security.
 */
package iotservice.device.setup;

public class WifiScanItem {
    public int channel;
    public String ssid;
    public String mac;
    public int rssi;
    public boolean security;

    public WifiScanItem(int channel,String ssid,String mac,int rssi,boolean security) {
        this.channel = channel;
        this.ssid = ssid;
        this.mac = mac;
        this.rssi = rssi;
        this.security = security;
    }
};
