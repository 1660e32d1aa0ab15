/*
 * A timer task that checks the owner's buffered data: once at least atLeast bytes are there or
 * waited has reached total, it reads the buffer and passes it to the callback with STATE_READ.
 * Otherwise it calls access$1 with waited advanced by step.
 */
package iotservice.itf.serial;

import java.nio.ByteBuffer;
import java.util.TimerTask;

class SerialItfClosure extends TimerTask
{
	final SerialItf owner;
	private final int atLeast;//期望最少读到的数据长度
	private final int waited;//已经等待的时间
	private final int total;//总共等待时间
	private final SerialReadCB cb;
	private final int step;//等待间隔
	
	SerialItfClosure(SerialItf itf,int atLeast,int waited,int total,SerialReadCB cb,int step)
	{
		this.owner = itf;
		this.atLeast = atLeast;
		this.waited = waited;
		this.total = total;
		this.cb = cb;
		this.step = step;
	}

	@Override
	public void run()
	{
		int dataLen = SerialItf.access$0(this.owner).getDataLen();
		if(dataLen>=atLeast||waited>=total)
		{
			SerialItf.access$2(this.owner);			
			ByteBuffer buffer = SerialItf.access$0(this.owner).readBuffer();
			this.cb.cb(SerialItf.STATE_READ,buffer);
		}
		else
		{
			SerialItf.access$1(this.owner, this.cb,waited+this.step,this.total,this.step,this.atLeast);		
		}
	}
	
}
