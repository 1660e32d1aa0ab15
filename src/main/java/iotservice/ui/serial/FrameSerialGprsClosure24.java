/*
 * Opens the header editor that matches the protocol in the socket protocol combo box, working on
 * socket setup "A". The editable copy is kept in the frame's sockHttpNew field. It is cloned from
 * the device setup on first use and reused after that, so edits from earlier dialogs carry over.
 * Each branch writes the chosen protocol into the copy before passing it to its dialog.
 */
package iotservice.ui.serial;

import iotservice.device.setup.SockSetup;
import iotservice.ui.DlgHttpHead;
import iotservice.ui.DlgWSHead;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FrameSerialGprsClosure24
  implements ActionListener
{
  final FrameSerialGprs frame;

  FrameSerialGprsClosure24(FrameSerialGprs frame)
  {
    this.frame = frame;
  }

  public void actionPerformed(java.awt.event.ActionEvent arg0)
  {
    SockSetup sock = this.frame.device.device.findSockSetup("A");
    // If the device has no setup named "A", the click does nothing.
    if (sock != null)
    {
      if (this.frame.sockHttpNew == null)
        this.frame.sockHttpNew = SockSetup.clone(sock, this.frame.device.device.status.productID);
      String proto = (String)this.frame.combSockProto.getSelectedItem();
      // Matching ignores case. Any protocol other than these four opens no dialog, but the copy
      // may already have been created.
      if (proto.equalsIgnoreCase("HTTP"))
      {
        this.frame.sockHttpNew.protocol = proto;
        DlgHttpHead dlg = new DlgHttpHead(this.frame.getBounds(), this.frame.sockHttpNew);
        dlg.setVisible(true);
      }
      else if (proto.equalsIgnoreCase("WEBSOCKET"))
      {
        this.frame.sockHttpNew.protocol = proto;
        DlgWSHead dlg = new DlgWSHead(this.frame.getBounds(), this.frame.sockHttpNew);
        dlg.setVisible(true);
      }
      else if (proto.equalsIgnoreCase("MQTT"))
      {
        this.frame.sockHttpNew.protocol = proto;
        DlgSerialMqttHead dlg = new DlgSerialMqttHead(this.frame.getBounds(), this.frame.sockHttpNew);
        dlg.setVisible(true);
      }
      else if (proto.equalsIgnoreCase("ALI-IOT"))
      {
        this.frame.sockHttpNew.protocol = proto;
        DlgSerialAlitHead dlg = new DlgSerialAlitHead(this.frame.getBounds(), this.frame.sockHttpNew);
        dlg.setVisible(true);
      }
    }
  }
}
