/*
 * Import completion callback. On state 0 it shows a finished alert, hides the component from
 * access$15 and hides the shared DlgStatus if that is showing; any other state does nothing.
 */
package iotservice.ui;

import iotservice.device.jcmd.JcmdCB;

import util.Lang;

class DlgEditGprsClosure13x1x1 implements JcmdCB {
    final DlgEditGprsClosure13x1 exportCallback;

    DlgEditGprsClosure13x1x1(DlgEditGprsClosure13x1 exportCallback) {
        this.exportCallback = exportCallback;
    }

    @Override
    public void cb(int state) {
        if (state == 0) {
            new DlgAlert(this.exportCallback.listener.dialog.getBounds(), 2, Lang.ALERTCONFIRM[Lang.lang], Lang.ALERTIMPORTFINISHED[Lang.lang], null).setVisible(true);
            DlgEditGprs.access$15().setVisible(false);
            DlgStatus status = DlgStatus.sharedInstance();
            // The null check covers there being no shared status instance.
            if (status != null && status.isVisible()) {
                status.setVisible(false);
            }
        }
    }
}
