/*
 * Pairs a received sequence number with its arrival time in milliseconds.
 */
package iotservice.device.vpath;

import util.EUtil;

class VPSN {
	static final int VPSN_TIMEOUT = 1000;
	static final int VPSN_MAX_NUM = 25;
	int sn;
	long time;

	VPSN(int sn) {
		this.sn = sn;
		this.time = EUtil.getNowMillis();
	}
}
