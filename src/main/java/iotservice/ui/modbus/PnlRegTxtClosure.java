/*
 * Hover listener for field 0: entering stores a DlgInfo built from pointer screen position and
 * field text, then shows it; exiting hides the stored dialog.
 */
package iotservice.ui.modbus;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PnlRegTxtClosure extends MouseAdapter {
	final PnlRegTxt pnl;
	
	PnlRegTxtClosure(PnlRegTxt txt){
		super();
		this.pnl = txt;
	}
	public void mouseEntered(MouseEvent e) {
		PnlRegTxt.access$1(pnl, DlgInfo.sharedInstance(e.getXOnScreen(), e.getYOnScreen(), PnlRegTxt.access$0(pnl).getText()));
		PnlRegTxt.access$2(pnl).setVisible(true);
	}
	public void mouseExited(MouseEvent e) {
		PnlRegTxt.access$2(pnl).setVisible(false);
	}
}
