/*
 * Holds the settings for one device socket: its connection settings, serial routing, heartbeat,
 * framing and the parameters for HTTP, WebSocket, MQTT and aliiot. The constructor first fills
 * every string with "" (the HTTP ones with null) and sets protocol defaults, then calls defualt so
 * the device type picks the final values for the shared connection fields. clone builds a fresh
 * instance the same way and then overwrites it through copy. The copyHttp, copyWebsocket, copyMqtt
 * and copyAliiot methods let a caller take over only one protocol's group of fields from another
 * socket.
 */
package iotservice.device.setup;

import iotservice.device.DevType;

public class SockSetup {
    public String name;
    public String vpTag;     //虚拟串口标识
    public String protocol;
    public String servAddress;
    public int servPort;
    public int localPort;
    public int keepAlive;
    public int timeOut;
    public String rout;
    public int bufSize;
    public int vcomEn;
    public boolean vcomTcp;
    public String[] vpMacList;
    public String security;
    public String secuKey;
    public String connectMode;
    public String stopSerial;

    public boolean heartBeatEn;
    public int heartBeatTime;
    public String heartBeatSerial;

    /* special params of HTTP Protocol*/
    public String httpType;
    public String httpPath;
    public String httpVersion;
    public String httpOther;

    /* special params of Websocket Protocol*/
    public int pingTime;
    public String wsPath;
    public String wsProtocol;
    
    /*mqtt protocol parameters*/
    public int mqVersion;
    public String mqClientID;
    public String mqUser;
    public String mqPasswd;
    public String mqSubscribeTopic;
    public int mqSubscribeQos;
    public String mqPublishTopic;
    public int mqPublishQos;

    /*aliiot protocol parameters*/
    public String domainAddr;
    public String productKey;
    public String productSecret;
    public String deviceName;
    public String deviceSecret;
    public int accessMode;
    public String uploadTopic;
    public String downTopic;
    public int maxClientNum;

    public int registMode;
    public String registCode;
    public boolean dataTagEn;
    public String dataTag;

    public boolean gpioEn;

    public int prefixLen;
    public String prefixCode;
    public int suffixLen;
    public String suffixCode;

    public String vnetMac; ///<虚拟vnet服务器BIND MAC

    /**
     * devType is used only by the final defualt call, which must stay last because it overwrites
     * protocol, servAddress, security, connectMode, timeOut and maxClientNum set above;
     * maxClientNum = 5, for example, never survives construction. vpMacList is not set and stays
     * null.
     */
    public SockSetup(String name,String devType) {
        this.name = name;
        vpTag = "";
        protocol = "";
        servAddress = "";
        rout = "";
        security = "";
        secuKey = "";
        connectMode = "";
        stopSerial = "";
        vcomTcp = false;
        heartBeatEn = false;
        heartBeatTime = 0;
        heartBeatSerial = "";
        /* HTTP parameters*/
        httpType = null;
        httpPath = null;
        httpVersion = null;
        httpOther = null;
        /* initial websocket parameters*/
        pingTime = 60;
        wsPath = "";
        wsProtocol = "";
        /*mqtt protocol parameters*/
        mqVersion = 4; 
        mqClientID = "";
        mqUser = "";
        mqPasswd = "";
        mqSubscribeTopic = "";
        mqSubscribeQos = 0;
        mqPublishTopic = "";
        mqPublishQos = 0;

        /*aliiot protocol parameters*/
        domainAddr = "";
        productKey = "";
        productSecret = "";
        deviceName = "";
        deviceSecret = "";
        accessMode = 1;
        uploadTopic = "";
        downTopic = "";
        
        maxClientNum = 5;
        registMode = 0; 
        registCode = ""; 
        
        dataTagEn = false; 
        dataTag = ""; 
        
        gpioEn = false;

        prefixLen = 0;
        prefixCode = "";
        suffixLen = 0;
        suffixCode = "";
        
        vnetMac = "";
        
        defualt(devType);
    }

    /**
     * The constructor applies the defaults for devType, but copy then overwrites every field,
     * including name, so the result matches sock field for field and devType only decides the
     * values used in between. vpMacList ends up as the same array object in both.
     */
    public static SockSetup clone(SockSetup sock,String devType) {
        SockSetup cln = new SockSetup(sock.name,devType);
        cln.copy(sock);
        return cln;
    }

    /**
     * Copies only the four HTTP fields; everything else on this socket keeps its value.
     */
    public void copyHttp(SockSetup sock) {
        httpType = sock.httpType;
        httpPath = sock.httpPath;
        httpVersion = sock.httpVersion;
        httpOther = sock.httpOther;
    }
    /**
     * Copies pingTime and the WebSocket path and subprotocol, leaving the other groups unchanged.
     */
    public void copyWebsocket(SockSetup sock) {
        pingTime = sock.pingTime;
        wsPath = sock.wsPath;
        wsProtocol = sock.wsProtocol;
    }

