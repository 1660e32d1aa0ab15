/*
 * A per-device callback that keeps the main table in step. An unknown MAC gets a new row. A device
 * whose state moved relative to the RowLocal and RowOnline markers is removed and re-added. Any
 * other device is updated in its row. It always returns true.
 */
package iotservice.ui;

import iotservice.device.Device;
import iotservice.device.DeviceManCB;

import javax.swing.table.DefaultTableModel;

class FrameMainClosure35 implements DeviceManCB {
	
	final FrameMain main;
	
	FrameMainClosure35(FrameMain m) {
		main = m;
	}

	@Override
	public boolean cb(Device dev) {
		int atRow = main.isInTable(dev.status.mac);
		if(atRow < 0) {
			main.addOneRow(dev);
			main.reNumbering();
		}
		else {
			// Removing and re-adding a row shifts row positions, so the numbering and both markers
			// are recomputed afterwards. Later calls then compare against the current layout.
			if(main.stateUpdated(dev, atRow, main.RowLocal, main.RowOnline)) {
				DefaultTableModel model = (DefaultTableModel) main.mainTable.getModel();
				model.removeRow(atRow);
				main.addOneRow(dev);
				
				main.reNumbering();
				
				main.RowLocal = main.getRowLocal();
				main.RowOnline = main.getRowOnline();
			}
			else {
				main._updateOne(dev, atRow);
			}
		}
		
		return true;
	}
	
}
