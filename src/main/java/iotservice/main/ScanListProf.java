/*
 * Keeps the list of IP addresses to scan, persisted as SCAN_LIST in scanList.properties.
 * sharedInstance creates and loads the single instance on first use; init and setScanListWord
 * parse the comma-separated word into scanList, expanding ranges, and setScanList replaces the
 * list and rewrites the file. inScanList then checks an address against the expanded list.
 */
package iotservice.main;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import util.EUtil;

public class ScanListProf extends Properties {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Created on the first sharedInstance call, which assigns it before calling init.
	 */
	private static ScanListProf instance = null;
	
	private String scanListWord = "";
	public ArrayList<String> scanList = new ArrayList<String>();
	
	public static ScanListProf sharedInstance() {
		if(instance == null) {
			instance = new ScanListProf();
			instance.init();
		}
		return instance;
	}
	
	public String getScanListWord() {
		return scanListWord;
	}
	
	public boolean inScanList(String fromIp) {

		for (int i = 0; i < scanList.size(); i++) {
			String ip = scanList.get(i);
			if (ip.equals(fromIp)) {
				return true;
			}
		}
		
		return false;
	}
    
	
	
	/**
	 * Uses the static instance, so it must run only after sharedInstance assigns it; a missing
	 * file prints a stack trace and leaves scanList empty.
	 */
	public void init() {
		instance.clear();
		scanList = new ArrayList<String>();
		try {
			instance.load(new FileInputStream(Resource.resFold + "scanList.properties"));
			
			scanListWord = instance.getProperty("SCAN_LIST");
			if(scanListWord != null && !scanListWord.equals("")) {
				String[] splits = scanListWord.split(",");
				if(splits != null && splits.length > 0) {
					for(int i=0; i<splits.length; i++) {
						int idx = splits[i].indexOf('~');
						if(idx >= 0) {
							String ip = splits[i].substring(0, idx);
							if(EUtil.isIpAddress(ip)) {
								int from = ipLastNum(ip);
								int to = EUtil.strToi(splits[i].substring(idx+1));
								String pre = ipPreStr(ip);
								for(int j=from; j<=to; j++) {
									scanList.add(pre + "." + j);
								}
							}
						} else {
							if(EUtil.isIpAddress(splits[i])) {
								scanList.add(splits[i]);
							}
						}
					}
				}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// param word=192.168.4.84
	// param word=192.168.4.84~89,192.168.4.91~95,127.0.0.1

	private void setScanListWord(String word) {
		// Parses the same way as init but leaves the properties map and the file untouched.
		scanListWord = word;
		scanList = new ArrayList<String>();
		if (scanListWord != null && !scanListWord.equals("")) {
			String[] splits = scanListWord.split(",");
			if (splits != null && splits.length > 0) {
				for (int i = 0; i < splits.length; i++) {
					int idx = splits[i].indexOf('~');
					if (idx >= 0) {
						String ip = splits[i].substring(0, idx);
						if (EUtil.isIpAddress(ip)) {
							int from = ipLastNum(ip);
							int to = EUtil.strToi(splits[i].substring(idx + 1));
							String pre = ipPreStr(ip);
							for (int j = from; j <= to; j++) {
								scanList.add(pre + "." + j);
							}
						}
					} else {
						if (EUtil.isIpAddress(splits[i])) {
							scanList.add(splits[i]);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds the in-memory list, then records the raw word under SCAN_LIST and rewrites the
	 * whole file.
	 */
	public void setScanList(String word) {
		setScanListWord(word);
		
		setProperty("SCAN_LIST", word);

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(Resource.resFold + "scanList.properties");
			store(fos, "");
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int ipLastNum(String ip) {
		int idx = ip.lastIndexOf(".");
		String sub = ip.substring(idx + 1);
		return EUtil.strToi(sub);
	}

	private String ipPreStr(String ip) {
		int idx = ip.lastIndexOf(".");
		String sub = ip.substring(0, idx);
		return sub;
	}

}
