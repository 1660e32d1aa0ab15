/*
 * Moves a device's script file in both directions and reads its flash parameter list. An upload
 * starts with packSet, which announces the file's length and 32-bit checksum; when the device
 * answers, parseSet streams the file in chunks of up to 512 bytes. A download starts with packGet.
 * parseGet takes the announced length and checksum, and 100 ms later, on a timer thread,
 * recvConfigScript rebuilds the file from the device's temporary receive buffer. It then verifies
 * the file, writes it to scriptFileName and reports the outcome through didGetConfigScript.
 */
package iotservice.device.jcmd;

import iotservice.device.DevType;
import iotservice.device.Device;
import iotservice.itf.ItfManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class JcmdConfigScript {
	
	static public JcmdInfo packGet( Device dev ){
		String cmd = null;
		JSONObject jsonCmd = new JSONObject();
		try {
			int cid = Jcmd.JCMD_GET_SCRIPT_REQ;
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", Jcmd.JCMD_BROADCAST);
			cmd = jsonCmd.toString();
			return new JcmdInfo( cid, 0, cmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	static public JcmdInfo packSet( Device dev ){
		String cmd = null;
		FileInputStream in = null;
		byte b[];
		boolean state = true;
		int readn;
		long checkSum = 0;
		int fileLen = 0;
		
		JSONObject jsonCmd = new JSONObject();
		
		try{
			if ( ! EUtil.isBlank( dev.scriptFileName ) ){
				in = new FileInputStream( dev.scriptFileName );
				// The checksum is chained across reads by passing the running value back in, so
				// the result covers the whole file. A blank file name announces length 0 and
				// checksum 0.
				while( state ){
					b = new byte[ 512];
					Arrays.fill( b, (byte)0 );
					readn = in.read(b);
					if ( readn<= 0) break;
					checkSum = EUtil.checkSum32( b, readn, checkSum);
					fileLen += readn;
				}
				in.close();
			}else{
				checkSum = 0;
				fileLen = 0;
			}
			
			int cid = Jcmd.JCMD_SET_SCRIPT_REQ;
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", Jcmd.JCMD_BROADCAST);
			JSONObject jsonPL = new JSONObject();
			jsonPL.put("Length", fileLen);
			jsonPL.put("CheckSum", checkSum);
			
			jsonCmd.put("PL", jsonPL);
			cmd = jsonCmd.toString();
			return new JcmdInfo( cid, 0, cmd);
			
		}catch (JSONException e) {
			e.printStackTrace();
			}
		catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		return null;
	}
	
	/**
	 * A blank scriptFileName fails the request. An announced length of 0 or less does nothing and
	 * leaves the result code unchanged.
	 */
	static public JcmdInfo parseGet( JcmdInfo info, Device dev, JSONObject jsonPL ) throws JSONException{
		
		if ( ! EUtil.isBlank( dev.scriptFileName)){
			int length = jsonPL.getInt("Length");
			if ( length > 0 ){
				long checkSum  = jsonPL.getLong("CheckSum");
				
				Timer timer = new Timer();
				timer.schedule( new TimerTask(){

					@Override
					public void run() {
						recvConfigScript( dev, length, checkSum );
					}
					
				}, 100);
			}
		}else{
			info.errCode = Jcmd.JCMD_ERR_FAILED;
		}
		
		return info;
	}
	
	static public JcmdInfo parseGetPara( JcmdInfo info, Device dev, JSONObject jsonPL ) throws JSONException{
		//parse parameter
		JSONArray paraList = jsonPL.getJSONArray("ParaList");

		// Stores the ParaList array as its JSON text rather than as parsed entries.
		dev.flashPara = paraList.toString();

		return info;
	}
	
	static public JcmdInfo parseSet( JcmdInfo info, Device dev, JSONObject jsonPL ){
		// Only a null name returns early. A name that cannot be opened is caught, and info is
		// returned unchanged.
		if ( dev.scriptFileName == null ) return info;
		ItfManager itfMan = ItfManager.sharedInstance();
		FileInputStream in = null;
		byte b[];
		boolean state = true;
		int readn;
		byte data[];
		int pos = 0;
		
		try {
			in = new FileInputStream( dev.scriptFileName );
			while( state ){
				b = new byte[ 512];
				readn = in.read(b);
				if ( readn<= 0) break;
				// Example: the second 512-byte chunk is sent with pos 512, giving prefix bytes
				// 0x00 and 0x02. Only the low 16 bits of the offset are sent.
				if ( !dev.isLocal ){
					// remote chunks carry a 2-byte little-endian offset
					data = new byte[ readn+2 ];
					data[0] = (byte)(pos&0x00ff);
					data[1] = (byte)((pos&0xff00) >> 8);
					System.arraycopy( b, 0, data, 2, readn);
					pos += readn;
					
					// GUart products get an extra 600 ms before each remote chunk, and every chunk
					// is followed by a 100 ms pause.
					if ( DevType.isGUart(dev.status.productID) ) EUtil.sleep(600);
					itfMan.sendJcmd(data, dev);
					EUtil.sleep(100);
				}else{
					data = new byte[ readn ];
					System.arraycopy(b, 0, data, 0, readn);
					pos += readn;
					
					itfMan.sendJcmd(data, dev);
					EUtil.sleep(100);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return info;
	}
	
	private static void recvConfigScript( Device dev, int length, long checkSum ){
		int loop;
		int len=0;
		int itmp=0;
		ArrayList<byte[]> bList;
		byte data[] = null;
		byte nd[];

		// wait until the receive buffer stops growing
		for ( loop=0; loop<10; loop++  ){
			len = itmp;
			itmp = dev.getTempBufferLen();
			if ( len != 0 && len == itmp ) break;
			EUtil.sleep(1000);
		}
		bList = dev.getTempBuffer();
		for ( int i=0; i<bList.size(); i++ ){
			byte bb[] = bList.get(i);
			// Local chunks have no offset and are appended in arrival order.
			if ( dev.isLocal ){
				int blen = bb.length;
				int datalen=0;
				if ( data == null ){
					datalen = 0;
					data = new byte[blen];
				}
				else{
					datalen = data.length;
					nd = new byte[datalen+blen];
					System.arraycopy(data, 0, nd, 0, datalen );
					data = nd;
				}
				System.arraycopy(bb, 0, data, datalen, blen );
			}else{
				if ( bb.length < 2 ) continue;
				// The offset is the little-endian first two bytes, e.g. 0x00,0x02 gives 512. The
				// array grows to fit, so chunks may arrive out of order, and a repeated offset
				// overwrites earlier bytes.
				int pos = ((int)bb[1]<<8) & 0x0000ff00 | ((int)bb[0]) & 0x000000ff;
				int blen = bb.length -2;
				if ( data == null || data.length<(pos+blen)){
					nd = new byte[pos+blen];
					if ( data != null ) System.arraycopy(data, 0, nd, 0, data.length);
					data = nd;
				}
				System.arraycopy( bb, 2, data, pos, blen );
			}
		}
		if ( data != null && data.length > 0 ){
			System.out.println("****data length:" + data.length);
			long cs = EUtil.checkSum32( data, data.length, 0);
			System.out.println("****cal cs:" + cs + ",recv checkSum:" + checkSum);
			// Both the byte count and the checksum must match what the device announced. Any
			// mismatch, or no data at all, reports 1 instead of 0.
			if ( data.length == length && checkSum == cs ){
				saveScriptCfg( data, dev.scriptFileName );
				dev.didGetConfigScript(0);
				return;
			}
		}
		dev.didGetConfigScript(1);
	}
	
	static private void saveScriptCfg( byte[] data, String fileName ){
		FileOutputStream out = null;
		
		try {
			out = new FileOutputStream( new File( fileName ) );
			out.write(data);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
