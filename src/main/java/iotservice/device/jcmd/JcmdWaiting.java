/*
 * Tracks one pending command at a time and runs its callback when reset gets the matching command
 * id or when the timer fires first. setWaiting passes a one-permit semaphore to EUtil.lock, and
 * reset and the timer task each pass it to EUtil.unlock.
 */
package iotservice.device.jcmd;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import util.EUtil;

public class JcmdWaiting
{
	private int waitingCid;
	private int waitingTimeout;//ms
	private JcmdCB callback;
	private Semaphore semaphore = new Semaphore(1);
	private Timer timer;
	
	public void setWaiting(int cid, int timeout, JcmdCB cb)
	{
		if(cb != null)
		{
			EUtil.lock(semaphore);
			
			synchronized(this)
			{
				waitingCid = cid;
				waitingTimeout = timeout;
				callback = cb;
				startTimer();
			}
		}
	}
	
	public void updateWaiting()
	{
		if((callback != null) && (waitingCid > 0))
		{
			stopTimer();
			startTimer();
		}
	}
	
	public void reset(int cid, int state)
	{
		JcmdCB cb;
		synchronized(this)
		{
			// A reply with another cid is ignored and leaves the semaphore held.
			if(waitingCid != cid)
				return;
			waitingCid = 0;
			waitingTimeout = 0;
			stopTimer();
			cb = callback;
		}
		EUtil.unlock(semaphore);
		
		if(cb != null)
			cb.cb(state);
	}
	
	private void startTimer()
	{
		if(timer == null)
			timer = new Timer();
		final Timer t = timer;
		
		timer.schedule(new TimerTask(){
			@Override
			public void run()
			{
				JcmdCB cb;
				synchronized(JcmdWaiting.this)
				{
					// A task from a timer that has since been replaced sees a different timer and
					// quits, so a late timeout can't clear a newer wait or release the semaphore a
					// second time.
					if(timer != t)
						return;
					waitingCid = 0;
					waitingTimeout = 0;
					stopTimer();
					cb = callback;
				}
				EUtil.unlock(semaphore);
				if(cb != null)
					cb.cb(Jcmd.JCMD_ERR_TIMEOUT);
			}
		}, waitingTimeout); //ms
	}
	
	private void stopTimer()
	{
		if(timer != null)
		{
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
}
