/*
 * Button handler that hides the shared DlgEditGprs.instance, not the dialog it was built with.
 */
package iotservice.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlgEditGprsClosure15 implements ActionListener {
    final DlgEditGprs dialog;

    DlgEditGprsClosure15(DlgEditGprs dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DlgEditGprs.instance.setVisible(false);
    }
}
