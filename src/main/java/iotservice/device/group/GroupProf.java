/*
 * Loads and stores a root group and its subgroups in a properties file whose name comes from the
 * root group. init resets every field, reads the file, and then installs the result in
 * DevGroupManager, replacing its root group and group list. If the file cannot be opened or read,
 * the error is printed and the empty defaults set before the read remain. save writes the current
 * fields back to the file; DevGroupManager.saveGroups fills them before Prof.save runs.
 */
package iotservice.device.group;

import iotservice.main.Resource;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import util.EUtil;

// Group profile file res/group_<root group>.properties:
// GROUP_DESC, DEV_LIST (MACs joined by ';'), GROUP_NUM and GROUP_NAME_i / GROUP_DESC_i / GROUP_MACS_i for i < GROUP_NUM
public class GroupProf {
	
	public String          rootGroup;
	public String          groupDesc;
	public ArrayList<String>  devList   = new ArrayList<String>();
	public ArrayList<DevGroup>     groupList = new ArrayList<DevGroup>();
	
	public void init(String groupName){
		rootGroup = groupName;
		// Fields are reset before the read, so a missing file leaves an empty root group with no
		// subgroups.
		groupDesc = "";
		devList = new ArrayList<String>();
		groupList = new ArrayList<DevGroup>();
		
		Properties prop = new Properties();
		try {
			FileInputStream fis = new FileInputStream(fileName());
			prop.load(fis);
			fis.close();
			
			groupDesc = prop.getProperty("GROUP_DESC", "");
			devList = macSplit(prop.getProperty("DEV_LIST"));
			int num = EUtil.strToi(prop.getProperty("GROUP_NUM"));
			// Reads GROUP_NUM groups; a missing name or description at an index becomes an empty
			// string.
			for (int i = 0; i < num; i++) {
				DevGroup group = new DevGroup();
				group.name = prop.getProperty("GROUP_NAME_" + i, "");
				group.descript = prop.getProperty("GROUP_DESC_" + i, "");
				group.macList = macSplit(prop.getProperty("GROUP_MACS_" + i));
				groupList.add(group);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Runs even after a failed read, and hands over the same list objects held here, so
		// DevGroupManager and this profile share them.
		DevGroupManager groupMan = DevGroupManager.sharedInstance();
		groupMan.rootGroup = new DevGroup();
		groupMan.rootGroup.name = rootGroup;
		groupMan.rootGroup.descript = groupDesc;
		groupMan.rootGroup.macList = devList;
		groupMan.groupList = groupList;
	}
	
	public void save() {
		Properties prop = new Properties();
		prop.setProperty("GROUP_DESC", groupDesc == null ? "" : groupDesc);
		// MACs are joined with ';', for example [A, B] becomes "A;B", and macSplit reverses this
		// on load.
		prop.setProperty("DEV_LIST", String.join(";", devList));
		prop.setProperty("GROUP_NUM", "" + groupList.size());
		for (int i = 0; i < groupList.size(); i++) {
			DevGroup group = groupList.get(i);
			prop.setProperty("GROUP_NAME_" + i, group.name);
			prop.setProperty("GROUP_DESC_" + i, group.descript == null ? "" : group.descript);
			prop.setProperty("GROUP_MACS_" + i, String.join(";", group.macList));
		}
		
		try {
			FileOutputStream fos = new FileOutputStream(fileName());
			prop.store(fos, "");
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private String fileName() {
		// For example, rootGroup "EPort" gives resFold + "group_EPort.properties".
		return Resource.resFold + "group_" + rootGroup + ".properties";
	}
	
	private ArrayList<String> macSplit(String word) {
		// A blank value yields an empty list.
		if (EUtil.isBlank(word)) {
			return new ArrayList<String>();
		}
		// Wrapped in a new ArrayList so the result can grow, which the list from Arrays.asList
		// cannot; split drops trailing empty pieces, so "A;B;" gives [A, B].
		return new ArrayList<String>(Arrays.asList(word.split(";")));
	}

}
