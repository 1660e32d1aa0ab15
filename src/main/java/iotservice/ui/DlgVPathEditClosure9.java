/*
 * Hides the owning DlgVPathEdit when the button is pressed; the dialog is not disposed.
 */
package iotservice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlgVPathEditClosure9 implements ActionListener
{
	final DlgVPathEdit edit;
	
	DlgVPathEditClosure9(DlgVPathEdit e)
	{
		this.edit=e;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
        this.edit.setVisible(false);
    }
}
