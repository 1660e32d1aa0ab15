/*
 * When a new socket protocol is selected, gets the frame's currently selected socket setup and
 * passes it to the protocol change handler; deselection events are ignored.
 */
package iotservice.ui.serial;

import iotservice.device.setup.SockSetup;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FrameSerialGprsClosure20
  implements ItemListener
{
  final FrameSerialGprs frame;

  FrameSerialGprsClosure20(FrameSerialGprs frame)
  {
    this.frame = frame;
  }

  public void itemStateChanged(java.awt.event.ItemEvent e)
  {
    if (e.getStateChange() == 1)
    {
      SockSetup ss = this.frame.getSelectSockSetup();
      this.frame.combSockProtoChanged(ss);
    }
  }
}
