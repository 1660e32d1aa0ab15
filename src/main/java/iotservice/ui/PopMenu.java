/*
 * Builds the right-click menu for the device table and runs batch maintenance jobs over devices.
 * Most item listeners cast getInvoker() to FrameMain and call it, or call the DevManager and
 * ItfManager singletons. devMac is set by the constructor and later by setDevMac or
 * setAppModbusEnable. It chooses the device for the Modbus dialog and decides whether the nlog
 * item is added. The batch jobs run on their own threads and make asynchronous device commands run
 * one at a time through a single semaphore: each command's callback releases a permit that the
 * calling thread blocks on.
 */
package iotservice.ui;

import iotservice.device.DevManager;
import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.device.DeviceManCB;
import iotservice.device.jcmd.JcmdCB;
import iotservice.itf.DalnoVelHelper;
import iotservice.itf.ItfManager;
import iotservice.protocol.BridgeCB;
import iotservice.protocol.BridgeProto;
import iotservice.ui.modbus.DlgModbus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import util.EUtil;
import util.Lang;
import util.MFileReadLine;
import util.ProfBatch;

public class PopMenu extends JPopupMenu {
	private static final long serialVersionUID = 1L;
	private JMenuItem menuTimerSetting;
	private JMenuItem mntmModbusSetup;
	/**
	 * MAC of the selected row; null or blank means no device, so the nlog item is left out and the
	 * Modbus action does nothing.
	 */
	private String devMac = null;
	public PopMenu(String selectMac) {
		devMac = selectMac;
		JMenuItem mntmCopyDeviceMac = new JMenuItem(Lang.COPYDEVICEMAC[Lang.lang]);
		mntmCopyDeviceMac.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getInvoker() is the component the popup was shown on; the cast requires the menu
				// to be shown on a FrameMain, otherwise a ClassCastException is thrown.
				FrameMain frame = (FrameMain) getInvoker();
				frame.copyDeviceMac();
			}
		});
		add(mntmCopyDeviceMac);
		
		JMenuItem mntmDeleteDevice = new JMenuItem(Lang.DELETESELECTDEV[Lang.lang]);
		mntmDeleteDevice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FrameMain frame = (FrameMain) getInvoker();
				
				frame.deleteSelDevice();
			}
		});
		
		JMenuItem mntmRefresh = new JMenuItem(Lang.REFRESH[Lang.lang]);
		mntmRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Builds a device-list request and sends it to the server through ItfManager;
				// nothing in the table is changed here.
				String cmd = BridgeProto.packGetDeviceList(null, false);
				ItfManager itfMan = ItfManager.sharedInstance();
				itfMan.sendServ(cmd);
			}
		});
		
		JMenuItem mntmDevTableFilter = new JMenuItem(Lang.DEVTABLEFILTER[Lang.lang]);
		mntmDevTableFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FrameMain fm = (FrameMain) getInvoker();
				DlgMTFilter dlg = new DlgMTFilter(fm, fm.getBounds());
				dlg.setVisible(true);
			}
		});
		
		add(mntmDevTableFilter);
		add(mntmRefresh);
		add(mntmDeleteDevice);
		addSeparator();
		menuTimerSetting = new JMenuItem(Lang.UPGRADESELECTED[Lang.lang]);                                            //批量升级
		menuTimerSetting.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The upgrade runs only when the dialog callback reports state 1; any other state
				// leaves the devices untouched.
				DlgAlert alert = new DlgAlert(getInvoker().getBounds(), 3, Lang.CONFIRM[Lang.lang], Lang.CONFIRMUPGRADESELECTFW[Lang.lang], new DlgAlertCB() {
					@Override
					public void cb (int state) {
						if(state == 1) {
							FrameMain frame = (FrameMain) getInvoker();   
							frame.doUpgradeSelected();
						}
					}
				});
				alert.setVisible(true);
			}
		});
		
		add(menuTimerSetting);
		
		JMenuItem menuItemUpgradeAll = new JMenuItem(Lang.UPGRADEALL[Lang.lang]);                //全部升级固件
		menuItemUpgradeAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgAlert alert = new DlgAlert(getInvoker().getBounds(), 3, Lang.CONFIRM[Lang.lang], Lang.CONFIRMUPGRADEALLFW[Lang.lang], new DlgAlertCB() {
					@Override
					public void cb (int state) {
						if(state == 1) {
							FrameMain frame = (FrameMain) getInvoker();
							frame.doUpgradeAll();
						}
					}
				});
				alert.setVisible(true);
			}
		});
		add(menuItemUpgradeAll);
		addSeparator();
		
		JMenuItem mntmUpgradeWebSelected = new JMenuItem(Lang.UPGRADEWEBSELECTED[Lang.lang]);    //批量升级网页
		mntmUpgradeWebSelected.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgAlert alert = new DlgAlert(getInvoker().getBounds(), 3, Lang.CONFIRM[Lang.lang], Lang.CONFIRMUPGRADESELECTWEB[Lang.lang], new DlgAlertCB() {
					@Override
					public void cb (int state) {
						if(state == 1) {
							FrameMain frame = (FrameMain) getInvoker();   
							frame.doUpgradeWebSelected();
						}
					}
				});
				alert.setVisible(true);
			}
		});
		
		JMenuItem mntmFsettingLocal = new JMenuItem(Lang.FSETTINGLOCAL[Lang.lang]);
		mntmFsettingLocal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DevManager devMan = DevManager.sharedInstance();
				devMan.doLocalFSetting();
			}
		});
		add(mntmFsettingLocal);
		
		JMenuItem mntmLoadNlog = new JMenuItem(Lang.LOADNLOG[Lang.lang]);
		mntmLoadNlog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FrameMain frame = (FrameMain) getInvoker();
				DlgNLog dlg = new DlgNLog(frame.getBounds(), frame);
				dlg.setVisible(true);
			}
		});
		// Whether the nlog item appears is decided only once, here; a later setDevMac call does
		// not add or remove it.
		if(!EUtil.isBlank(devMac)) {
			DevManager devMan = DevManager.sharedInstance();
			Device dev = devMan.findDeviceByMac(devMac);
			// The status null check comes before productID and swVer are read, so a device without
			// status simply gets no nlog item.
			if(dev != null && dev.status != null && DevType.nlogSupport(dev.status.productID, dev.status.swVer)) {
				add(mntmLoadNlog);
			}
		}	
		JSeparator separator = new JSeparator();
		add(separator);
		
		JMenu mnApplication = new JMenu(Lang.APPLICATION[Lang.lang]);
		add(mnApplication);
		mntmModbusSetup = new JMenuItem(Lang.MODBUSSETUP[Lang.lang]);
		mntmModbusSetup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// devMac is read when the item is clicked, so the latest value from setDevMac or
				// setAppModbusEnable is used. The device is looked up again, so a device removed
				// since the menu opened yields null and no dialog.
				if(!EUtil.isBlank(devMac)) {
					DevManager devMan = DevManager.sharedInstance();
					Device dev = devMan.findDeviceByMac(devMac);
					if(dev != null) {
						FrameMain frame = (FrameMain) getInvoker();
						DlgModbus dlg = new DlgModbus(frame.getBounds(), dev);
						dlg.setVisible(true);
					}
				}
			}
		});
		
		// Starts disabled; only setAppModbusEnable(true, mac) turns it on.
		mntmModbusSetup.setEnabled(false);
		mnApplication.add(mntmModbusSetup);
		JSeparator separatorApp = new JSeparator();
		add(separatorApp);
		
		JMenu menu = new JMenu("临时工具");
		JMenuItem menuItem = new JMenuItem("批量添加设备");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Runs on a new thread because the batch jobs sleep and block on the semaphore,
				// which would freeze the Swing event thread.
				new Thread(() -> batchAddDevice()).start();
				
			}
		});
		menu.add(menuItem);
		
		JMenuItem menuItemBatchEdit = new JMenuItem("批量修改参数");
		menuItemBatchEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Thread(() -> batchEditDevice()).start();
				
			}
		});
		menu.add(menuItemBatchEdit);
		
		JMenuItem menuItemBatchRestart = new JMenuItem("批量重启");
		menuItemBatchRestart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Thread(() -> batchRestartDevice()).start();
				
			}
		});
		menu.add(menuItemBatchRestart);
		
	}
	
	/**
	 * Enables or disables the Modbus item and sets the MAC it acts on in one call.
	 */
	public void setAppModbusEnable(boolean enable, String devMac) {
		this.devMac = devMac;
		mntmModbusSetup.setEnabled(enable);
	}
	
	public void setDevMac(String devMac) {
		this.devMac = devMac;
	}
	
	private void batchRestartDevice() {
		// MACs are copied out first, with the callback returning true for every device. Each one
		// is then looked up again by MAC, so devices removed in between come back null and are
		// skipped.
		ArrayList<String> macList = new ArrayList<String>();
		DevManager devMan = DevManager.sharedInstance();
		devMan.deviceEach(new DeviceManCB() {
			public boolean cb(Device dev) {
				macList.add(dev.status.mac);
				return true;
			}
		});
		int _4GNum = 0;
		for(int i=0; i<macList.size(); i++) {
			Device dev = devMan.findDeviceByMac(macList.get(i));
			if(dev != null && dev.isOnline) {
				// Only online devices whose productID is one of these eight exact strings are
				// restarted; the comparison is case-sensitive.
				if(dev.status.productID.equals("HF9624") || dev.status.productID.equals("EG45") || dev.status.productID.equals("EG46")||
						dev.status.productID.equals("HF2421") || dev.status.productID.equals("HF2421G") || 
						dev.status.productID.equals("HF8102") || dev.status.productID.equals("HF8104") || dev.status.productID.equals("HF8104G")) {
					// Sends a restart with a 5000 ms timeout and no callback, then waits one
					// second so that requests go out spaced apart.
					dev.doRestart(5*1000, null);
					EUtil.sleep(1000);
				}
			}
		}
		String word = String.format("total 4G number:%d", _4GNum);
		DlgAlert dlg = new DlgAlert(getInvoker().getBounds(), 2, "提示", word, null);
		dlg.setVisible(true);
	}
	
	private void batchEditDevice() {
		ArrayList<String> macList = new ArrayList<String>();
		DevManager devMan = DevManager.sharedInstance();
		devMan.deviceEach(new DeviceManCB() {
			public boolean cb(Device dev) {
				macList.add(dev.status.mac);
				return true;
			}
		});
		int _4GNum = 0;
		int hasFinished = 0;
		int editNum = 0;
		for(int i=0; i<macList.size(); i++) {
			Device dev = devMan.findDeviceByMac(macList.get(i));
			if(dev != null && dev.isOnline) {
				if(dev.status.productID.equals("HF9624") || dev.status.productID.equals("EG45") || dev.status.productID.equals("EG46")||
					dev.status.productID.equals("HF2421") || dev.status.productID.equals("HF2421G") || 
					dev.status.productID.equals("HF8102") || dev.status.productID.equals("HF8104") || dev.status.productID.equals("HF8104G")) {
					_4GNum++;
					// The configuration is fetched first, and the call blocks until its callback
					// fires, so sysSetup.dns is current when compared. Example: 5 matching online
					// devices, 2 already using newDns, gives "total 4G
					// number:5,finished:2,Edit:3".
					doGetConfig(dev);
					ProfBatch prof = ProfBatch.sharedInstance();
					if(dev.sysSetup.dns.equals(prof.newDns)){
						hasFinished++;
					} else {
						doEditDevice(dev);
						editNum++;
					}
				}
			}
		}
		String word = String.format("total 4G number:%d,finished:%d,Edit:%d", _4GNum, hasFinished, editNum);
		DlgAlert dlg = new DlgAlert(getInvoker().getBounds(), 2, "提示", word, null);
		dlg.setVisible(true);
	}

	/**
	 * Reads the MAC file line by line. MACs that DevManager does not already know are collected
	 * and submitted in groups of 10, and whatever remains is submitted when the file ends.
	 * Example: 23 new MACs become groups of 10, 10 and 3.
	 */
	private void batchAddDevice() {
		ProfBatch prof = ProfBatch.sharedInstance();
		boolean state = true;
		ArrayList<String> macList = new ArrayList<String>();
		MFileReadLine mrl = new MFileReadLine();
		mrl.open(prof.macFileName);
		DevManager devMan = DevManager.sharedInstance();
		while(true) {
			String mac = readMac(mrl);
			if(mac == null) {
				// The last group can be empty when the count is a multiple of 10; it is still
				// passed to doAddDevice.
				doAddDevice(macList);
				state = false;
				break;
			}
			if(mac.equals("")) {
				continue;
			}
			Device dev = devMan.findDeviceByMac(mac);
			if(dev == null) {
				macList.add(mac);
				if(macList.size() >= 10) {
					// A copy is passed because macList is cleared right after the call.
					doAddDevice(new ArrayList<String>(macList));
					macList.clear();
					state = false;
				}
			}
	
		}
		mrl.close();
		if(state) {
			DlgAlert dlg = new DlgAlert(getInvoker().getBounds(), 2, "提示", "设备添加已全部完成！", null);
			dlg.setVisible(true);
		} else {
			DlgAlert dlg = new DlgAlert(getInvoker().getBounds(), 2, "提示", "添加结束！", null);
			dlg.setVisible(true);
		}
	}
	
	/**
	 * Starts with zero permits, so the first acquire blocks until a command callback releases one.
	 */
	private Semaphore semphore = new Semaphore(0);
	private void doAddDevice(ArrayList<String> macList) {
		DalnoVelHelper.doAddDevice(macList, new BridgeCB() {
			public void cb(int state, int cid) {
				System.out.println("Add device Finished!");
			}
		});
		// Does not wait for the add callback, which only prints; a fixed 5-second pause separates
		// the groups instead.
		EUtil.sleep(5000);
	}
	
	private void doEditDevice(Device dev) {
		ProfBatch prof = ProfBatch.sharedInstance();
		// The clone carries the new DNS value while dev keeps its current settings; newDev is sent
		// as the wanted configuration with a 20-second timeout, and the thread blocks until the
		// callback.
		Device newDev = Device.clone(dev);
		newDev.sysSetup.dns = prof.newDns;
		dev.doSetConfig(20*1000, new JcmdCB() {
			public void cb (int state) {
				doUnlock(semphore);
			}
		}, newDev);
		doLock(semphore);
	}
	
	private void doGetConfig(Device dev) {
		dev.doGetConfig(20*1000, new JcmdCB() {
			public void cb (int state) {
				doUnlock(semphore);
			}
		});
		doLock(semphore);
	}
	
	/**
	 * Returns null for a blank or absent line, which ends batchAddDevice even in the middle of the
	 * file. It returns "" for a line that does not qualify, and otherwise the MAC. Fields are
	 * picked by comma index: 9 is the MAC, 11 online, 15 version and 22 the service key, so at
	 * least 23 fields are needed.
	 */
	private String readMac(MFileReadLine mrl) {
		String line = mrl.readLine();
		if(!EUtil.isBlank(line)) {
			// A plain split is used, so a comma inside a quoted field shifts every later index.
			String[] splits = line.split(",");
			if(splits.length >= 23){
				String mac = strTrim(splits[9]);
				String online = strTrim(splits[11]);
				String version = strTrim(splits[15]);
				String serviceKey = strTrim(splits[22]);
				
				// The version only has to contain "1.3", so "2.1.3" also qualifies; the service
				// key must be blank or exactly SERVICE_KEY_PLACEHOLDER.
				if(online.equals("b'1'") && (version.indexOf("1.3") >= 0) &&
						(EUtil.isBlank(serviceKey) || serviceKey.equals("SERVICE_KEY_PLACEHOLDER"))) {
					return mac;
				}
			}			
			
			return "";
		}
		return null;
	}
	
	/**
	 * Trims the field, then removes one leading and one trailing double quote, so "\"AB\"" becomes
	 * "AB". A field that is empty after trimming makes charAt(0) throw
	 * StringIndexOutOfBoundsException.
	 */
	private String strTrim(String str) {
		str = str.trim();
		if(str.charAt(0) == '\"') {
			str = str.substring(1);
		}
		if(str.charAt(str.length()-1) == '\"') {
			str = str.substring(0, str.length()-1);
		}
		
		return str;
	}
	
	/**
	 * On interrupt the stack trace is printed and the method returns without a permit, so the
	 * caller goes on without the callback.
	 */
	private void doLock(Semaphore sem) {
		try {
			sem.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void doUnlock(Semaphore sem) {
		// Releasing only when no permit is free keeps the count at most 1, so a second callback
		// for the same command cannot let a later acquire pass early.
		if(sem.availablePermits() <= 0) {
			sem.release();
		}
	}
}
