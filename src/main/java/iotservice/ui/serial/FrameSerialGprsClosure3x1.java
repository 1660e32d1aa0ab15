/*
 * On a true state, calls sycCmdReadAll on the object returned by FrameSerialGprs.access$1 and
 * hides the waiting view. It calls FrameSerialGprs.access$2 only when the read returns true. A
 * false state just logs and hides the view.
 */
package iotservice.ui.serial;

import common.Callback;

import iotservice.ui.Waiting;

class FrameSerialGprsClosure3x1
  implements Callback
{
  final FrameSerialGprsClosure3 outer;

  FrameSerialGprsClosure3x1(FrameSerialGprsClosure3 outer)
  {
    this.outer = outer;
  }

  public void cb(boolean state)
  {
    if (state)
    {
      System.out.println("GetinCmd OK!");
      boolean sta = FrameSerialGprs.access$1(this.outer.frame).sycCmdReadAll();
      
      // The view is hidden before the result is checked, so it closes whether the read succeeds or
      // fails.
      Waiting.hideView();
      if (sta)
      {
        System.out.println("ReadUart End!");
        FrameSerialGprs.access$2(this.outer.frame);
      }
      else
      {
        System.out.println("ReadUart Failed!");
      }
    }
    else
    {
      ELog.Log(0, "GetinCmd OK!");
      Waiting.hideView();
    }
  }
}