    /**
     * Unlike copyWebsocket's group, this also takes pingTime, so copying MQTT settings changes the
     * ping interval the WebSocket group uses too.
     */
    public void copyMqtt(SockSetup sock) {
        pingTime = sock.pingTime;
        mqVersion = sock.mqVersion;
        mqClientID = sock.mqClientID;
        mqUser = sock.mqUser;
        mqPasswd = sock.mqPasswd;
        mqSubscribeTopic = sock.mqSubscribeTopic;
        mqSubscribeQos = sock.mqSubscribeQos;
        mqPublishTopic = sock.mqPublishTopic;
        mqPublishQos = sock.mqPublishQos;
    }
  
    /**
     * Copies the aliiot connection and topic fields; maxClientNum, registMode and the other shared
     * fields are not part of this group.
     */
    public void copyAliiot(SockSetup sock) {
        domainAddr = sock.domainAddr;
        productKey = sock.productKey;
        productSecret = sock.productSecret;
        deviceName = sock.deviceName;
        deviceSecret = sock.deviceSecret;
        accessMode = sock.accessMode;
        uploadTopic = sock.uploadTopic;
        downTopic = sock.downTopic;
    }
    

    /**
     * Assigns each field of sock to this instance by reference; strings are immutable, but
     * vpMacList becomes the very same array, so changing an element through one socket shows in
     * the other.
     */
    public void copy(SockSetup sock) {
        name = sock.name;
        protocol = sock.protocol;
        servAddress = sock.servAddress;
        servPort = sock.servPort;
        localPort = sock.localPort;
        keepAlive = sock.keepAlive;
        timeOut = sock.timeOut;
        rout = sock.rout;
        bufSize = sock.bufSize;
        security = sock.security;
        secuKey = sock.secuKey;
        connectMode = sock.connectMode;
        stopSerial = sock.stopSerial;
        vcomEn = sock.vcomEn;
        vcomTcp = sock.vcomTcp;
        vpTag = sock.vpTag;
        vpMacList = sock.vpMacList;

        /* http parameters*/
        httpType = sock.httpType;
        httpPath = sock.httpPath;
        httpVersion = sock.httpVersion;
        httpOther = sock.httpOther;

        /* websocket parameters*/
        pingTime = sock.pingTime;
        wsPath = sock.wsPath;
        wsProtocol = sock.wsProtocol;

        /*mqtt protocol parameters*/
        mqVersion = sock.mqVersion; 
        mqClientID = sock.mqClientID;
        mqUser = sock.mqUser;
        mqPasswd = sock.mqPasswd;
        mqSubscribeTopic = sock.mqSubscribeTopic;
        mqSubscribeQos = sock.mqSubscribeQos;
        mqPublishTopic = sock.mqPublishTopic;
        mqPublishQos = sock.mqPublishQos;

        /*aliiot protocol parameters*/
        domainAddr = sock.domainAddr;
        productKey = sock.productKey;
        productSecret = sock.productSecret;
        deviceName = sock.deviceName;
        deviceSecret = sock.deviceSecret;
        accessMode = sock.accessMode;
        uploadTopic = sock.uploadTopic;
        downTopic = sock.downTopic;
        
        heartBeatEn = sock.heartBeatEn;
        heartBeatSerial = sock.heartBeatSerial;
        heartBeatTime= sock.heartBeatTime;

        registMode = sock.registMode;
        registCode = sock.registCode;
        dataTagEn = sock.dataTagEn;
        dataTag = sock.dataTag;
        

        gpioEn = sock.gpioEn;
        
        prefixLen = sock.prefixLen;
        prefixCode = sock.prefixCode;
        suffixLen = sock.suffixLen;
        suffixCode = sock.suffixCode;

        maxClientNum = sock.maxClientNum;
        vnetMac = sock.vnetMac;
    }

    /**
     * For a G-port type, only protocol, servAddress, security, connectMode, maxClientNum and
     * timeOut are set ("OFF", "", "Disable", "Always", 0, 300), so servPort, localPort, keepAlive,
     * bufSize and rout keep whatever they held before. Any other type gets a full TCP-SERVER
     * profile on port 10004 with a 512-byte buffer routed to "uart", and its client limit comes
     * from DevType.maxSockClientNum. When called on an existing object, this overwrites settings
     * the user has already made.
     */
    public void defualt(String devType) {
        if (DevType.isGPort(devType)) {
            protocol = "OFF";
            servAddress = "";
            security = "Disable";
            connectMode = "Always";
            maxClientNum = 0;
            timeOut = 300;
        } else {

            protocol = "TCP-SERVER";
            servAddress = "10.10.100.103";
            servPort = 10004;
            localPort = 0;
            keepAlive = 60;
            timeOut = 0;
            rout = "uart";
            bufSize = 512;
            security = "Disable";
            secuKey = "";
            connectMode = "Always";
            stopSerial = "";
            vcomEn = 0;
            maxClientNum = DevType.maxSockClientNum(devType);
        }
    }
};
