/*
 * Hides the owning DlgVPathEditGprs on a button press without disposing it.
 */
package iotservice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlgVPathEditGprsClosure9 implements ActionListener
{
	final DlgVPathEditGprs gprs;
	
	DlgVPathEditGprsClosure9(DlgVPathEditGprs g)
	{
		this.gprs=g;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		this.gprs.setVisible(false);
    }
}
