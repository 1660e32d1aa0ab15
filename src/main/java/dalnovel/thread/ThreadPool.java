/*
 * Wraps one shared ThreadPoolExecutor that runs a ProcThread for each received buffer. Init must
 * run before DoProcess. Otherwise execute hits a null pool, and the exception is only logged.
 */
package dalnovel.thread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ThreadPool {
	private static Logger logger = Logger.getLogger(ThreadPool.class);
	private static ThreadPool instance = new ThreadPool();
	private ThreadPoolExecutor thPool;
	
	private int lagestSize = 0;
	
	private ThreadPool() {
		
	}
	
	public static ThreadPool SharedInstance() {
		return instance;
	}
	
	/**
	 * Threads above coreNum exit after 30 seconds idle. The queue is bounded at queueSize.
	 */
	public boolean Init(int coreNum, int maxNum, int queueSize) {
		thPool = new ThreadPoolExecutor(coreNum,
				maxNum,
				30, TimeUnit.SECONDS, 
				new ArrayBlockingQueue<Runnable>(queueSize));
		
		return true;
	}
	
	public void DoProcess(int itfType, byte[] bRecv, String strIp, int port) {
		try {
			// When maxNum threads are busy and the queue is full, execute throws, and the catch
			// below logs it and drops the buffer.
			thPool.execute(new ProcThread(itfType, bRecv, strIp, port));
			
			//monitor
			int max = thPool.getLargestPoolSize();
			// The log line is written only when the pool reaches a new largest size.
			if (max > lagestSize)
			{
				lagestSize = max;
				logger.error("Water Mark="+lagestSize);
			}
		} 
		catch (Exception e) {
			logger.error("DoProcess:", e);
		}
	}
	
	public int getWaterMark()
	{
		return lagestSize;
	}
}
