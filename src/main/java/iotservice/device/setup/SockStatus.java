/*
 * Holds a socket's live state and its byte and frame counters for receive, send and failures;
 * Status keeps a list of these and copies them with clone.
 */
package iotservice.device.setup;

public class SockStatus {
    public String name;
    public String protocol;
    public String clientIp;
    public String status;
    public int recvByte;
    public int recvFrame;
    public int sendByte;
    public int sendFrame;
    public int failByte;
    public int failFrame;

    /**
     * The new instance starts with null strings and zero counters, then copy fills all ten fields
     * from sock.
     */
    public static SockStatus clone(SockStatus sock) {
        SockStatus cln = new SockStatus();
        cln.copy(sock);
        return cln;
    }

    public void copy(SockStatus sock) {
        name = sock.name;
        protocol = sock.protocol;
        status = sock.status;
        clientIp = sock.clientIp;
        recvByte = sock.recvByte;
        recvFrame = sock.recvFrame;
        sendByte = sock.sendByte;
        sendFrame = sock.sendFrame;
        failByte = sock.failByte;
        failFrame = sock.failFrame;
    }

    /**
     * Resets the object for a newly listed socket: status "disConnect", an empty client IP and all
     * six counters at zero.
     */
    public void newSockStatus(String name, String protocol) {
        this.name = name;
        this.protocol = protocol;
        status = "disConnect";
        clientIp = "";
        recvByte = 0;
        recvFrame = 0;
        sendByte = 0;
        sendFrame = 0;
        failByte = 0;
        failFrame = 0;
    }
};
