/*
 * A process-wide singleton wrapping one gnu.io serial port. set stores the port settings; connect
 * opens the port with them, raises RTS and DTR and starts a SerialReadSync thread that buffers
 * incoming bytes; disconnect stops that reader and closes the port. Writes go straight to the
 * port's output stream, and every read pulls from the SerialReadSync buffer, so read methods need
 * a prior successful connect. A static semaphore serialises connect and disconnect.
 */
package iotservice.itf.serial;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

import util.EUtil;

public class SerialItf
{
	public static final int STATE_CONNECT = 0;
	public static final int STATE_READ = 1;
	public static final int STATE_DISCONNECT = 2;
	
	private static SerialItf instance = new SerialItf();

	/**
	 * These defaults apply if connect is called before set.
	 */
	private String portName = "COM3";// 端口
	private int baudRate = 115200;     // 波特率
	private int databits = 8;          // 数据位
	private int stopbits = 1;          // 停止位
	private int parity = 0;            // 校验位
	
	private SerialPort serialPort;
	private SerialReadSync serialReadSync;

	private boolean connected = false;

	// this is for Port use
	private CommPortIdentifier portIdentifier;
	private OutputStream out;
	
	private SerialReadCB callback;

	private SerialItf()
	{
	}

	public static SerialItf sharedInstance()
	{
		return instance;
	}

	public boolean isConnected()
	{
		return connected;
	}
	
	public void setCallback(SerialReadCB callback)
	{
		this.callback = callback;
	}
	
	public SerialReadCB getCallback()
	{
		return this.callback;
	}
	
	/**
	 * Parity text is matched case-sensitively against "None", "EVEN" and "ODD"; anything else,
	 * e.g. "none", gives no parity.
	 */
	public void set(String port, int baud, int db, int sb, String p)
	{
		this.portName = port;
		this.baudRate = baud;
		this.databits = db;
		this.stopbits = sb;
		
		if(p.equals("None"))
		{
			parity = SerialPort.PARITY_NONE;
		}
		else if(p.equals("EVEN"))
		{
			parity = SerialPort.PARITY_EVEN;
		}
		else if(p.equals("ODD"))
		{
			parity = SerialPort.PARITY_ODD;
		}
		else
		{
			this.parity = SerialPort.PARITY_NONE;
		}
	}
	
	/**
	 * Needs connect to have created the reader first.
	 */
	public int uartHasData()
	{
		return serialReadSync.getDataLen();
	}
	
