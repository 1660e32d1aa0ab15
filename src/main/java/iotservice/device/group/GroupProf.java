package iotservice.device.group;

import java.util.ArrayList;

public class GroupProf {
	
	public String          rootGroup;
	public String          groupDesc;
	public ArrayList<String>  devList   = new ArrayList<String>();
	public ArrayList<DevGroup>     groupList = new ArrayList<DevGroup>();
	
	public void init(String groupName){

	}
	
	public void save() {

	}

}
