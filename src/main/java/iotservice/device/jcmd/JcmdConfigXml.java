/*
 * Transfers a device's XML configuration in both directions. For an upload, packSet announces the
 * local file's length, and parseSet then sends an "xml start" marker, the file in chunks of up to
 * 512 bytes, and an "xml end" marker. For a download, packGet asks for the device's copy, and
 * parseGet schedules recvConfigXml one second later on a timer thread. recvConfigXml rebuilds the
 * text from the device's temporary receive buffer, trims trailing zero bytes, writes it to
 * xmlFileName as UTF-8 and reports through didGetCongifXml.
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;

public class JcmdConfigXml {
	static public JcmdInfo packGet( Device dev ){
		String cmd = null;
		JSONObject jsonCmd = new JSONObject();
		try {
			int cid = Jcmd.JCMD_GET_CONFIG_XML_REQ;
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", Jcmd.JCMD_BROADCAST);
			cmd = jsonCmd.toString();
			return new JcmdInfo( cid, 0, cmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Counts bytes by reading the whole file. A blank path yields 0, and a read error yields the
	 * count reached so far.
	 */
	private static int getFileLength( String path ){
		FileInputStream in = null;
		int fileLen = 0;
		byte b[];
		boolean state = true;
		int readn;
		
		try{
			if ( ! EUtil.isBlank( path ) ){
				in = new FileInputStream( path );
				while( state ){
					b = new byte[ 512];
					readn = in.read(b);
					if ( readn> 0) fileLen += readn;
					else state = false;
				}
				in.close();
			}
		} catch (FileNotFoundException e) {
				e.printStackTrace();
		} catch (IOException e) {
				e.printStackTrace();
		}
		return fileLen;
	}
	
	static public JcmdInfo packSet( Device dev ){
		String cmd = null;

		JSONObject jsonCmd = new JSONObject();
		try {
			int cid = Jcmd.JCMD_SET_CONFIG_XML_REQ;
			jsonCmd.put("CID", cid);
			jsonCmd.put("JCMD", Jcmd.JCMD_BROADCAST);
			JSONObject jsonPL = new JSONObject();
			jsonPL.put("Length",getFileLength( dev.xmlFileName) );
			
			jsonCmd.put("PL", jsonPL);
			cmd = jsonCmd.toString();
			return new JcmdInfo( cid, 0, cmd);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	static public JcmdInfo parseGet( JcmdInfo info, Device dev ){
		
		if ( ! EUtil.isBlank( dev.xmlFileName)){
			Timer timer = new Timer();
			timer.schedule( new TimerTask(){
				@Override
				public void run() {
					recvConfigXml( dev );
				}
			}, 1000 );
		}else{
			info.errCode = Jcmd.JCMD_ERR_FAILED;
		}
		return info;
	}
	
	/**
	 * The end marker is sent even when the file cannot be opened, so the device always sees both a
	 * start and an end marker. GUart products wait 500 ms before each marker and 600 ms before
	 * each remote chunk.
	 */
	static public JcmdInfo parseSet( JcmdInfo info, Device dev ){
		ItfManager itfMan = ItfManager.sharedInstance();
		String str = "xml start\r\n";
		if ( DevType.isGUart(dev.status.productID) ) EUtil.sleep(500);
		itfMan.sendJcmd( str.getBytes(), dev);
		
		FileInputStream in = null;
		byte b[];
		boolean state = true;
		int readn;
		int pos = 0;

		byte data[];
		try {
			in = new FileInputStream( dev.xmlFileName );
			while( state ){
				b = new byte[ 512];
				readn = in.read(b);
				if ( readn<= 0) break;
				if ( !dev.isLocal ){
					// remote chunks carry a 2-byte little-endian offset
					data = new byte[ readn+2 ];
					data[0] = (byte)(pos&0x00ff);
					data[1] = (byte)((pos&0xff00) >> 8);
					System.arraycopy( b, 0, data, 2, readn);
					pos += readn;
				
					if ( DevType.isGUart(dev.status.productID) ) EUtil.sleep(600);
					itfMan.sendJcmd(data, dev);
				}else{
					data = new byte[ readn ];
					System.arraycopy(b, 0, data, 0, readn);
					pos += readn;
					
					itfMan.sendJcmd(data, dev);
				}
			}
			in.close();
		} catch (FileNotFoundException e) {
				e.printStackTrace();
		} catch (IOException e) {
				e.printStackTrace();
		}
		str = "xml end";		
		if ( DevType.isGUart(dev.status.productID) ) EUtil.sleep(500);
		itfMan.sendJcmd( str.getBytes(), dev);
		
		return info;
	}
	
	private static void recvConfigXml( Device dev ){
		int loop;
		int len=0;
		int itmp=0;
		ArrayList<byte[]> bList;
		byte data[] = null;
		byte nd[];
		boolean isXml = false;
		
		// wait until the receive buffer stops growing
		for ( loop=0; loop<10; loop++  ){
			len = itmp;
			itmp = dev.getTempBufferLen();
			if ( len != 0 && len == itmp ) break;
			EUtil.sleep(1000);
		}
		

		// len holds the reading taken before the last poll, so zero means nothing had arrived by
		// then, and the request fails at once.
		if ( len == 0 ){
			dev.didGetCongifXml(1);
			return;
		}
		
		bList = dev.getTempBuffer();
		for ( int i=0; i<bList.size(); i++ ){
			byte bb[] = bList.get(i);
			// Any chunk beginning with xml is taken as a marker and left out of the data. Without
			// at least one marker, the transfer is reported as failed.
			if ( bb.length >= 3 && bb[0] == 'x' && bb[1] == 'm' && bb[2] == 'l' ){
				isXml = true;
			}else if ( dev.isLocal ){
				int blen = bb.length;
				System.out.println("bLen=" + blen);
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
				int pos = ((int)bb[1]<<8) & 0x0000ff00 | ((int)bb[0]) & 0x000000ff;
				int blen = bb.length -2;
				if ( data == null  || data.length<(pos+blen)){
					nd = new byte[pos+blen];
					if ( data != null ) System.arraycopy(data, 0, nd, 0, data.length);
					data = nd;
				}
				System.arraycopy( bb, 2, data, pos, blen );
			}
		}
		if ( isXml && data != null ){
			data = removeEndZero( data );
			String xml = EUtil.byteToString( data, "utf-8");
			System.out.println("Get Xml:\r\n" + xml );
			saveXmlCfg( xml, dev.xmlFileName );
			dev.didGetCongifXml(0);
		}else
			dev.didGetCongifXml(1);
	}
	/**
	 * Scans back from the end to the last nonzero byte, e.g. {0x41,0x42,0,0} becomes {0x41,0x42}.
	 * Index 0 is never dropped, so an all-zero array returns one byte.
	 */
	private static byte[] removeEndZero( byte data[] ){
		int pos = data.length -1;
		while( pos > 0 ){
			if( data[pos] != 0){
				break;
			}
			pos--;
		}
		byte b[] = new byte[pos+1];
		System.arraycopy( data, 0, b, 0, b.length );
		return b;
	}
	
	static private void saveXmlCfg( String data, String fileName ){
		FileOutputStream out = null;
		try {
			out = new FileOutputStream( new File( fileName ) );
			out.write( EUtil.stringToByte(data,"utf-8") );
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
