/*
 * Opens the registration-code dialog for the UART heartbeat code, seeded with the text field's
 * current value and the device product ID.
 */
package iotservice.ui.serial;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FrameSerialGprsClosure18
  implements ActionListener
{
  final FrameSerialGprs frame;

  FrameSerialGprsClosure18(FrameSerialGprs frame)
  {
    this.frame = frame;
  }

  public void actionPerformed(java.awt.event.ActionEvent e)
  {
    DlgRegistMode dlg = new DlgRegistMode(this.frame.getBounds(), this.frame.txtUartHeartBeatCode.getText(), this.frame.device.device.status.productID);
    dlg.setVisible(true);
    // Cancelling the dialog leaves the field unchanged.
    if (dlg.isConfirm)
      this.frame.txtUartHeartBeatCode.setText(dlg.registCode);
  }
}
