package iotservice.device.group;

import java.util.ArrayList;

public class DevGroupManager {

	private static DevGroupManager instance      = new DevGroupManager();
	public        DevGroup         rootGroup;
	public ArrayList<DevGroup>     groupList     = new ArrayList<DevGroup>();
	
	private DevGroupManager() {
	}
	
	public static DevGroupManager sharedInstance() {
		return instance;
	}
	
	public void addGroup(DevGroup group) {
		DevGroup tmp = findGroup(group.name);
		if(tmp == null) {
			groupList.add(group);
		}
	}
	
	public void delGroup(DevGroup group) {
		DevGroup tmp = findGroup(group.name);
		if(tmp != null && tmp == group) {
			groupList.remove(tmp);
		}
	}
	
	public DevGroup findGroup(String name) {
		for (int i=0; i<groupList.size(); i++) {
			DevGroup group = groupList.get(i);
			
			if(group.name.equals(name)) {
				return group;
			}
		}
		
		return null;
	}
	
	public ArrayList<DevGroup> findMacInGroups(String mac){
		ArrayList<DevGroup> ret = new ArrayList<DevGroup>();
		
		for(int i=0; i<groupList.size(); i++){
			DevGroup group = groupList.get(i);
			
			if(group.isMacInGroup(mac)){
				ret.add(group);
			}
		}
		
		return ret;
	}
	
	public void saveGroups(){
		
	}

}
