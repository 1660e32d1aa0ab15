/*
 * Keeps one shared list of devices, each identified by its MAC, and guards it with a one-permit
 * semaphore used as a mutex. Lookups and MAC-list builders hold that lock while they scan the
 * list. deviceEach releases the lock around each callback, so callbacks can use the manager's
 * other methods. Creating the instance starts a timer. On each tick the timer sends a broadcast
 * command through ItfManager while scanning is on. It then takes local devices offline once they
 * are silent past their product's timeout, reporting each one to DalnoVelHelper and by mail.
 */
package iotservice.device;

import iotservice.device.jcmd.JcmdBroadcast;
import iotservice.device.jcmd.JcmdCB;
import iotservice.itf.DalnoVelHelper;
import iotservice.itf.ItfManager;
import iotservice.main.Prof;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

import util.EUtil;
import util.Lang;
import util.MailSend;

public class DevManager {

	private static Logger           logger        = Logger.getLogger(DevManager.class);
	private static DevManager       instance      = null;
	
	private ArrayList<Device> deviceList = new ArrayList<Device>();
	/**
	 * One permit, taken with EUtil.lock and given back with EUtil.unlock; a Semaphore is not
	 * reentrant, so code holding it must not call another method that locks it.
	 */
	private Semaphore semaphore;

	/**
	 * Starts true, so the first timer tick already broadcasts; turning it off stops only the
	 * broadcast, and the timeout check keeps running.
	 */
	private boolean        isScanning = true;
	private ArrayList<String> broadCastIpList;
		
	private DevManager(){
		semaphore = new Semaphore(1);
		
		// Runs once, on the first sharedInstance call, so that call also starts the periodic scan.
		startScanTimer();
	}
	
	public static DevManager sharedInstance() {
		if(instance == null) {
			instance = new DevManager();
		}
		return instance;
	}
	
	public void setScan(boolean isScanning){
		this.isScanning = isScanning;
	}
	
	public void addDevice(Device dev) {
		logger.info("Add Device mac=" + dev.status.mac);
		// Called before taking the lock because findDeviceByMac locks the semaphore itself.
		Device tmp = findDeviceByMac(dev.status.mac);
		// A MAC already present is swapped for the new object, so adding a device again does not
		// create a second entry; only a MAC not yet listed is reported through doAddDevice, and
		// only when it is local and hasGetDeviceList is set.
		if(tmp != null) {
			// If the device is existing, replace it
			EUtil.lock(semaphore);
			deviceList.remove(tmp);
			EUtil.unlock(semaphore);
		}
		else if(DalnoVelHelper.hasGetDeviceList && dev.isLocal){
			ArrayList<String> macList = new ArrayList<String>();
			macList.add(dev.status.mac);
			
			DalnoVelHelper.doAddDevice(macList, null);
		}
		
		EUtil.lock(semaphore);
		deviceList.add(dev);
		EUtil.unlock(semaphore);
	}
	
	public void removeDeviceByMac(String mac){
		Device tmp = findDeviceByMac( mac );
		if(tmp != null){
			EUtil.lock(semaphore);
			deviceList.remove(tmp);
			EUtil.unlock(semaphore);
		}			
	}
	
	/**
	 * Linear scan that returns the first device whose MAC equals the argument, or null.
	 */
	public Device findDeviceByMac(String mac) {
		Device dev = null;
		EUtil.lock(semaphore);
		for(int i=0; i<deviceList.size(); i++) {
			Device tmp = deviceList.get(i);
			if(tmp.status.mac.equals(mac)) {
				dev = tmp;
				break;
			}			
		}
		EUtil.unlock(semaphore);
		
		return dev;
	}
	
	/**
	 * Lists online devices only and leaves out the one MAC given; for example, with A online, B
	 * offline, C online and except=A, the result is [C].
	 */
	public ArrayList<String> getOnlineMacList(String except) {
		ArrayList<String> macArray = new ArrayList<String>();
		EUtil.lock(semaphore);
		for(int i=0; i<deviceList.size(); i++) {
			Device tmp = deviceList.get(i);
			if(tmp.isOnline && !tmp.status.mac.equals(except))
				macArray.add(tmp.status.mac);
		}
		EUtil.unlock(semaphore);
		return macArray;
	}
	
	public ArrayList<String> getDevMacList() {
		ArrayList<String> macArray = new ArrayList<String>();
		EUtil.lock(semaphore);
		for(int i=0; i<deviceList.size(); i++) {
			Device tmp = deviceList.get(i);
			macArray.add(tmp.status.mac);
		}
		EUtil.unlock(semaphore);
		return macArray;
	}
	
