/*
 * A mouse handler for the main device table. A right click opens a PopMenu for the selected MAC at
 * the click point, and enables its Modbus entry when that device's product ID supports Modbus. Any
 * other button passes the click to doTableSelect.
 */
package iotservice.ui;

import iotservice.device.DevManager;
import iotservice.device.DevType;
import iotservice.device.Device;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import util.EUtil;

class FrameMainClosure34 extends MouseAdapter {
	
	final FrameMain main;
	
	FrameMainClosure34(FrameMain m) {
		main = m;
	}
	
	public void mouseClicked(MouseEvent e) {
		if(e.getButton() == MouseEvent.BUTTON3) {
			Rectangle bound = FrameMain.instance.getBounds();
			
			PopMenu popMenu = new PopMenu(main.selectMac);
			// Subtracting the frame's screen origin from the click's screen position gives
			// coordinates relative to FrameMain.instance, which is what show expects.
			popMenu.show(FrameMain.instance, e.getXOnScreen()-bound.x, e.getYOnScreen()-bound.y);
			
			// The menu is already showing by this point. A blank MAC, or a MAC with no matching
			// device, leaves the Modbus entry as PopMenu built it.
			if(!EUtil.isBlank(main.selectMac)) {
				DevManager devMan = DevManager.sharedInstance();
				Device dev = devMan.findDeviceByMac(main.selectMac);
				if(dev != null) {
					if(DevType.isSupportModbus(dev.status.productID)) 
						popMenu.setAppModbusEnable(true, main.selectMac);
				}
			}
		}
		else {
			main.doTableSelect(main.mainTable);
		}
	}
}
