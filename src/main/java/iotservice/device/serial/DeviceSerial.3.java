package iotservice.device.serial;

import common.Callback;
import iotservice.device.Device;
import iotservice.device.setup.SockSetup;
import iotservice.device.setup.SockStatus;
import iotservice.itf.serial.SerialItf;
import iotservice.itf.serial.SerialReadCB;
import iotservice.ui.serial.ELog;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

public class DeviceSerial {
	public Device device;

	boolean isBusy = false;

	// ====================NREGSND==============================
	// +NREGSND=<socket_id>,<registration_mode>

	public void cmdGet_NREGSND(final String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+NREGSND=" + sockId + "\n";
		ELog.Log(1, "SEND:" + cmd);
		ELog.addCmdFile(cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
					return;
				}
				String[] paras = strRpl.split(",");
				if (paras.length == 2) {
					SockSetup ss = device.findSockSetup(sockId);
					if (ss == null) {
						ss = new SockSetup(sockId, "G10");
						device.sockSetupList.add(ss);
					}
					if (paras[1].equalsIgnoreCase("link")) {
						ss.registMode = 1;
					} else if (paras[1].equalsIgnoreCase("data")) {
						ss.registMode = 2;
					} else if (paras[1].equalsIgnoreCase("both")) {
						ss.registMode = 3;
					}
					cmdCallback(cb, true);
				} else {
					cmdCallback(cb, false);
				}
			}
		});
	}

	boolean sycCmdRet = false;
	Semaphore sycCmdSem = null;

	public boolean sycCmdSet_NREGSND(String sockId) {
		this.cmdSet_NREGSND(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	public void cmdSet_NREGSND(String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		SockSetup ss = this.device.findSockSetup(sockId);
		if (ss == null) {
			return;
		}
		String cmd = "AT+NREGSND=" + sockId + ",";
		if (ss.registMode == 3) {
			cmd += "both\n";
		} else if (ss.registMode == 2) {
			cmd += "data\n";
		} else {
			cmd += "link\n";
		}
		ELog.Log(1, "SEND:" + cmd);
		ELog.addCmdFile(cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				cmdCallback(cb, true);
			}
		});
	}

	// ====================NREGDT==============================
	// +NREGDT=<socket_id>,<registration_code_data>

	public boolean sycCmdGet_NREGDT(String sockId) {
		this.cmdGet_NREGDT(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	public void cmdGet_NREGDT(final String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+NREGDT=" + sockId + "\n";
		ELog.Log(1, "SEND:" + cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
					return;
				}
				String[] paras = strRpl.split(",");
				if (paras.length == 2) {
					SockSetup ss = device.findSockSetup(sockId);
					if (ss == null) {
						ss = new SockSetup(sockId, "G10");
						device.sockSetupList.add(ss);
					}
					ss.registCode = paras[1];
					cmdCallback(cb, true);
				} else if (paras.length == 1) {
					cmdCallback(cb, true);
				} else {
					cmdCallback(cb, false);
				}
			}
		});
	}

	public boolean sycCmdSet_NREGDT(String sockId) {
		this.cmdSet_NREGDT(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	public void cmdSet_NREGDT(String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		SockSetup ss = this.device.findSockSetup(sockId);
		if (ss == null) {
			return;
		}
		String cmd = "AT+NREGDT=" + sockId + "," + ss.registCode + "\n";
		ELog.Log(1, "SEND:" + cmd);
		ELog.addCmdFile(cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				cmdCallback(cb, true);
			}
		});
	}

	// ====================NREGEN==============================
	// +NREGEN=<socket_id>,<on/off>

	public boolean sycCmdGet_NREGEN(String sockId) {
		this.cmdGet_NREGEN(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	public void cmdGet_NREGEN(final String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+NREGEN=" + sockId + "\n";
		ELog.Log(1, "SEND:" + cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
					return;
				}
				String[] paras = strRpl.split(",");
				if (paras.length == 2) {
					SockSetup ss = device.findSockSetup(sockId);
					if (ss == null) {
						ss = new SockSetup(sockId, "G10");
						device.sockSetupList.add(ss);
					}
					if (paras[1].equalsIgnoreCase("off")) {
						ss.registMode = 0;
					} else {
						if (ss.registMode == 0) {
							// enabled but no mode known yet: default to link
							ss.registMode = 1;
						}
					}
					cmdCallback(cb, true);
				} else {
					cmdCallback(cb, false);
				}
			}
		});
	}

	public boolean sycCmdSet_NREGEN(String sockId) {
		this.cmdSet_NREGEN(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	public void cmdSet_NREGEN(String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		SockSetup ss = this.device.findSockSetup(sockId);
		if (ss == null) {
			return;
		}
		String cmd = "AT+NREGEN=" + sockId + ",";
		if (ss.registMode == 0) {
			cmd += "off\n";
		} else {
			cmd += "on\n";
		}
		ELog.Log(1, "SEND:" + cmd);
		ELog.addCmdFile(cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				cmdCallback(cb, true);
			}
		});
	}

	// ====================NETPID==============================
	// +NETPID=<socket_id>,<data_tag>

	public boolean sycCmdGet_NETPID(String sockId) {
		this.cmdGet_NETPID(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	public void cmdGet_NETPID(final String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+NETPID=" + sockId + "\n";
		ELog.Log(1, "SEND:" + cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
					return;
				}
				String[] paras = strRpl.split(",");
				if (paras.length == 2) {
					SockSetup ss = device.findSockSetup(sockId);
					if (ss == null) {
						ss = new SockSetup(sockId, "G10");
						device.sockSetupList.add(ss);
					}
					ss.dataTag = paras[1];
					cmdCallback(cb, true);
				} else if (paras.length == 1) {
					cmdCallback(cb, true);
				} else {
					cmdCallback(cb, false);
				}
			}
		});
	}

	public boolean sycCmdSet_NETPID(String sockId) {
		this.cmdSet_NETPID(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	public void cmdSet_NETPID(String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		SockSetup ss = this.device.findSockSetup(sockId);
		if (ss == null) {
			return;
		}
		String cmd = "AT+NETPID=" + sockId + "," + ss.dataTag + "\n";
		ELog.Log(1, "SEND:" + cmd);
		ELog.addCmdFile(cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				cmdCallback(cb, true);
			}
		});
	}

	// ====================NETPIDEN==============================
	// +NETPIDEN=<socket_id>,<enable>

	public boolean sycCmdGet_NETPIDEN(String sockId) {
		this.cmdGet_NETPIDEN(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	public void cmdGet_NETPIDEN(final String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+NETPIDEN=" + sockId + "\n";
		ELog.Log(1, "SEND:" + cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
					return;
				}
				String[] paras = strRpl.split(",");
				if (paras.length == 2) {
					SockSetup ss = device.findSockSetup(sockId);
					if (ss == null) {
						ss = new SockSetup(sockId, "G10");
						device.sockSetupList.add(ss);
					}
					ss.dataTagEn = paras[1].equalsIgnoreCase("on");
					cmdCallback(cb, true);
				} else {
					cmdCallback(cb, false);
				}
			}
		});
	}

	public boolean sycCmdSet_NETPIDEN(String sockId) {
		this.cmdSet_NETPIDEN(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	public void cmdSet_NETPIDEN(String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		SockSetup ss = this.device.findSockSetup(sockId);
		if (ss == null) {
			return;
		}
		String cmd = "AT+NETPIDEN=" + sockId + ",";
		if (ss.dataTagEn) {
			cmd += "on\n";
		} else {
			cmd += "off\n";
		}
		ELog.Log(1, "SEND:" + cmd);
		ELog.addCmdFile(cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				cmdCallback(cb, true);
			}
		});
	}

	// ====================NETPLK==============================
	// +NETPLK=<socket_id>

	public boolean sycCmdGet_NETPLK(String sockId) {
		this.cmdGet_NETPLK(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

	public void cmdGet_NETPLK(final String sockId, final Callback cb) {
		if (this.cmdSendCheck(cb) == false) {
			return;
		}
		SerialItf itf = SerialItf.sharedInstance();
		String cmd = "AT+NETPLK=" + sockId + "\n";
		ELog.Log(1, "SEND:" + cmd);
		this.uartReadClean();
		itf.uartSend(cmd.getBytes(), cmd.length());
		this.isBusy = true;
		itf.uartRead(6, new SerialReadCB() {
			@Override
			public void cb(int state, ByteBuffer buffer) {
				DeviceSerial.this.isBusy = false;
				String strRpl = checkRpl(buffer, true);
				if (strRpl == null) {
					cmdCallback(cb, false);
					return;
				}
				if (strRpl.indexOf("+ERR") >= 0) {
					cmdCallback(cb, true);
					return;
				}
				String[] paras = strRpl.split(",");
				if (paras.length == 2) {
					SockStatus ss = device.findSockStatus(sockId);
					if (ss == null) {
						ss = new SockStatus();
						ss.name = sockId;
						device.status.sockStatusList.add(ss);
					}
					ss.status = paras[1].equalsIgnoreCase("on") ? "Connected"
							: "Disconnect";
					cmdCallback(cb, true);
				} else {
					cmdCallback(cb, false);
				}
			}
		});
	}

	// ====================NETP==============================
	// +NETP=<socket_id>

	public boolean sycCmdGet_NETP(String sockId) {
		this.cmdGet_NETP(sockId, new Callback() {
			@Override
			public void cb(boolean state) {
				sycCmdRet = state;
				doUnlock(sycCmdSem);
			}
		});
		doLock(sycCmdSem);
		this.hdDelay();
		return sycCmdRet;
	}

}
