/*
 * Holds a device's runtime state: firmware and uptime details, memory, network addresses, per-UART
 * counters, per-socket and Modbus status lists, and cellular and location readings. copy refreshes
 * this object from a newer snapshot, but only for part of the fields.
 */
package iotservice.device.setup;

import iotservice.device.setup.modbus.ModbusStatus;

import java.util.ArrayList;

public class Status {
    public String productID;
    public String custID = "";
    public String swVer = "";
    public String appVer = "";
    public String upTime = "";
    public String systemTime;
    public int freeMemory;
    public int maxBlockSize;
    public String jcmdState = "";

    public String zone = "";
    public String hostName = "";
    public boolean dhcpEn;
    public String ipAddress = "";
    public String mask = "";
    public String gateWay = "";
    public String dns = "";
    public String mac = "";
    public String position = "Local";

    public UartStatus[] uartStatus;

    public String wifiStatus = "";
    public int wifiRssi;
    public boolean cfgProtected = false;

    public ArrayList<SockStatus> sockStatusList = new ArrayList<SockStatus>();
    public ArrayList<ModbusStatus> modbusStatusList = new ArrayList<ModbusStatus>();

    /* 4G parameters*/
    public boolean gsmConnect = false;
    public int gslq;
    public boolean sleepEn = false;
    public String moduleSN = "";
    public String iccid = "";
    public String imei = "";
    public String imsi = "";
    public String cNum = "";
    public double longitude;
    public double latitude;
    public int _4GEnable = 0;
    public boolean simReady = false;
    public String radio = "UNKNOWN";
    public int _4GSignal;

    public String gver = "";
    /**
     * productID, custID, appVer, jcmdState, zone, position, the Wi-Fi fields, cfgProtected,
     * coordinates, simReady, radio and the _4G fields are not copied and keep their current
     * values.
     */
    public void copy(Status sta) {
        swVer = sta.swVer;

        systemTime = sta.systemTime;
        upTime = sta.upTime;
        freeMemory = sta.freeMemory;
        maxBlockSize = sta.maxBlockSize;

        hostName = sta.hostName;
        dhcpEn = sta.dhcpEn;
        ipAddress = sta.ipAddress;
        gateWay = sta.gateWay;
        mask = sta.mask;
        dns = sta.dns;
        mac = sta.mac;

        // Loops over this object's uartStatus length and updates each element in place, so
        // uartStatus must already exist and sta.uartStatus must have at least as many entries, or
        // this throws.
        for (int i = 0; i < uartStatus.length; i++) {
            uartStatus[i].copy(sta.uartStatus[i]);
        }

        // Builds a new list of cloned SockStatus objects, so later changes to sta's socket entries
        // do not reach this copy.
        sockStatusList = new ArrayList<SockStatus>();
        int num = sta.sockStatusList.size();
        for (int i = 0; i < num; i++) {
            SockStatus sock = sta.sockStatusList.get(i);
            SockStatus cln = SockStatus.clone(sock);
            sockStatusList.add(cln);
        }

        // The list is new, but it holds the same ModbusStatus objects as sta, so changes to an
        // entry show through both.
        modbusStatusList = new ArrayList<ModbusStatus>();
        num = sta.modbusStatusList.size();
        for (int i = 0; i < num; i++) {
            ModbusStatus ms = sta.modbusStatusList.get(i);
            modbusStatusList.add(ms);
        }

        gsmConnect = sta.gsmConnect;
        gslq = sta.gslq;
        sleepEn = sta.sleepEn;
        moduleSN = sta.moduleSN;
        iccid = sta.iccid;
        imei = sta.imei;
        imsi = sta.imsi;
        cNum = sta.cNum;
        gver = sta.gver;
    }
};
