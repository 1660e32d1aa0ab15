/*
 * Holds a Modbus device's attributes and polling tasks, keeping the attribute list ordered by
 * register address. Import runs in order: modbusImportStart resets the merge record,
 * addModbusAttrImport inserts each attribute and folds adjacent "reg"-named ones with matching
 * settings into one, recording which names were absorbed, then addModbusTaskImport rewrites task
 * attribute names to the surviving names. checkModbusAttr validates a name and its register span
 * before an edit. trimModbusTask drops task names that no longer match any attribute.
 */
package iotservice.device.setup.modbus;

import java.util.ArrayList;
import java.util.Arrays;

public class ModbusDev {
	public String name = "";
	public String driver = "MODBUS-RTU";
	public int port = 1;
	public int devId;
	private ArrayList<ModbusAttr> attrList = new ArrayList<ModbusAttr>();
	public ArrayList<ModbusTask> taskList = new ArrayList<ModbusTask>();
	
	/**
	 * Copies only the scalar fields; the clone starts with empty attribute and task lists.
	 */
	public ModbusDev clone() {
		ModbusDev clone = new ModbusDev();
		clone.name = name;
		clone.driver = driver;
		clone.port = port;
		clone.devId = devId;
		return clone;
	}
	
	public void copy(ModbusDev md) {
		driver = md.driver;
		port = md.port;
		devId = md.devId;
	}
	
	public boolean hasModbusAttr(String name) {
		if(attrList == null || attrList.size() <= 0)return false;
		for(int i=0; i<attrList.size(); i++) {
			if(attrList.get(i).name.equals(name))return true;
		}
		return false;
	}
	
	/**
	 * Returns -1 for a duplicate name, -2 for a register span overlapping one with the same
	 * funcId, else 1. except is compared by reference, so an attribute being edited is not checked
	 * against itself.
	 */
	public int checkModbusAttr(ModbusAttr ma, ModbusAttr except) {
		if(attrList == null || attrList.size() <= 0)return 1;
		
		for(int i=0; i<attrList.size(); i++) {
			ModbusAttr tmp = attrList.get(i);
			if(tmp != except) {
				if(tmp.name.equals(ma.name))return -1;
				if(!checkRegRange(tmp, ma))return -2;
			}
		}
		return 1;
	}
	
	public int checkModbusTask(ModbusTask mt) {
		return 1;
	}	
	
	/**
	 * Replaces the list rather than clearing it, so a list obtained earlier keeps its old
	 * contents.
	 */
	public void removeAllModbusAttr() {
		attrList = new ArrayList<ModbusAttr>();
	}
	
	/**
	 * Returns the live list; changes to it change the device.
	 */
	public ArrayList<ModbusAttr> getModbusAttrList() {
		return attrList;
	}
	
	public void delModbusAttr(ModbusAttr ma) {
		if(attrList != null)attrList.remove(ma);
	}
	
	/**
	 * ArrayList.get throws IndexOutOfBoundsException for an index outside the list.
	 */
	public ModbusAttr findModbusAttr(int idx) {
		if(attrList != null)return attrList.get(idx); 
		return null;
	}
	
	public int getModbusAttrNum() {
		if(attrList != null)return attrList.size();
		return 0;
	}
	
	public void setModbusAttrList(ArrayList<ModbusAttr> list) {
		this.attrList = list; 
	}
	
	/**
	 * Maps each name to its merge target and drops repeats, keeping first-seen order, e.g. {reg1,
	 * reg2, x} with reg2 merged into reg1 becomes {reg1, x}. Depends on mergedTo, so attributes
	 * must be imported first.
	 */
	public void addModbusTaskImport(ModbusTask mTask) {
		ArrayList<String> attrs = new ArrayList<String>();
		for(int i=0; i<mTask.attrs.length; i++) {
			String m = findInMerg(mTask.attrs[i]);
			int j = 0;
			for(j=0; j<attrs.size(); j++) {
				if(attrs.get(j).equals(m))break;
			}
			if(j == attrs.size())attrs.add(m);
		}
		mTask.attrs = new String[attrs.size()];
		for(int i=0; i<attrs.size(); i++)mTask.attrs[i] = attrs.get(i);
		
		taskList.add(mTask);
	}
	
