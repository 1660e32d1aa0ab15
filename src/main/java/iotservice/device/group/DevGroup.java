/*
 * A named device group with a description and its MAC list; membership means an exact string
 * match.
 */
package iotservice.device.group;

import java.util.ArrayList;

public class DevGroup {

	public String          name;
	public String          descript;
	public ArrayList<String>  macList = new ArrayList<String>();

	public boolean isMacInGroup(String mac) {
		for(int i=0; i<macList.size(); i++) {
			String tmp = macList.get(i);
			
			if(tmp.equals(mac)) {
				return true;
			}
		}
		
		return false;
	}

}
