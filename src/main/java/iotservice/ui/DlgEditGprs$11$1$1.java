/*
 * Finishes the configuration write begun by DlgEditGprsClosure11x1, copying the edited clone into
 * dialog.device only when the command returns 0.
 */
package iotservice.ui;

import iotservice.device.Device;
import iotservice.device.jcmd.JcmdCB;

class DlgEditGprs$11$1$1 implements JcmdCB {
    final DlgEditGprsClosure11x1 alertCallback;
    private final Device newDev;

    DlgEditGprs$11$1$1(DlgEditGprsClosure11x1 alertCallback, Device device) {
        this.alertCallback = alertCallback;
        this.newDev = device;
    }

    @Override
    public void cb(int state) {
        // Copying before refreshing lets udpateDlgStatus see the new values. State 8 skips both
        // branches, while other nonzero states only hide the component from access$15.
        if (state == 0) {
            this.alertCallback.listener.dialog.device.copy(this.newDev);
            DlgEditGprs.access$15().setVisible(false);
            DlgHelper.udpateDlgStatus(this.alertCallback.listener.dialog.device);
        } else if (state != 8) {
            System.out.println("Update Do nothing!");
            DlgEditGprs.access$15().setVisible(false);
        }
    }
}
