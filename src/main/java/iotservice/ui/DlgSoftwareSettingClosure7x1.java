/*
 * Callback run after an AutoUpgrade version check. It writes the fetched version in bold into the
 * component returned by access$13. It then colours that text and sets the component from access$14
 * according to whether an upgrade applies.
 */
package iotservice.ui;

import common.Callback;

import iotservice.IOTService;
import iotservice.main.AutoUpgrade;

import java.awt.Color;

class DlgSoftwareSettingClosure7x1 implements Callback
{
	final DlgSoftwareSettingClosure7 parent;
	private final AutoUpgrade au;
	
	DlgSoftwareSettingClosure7x1(DlgSoftwareSettingClosure7 o, AutoUpgrade au)
	{
		this.parent=o;
		this.au=au;
	}
	
	@Override
	public void cb(boolean checkOK)
	{
		DlgSoftwareSetting.access$13(parent.setting).setText("<html><b>"+au.getVersion()+"</html>");
		// Upgrade is flagged only for a zip package (case ignored) whose version checkVersion
		// rejects against IOTService.version, giving red text and an enabled orange access$14
		// component; otherwise black text and a disabled grey one.
		if(au.getFileType().equalsIgnoreCase("zip") && !au.checkVersion(IOTService.version))
		{
			DlgSoftwareSetting.access$13(parent.setting).setForeground(Color.red);
			DlgSoftwareSetting.access$14(parent.setting).setEnabled(true);
			DlgSoftwareSetting.access$14(parent.setting).setBackground(Color.orange);
		}
		else
		{
			DlgSoftwareSetting.access$13(parent.setting).setForeground(Color.black);
			DlgSoftwareSetting.access$14(parent.setting).setEnabled(false);
			DlgSoftwareSetting.access$14(parent.setting).setBackground(Color.lightGray);
		}
	}
}
