/*
 * Loads a properties file whose values take the form name or name,hexShow into a list of KeyName
 * entries. It then scores how many of those keys appear in a list of KeyValue entries, looks
 * entries up by key and writes them back out. match, getName and save read the list, not the
 * inherited properties. save copies every list entry into the properties before storing them, so
 * changes made to the list reach the file.
 */
package iotservice.device.serial;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import util.EUtil;

public class Prof extends Properties {
	private static final long serialVersionUID = 1L;
	public ArrayList<KeyName> keyNameList = new ArrayList<KeyName>();

	public Prof(String fileName) {
		try {
			this.load(new FileInputStream(fileName));
			Enumeration<?> names = this.propertyNames();
			while (names.hasMoreElements()) {
				String strKey = (String) names.nextElement();
				String strValue = this.getProperty(strKey);
				String[] splits = strValue.split(",");
				// One field gives hexShow -1 and two fields parse the second as hexShow; three or
				// more keep the whole raw value as the name, with hexShow 0.
				int hexShow = 0;
				if (splits.length == 1) {
					strValue = splits[0];
					hexShow = -1;
				} else if (splits.length == 2) {
					strValue = splits[0];
					hexShow = EUtil.strToInt(splits[1]);
				}
				System.out.println(strKey + "=" + strValue);
				KeyName kn = new KeyName(strKey, strValue, hexShow);
				keyNameList.add(kn);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Prof() {
	}
	
	public int match(ArrayList<KeyValue> kvList) {
		int num = keyNameList.size();
		int match = 0;
		for (int i = 0; i < num; i++) {
			KeyName kn = keyNameList.get(i);
			if (find(kvList, kn.key))
				match++;
		}
		// The result is a whole percentage rounded down, so finding 2 of 3 keys gives 200 / 3 =
		// 66; an empty list scores 0 instead of dividing by zero.
		return num == 0 ? 0 : match * 100 / num;
	}
	
	private boolean find(ArrayList<KeyValue> kvList, String key) {
		for (int i = 0; i < kvList.size(); i++) {
			KeyValue kv = kvList.get(i);
			if (kv.key.equals(key))
				return true;
		}
		return false;
	}
	
	public KeyName getName(String key0) {
		for (int i = 0; i < keyNameList.size(); i++) {
			KeyName kn = keyNameList.get(i);
			if (kn.key.equals(key0))
				return kn;
		}
		return null;
	}
	
	public void save(String fileName) {
		try {
			for (int i = 0; i < keyNameList.size(); i++) {
				KeyName kn = keyNameList.get(i);
				// Every entry is written as name,hexShow, so a key loaded as a bare name is
				// written back as name,-1.
				this.setProperty(kn.key, kn.name + "," + kn.hexShow);
			}
			FileOutputStream fos = new FileOutputStream(fileName);
			this.store(fos, "");
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
