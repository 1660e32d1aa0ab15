/*
 * On a true state, asks the frame's device for the PID through sycCmdGet_PID; on false it only
 * logs. Both branches hide the waiting view.
 */
package iotservice.ui.serial;

import common.Callback;

import iotservice.ui.Waiting;

class FrameSerialGprsClosure29
  implements Callback
{
  final FrameSerialGprs frame;

  FrameSerialGprsClosure29(FrameSerialGprs frame)
  {
    this.frame = frame;
  }

  public void cb(boolean state)
  {
    if (state)
    {
      this.frame.device.sycCmdGet_PID();
      Waiting.hideView();
    }
    else
    {
      ELog.Log(0, "GetinCmd OK!");
      Waiting.hideView();
    }
  }
}
