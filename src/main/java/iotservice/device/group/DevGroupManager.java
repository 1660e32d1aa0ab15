/*
 * Holds the root group and the named subgroups for the singleton, which is created when the class
 * loads. GroupProf.init fills rootGroup and groupList from the group file. saveGroups copies them
 * back into Prof's GroupProf and calls prof.save. Subgroups are looked up by name.
 */
package iotservice.device.group;

import iotservice.main.Prof;

import java.util.ArrayList;

import util.EUtil;

public class DevGroupManager {

	private static DevGroupManager instance      = new DevGroupManager();
	private static final String    DEFAULT_ROOT  = "EPort";
	public        DevGroup         rootGroup;
	public ArrayList<DevGroup>     groupList     = new ArrayList<DevGroup>();
	
	private DevGroupManager() {
	}
	
	public static DevGroupManager sharedInstance() {
		return instance;
	}
	
	public void addGroup(DevGroup group) {
		// A group whose name is already present is silently ignored.
		DevGroup tmp = findGroup(group.name);
		if(tmp == null) {
			groupList.add(group);
		}
	}
	
	public void delGroup(DevGroup group) {
		DevGroup tmp = findGroup(group.name);
		// Removes only when the stored group with that name is this same object, not just one with
		// an equal name.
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
		Prof prof = Prof.sharedInstance();
		// With no group profile yet, creates one named after prof.groupName, or "EPort" when that
		// name is blank.
		if (prof.groupProf == null) {
			if (EUtil.isBlank(prof.groupName)) {
				prof.groupName = DEFAULT_ROOT;
			}
			prof.groupProf = new GroupProf();
			prof.groupProf.rootGroup = prof.groupName;
		}
		
		GroupProf groupProf = prof.groupProf;
		if (rootGroup != null) {
			groupProf.groupDesc = rootGroup.descript;
			// Assigns the list objects themselves, not copies, so the profile and the manager
			// share them.
			groupProf.devList = rootGroup.macList;
		}
		groupProf.groupList = groupList;
		
		// Prof.save() writes GROUP_NAME and the group profile
		prof.save();
	}

}
