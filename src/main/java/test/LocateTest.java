/*
 * Fills an IpLocateInfo, then runs DelayTask's GPS locating when its strIp is blank and IP
 * locating otherwise.
 */
package test;

import delayTask.DelayTask;
import delayTask.DelayTaskInfo;
import delayTask.IpLocateInfo;

import util.EUtil;

public class LocateTest {

	public static void main(String[] args) {
		IpLocateInfo info = new IpLocateInfo(DelayTaskInfo.TYPE_IPLOCATE);
		info.set("","120072100959",121.629158, 31.225677);
		DelayTask delayTask = DelayTask.sharedInstance();
		if (EUtil.isBlank(info.strIp)) {
			delayTask.GpsLocateProcess(info);
		} else {
			delayTask.IpLocateProcess(info);
		}
	}

}
