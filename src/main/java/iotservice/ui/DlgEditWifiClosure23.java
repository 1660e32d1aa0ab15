/*
 * Item listener that calls combVPNChanged on the edit dialog only when an item becomes selected,
 * skipping the matching deselection event.
 */
package iotservice.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DlgEditWifiClosure23 implements ItemListener {
    final DlgEditWifi wifi;
    
	DlgEditWifiClosure23(DlgEditWifi wifi) {
    	this.wifi = wifi;
    }

    @Override
    public void itemStateChanged (ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
        	this.wifi.combVPNChanged();
        }
    }
}