	/**
	 * Does nothing when not connected; len must not exceed data.length, and the 100 ms sleep holds
	 * the caller after each write.
	 */
	public void uartSend(byte[] data, int len)
	{
		if (!connected)
			return;

		try
		{
			byte[] b = new byte[len];
			for (int i = 0; i < len; i++)
			{
				b[i] = data[i];
			}
			out.write(b);
			Thread.sleep(100);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	// sends in chunks of 10 bytes with a short pause between chunks
	public void uartSendSlow(byte[] data, int len, boolean is485)
	{
		if (!connected)
		{
			return;
		}

		try
		{
			Thread.sleep(10);
			// Chunks are 10 bytes: len 25 writes 10, 10, then a final 5 in a fresh array, and
			// exactly 10 remaining also goes through the final branch.
			int bufLen = 10;
			byte[] b = new byte[bufLen];
			int pos = 0;
			while (pos < len)
			{
				if ((len - pos) > bufLen)
				{
					System.arraycopy(data, pos, b,0, bufLen);
					out.write(b);
					Thread.sleep(1);
					pos += bufLen;
				}
				else
				{
					int tmp = len - pos;
					b = new byte[tmp];
					System.arraycopy(data, pos, b,0, tmp);
					out.write(b);
					Thread.sleep(1);
					break;
				}
			}

			// A 50 ms pause after the last chunk before returning.
			Thread.sleep(50);			
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	// the bytes read so far followed by the chunk that no longer fits the 4096-byte buffer
	private static ByteBuffer joinBuffer(ByteBuffer buffer, int readn, ByteBuffer buf)
	{
		// buffer.flip makes the readn bytes written so far readable for the copy; buf wraps
		// exactly its bytes, so buf.array() adds just the new chunk. The result is left positioned
		// at its end, so callers flip it before reading.
		ByteBuffer bigger = ByteBuffer.allocate(readn+buf.remaining());
		buffer.flip();
		bigger.put(buffer);
		bigger.put(buf.array());
		return bigger;
	}
	
	/**
	 * Waits up to msec for the first chunk, then keeps taking chunks with 200 ms waits until
	 * atLeast bytes arrived or msec is used up. E.g. msec 1000, atLeast 20: 8 bytes at 300 ms
	 * leaves 12 wanted, then 15 more ends the loop and 23 bytes are returned. Returns null if
	 * nothing arrived.
	 */
	public ByteBuffer uartRead(int msec,int atLeast)
	{
		long start = EUtil.getNowMillis();
		int timeLeft = msec;
		int left = atLeast;
		int readn = 0;
		
		ByteBuffer buffer = ByteBuffer.allocate(4096);
		ByteBuffer buf = serialReadSync.readBuffer(4096,timeLeft);		
		if(buf == null)
		{
			return null;
		}
		// The first chunk is at most 4096 bytes, so it always fits the fresh buffer.
		buffer.put(buf.array());
		left -= buf.remaining();
		readn += buf.remaining();
		timeLeft = (int)(msec - (EUtil.getNowMillis()-start));
				
		while(left > 0 && timeLeft>0)
		{
			buf = serialReadSync.readBuffer(4096,200);
			if(buf != null)
			{
				// Once the total would reach 4096, the data moves into a grown buffer and reading
				// stops, e.g. 4000 read plus 200 gives a 4200-byte result.
				if(readn+buf.remaining()>=4096)
				{
					buffer = joinBuffer(buffer, readn, buf);
					readn += buf.remaining();
					break;
				}
				left -= buf.remaining();
				readn += buf.remaining();
				timeLeft = (int)(msec - (EUtil.getNowMillis()-start));
				buffer.put(buf.array());
			}
			else
			{
				// No data for 200 ms ends the read early, even if atLeast was not reached.
				break;
			}
		}
		
		if(readn > 0)
		{
			byte[] b = new byte[readn];
			buffer.flip();	
			buffer.get(b);			
			return ByteBuffer.wrap(b);
		}
		return null;
	}
	
	/**
	 * Collects everything until msec elapses or no data comes for 100 ms, then always calls cb
	 * with state 1, passing null if nothing was read.
	 */
	public void uartReadMS(int msec,SerialReadCB cb)
	{
		long start = EUtil.getNowMillis();
		int timeLeft = msec;
		int readn = 0;
		
		ByteBuffer buffer = ByteBuffer.allocate(4096);
		ByteBuffer buf = serialReadSync.readBuffer(4096,timeLeft);		
		if(buf == null)
		{
			if (cb != null)
			{
				cb.cb(1,null);
			}
			return;
		}
		buffer.put(buf.array());
		readn += buf.remaining();
		timeLeft = (int)(msec - (EUtil.getNowMillis()-start));
				
		while(timeLeft > 0)
		{
			buf = serialReadSync.readBuffer(4096,100);
			if(buf != null)
			{
				if(readn+buf.remaining()>=4096)
				{
					buffer = joinBuffer(buffer, readn, buf);
					readn += buf.remaining();
					break;
				}
				readn += buf.remaining();
				timeLeft = (int)(msec - (EUtil.getNowMillis()-start));
				buffer.put(buf.array());
			}
			else
			{
				break;
			}
		}
		
		if (cb != null)
		{
			if(readn > 0)
			{
				byte[] b = new byte[readn];
				buffer.flip();	
				buffer.get(b);			
				cb.cb(1,ByteBuffer.wrap(b));
			}
			else
			{
				cb.cb(1,null);
			}			
		}
	}
	
	/**
	 * Same as uartReadMS but with the limit in seconds and a 200 ms gap ending the read.
	 */
	public void uartRead(int sec, SerialReadCB cb)
	{
		long start = EUtil.getNowMillis();
		int timeLeft = sec*1000;
		int readn = 0;
		
		ByteBuffer buffer = ByteBuffer.allocate(4096);
		ByteBuffer buf = serialReadSync.readBuffer(4096,timeLeft);		
		if(buf == null)
		{
			if (cb != null)
			{
				cb.cb(1,null);
			}
			return;
		}
		buffer.put(buf.array());
		readn += buf.remaining();
		timeLeft = (int)(sec*1000 - (EUtil.getNowMillis()-start));
				
		while(timeLeft > 0)
		{
			buf = serialReadSync.readBuffer(4096,200);
			if(buf != null)
			{
				if(readn+buf.remaining()>=4096)
				{
					buffer = joinBuffer(buffer, readn, buf);
					readn += buf.remaining();
					break;
				}
				readn += buf.remaining();
				timeLeft = (int)(sec*1000 - (EUtil.getNowMillis()-start));
				buffer.put(buf.array());
			}
			else
			{
				break;
			}
		}
		
		if (cb != null)
		{
			if(readn > 0)
			{
				byte[] b = new byte[readn];
				buffer.flip();	
				buffer.get(b);			
				cb.cb(1,ByteBuffer.wrap(b));
			}
			else
			{
				cb.cb(1,null);
			}			
		}
	}	
	
	/**
	 * A single chunk of up to 4096 bytes, or null if none arrives within msec.
	 */
	public ByteBuffer uartReadFast(int msec)
	{		
		ByteBuffer buffer = serialReadSync.readBuffer(4096,msec);		
		return buffer;
	}	

	public void disconnect()
	{
		try
		{
			semaphore.acquire();
			if (connected)
			{
				// The 50 ms receive timeout set in connect lets the reader's read return, so it
				// sees this flag during the 100 ms wait before the port closes.
				serialReadSync.setClose();
				EUtil.sleep(100);//wait 100ms for the thread if close
				serialPort.close();
				connected = false;
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			semaphore.release();
		}
	}
	
	private static Semaphore semaphore = new Semaphore(1);
	public boolean connect()
	{
		// Checked before taking the semaphore, so a second connect while connected returns false
		// at once.
		if (connected)
		{
			return false;
		}
		boolean ret = false;
		try
		{
			semaphore.acquire();
			portIdentifier = CommPortIdentifier.getPortIdentifier(this.portName);
			if (portIdentifier.isCurrentlyOwned())
			{
				System.out.println("Error: Port is currently in use");
				// The finally block still releases the semaphore on this early return.
				return false;
			}
			// Opens under this class's name, waiting up to 1000 ms for the port.
			CommPort commPort = portIdentifier.open(this.getClass().getName(),1000);

			if (commPort instanceof SerialPort)
			{
				this.serialPort = (SerialPort) commPort;
				try
				{
					this.serialPort.setSerialPortParams(this.baudRate,this.databits,
							this.stopbits,this.parity);
					this.serialPort.enableReceiveTimeout(50);
				}
				catch (UnsupportedCommOperationException e)
				{
					// Closes the port before rethrowing; the catch below prints it and connect
					// returns false.
					commPort.close();
					throw e;
				}
				this.serialPort.setRTS(true);
				this.serialPort.setDTR(true);
				this.out = this.serialPort.getOutputStream();
				
				// The reader is created and started before connected is set, so read calls after a
				// true result find it.
				this.serialReadSync = new SerialReadSync(this.serialPort.getInputStream(),this);
				Thread thread = new Thread(this.serialReadSync);
				thread.start();
				this.connected = true;
				ret = true;
			}
			else
			{
				commPort.close();
			}
		}
		catch (NoSuchPortException e)
		{
			e.printStackTrace();
		}
		catch (PortInUseException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedCommOperationException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			semaphore.release();
		}
		return ret;
	}

}
