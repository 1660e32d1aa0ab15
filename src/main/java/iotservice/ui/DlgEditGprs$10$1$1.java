/*
 * Finishes a configuration write begun by DlgEditGprsClosure10x1. It copies the edited clone
 * newDev into the object that access$5 returns for the dialog, but only when the command reports
 * success.
 */
package iotservice.ui;

import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;

class DlgEditGprs$10$1$1 implements JcmdCB {
    final DlgEditGprsClosure10x1 alertCallback;
    private final Device newDev;

    DlgEditGprs$10$1$1(DlgEditGprsClosure10x1 alertCallback, Device device) {
        this.alertCallback = alertCallback;
        this.newDev = device;
    }

    @Override
    public void cb(int state) {
        // State 0 copies the clone, hides the component from access$12 and refreshes the status
        // view. State 8 falls through both branches and changes nothing. Any other state only
        // hides the component.
        if (state == 0) {
            DlgEditGprs.access$5(this.alertCallback.listener.dialog).copy(this.newDev);
            DlgEditGprs.access$12().setVisible(false);
            DlgHelper.udpateDlgStatus(DlgEditGprs.access$5(this.alertCallback.listener.dialog));
        } else if (state != 8) {
            System.out.println("Update Do nothing!");
            DlgEditGprs.access$12().setVisible(false);
        }
    }
}
