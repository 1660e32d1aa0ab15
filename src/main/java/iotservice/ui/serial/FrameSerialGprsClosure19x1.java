/*
 * Ignores its state and always shows an information alert, placed from the frame's bounds, saying
 * that clearing the default succeeded.
 */
package iotservice.ui.serial;

import common.Callback;

import iotservice.ui.DlgAlert;

import util.Lang;

class FrameSerialGprsClosure19x1
  implements Callback
{
  final FrameSerialGprsClosure19 outer;

  FrameSerialGprsClosure19x1(FrameSerialGprsClosure19 outer)
  {
    this.outer = outer;
  }

  public void cb(boolean state)
  {
    DlgAlert alert = new DlgAlert(this.outer.frame.getBounds(), 2, Lang.INFOMATION[Lang.lang], 

      Lang.CLEARDEFAULTOK[Lang.lang], null);
    alert.setVisible(true);
  }
}
