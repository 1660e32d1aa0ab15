/*
 * When the state is true, shows an information alert placed from the frame's bounds, confirming
 * the save as default; when false, it does nothing.
 */
package iotservice.ui.serial;

import common.Callback;

import iotservice.ui.DlgAlert;

import util.Lang;

class FrameSerialGprsClosure24x1
  implements Callback
{
  final FrameSerialGprsClosure24 outer;

  FrameSerialGprsClosure24x1(FrameSerialGprsClosure24 outer)
  {
    this.outer = outer;
  }

  public void cb(boolean state)
  {
    if (state)
    {
      DlgAlert dlg = new DlgAlert(this.outer.frame.getBounds(), 2, Lang.INFOMATION[Lang.lang], 

        Lang.SAVEASDEFAULTOK[Lang.lang], null);
      dlg.setVisible(true);
    }
  }
}
