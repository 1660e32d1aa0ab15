/*
 * Item listener that calls combEthWanChanged on the edit dialog only for SELECTED events, so one
 * change in the selection triggers it once.
 */
package iotservice.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DlgEditWifiClosure22 implements ItemListener {
    final DlgEditWifi wifi;
    
    DlgEditWifiClosure22(DlgEditWifi wifi) {
    	this.wifi = wifi;
    }

    @Override
    public void itemStateChanged (ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
        	this.wifi.combEthWanChanged();
        }
    }
}
