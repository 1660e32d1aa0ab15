/*
 * Holds one port-forwarding rule; PROTO_TCPUDP equals PROTO_TCP | PROTO_UDP, so the protocol
 * values act as bit flags.
 */
package iotservice.device.setup;

public class PortForwardInfo {
    public static final int PROTO_TCP = 0x01;
    public static final int PROTO_UDP = 0x02;
    public static final int PROTO_TCPUDP = 0x03;

    public int protocal;
    public int srcPort;
    public int desPort;
    public String strIp;
    public String comments;

};
