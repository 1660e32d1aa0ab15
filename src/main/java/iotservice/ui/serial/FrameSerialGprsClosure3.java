/*
 * Handles the serial port open/close button. It reads port settings from the frame's combo boxes
 * and applies them to the shared SerialItf instance. It then opens or closes the port, and keeps
 * isConnected and the buttons in step with the result.
 */
package iotservice.ui.serial;

import iotservice.itf.serial.SerialItf;
import iotservice.ui.DlgAlert;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import util.EUtil;
import util.Lang;

class FrameSerialGprsClosure3
  implements ActionListener
{
  final FrameSerialGprs frame;

  FrameSerialGprsClosure3(FrameSerialGprs frame)
  {
    this.frame = frame;
  }

  public void actionPerformed(ActionEvent arg0)
  {
    SerialItf serialItf = SerialItf.sharedInstance();
    String pcCom = (String)this.frame.combPCCom.getSelectedItem();
    // Numeric settings are parsed from the combo text with EUtil.strToi.
    int pcBaudrate = EUtil.strToi((String)this.frame.combPCBaudrate.getSelectedItem());
    int pcDatabits = EUtil.strToi((String)this.frame.combPCDatabits.getSelectedItem());
    int pcStopbits = EUtil.strToi((String)this.frame.combPCStopbits.getSelectedItem());
    String pcParity = (String)this.frame.combPCParity.getSelectedItem();

    // The settings are applied before the direction is known, so the close path also overwrites
    // them.
    serialItf.set(pcCom, pcBaudrate, pcDatabits, pcStopbits, pcParity);
    // The button label decides the direction, not isConnected: a label equal to the localized
    // open-port text means the port is currently closed.
    if (this.frame.btnPCComOpen.getText().equals(Lang.OPENCOM[Lang.lang]))
    {
      if (serialItf.connect())
      {
        // Settings are copied to the device only after a successful connect, so a failed attempt
        // keeps the last values that worked.
        this.frame.device.pcBaudrate = pcBaudrate;
        this.frame.device.pcDatabits = pcDatabits;
        this.frame.device.pcStopbits= pcStopbits;
        this.frame.device.pcParity = pcParity;
        this.frame.device.pcCOM = pcCom;
        ELog.Log(0, "UART Connected!");
        this.frame.isConnected = true;
        this.frame.updateButtons(this.frame.isConnected);
      }
      else
      {
        DlgAlert dlg = new DlgAlert(this.frame.getBounds(), 1, 
          Lang.ALERT[Lang.lang], 
          Lang.OPENCOMFAILED[Lang.lang], null);
        dlg.setVisible(true);
        ELog.Log(0, "UART Connect Failed!");
      }
    }
    else
    {
      serialItf.disconnect();
      ELog.Log(0, "UART disConnected!");
      this.frame.isConnected = false;
      this.frame.updateButtons(this.frame.isConnected);
    }
  }
}
