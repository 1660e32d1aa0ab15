/*
 * Holds a device's identity and whether it is currently online.
 */
package iotservice.device.setup.modbus;

public class ModbusStatus {
	public String name = "";
	public String driver = "MODBUS-RTU";
	public int port;
	public int devId;
	public boolean online = false;
}