	/**
	 * Each mergedTo entry is "target,src1,src2..."; a match on any part, the target included,
	 * returns the target.
	 */
	private String findInMerg(String nm) {
		for(int i=0; i<mergedTo.size(); i++) {
			String str = mergedTo.get(i);
			if(Arrays.asList(str.split(",")).contains(nm)) {
				String m = str.substring(0, str.indexOf(","));
				return m;
			}
		}
		return nm;
	}
	
	public void addModbusAttrImport(ModbusAttr ma) {
		if(attrList.size() == 0) {
			attrList.add(ma);
			return;
		}
		
		// Key of the last occupied register, type 2 using two registers per item, e.g. funcId 3,
		// address 10, 3 items of type 2 gives 300010 + 4 = 300014.
		int maReg2 = ma.getFuncIdRegAddr() + (ma.registNum - 1)*((ma.type == 2)?2:1);
		ModbusAttr lastItem = null;
		ModbusAttr nextItem = null;
		int i = 0;	
		// Stops at the first attribute starting at or after ma's end; i becomes the insert
		// position.
		for(i=0;i<attrList.size();) {
			ModbusAttr tmp = attrList.get(i);
			int tmpReg1 = tmp.getFuncIdRegAddr();
			
			if(maReg2 > tmpReg1) {
				i++;
				continue;
			}
			else {
				nextItem = tmp;
				if(i > 0)lastItem = attrList.get(i-1);
				break;
			}
		}
		// No later attribute was found, so the list's last entry is the predecessor.
		if(i == attrList.size())lastItem = attrList.get(attrList.size()-1);
		
		// Appending to the predecessor is tried first, then prefixing onto the successor; a merged
		// ma is never added to the list itself.
		if(lastItem != null && canMerg(lastItem, ma)) {
			doMerg(lastItem, ma, false);
		}
		else if(nextItem != null && canMerg(ma, nextItem)) {
			doMerg(nextItem, ma, true);
		}
		else {
			attrList.add(i, ma);
		}
	}
	
	/**
	 * Names must both start with "reg" in any case, all settings must match, and item must begin
	 * exactly where last ends, e.g. last at 300010 with 4 registers of type 1 needs item at
	 * 300014.
	 */
	private boolean canMerg(ModbusAttr last, ModbusAttr item) {
		if(last.registNum >= 125)return false;
		if(last.name.toLowerCase().indexOf("reg") != 0)return false;
		if(item.name.toLowerCase().indexOf("reg") != 0)return false;
		
		if(last.type != item.type)return false;
		if(last.byteOrder != item.byteOrder)return false;
		if(last.funcId != item.funcId)return false;
		if(last.max != item.max)return false;
		if(last.min != item.min)return false;
		
		int nextReg = last.getFuncIdRegAddr() + last.registNum * ((last.type == 2)?2:1);
		if(nextReg != item.getFuncIdRegAddr())return false;
		
		return true;
	}
	
	/**
	 * Per import, lists for each surviving attribute the names merged into it, surviving name
	 * first.
	 */
	private ArrayList<String> mergedTo = new ArrayList<String>();
	/**
	 * Extends the entry headed by des, moving it to the end, or starts a new one.
	 */
	private void addMergedTo(String des, String src) {
		for(int i=0; i<mergedTo.size(); i++) {
			String str = mergedTo.get(i);
			String[] parts = str.split(",");
			if(parts[0].equals(des) && !Arrays.asList(parts).contains(src)) {
				str = str + "," + src;
				mergedTo.remove(i);
				mergedTo.add(str);
				return;
			}
		}
		String n = des + "," + src;
		mergedTo.add(n);
	}
	
	public void modbusImportStart() {
		mergedTo = new ArrayList<String>();
	}
	
	/**
	 * With prefix set, src lies before des, so des takes src's start address; in both cases des's
	 * count grows by src's.
	 */
	private void doMerg(ModbusAttr des, ModbusAttr src, boolean prefix) {
		if(prefix) {
			des.registAddr = src.registAddr;
			des.registNum = des.registNum + src.registNum;
		}
		else {
			des.registNum = des.registNum + src.registNum;
		}
		
		addMergedTo(des.name, src.name);
	}
	
