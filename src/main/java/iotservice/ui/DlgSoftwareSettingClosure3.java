/*
 * Enables or disables the SMTP host, port, account, password and send-list fields of the shared
 * DlgSoftwareSetting to match the email combo box, acting only on the newly selected item.
 */
package iotservice.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import util.EUtil;

class DlgSoftwareSettingClosure3 implements ItemListener
{
	final DlgSoftwareSetting setting;
	
	DlgSoftwareSettingClosure3(DlgSoftwareSetting dlg)
	{
		this.setting=dlg;
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) 
	{
		if( e.getStateChange() == ItemEvent.SELECTED ) 
		{
			// Index 0 enables all five fields; any other index disables them.
			if( setting.combEmailEnable.getSelectedIndex()==0 )
			{
				EUtil.textEnable(setting.txtSMTPHost);
				EUtil.textEnable(setting.txtSMTPPort);
				EUtil.textEnable(setting.txtEmailAccount);
				EUtil.textEnable(setting.txtEmailPassword);
				EUtil.textEnable(setting.txtEmailSendList);
			}
			else
			{
				EUtil.textDisable(setting.txtSMTPHost);
				EUtil.textDisable(setting.txtSMTPPort);
				EUtil.textDisable(setting.txtEmailAccount);
				EUtil.textDisable(setting.txtEmailPassword);
				EUtil.textDisable(setting.txtEmailSendList);
			}
		}
	}
}
