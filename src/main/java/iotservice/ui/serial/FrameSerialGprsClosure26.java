/*
 * Lets the user edit the socket heartbeat code in the registration-mode dialog, seeded with the
 * field's text and the device product ID.
 */
package iotservice.ui.serial;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FrameSerialGprsClosure26
  implements ActionListener
{
  final FrameSerialGprs frame;

  FrameSerialGprsClosure26(FrameSerialGprs frame)
  {
    this.frame = frame;
  }

  public void actionPerformed(java.awt.event.ActionEvent e)
  {
    DlgRegistMode dlg = new DlgRegistMode(this.frame.getBounds(), this.frame.txtSockHeartBeatCode.getText(), this.frame.device.device.status.productID);
    dlg.setVisible(true);
    // The field is overwritten only when the dialog is confirmed.
    if (dlg.isConfirm)
      this.frame.txtSockHeartBeatCode.setText(dlg.registCode);
  }
}
