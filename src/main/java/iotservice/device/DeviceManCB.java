/*
 * Callback for DevManager.deviceEach; returning false stops the iteration.
 */
package iotservice.device;

public interface DeviceManCB {
	public boolean cb(Device dev);
}
