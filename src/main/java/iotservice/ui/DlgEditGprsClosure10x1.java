/*
 * Alert callback that, on state 1, clones the object from access$5 and passes the clone to
 * access$13. It then starts doSetConfig with a DlgEditGprs$10$1$1, which applies the clone once
 * the write succeeds.
 */
package iotservice.ui;

import iotservice.device.Device;

class DlgEditGprsClosure10x1 implements DlgAlertCB {
    final DlgEditGprsClosure10 listener;

    DlgEditGprsClosure10x1(DlgEditGprsClosure10 listener) {
        this.listener = listener;
    }

    @Override
    public void cb(int state) {
        if (state == 1) {
            System.out.println("Alert Confirmed");
            // Working on a clone leaves the live device unchanged if the write fails.
            Device newDev = Device.clone(DlgEditGprs.access$5(this.listener.dialog));
            DlgEditGprs.access$13(this.listener.dialog, newDev);
            DlgEditGprs.access$5(this.listener.dialog).doSetConfig(10000, new DlgEditGprs$10$1$1(this, newDev), newDev);
            return;
        }
        System.out.println("Alert Canceled");
    }
}
