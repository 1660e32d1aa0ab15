/*
 * Holds one UART's configuration text with its receive, send and failure byte and frame counters;
 * Status keeps an array of these and refreshes them in place through copy.
 */
package iotservice.device.setup;

public class UartStatus {
    public String uartCfg ="";
    public int uartRecvByte;
    public int uartRecvFrame;
    public int uartSendByte;
    public int uartSendFrame;
    public int uartFailByte;
    public int uartFailFrame;

    /**
     * Leaves uartCfg as "" and all six counters at zero.
     */
    public UartStatus() {}

    public UartStatus(String uartCfg,int uartRecvByte, int uartRecvFrame,
            int uartSendByte, int uartSendFrame, int uartFailByte, int uartFailFrame) {
        this.uartCfg = uartCfg;
        this.uartRecvByte = uartRecvByte;
        this.uartRecvFrame = uartRecvFrame;
        this.uartSendByte = uartSendByte;
        this.uartSendFrame = uartSendFrame;
        this.uartFailByte = uartFailByte;
        this.uartFailFrame = uartFailFrame;
    }

    /**
     * Copies all seven fields onto the existing object, so references to it held elsewhere see the
     * new values.
     */
    public void copy(UartStatus status) {
        uartCfg = status.uartCfg;
        uartRecvByte = status.uartRecvByte;
        uartRecvFrame = status.uartRecvFrame;
        uartSendByte = status.uartSendByte;
        uartSendFrame = status.uartSendFrame;
        uartFailByte = status.uartFailByte;
        uartFailFrame = status.uartFailFrame;
    }
};
