/*
 * Lets the user pick the socket registration code in the registration-mode dialog, starting from
 * the field's current text and the device product ID.
 */
package iotservice.ui.serial;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FrameSerialGprsClosure25
  implements ActionListener
{
  final FrameSerialGprs frame;

  FrameSerialGprsClosure25(FrameSerialGprs frame)
  {
    this.frame = frame;
  }

  public void actionPerformed(java.awt.event.ActionEvent e)
  {
    DlgRegistMode dlg = new DlgRegistMode(this.frame.getBounds(), this.frame.txtSockRegistCode.getText(), this.frame.device.device.status.productID);
    dlg.setVisible(true);
    // The field is overwritten only when the dialog is confirmed.
    if (dlg.isConfirm)
      this.frame.txtSockRegistCode.setText(dlg.registCode);
  }
}
