/*
 * Reacts only to selection events (value 1) and forwards each to the frame's socket connect-mode
 * change handler; deselection is ignored.
 */
package iotservice.ui.serial;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FrameSerialGprsClosure21
  implements ItemListener
{
  final FrameSerialGprs frame;

  FrameSerialGprsClosure21(FrameSerialGprs frame)
  {
    this.frame = frame;
  }

  public void itemStateChanged(java.awt.event.ItemEvent arg0)
  {
    if (arg0.getStateChange() == 1)
      this.frame.combSockConnectModeChanged();
  }
}
