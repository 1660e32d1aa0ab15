/*
 * Item listener that forwards selection changes to the dialog's combSecurityChanged.
 */
package iotservice.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DlgEditGprsClosure11 implements ItemListener {
    final DlgEditGprs dialog;

    DlgEditGprsClosure11(DlgEditGprs dialog) {
        this.dialog = dialog;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // State change 1 is ItemEvent.SELECTED, so deselection events are ignored.
        if (e.getStateChange() == 1) {
            this.dialog.combSecurityChanged();
        }
    }
}
