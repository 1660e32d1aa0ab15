/*
 * Holds one serial port's settings: line format, flow control, buffer, framing by length, time or
 * tags, software flow-control characters, CLI entry, gap time and heartbeat. copy copies every one
 * of these fields from another UartSetup.
 */
package iotservice.device.setup;

public class UartSetup {
    public int baudrate;
    public int databits;
    public int stopbits;
    public String parity = "";
    public String flowCtrl = "";
    public int bufSize;
    public String proto = "";
    public int frameLen;
    public int frameTime;
    public boolean tagEn;
    public int tagStart;
    public int tagEnd;
    public boolean swFlowCtrl;
    public int xon;
    public int xoff;
    public String cliGetin = "";
    public String serialString = "";
    public int cliWaitTime;
    /**
     * Defaults to 50 for a new object, while the other int fields start at 0 until set or copied.
     */
    public int gapTime = 50;
    public int heartBeatTime = 0;
    public int heartBeatMode;
    public int heartBeatType;
    public String heartBeatCode = "";

    /**
     * Assigns all 23 fields in turn, replacing the gapTime and heartBeatTime defaults too; strings
     * are shared, which is harmless since they are immutable.
     */
    public void copy(UartSetup uart) {
        baudrate = uart.baudrate;
        databits = uart.databits;
        stopbits = uart.stopbits;
        parity = uart.parity;
        flowCtrl = uart.flowCtrl;
        bufSize = uart.bufSize;
        proto = uart.proto;
        frameLen = uart.frameLen;
        frameTime = uart.frameTime;
        tagEn = uart.tagEn;
        tagStart = uart.tagStart;
        tagEnd = uart.tagEnd;
        swFlowCtrl = uart.swFlowCtrl;
        xon = uart.xon;
        xoff = uart.xoff;
        cliGetin = uart.cliGetin;
        serialString = uart.serialString;
        cliWaitTime = uart.cliWaitTime;
        gapTime = uart.gapTime;
        heartBeatTime = uart.heartBeatTime;
        heartBeatMode = uart.heartBeatMode;
        heartBeatType = uart.heartBeatType;
        heartBeatCode = uart.heartBeatCode;
    }
};
