/*
 * Callback whose cb ignores the result and does nothing.
 */
package iotservice.ui.serial;

import common.Callback;

class FrmMainSerailClosure25x1 implements Callback {

	public void cb(boolean ret) {
	}
}
