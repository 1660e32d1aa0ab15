/*
 * A timer task that, on each run, marks the main frame as initialised and syncs servConnected with
 * the bridge state, calling setConnected only when that state changes, and then calls update.
 */
package iotservice.ui;

import iotservice.itf.ItfManager;

import java.util.TimerTask;

class FrameMainClosure31 extends TimerTask {
	
	final FrameMain main;
	
	FrameMainClosure31(FrameMain m) {
		main = m;
	}
	
	@Override
	public void run() {
		main.inited = true;
		
		ItfManager itfMan = ItfManager.sharedInstance();
		if(itfMan.isBridgeConnected() != main.servConnected) {
			main.servConnected = itfMan.isBridgeConnected();
			main.setConnected(main.servConnected);
		}
		
		main.update();
	}
}
