/*
 * Requests the device log (CID 10023) and, when the reply reports a positive Length, collects the
 * raw bytes gathered in the device's temp buffer and writes them to dev.nlogFileName. parse only
 * schedules the collection on a new Timer 100 ms later and returns at once; recvNLog then polls
 * buffer growth, joins the chunks and reports 0 or 1 through didGetNLog.
 */
package iotservice.device.jcmd;

import iotservice.device.Device;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class JcmdGetNlog {

	public static JcmdInfo pack(Device dev) {

		JSONObject jsonCmd = new JSONObject();
		try {
			final int cid = 10023;
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", 1);

			JcmdInfo info = new JcmdInfo(cid, 0, jsonCmd.toString());
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static JcmdInfo parse(JcmdInfo info, final Device dev,
			JSONObject jsonPL) throws JSONException {

		if (!EUtil.isBlank(dev.nlogFileName)) {
			final int length = jsonPL.getInt("Length");
			if (length > 0) {
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						recvNLog(dev, length);
					}
				}, 100);
			}
		} else {
			// No target file name is set, so the reply gets error code 1 and nothing is collected.
			info.errCode = 1;
		}

		return info;
	}

	private static void recvNLog(Device dev, int length) {

		// wait (up to 10 s) until the temp buffer stops growing
		int len = 0;
		int itmp = 0;
		for (int loop = 0; loop < 10; loop++) {
			len = itmp;
			itmp = dev.getTempBufferLen();
			// len != 0 keeps waiting while nothing has arrived; e.g. readings 512 then 512 end the
			// wait on the second pass.
			if (len != 0 && len == itmp) {
				break;
			}
			EUtil.sleep(1000);
		}

		ArrayList<byte[]> bList = dev.getTempBuffer();

		int dataLen = 0;
		byte[] data = null;
		byte[] nd = null;
		// Chunks are joined by reallocating on each one; e.g. chunks of 3 and 5 bytes give one
		// 8-byte array.
		for (int i = 0; i < bList.size(); i++) {
			byte[] bb = bList.get(i);
			int blen = bb.length;
			if (data == null) {
				dataLen = 0;
				data = new byte[blen];
			} else {
				dataLen = data.length;
				nd = new byte[dataLen + blen];
				System.arraycopy(data, 0, nd, 0, dataLen);
				data = nd;
			}
			System.arraycopy(bb, 0, data, dataLen, blen);
		}

		// Fewer bytes than the announced Length, or none, reports failure (1) and writes no file;
		// extra bytes are kept and written.
		if (data != null && data.length >= length) {
			saveNLogCfg(data, dev.nlogFileName);
			dev.didGetNLog(0);
		} else {
			dev.didGetNLog(1);
		}

	}

	private static void saveNLogCfg(byte[] data, String fileName) {

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(fileName));
			out.write(data);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
