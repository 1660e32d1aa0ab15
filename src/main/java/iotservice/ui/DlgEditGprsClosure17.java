/*
 * Button handler that opens DlgHisPara, placed using this dialog's bounds and given the dialog's
 * device.
 */
package iotservice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlgEditGprsClosure17 implements ActionListener {
    final DlgEditGprs dialog;

    DlgEditGprsClosure17(DlgEditGprs dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new DlgHisPara(this.dialog.getBounds(), this.dialog.device).setVisible(true);
    }
}
