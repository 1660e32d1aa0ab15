/*
 * Ignores its state: it hides the waiting view, prints an end-of-read message and calls
 * FrameSerialGprs.access$2 on the frame, reached through two outer links.
 */
package iotservice.ui.serial;

import common.Callback;

import iotservice.ui.Waiting;

class FrameSerialGprsClosure3x1x1
  implements Callback
{
  final FrameSerialGprsClosure3x1 outer;

  FrameSerialGprsClosure3x1x1(FrameSerialGprsClosure3x1 outer)
  {
    this.outer = outer;
  }

  public void cb(boolean state)
  {
    Waiting.hideView();
    System.out.println("ReadUart End!");
    FrameSerialGprs.access$2(this.outer.outer.frame);
  }
}
