/*
 * Holds one device found by UDP broadcast: where it answered from, plus the network settings it
 * reported.
 */
package iotservice.main;

public class BCDevice {
	public String mac;
	public String strIp;
	public int port;
	public String type;
	
	public String setIpAddr="";
	/**
	 * Kept as the mask when a reply carries none.
	 */
	public String setMask="255.255.255.0";
	public String setGateWay="";
	public String setDns="";
	public boolean setDhcpEn=true;
	
	public BCDevice(String mac,String strIp,int port) {
		this.mac = mac;
		this.strIp = strIp;
		this.port = port;
	}
	
	public BCDevice(String mac,String strIp,int port,String type) {
		this.mac = mac;
		this.strIp = strIp;
		this.port = port;
		this.type = type;
	}
}