	/**
	 * Compares only devices marked local that have a non-blank localIp; a WAN-only entry never
	 * matches.
	 */
	public Device findDeviceByLocalIp(String localIp) {
		Device dev = null;
		EUtil.lock(semaphore);
		for(int i=0; i<deviceList.size(); i++) {
			Device tmp = deviceList.get(i);
			if(tmp.isLocal && !EUtil.isBlank(tmp.localIp) && tmp.localIp.equals(localIp)) {
				dev = tmp;
				break;
			}			
		}
		EUtil.unlock(semaphore);
		
		return dev;
	}
	
	public void deviceEach(DeviceManCB cb) {
		if(cb == null)
			return;
		
		// The lock is dropped while the callback runs and taken again afterwards, so the size is
		// read anew on each pass; the callback returning false ends the walk.
		EUtil.lock(semaphore);
		for(int i=0; i<deviceList.size(); i++) {
			Device dev = deviceList.get(i);
			
			EUtil.unlock(semaphore);
			boolean cont = cb.cb(dev);
			EUtil.lock(semaphore);
			
			if(!cont)
				break;
		}
		EUtil.unlock(semaphore);
	}
	
	public int getDeviceNum() {
		return deviceList.size();
	}
	
	/**
	 * Sends doFsetting to each local device with a no-op completion callback, pausing one second
	 * between devices.
	 */
	public void doLocalFSetting(){
		for(int i=0; i<deviceList.size(); i++){
			Device dev = deviceList.get(i);
			
			if(dev.isLocal){
				dev.doFsetting(true, 5000, new JcmdCB(){
					public void cb(int state) {
						
					}
				});
				EUtil.sleep(1000);
			}		
		}
	}
		
	
	///////////////////////////////////////////////////////////////////////////
	// Auto detect local devices
	///////////////////////////////////////////////////////////////////////////	
	private void startScanTimer(){
		Prof         prof = Prof.sharedInstance();
		Timer  t = new Timer();
        
		// First run after 500 ms, then every prof.scanInterval ms, on the Timer's own thread.
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				ItfManager itfMan = ItfManager.sharedInstance();
				
				if(isScanning) {
					// Broadcast
					broadCastIpList = new ArrayList<String>();
					broadCastIpList.add(prof.broadcastIp);
					
					String cmd = JcmdBroadcast.pack("Forbidden", broadCastIpList.get(0), null);
					itfMan.sendJcmd(cmd, null);

				}
				
				// Check if the device is timeout
				deviceTimeoutCheck();							
			}
        }, 500, prof.scanInterval);
	}
	
	/**
	 * A device that is both local and online times out once now minus lastLocalTime reaches its
	 * product's local timeout; for example, with lastLocalTime=10000, now=40000 and a timeout of
	 * 30000, the difference 30000 >= 30000 takes it offline.
	 */
	private void deviceTimeoutCheck(){
		final Prof   prof  = Prof.sharedInstance();		
		final long now   = EUtil.getNowMillis();
		
		deviceEach(new DeviceManCB() {
			public boolean cb(Device dev) {
				if(dev.isLocal && dev.isOnline && (now-dev.lastLocalTime)>=DevType.getLocalTimeout(dev.status.productID)) {
					// Clearing both flags stops the same device from being reported and mailed
					// again on later ticks until something marks it local and online again.
					dev.isLocal  = false;
					dev.isOnline = false;
					
					ArrayList<String> macList = new ArrayList<String>();
					macList.add(dev.status.mac);
					DalnoVelHelper.doGetDeviceList(macList, null);
					
					// Send a notification mail
					String subject = String.format(Lang.IOTSERVICEALARM[Lang.lang], prof.iotServId);
					
					String word  = String.format(Lang.DEVICEOFFLINE[Lang.lang], dev.status.mac);						
					MailSend.send(subject, word);
				}
				
				// Returns true so that every device is checked on each pass.
				return true;
			}
        });
	}
	
	/**
	 * Picks devices by a blank wanIp, not by the isLocal flag.
	 */
	public ArrayList<String> getLocalDevice(){
		final ArrayList<String> macList = new ArrayList<String>();
		deviceEach(new DeviceManCB() {
			public boolean cb(Device dev) {
				if(EUtil.isBlank(dev.wanIp))
					macList.add(dev.status.mac);
				return true;
			}			
		});
		return macList;
	}

}
