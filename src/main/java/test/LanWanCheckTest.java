/*
 * Passes two address/mask pairs through EUtil.netZone and prints success only when both results
 * are non-zero and differ from each other.
 */
package test;

import util.EUtil;

public class LanWanCheckTest {

	public static void main(String[] args) {
		String wanIp = "192.168.1.10";
		String wanMask = "255.255.255.240";
		String lanIp = "192.168.1.51";
		String lanMask = "255.255.255.240";
		long wanNet = EUtil.netZone(wanIp, wanMask);
		long lanNet = EUtil.netZone(lanIp, lanMask);
		if ((wanNet != 0) && (lanNet != 0) && (wanNet != lanNet)) {
			System.out.println("Check Success");
		} else {
			System.out.println("Check Failed");
		}
	}

}
