/*
 * Timer task that reports the result of an auto-detect run. It reads a status code from
 * FrameSerialGprs.access$44. For each recognised code it shows an alert and resets the detect
 * button label. Any other code leaves the UI unchanged.
 */
package iotservice.ui.serial;

import iotservice.ui.DlgAlert;

import java.util.TimerTask;

import util.Lang;

class FrameSerialGprsClosure31 extends TimerTask
{
  final FrameSerialGprs frame;

  FrameSerialGprsClosure31(FrameSerialGprs frame)
  {
    this.frame = frame;
  }

  public void run() {
    int state = FrameSerialGprs.access$44(this.frame);
    // Code 0 fills the combo boxes from the settings stored on the frame's device, turning numbers
    // into strings through concatenation, and marks the frame connected.
    if (state == 0) {
      DlgAlert alert = new DlgAlert(this.frame.getBounds(), 1, 
        Lang.INFOMATION[Lang.lang], 
        Lang.ALERTAUTODETECTOK[Lang.lang], null);
      alert.setVisible(true);
      this.frame.combPCBaudrate.setSelectedItem("" + this.frame.device.pcBaudrate);
      this.frame.combPCDatabits.setSelectedItem("" + this.frame.device.pcDatabits);
      this.frame.combPCStopbits.setSelectedItem("" + this.frame.device.pcStopbits);
      this.frame.combPCParity.setSelectedItem(this.frame.device.pcParity);
      this.frame.isConnected = true;
      this.frame.updateButtons(this.frame.isConnected);
      this.frame.btnAutoCheck.setText(Lang.AUTODETECT[Lang.lang]);
    } else if (state == -2) {
      DlgAlert alert = new DlgAlert(this.frame.getBounds(), 1, 
        Lang.ALERT[Lang.lang], Lang.ALERTAUTODETECTNOK[Lang.lang], null);
      alert.setVisible(true);
      this.frame.btnAutoCheck.setText(Lang.AUTODETECT[Lang.lang]);
    } else if (state == -1){
      DlgAlert alert = new DlgAlert(this.frame.getBounds(), 1, 
        Lang.ALERT[Lang.lang], 
        Lang.OPENCOMFAILED[Lang.lang], null);
      alert.setVisible(true);
      this.frame.btnAutoCheck.setText(Lang.AUTODETECT[Lang.lang]);
    }else if (state == -3) {
      DlgAlert alert = new DlgAlert(this.frame.getBounds(), 1, 
        Lang.ALERT[Lang.lang], 
        Lang.ALERTAUTODETECTSTOP[Lang.lang], null);
      alert.setVisible(true);
      this.frame.btnAutoCheck.setText(Lang.AUTODETECT[Lang.lang]);
    }
  }
}