	/**
	 * Orders by raw registAddr alone, ignoring funcId, inserting before the first attribute
	 * starting at or after ma's last register, else at the end.
	 */
	public void addModbusAttr(ModbusAttr ma) {
		int maReg2 = ma.registAddr + (ma.registNum - 1)*((ma.type == 2)?2:1);
		for(int i=0;i<attrList.size();i++) {
			ModbusAttr tmp = attrList.get(i);
			int tmpReg1 = tmp.registAddr;
			
			if(maReg2 <= tmpReg1) {
				attrList.add(i, ma);
				return;
			}
		}
		
		attrList.add(ma);
	}
	
	/**
	 * Same ordering rule as addModbusAttr, applied to a caller-supplied list.
	 */
	public static void insertModbusAttr(ArrayList<ModbusAttr> list, ModbusAttr ma) {
		int maReg2 = ma.registAddr + (ma.registNum - 1)*((ma.type == 2)?2:1);
		for(int i=0;i<list.size();i++) {
			ModbusAttr tmp = list.get(i);
			int tmpReg1 = tmp.registAddr;
			
			if(maReg2 <= tmpReg1) {
				list.add(i, ma);
				return;
			}
		}
		
		list.add(ma);
	}
	
	/**
	 * True when spans don't overlap, e.g. 10..13 and 14..15 pass; different function codes never
	 * conflict.
	 */
	private boolean checkRegRange(ModbusAttr tmp, ModbusAttr ma) {
		if(tmp.funcId != ma.funcId)return true;
		
		int l1 = tmp.registAddr;
		int h1 = tmp.registAddr + (tmp.registNum - 1)*((tmp.type == 2)?2:1);
		int l2 = ma.registAddr;
		int h2 = ma.registAddr + (ma.registNum - 1)*((ma.type == 2)?2:1);
		
		if(l1 > h2)return true;
		if(l2 > h1)return true;
		return false;
	}
	
	public ModbusAttr findModbusAttr(String name) {
		if(attrList == null || attrList.size() <= 0)return null;
		for(int i=0; i<attrList.size(); i++) {
			if(attrList.get(i).name.equals(name))return attrList.get(i);
		}
		return null;
	}
	
	public ModbusTask findModbusTask(int id) {
		if(taskList == null || taskList.size() <= 0)return null;
		for(int i=0; i<taskList.size(); i++) {
			if(taskList.get(i).taskId == id)return taskList.get(i);
		}
		return null;
	}
	
	/**
	 * Returns the first task listing the name.
	 */
	public ModbusTask findModbusTask(String attrName) {
		if(taskList == null || taskList.size() <= 0)return null;
		for(int i=0; i<taskList.size(); i++) {
			ModbusTask mTask = taskList.get(i);
			for(int j=0; j<mTask.attrs.length; j++) {
				if(mTask.attrs[j].equals(attrName))return mTask;
			}
		}
		return null;
	}
	
	public void trimAllModbusTask() {
		for(int i=0; i<taskList.size(); i++) {
			trimModbusTask(taskList.get(i));
		}
	}
	
	public void trimModbusTask(ModbusTask mt) {
		// Sized for the case where every old name survives; copyOf then cuts it to the kept count.
		String[] tmpList = new String[mt.attrs.length];
		int idx = 0;
		
		for(int i=0; i<attrList.size(); i++) {
			ModbusAttr ma = attrList.get(i);
			if(isInModbusTask(mt, ma.name)) {
				tmpList[idx] = ma.name;
				idx++;			
			}
		}
		// keep only the names that still exist, in attribute-list order
		mt.attrs = Arrays.copyOf(tmpList, idx);
	}
	
	private boolean isInModbusTask(ModbusTask mt, String attrName) {
		for(int i=0;i<mt.attrs.length; i++) {
			// Exact, case-sensitive match.
			if(mt.attrs[i].equals(attrName))return true;
		}
		return false;
	}
}
