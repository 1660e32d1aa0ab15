/*
 * Command callback: state 0 refreshes the GPRS status view and hides the waiting indicator; any
 * other state shows a connection-failed alert and hides the status dialog.
 */
package iotservice.ui;

import iotservice.device.jcmd.JcmdCB;

import util.Lang;

class DlgStatusGprsClosure6x1 implements JcmdCB
{
	final DlgStatusGprsClosure6 parent;
	
	DlgStatusGprsClosure6x1(DlgStatusGprsClosure6 o)
	{
		this.parent=o;
	}
	
	@Override
	public void cb(int state)
	{
		if(state==0)
		{
			parent.gprs.viewUpdate();
			Waiting.hideView();
		}
		else
		{
			DlgAlert dlg=new DlgAlert(parent.gprs.getBounds(),1,Lang.ALERTCONNFAILED[Lang.lang],Lang.ALERTDOAGAIN[Lang.lang],null);
			Waiting.hideView();
			dlg.setVisible(true);
			parent.gprs.setVisible(false);
		}
	}
}
