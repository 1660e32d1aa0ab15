/*
 * Button handler that opens DlgRegistMode, seeded with the current txtSockHeartBeatCode text and
 * the device's product ID, then writes the chosen code back into that field.
 */
package iotservice.ui;

import iotservice.ui.serial.DlgRegistMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlgEditGprsClosure10 implements ActionListener {
    final DlgEditGprs dialog;

    DlgEditGprsClosure10(DlgEditGprs dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DlgRegistMode dlg = new DlgRegistMode(this.dialog.getBounds(), this.dialog.txtSockHeartBeatCode.getText(), this.dialog.device.status.productID);
        dlg.setVisible(true);
        // If the user does not confirm, the field keeps its old text.
        if (dlg.isConfirm) {
            this.dialog.txtSockHeartBeatCode.setText(dlg.registCode);
        }
    }
}
