/*
 * A reader thread fills a fixed 4096-byte buffer from the serial input stream, and readBuffer
 * calls take bytes off its front. semaOperate guards the buffer and its length. semaHaveData gives
 * out a permit when the buffer goes from empty to holding data and when a reader leaves bytes
 * behind, so a waiting reader wakes only when there is something to take. Bytes that do not fit in
 * the free space are dropped.
 */
package iotservice.itf.serial;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

import util.EUtil;

public class SerialReadSync implements Runnable
{
	public final static int MAXLEN = 4096;
	private byte[] bufferTmp = new byte[1024];
	private InputStream in;
	private byte[] dataBuffer = new byte[SerialReadSync.MAXLEN];	
	private int dataLen = 0;
	private boolean toClose = false;
	
	private Semaphore semaHaveData = null;
	private Semaphore semaOperate = null;//读写互斥用

	public SerialReadSync(InputStream in, SerialItf itf)
	{
		this.in = in;
		semaHaveData = new Semaphore(0);
		semaOperate = new Semaphore(1);
	}

	public void setClose()
	{
		System.out.println("setClose!");
		this.toClose = true;
	}

	public int getDataLen()
	{
		EUtil.lock(semaOperate);
		int len = this.dataLen;
		EUtil.unlock(semaOperate);
		return len;
	}

	public ByteBuffer readBuffer(int len,int timeout)
	{
		// Returns null when no data permit is obtained within timeout.
		if (!EUtil.lock(semaHaveData,timeout))
		{
			return null;
		}
		EUtil.lock(semaOperate);
		if(this.dataLen < len)
		{
			len = this.dataLen;
		}
		byte[] b = new byte[len];
		System.arraycopy(this.dataBuffer, 0, b,0, len);		
		ByteBuffer buf = ByteBuffer.wrap(b);

		// E.g. 100 bytes buffered and len 4096 takes all 100 and releases no permit; len 30 moves
		// the remaining 70 to the front and puts the permit back.
		this.dataLen -= len;//仅剩余部分数据
		if(dataLen > 0)
		{
			System.arraycopy(dataBuffer,len,dataBuffer,0,dataLen);
			EUtil.unlock(semaHaveData);
		}		
		EUtil.unlock(semaOperate);
		
		return buf;
	}
	//读，如果暂时还是空，会一直阻塞等待有数据，应该确保有数据之后使用，否则有可能导致不了关闭
	public ByteBuffer readBuffer(int len)
	{
		EUtil.lock(semaHaveData);
		EUtil.lock(semaOperate);
		
		if(this.dataLen < len)
		{
			len = this.dataLen;
		}
		byte[] b = new byte[len];
		System.arraycopy(this.dataBuffer, 0, b,0, len);		
		ByteBuffer buf = ByteBuffer.wrap(b);

		this.dataLen -= len;//仅剩余部分数据
		if(dataLen > 0)
		{
			System.arraycopy(dataBuffer,len,dataBuffer,0,dataLen);
			EUtil.unlock(semaHaveData);
		}		
		EUtil.unlock(semaOperate);
		
		return buf;
	}
	
	private void writeBufer(byte[] b, int len)
	{
		EUtil.lock(semaOperate);
		int bufLeft = this.dataBuffer.length - this.dataLen;
		// E.g. 4000 bytes buffered and 200 arriving keeps only 96.
		if(bufLeft<len)
		{
			len = bufLeft;//放不下的就不会被读出来
		}
		boolean wasEmpty = (this.dataLen == 0);
		System.arraycopy(b, 0, this.dataBuffer, this.dataLen, len);
		this.dataLen += len;
		EUtil.unlock(semaOperate);
		// A permit is released only on the change from empty; while bytes remain, readers hand the
		// permit back themselves.
		if (wasEmpty && len > 0)
		{
			EUtil.unlock(semaHaveData);
		}
	}

	@Override
	public void run()
	{
		int len = -1;
		System.out.println("SerialRead thread start!");
		try
		{
			while ((len = this.in.read(this.bufferTmp)) > -1)
			{
				// The flag is checked only after a read returns, so closing relies on the port's
				// receive timeout.
				if (this.toClose)
				{
					System.out.println("SerialRead thread toClose!");
					break;
				}
				if (len > 0)
				{
					writeBufer(bufferTmp, len);
				}
			}
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}

		System.out.println("SerialRead thread end!");
	}

}
