/*
 * Forwards a button press to addVPathD2D on the owning DlgVPathEdit.
 */
package iotservice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlgVPathEditClosure8 implements ActionListener
{
	final DlgVPathEdit edit;
	
	DlgVPathEditClosure8(DlgVPathEdit e)
	{
		this.edit=e;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		this.edit.addVPathD2D();
    }
}
