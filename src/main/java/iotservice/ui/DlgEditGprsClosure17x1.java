/*
 * Connection callback. Success refreshes the view through viewUpdate and hides the waiting view;
 * failure alerts the user and then hides the dialog.
 */
package iotservice.ui;

import iotservice.device.jcmd.JcmdCB;

import util.Lang;

class DlgEditGprsClosure17x1 implements JcmdCB {
    final DlgEditGprsClosure17 listener;

    DlgEditGprsClosure17x1(DlgEditGprsClosure17 listener) {
        this.listener = listener;
    }

    @Override
    public void cb(int state) {
        if (state == 0) {
            this.listener.dialog.viewUpdate();
            Waiting.hideView();
            return;
        }
        DlgAlert alert = new DlgAlert(this.listener.dialog.getBounds(), 1, Lang.ALERTCONNFAILED[Lang.lang], Lang.ALERTDOAGAIN[Lang.lang], null);
        Waiting.hideView();
        alert.setVisible(true);
        // The dialog is hidden only after the alert's setVisible call returns.
        this.listener.dialog.setVisible(false);
    }
}
