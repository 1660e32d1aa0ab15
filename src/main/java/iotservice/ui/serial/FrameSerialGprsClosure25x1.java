/*
 * Only a true state has an effect: it shows an information alert over the frame, reached through
 * the outer listener, saying the save as default succeeded.
 */
package iotservice.ui.serial;

import common.Callback;

import iotservice.ui.DlgAlert;

import util.Lang;

class FrameSerialGprsClosure25x1
  implements Callback
{
  final FrameSerialGprsClosure25 outer;

  FrameSerialGprsClosure25x1(FrameSerialGprsClosure25 outer)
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
