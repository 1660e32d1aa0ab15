/*
 * Forwards a button press to addVPathD2D on the owning DlgVPathEditGprs.
 */
package iotservice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlgVPathEditGprsClosure8 implements ActionListener
{
	final DlgVPathEditGprs gprs;
	
	DlgVPathEditGprsClosure8(DlgVPathEditGprs o)
	{
		this.gprs=o;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		this.gprs.addVPathD2D();
    }
}
