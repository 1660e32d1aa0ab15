/*
 * Renders a device-table version cell from a value of the form "mac#version", marking the text
 * with the device's upgrade or update state.
 */
package iotservice.ui;

import iotservice.device.DevManager;
import iotservice.device.Device;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

import util.Lang;

public class VersionColRender extends JTextField implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setEditable(false);
		// The value must be a String; with no '#', the whole value is taken as the MAC and the
		// version is empty.
		String str = (String) value;
		String[] splits = str.split("#");
		String mac = splits[0];
		String version = "";
		if(splits.length > 1) {
			version = splits[1];
		}
		DevManager devMan = DevManager.sharedInstance();
		Device dev = devMan.findDeviceByMac(mac);
		// Precedence is firmware upgrading (red), then web upgrading (black), then a failed
		// checkVersion (red, new version), then the plain version.
		if(dev != null && dev.upgrading) {
			setForeground(Color.red);
			setText(version + " " + Lang.UPGRADING[Lang.lang]);
		} else if(dev != null && dev.upgradingWeb) {
			setForeground(Color.black);
			setText(version + " " + Lang.UPGRADINGWEB[Lang.lang]);
		} else if((dev != null) && (dev.checkVersion() == false)) {
			setForeground(Color.red);
			setText(version + " " + Lang.NEWVERSION[Lang.lang]);
		} else {
			setForeground(Color.black);
			setText(version);
		}
		
		// Selected rows get a light blue background, all others white.
		if (isSelected) {
			setBackground(new Color(184, 207, 229));
		} else {
			setBackground(Color.white);
		}
		return this;
	}
}
