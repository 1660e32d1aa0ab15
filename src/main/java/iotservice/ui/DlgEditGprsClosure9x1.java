/*
 * Alert callback that, on state 1, clones the object from access$5 and hands the clone to
 * access$11. It then starts doSetConfig, whose DlgEditGprs$9$1$1 callback applies the clone on
 * success.
 */
package iotservice.ui;

import iotservice.device.Device;

class DlgEditGprsClosure9x1 implements DlgAlertCB {
    final DlgEditGprsClosure9 listener;

    DlgEditGprsClosure9x1(DlgEditGprsClosure9 listener) {
        this.listener = listener;
    }

    @Override
    public void cb(int state) {
        if (state == 1) {
            System.out.println("Alert Confirmed");
            Device newDev = Device.clone(DlgEditGprs.access$5(this.listener.dialog));
            DlgEditGprs.access$11(this.listener.dialog, newDev);
            DlgEditGprs.access$5(this.listener.dialog).doSetConfig(10000, new DlgEditGprs$9$1$1(this, newDev), newDev);
            return;
        }
        // Any state other than 1 only logs the cancel.
        System.out.println("Alert Canceled");
    }
}
