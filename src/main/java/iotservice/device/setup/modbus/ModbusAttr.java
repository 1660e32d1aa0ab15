/*
 * Describes one Modbus data point: function code, start register, register count, value type, byte
 * order and range, with value holding the read result.
 */
package iotservice.device.setup.modbus;

public class ModbusAttr {
	public String name = "";
	public int type = 0;
	public int byteOrder = 0;
	public int funcId = 1;
	public int registAddr;
	public int registNum;
	public double max;
	public double min;
	public Object value;
	
	public ModbusAttr() {
	}
	
	public ModbusAttr clone() {
		ModbusAttr clone = new ModbusAttr();
		clone.name = name;
		clone.type = type;
		clone.byteOrder = byteOrder;
		clone.funcId = funcId;
		clone.registAddr = registAddr;
		clone.registNum = registNum;
		clone.max = max;
		clone.min = min;
		return clone;
	}
	
	public void copy(ModbusAttr ma) {
		type = ma.type;
		byteOrder = ma.byteOrder;
		funcId = ma.funcId;
		registAddr = ma.registAddr;
		registNum = ma.registNum;
		max = ma.max;
		min = ma.min;
	}
	
	public int getFuncIdRegAddr() {
		// Sort key joining function code and address, e.g. funcId 3 and registAddr 40 give 300040.
		return funcId * 100000 + registAddr;
	}
}
