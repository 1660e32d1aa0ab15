/*
 * Timer task that terminates the JVM with status 0 as soon as it runs.
 */
package iotservice.ui;

import java.util.TimerTask;

class DlgSoftwareSettingClosure8 extends TimerTask
{
	final DlgSoftwareSetting setting;
	
	DlgSoftwareSettingClosure8(DlgSoftwareSetting dlg)
	{
		this.setting=dlg;
	}
	
	@Override
	public void run()
	{
        System.exit(0);
    }
}
