/*
 * Defines a polling task: an id, an interval and the attribute names it reads.
 */
package iotservice.device.setup.modbus;

public class ModbusTask {
	public int taskId;
	public int interval;
	public String[] attrs;
	
	public ModbusTask clone() {
		ModbusTask clone = new ModbusTask();
		clone.taskId = taskId;
		clone.interval = interval;
		// Shares the same array, not a copy.
		clone.attrs = attrs;
		return clone;
	}
	
	public void copy(ModbusTask src) {
		taskId = src.taskId;
		interval = src.interval;
		attrs = src.attrs;
	}
}
