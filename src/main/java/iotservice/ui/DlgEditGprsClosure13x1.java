/*
 * Export callback that hides the waiting view, then shows an information alert: success for state
 * 0, failure for any other state.
 */
package iotservice.ui;

import iotservice.device.jcmd.JcmdCB;

import util.Lang;

class DlgEditGprsClosure13x1 implements JcmdCB {
    final DlgEditGprsClosure13 listener;

    DlgEditGprsClosure13x1(DlgEditGprsClosure13 listener) {
        this.listener = listener;
    }

    @Override
    public void cb(int state) {
        // The waiting view is hidden whatever the outcome.
        Waiting.hideView();
        DlgAlert alert;
        if (state == 0) {
            alert = new DlgAlert(this.listener.dialog.getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.ALERTEXPORTOK[Lang.lang], null);
        } else {
            alert = new DlgAlert(this.listener.dialog.getBounds(), 2, Lang.INFOMATION[Lang.lang], Lang.ALERTEXPORTFAIL[Lang.lang], null);
        }
        alert.setVisible(true);
    }
}
