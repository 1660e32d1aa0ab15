/*
 * A reader thread that copies bytes from an input stream into a growable buffer, which readBuffer
 * drains whole in one call. Synchronized methods guard the buffer between the reader and
 * consumers, and an IOException disconnects the SerialItf singleton and reports STATE_DISCONNECT
 * to its callback.
 */
package iotservice.itf.serial;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class SerialRead implements Runnable
{
	/**
	 * The stream is static, so each new SerialRead replaces it for all instances.
	 */
	private static InputStream in;
	private byte[] dataBuffer = new byte[2048];
	private int dataLen = 0;
	private boolean toClose = false;

	public SerialRead(InputStream in)
	{
		SerialRead.in = in;
	}

	public synchronized int getDataLen()
	{
		return this.dataLen;
	}

	public synchronized ByteBuffer readBuffer()
	{
		byte[] b = new byte[this.dataLen];
		System.arraycopy(this.dataBuffer, 0, b,0, this.dataLen);
		
		ByteBuffer buf = ByteBuffer.wrap(b);

		// Resetting the length hands out everything buffered at once.
		this.dataLen = 0;
		
		return buf;
	}

	public void setClose()
	{
		this.toClose = true;
	}
	
	private synchronized void writeBufer(byte[] b, int len)
	{
		if (this.dataLen + len > this.dataBuffer.length)
		{
			// Grows to double size or to the exact need, whichever is larger: 2048 holding 2000
			// plus 1024 new gives 4096.
			byte[] nb = new byte[Math.max(this.dataBuffer.length * 2, this.dataLen + len)];
			System.arraycopy(this.dataBuffer, 0, nb, 0, this.dataLen);
			this.dataBuffer = nb;
		}
		System.arraycopy(b, 0, this.dataBuffer, this.dataLen, len);
		this.dataLen += len;
	}

	@Override
	public void run()
	{
		byte[] buffer = new byte[1024];
		int len = -1;
		System.out.println("SerialRead thread start!");
		try
		{
			while ((len = SerialRead.in.read(buffer)) > -1)
			{
				// The close flag is only seen after a read returns.
				if(this.toClose)
				{
					break;
				}
				if (len > 0)
				{
					writeBufer(buffer, len);
					System.out.println("Read len:"+len);
				}
			}
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			SerialItf itf = SerialItf.sharedInstance();
			itf.disconnect();
			SerialReadCB cb = itf.getCallback();
			if(cb != null)
			{
				cb.cb(SerialItf.STATE_DISCONNECT,null);
			}			
		}
		
		System.out.println("SerialRead thread end!");
	}

}
