/*
 * Button handler that opens DlgRegistMode, seeded with the txtRegistCode text and the device's
 * product ID. It copies the returned registCode back only when isConfirm is set.
 */
package iotservice.ui;

import iotservice.ui.serial.DlgRegistMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlgEditGprsClosure9 implements ActionListener {
    final DlgEditGprs dialog;

    DlgEditGprsClosure9(DlgEditGprs dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DlgRegistMode dlg = new DlgRegistMode(this.dialog.getBounds(), this.dialog.txtRegistCode.getText(), this.dialog.device.status.productID);
        dlg.setVisible(true);
        if (dlg.isConfirm) {
            this.dialog.txtRegistCode.setText(dlg.registCode);
        }
    }
}
