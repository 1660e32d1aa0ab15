/*
 * Ignores its state and always shows an information alert, placed from the frame's bounds through
 * the outer listener, saying clearing the default succeeded.
 */
package iotservice.ui.serial;

import common.Callback;

import iotservice.ui.DlgAlert;

import util.Lang;

class FrameSerialGprsClosure29x1
  implements Callback
{
  final FrameSerialGprsClosure29 outer;

  FrameSerialGprsClosure29x1(FrameSerialGprsClosure29 outer)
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
