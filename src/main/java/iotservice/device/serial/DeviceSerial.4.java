package iotservice.device.serial;

import common.Callback;
import iotservice.device.Device;
import iotservice.device.setup.SockSetup;
import iotservice.itf.serial.SerialItf;
import iotservice.itf.serial.SerialReadCB;
import iotservice.ui.serial.ELog;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

import util.EUtil;

public class DeviceSerial {

	public Device device;

	boolean isBusy = false;

	public void cmdGet_NETP(String sockId, final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		final String tsockId = sockId;

		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+NETP=" + sockId + "\n";
		ELog.Log(1, "SEND:" + cmd);

		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());

		isBusy = true;
		itf.uartRead(6, new SerialReadCB()
		{

			@Override
			public void cb(int state, ByteBuffer buffer)
			{
				isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null)
				{
					cmdCallback(cb, false);
					return;
				}

				if (strRpl.indexOf("+ERR") >= 0)
				{
					cmdCallback(cb, true);
					return;
				}

				String[] paras = strRpl.split(",");
				if (paras.length < 3)
				{
					cmdCallback(cb, false);
					return;
				}

				SockSetup ss = device.findSockSetup(tsockId);
				if (ss == null)
				{
					ss = new SockSetup(tsockId, "G10");
					device.sockSetupList.add(ss);
				}

				if (paras[1].equals("1") || paras[1].equals("2"))
				{
					ss.rout = "uart" + paras[1];
				} else if (paras[1].equals("gps"))
				{
					ss.rout = "gps";
				} else
				{
					ss.rout = "uart1";
				}

				if (paras[2].equalsIgnoreCase("TCP"))
					ss.protocol = "TCP-CLIENT";
				else if (paras[2].equalsIgnoreCase("UDP"))
					ss.protocol = "UDP-CLIENT";
				else if (paras[2].equalsIgnoreCase("HTTP"))
					ss.protocol = "HTTP";
				else if (paras[2].equalsIgnoreCase("WEBSOCKET"))
					ss.protocol = "WEBSOCKET";
				else if (paras[2].equalsIgnoreCase("MQTT"))
					ss.protocol = "MQTT";
				else if (paras[2].equalsIgnoreCase("ALI-IOT"))
					ss.protocol = "ALI-IOT";
				else
					ss.protocol = "OFF";

				if (ss.protocol.equals("OFF") || ss.protocol.equals("ALI-IOT"))
				{
					cmdCallback(cb, true);
					return;
				}

				if (paras.length >= 5)
					ss.servAddress = paras[3];
				else
				{
					cmdCallback(cb, false);
					return;
				}

				if (paras.length >= 5)
					ss.servPort = EUtil.strToi(paras[4]);
				else
					ss.servPort = 3006;

				if (ss.protocol.equals("TCP-CLIENT") || ss.protocol.equals("HTTP"))
				{
					if (paras.length >= 6)
					{
						if (paras[5].equalsIgnoreCase("long"))
							ss.connectMode = "Always";
						else
							ss.connectMode = "Burst";
					} else
					{
						cmdCallback(cb, false);
						return;
					}
					if (paras.length >= 7)
					{
						ss.timeOut = EUtil.strToi(paras[6]);
					}
				}

				cmdCallback(cb, true);

			}
		});
	}

	boolean sycCmdRet = false;
	Semaphore sycCmdSem = null;

	public boolean sycCmdSet_NETP(String sockId)
	{
		cmdSet_NETP(sockId, new Callback()
		{

			@Override
			public void cb(boolean state)
			{
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	public void cmdSet_NETP(String sockId, final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		SerialItf itf = SerialItf.sharedInstance();

		SockSetup ss = device.findSockSetup(sockId);
		if (ss != null)
		{
			String cmd = "AT+NETP=" + sockId;
			if (EUtil.isBlank(ss.rout) || ss.rout.equalsIgnoreCase("uart1") || ss.rout.equalsIgnoreCase("uart"))
				cmd += ",1";
			else if (ss.rout.equalsIgnoreCase("uart2"))
				cmd += ",2";
			else
				cmd += ",1";

			if (ss.protocol.equalsIgnoreCase("TCP-CLIENT"))
				cmd += ",TCP";
			else if (ss.protocol.equalsIgnoreCase("UDP-CLIENT"))
				cmd += ",UDP";
			else if (ss.protocol.equalsIgnoreCase("HTTP"))
				cmd += ",HTTP";
			else if (ss.protocol.equalsIgnoreCase("WEBSOCKET"))
				cmd += ",WEBSOCKET";
			else if (ss.protocol.equalsIgnoreCase("MQTT"))
				cmd += ",MQTT";
			else if (ss.protocol.equalsIgnoreCase("ALI-IOT"))
				cmd += ",ALI-IOT";
			else
				cmd += ",off";

			if (ss.protocol.equalsIgnoreCase("OFF") || ss.protocol.equalsIgnoreCase("ALI-IOT"))
			{
			} else
			{
				cmd += ",";
				cmd += ss.servAddress;
				cmd += ",";
				cmd += ss.servPort;
				if (ss.protocol.equalsIgnoreCase("TCP-CLIENT") || ss.protocol.equalsIgnoreCase("HTTP"))
				{
					if (ss.connectMode.equalsIgnoreCase("Always"))
						cmd += ",long";
					else
						cmd += ",short," + ss.timeOut;
				}
			}

			cmd += "\n";
			ELog.Log(1, "SEND:" + cmd);
			ELog.addCmdFile(cmd);

			uartReadClean();
			itf.uartSend(cmd.getBytes(), cmd.length());

			isBusy = true;
			itf.uartRead(6, new SerialReadCB()
			{

				@Override
				public void cb(int state, ByteBuffer buffer)
				{
					isBusy = false;
					String strRpl = checkRpl(buffer, true);
					if (strRpl == null)
					{
						cmdCallback(cb, false);
						return;
					} else
					{
						cmdCallback(cb, true);
						return;
					}
				}
			});
		} else
		{
			String cmd = "AT+NETP=" + sockId + ",1,off\n";
			ELog.Log(1, "SEND:" + cmd);

			uartReadClean();
			itf.uartSend(cmd.getBytes(), cmd.length());

			isBusy = true;
			itf.uartRead(6, new SerialReadCB()
			{

				@Override
				public void cb(int state, ByteBuffer buffer)
				{
					isBusy = false;
					String strRpl = checkRpl(buffer, true);
					if (strRpl == null)
					{
						cmdCallback(cb, false);
						return;
					} else
					{
						cmdCallback(cb, true);
						return;
					}
				}
			});

		}

	}

	public boolean sycCmdGet_HTPTP()
	{
		cmdGet_HTPTP(new Callback()
		{

			@Override
			public void cb(boolean state)
			{
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	public void cmdGet_HTPTP(final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+HTPTP\n";
		ELog.Log(1, "SEND:" + cmd);

		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());

		isBusy = true;
		itf.uartRead(6, new SerialReadCB()
		{

			@Override
			public void cb(int state, ByteBuffer buffer)
			{
				isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null)
				{
					cmdCallback(cb, false);
					return;
				}

				if (strRpl.indexOf("+ERR") >= 0)
				{
					cmdCallback(cb, true);
					return;
				}

				SockSetup ss = device.findSockSetup("A");
				if (ss != null && ss.protocol.equals("HTTP"))
				{
					strRpl = strRpl.toUpperCase();
					if (strRpl.indexOf("GET") >= 0)
					{
						ss.httpType = "GET";
						cmdCallback(cb, true);
						return;
					} else if (strRpl.indexOf("POST") >= 0)
					{
						ss.httpType = "POST";
						cmdCallback(cb, true);
						return;
					} else
					{
						ss.httpType = "";
						cmdCallback(cb, true);
						return;
					}

				} else
				{
					cmdCallback(cb, true);
					return;
				}
			}
		});

	}

	public boolean sycCmdSet_HTPTP(String sockId)
	{
		cmdSet_HTPTP(new Callback()
		{

			@Override
			public void cb(boolean state)
			{
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	public void cmdSet_HTPTP(final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		SerialItf itf = SerialItf.sharedInstance();

		SockSetup ss = device.findSockSetup("A");
		if (ss != null)
		{
			String cmd = "AT+HTPTP=" + ss.httpType + "\n";
			ELog.Log(1, "SEND:" + cmd);
			ELog.addCmdFile(cmd);

			uartReadClean();
			itf.uartSend(cmd.getBytes(), cmd.length());

			isBusy = true;
			itf.uartRead(6, new SerialReadCB()
			{

				@Override
				public void cb(int state, ByteBuffer buffer)
				{
					isBusy = false;
					String strRpl = checkRpl(buffer, true);
					if (strRpl == null)
					{
						cmdCallback(cb, false);
						return;
					} else
					{
						cmdCallback(cb, true);
						return;
					}
				}
			});
		}

	}

	public boolean sycCmdGet_HTPURL()
	{
		cmdGet_HTPURL(new DeviceSerialClosure66(this));
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	public void cmdGet_HTPURL(final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+HTPURL\n";
		ELog.Log(1, "SEND:" + cmd);

		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());

		isBusy = true;
		itf.uartRead(6, new SerialReadCB()
		{

			@Override
			public void cb(int state, ByteBuffer buffer)
			{
				isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null)
				{
					cmdCallback(cb, false);
					return;
				}

				if (strRpl.indexOf("+ERR") >= 0)
				{
					cmdCallback(cb, true);
					return;
				}

				SockSetup ss = device.findSockSetup("A");
				if (ss != null && ss.protocol.equals("HTTP"))
				{
					String[] splits = strRpl.split(",");
					if (splits.length == 2)
					{
						ss.httpPath = splits[0];
						ss.httpVersion = splits[1];
						cmdCallback(cb, true);
					} else
					{
						ss.httpPath = "";
						ss.httpVersion = "";
						cmdCallback(cb, true);
					}
				} else
				{
					cmdCallback(cb, true);
					return;
				}
			}
		});

	}

	public boolean sycCmdSet_HTPURL(String sockId)
	{
		cmdSet_HTPURL(new Callback()
		{

			@Override
			public void cb(boolean state)
			{
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	public void cmdSet_HTPURL(final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		SerialItf itf = SerialItf.sharedInstance();

		SockSetup ss = device.findSockSetup("A");
		if (ss != null)
		{
			String cmd = "AT+HTPURL=" + ss.httpPath + "," + ss.httpVersion + "\n";
			ELog.Log(1, "SEND:" + cmd);
			ELog.addCmdFile(cmd);

			uartReadClean();
			itf.uartSend(cmd.getBytes(), cmd.length());

			isBusy = true;
			itf.uartRead(6, new SerialReadCB()
			{

				@Override
				public void cb(int state, ByteBuffer buffer)
				{
					isBusy = false;
					String strRpl = checkRpl(buffer, true);
					if (strRpl == null)
					{
						cmdCallback(cb, false);
						return;
					} else
					{
						cmdCallback(cb, true);
						return;
					}
				}
			});
		}
	}

	public boolean sycCmdGet_HTPHEAD()
	{
		cmdGet_HTPHEAD(new Callback()
		{

			@Override
			public void cb(boolean state)
			{
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;

	}

	public void cmdGet_HTPHEAD(final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+HTPHEAD\n";
		ELog.Log(1, "SEND:" + cmd);

		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());

		isBusy = true;
		itf.uartRead(6, new SerialReadCB()
		{

			@Override
			public void cb(int state, ByteBuffer buffer)
			{
				isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null)
				{
					cmdCallback(cb, false);
					return;
				}

				if (strRpl.indexOf("+ERR") >= 0)
				{
					cmdCallback(cb, true);
					return;
				}

				SockSetup ss = device.findSockSetup("A");
				if (ss != null && ss.protocol.equals("HTTP"))
				{
					ss.httpOther = strRpl;
					cmdCallback(cb, true);
				} else
				{
					cmdCallback(cb, true);
					return;
				}
			}
		});

	}

	public boolean sycCmdSet_HTPHEAD(String sockId)
	{
		cmdSet_HTPHEAD(new Callback()
		{

			@Override
			public void cb(boolean state)
			{
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	public void cmdSet_HTPHEAD(final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		SerialItf itf = SerialItf.sharedInstance();

		SockSetup ss = device.findSockSetup("A");
		if (ss != null)
		{
			String other = ss.httpOther;
			other = other.replace("\r\n", "<CRLF>");

			String cmd = "AT+HTPHEAD=" + other + "<CRLF>" + "\n";
			ELog.Log(1, "SEND:" + cmd);
			ELog.addCmdFile(cmd);

			uartReadClean();
			itf.uartSend(cmd.getBytes(), cmd.length());

			isBusy = true;
			itf.uartRead(6, new SerialReadCB()
			{

				@Override
				public void cb(int state, ByteBuffer buffer)
				{
					isBusy = false;
					String strRpl = checkRpl(buffer, true);
					if (strRpl == null)
					{
						cmdCallback(cb, false);
						return;
					} else
					{
						cmdCallback(cb, true);
						return;
					}
				}
			});
		}
	}

	public boolean sycCmdGet_WEBSOCKET()
	{
		cmdGet_WEBSOCKET(new Callback()
		{

			@Override
			public void cb(boolean state)
			{
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

	public void cmdGet_WEBSOCKET(final Callback cb)
	{
		if (!cmdSendCheck(cb))
			return;

		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+WEBSOCKET\n";
		ELog.Log(1, "SEND:" + cmd);

		uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());

		isBusy = true;
		itf.uartRead(6, new SerialReadCB()
		{

			@Override
			public void cb(int state, ByteBuffer buffer)
			{
				isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null)
				{
					cmdCallback(cb, false);
					return;
				}

				if (strRpl.indexOf("+ERR") >= 0)
				{
					cmdCallback(cb, true);
					return;
				}

				SockSetup ss = device.findSockSetup("A");
				if (ss != null && ss.protocol.equals("WEBSOCKET"))
				{
					String[] splits = strRpl.split(",");
					if (splits.length == 3)
					{
						ss.pingTime = EUtil.strToi(splits[0]);
						ss.wsPath = splits[1];
						ss.wsProtocol = splits[2];
					}

					cmdCallback(cb, true);
				} else
				{
					cmdCallback(cb, true);
					return;
				}
			}
		});

	}

	public boolean sycCmdSet_WEBSOCKET(String sockId)
	{
		cmdSet_WEBSOCKET(new Callback()
		{

			@Override
			public void cb(boolean state)
			{
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		hdDelay();
		return sycCmdRet;
	}

}
