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
			
			waitingCid = cid;
			waitingTimeout = timeout;
			callback = cb;
			startTimer();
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
		if(waitingCid == cid)
		{
			waitingCid = 0;
			waitingTimeout = 0;
			stopTimer();
			EUtil.unlock(semaphore);
			
			if(callback != null)
				callback.cb(state);
		}
	}
	
	private void startTimer()
	{
		if(timer == null)
			timer = new Timer();
		
		timer.schedule(new TimerTask(){
			@Override
			public void run()
			{
				EUtil.unlock(semaphore);
				//7: timeout state
				if(callback != null)
					callback.cb(7);
				
				waitingCid = 0;
				waitingTimeout = 0;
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
