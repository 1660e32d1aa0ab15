/*
 * Timer task that ends the whole JVM with exit status 0 when run.
 */
package iotservice.ui;

import java.util.TimerTask;

class DlgSoftwareSettingClosure7 extends TimerTask
{
	final DlgSoftwareSetting setting;
	
	DlgSoftwareSettingClosure7(DlgSoftwareSetting dlg)
	{
		this.setting=dlg;
	}
	
	@Override
	public void run()
	{
        System.exit(0);
    }
}
