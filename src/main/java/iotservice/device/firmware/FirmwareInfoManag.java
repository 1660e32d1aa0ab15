/*
 * Keeps firmware records in memory and persists them as comma-separated lines in
 * res/firmwareList.dat. The first sharedIntance call loads the file and registers each record's
 * version with DevType.setNewAppVer. add keeps one record per productId. add and remove change
 * only the list; the file is rewritten from fiList when save is called, which removeAll does
 * itself.
 */
package iotservice.device.firmware;

import iotservice.device.DevType;

import java.util.ArrayList;

import util.EUtil;
import util.MFileReadLine;
import util.MFileWriter;

public class FirmwareInfoManag {
	private String   fileName = "res/firmwareList.dat";
	private static FirmwareInfoManag instance = null;
	public ArrayList<FirmwareInfo> fiList = new ArrayList<FirmwareInfo>();
	
	private FirmwareInfoManag() {}
	
	public static FirmwareInfoManag sharedIntance(){
		if(instance == null){
			instance = new FirmwareInfoManag();
			instance.init();
		}
		return instance;
	}
	
	public void init(){
		MFileReadLine mfrl = new MFileReadLine();
		mfrl.open(fileName);
		
		String line = mfrl.readLine();
		// Loading stops at the first line EUtil.isBlank rejects, so any records after an empty
		// line are not read.
		while(!EUtil.isBlank(line)) {
			String[] splits = line.split(",");
			// Lines with fewer than nine fields are skipped.
			if(splits.length>=9) {
				int n = splits.length;
				String descript = splits[2];
				// save writes the description without escaping, so any commas in it split it into
				// extra fields. The first two and last six fields are fixed, and everything in
				// between is rejoined. For example, with n=10, descript is splits[2]+","+splits[3]
				// and type is splits[4].
				for(int k=3; k<n-6; k++){
					descript += "," + splits[k];
				}
				FirmwareInfo     fi = new FirmwareInfo(splits[0], splits[1], descript, splits[n-6], splits[n-5], splits[n-4], splits[n-3], splits[n-2], splits[n-1]);
				
				fiList.add(fi);
				
				// Uses fi.version, which the constructor has already lowercased and stripped of
				// its leading "v".
				DevType.setNewAppVer(fi.productId, fi.version);				
			}
			line  = mfrl.readLine();
		}
		
		mfrl.close();
	}
	
	public void save(){
		MFileWriter mfw = new MFileWriter();
		mfw.open(fileName);
		
		for(int i=0; i<fiList.size(); i++){
			FirmwareInfo fi = fiList.get(i);
			
			String    str = fi.fileName + "," + fi.productId + "," + fi.descript + "," +
					        fi.type + "," + fi.version + "," + fi.url + "," + fi.uploadTime + "," + fi.uploadUserName + "," + fi.md5 + "\n" ;
			mfw.write(str);			
		}
		
		mfw.close();
	}
	
	/**
	 * A record with the same productId is removed first, so the new one replaces it and moves to
	 * the end of the list.
	 */
	public void add(FirmwareInfo fi) {
		FirmwareInfo fiTmp = findByDevType(fi.productId);
		if(fiTmp == null){
			fiList.add(fi);
		}
		else{
			fiList.remove(fiTmp);
			fiList.add(fi);
		}
	}
	
	public void remove(FirmwareInfo fi) {
		FirmwareInfo fiTmp = findByDevType(fi.productId);
		if(fiTmp != null){
			fiList.remove(fiTmp);
		}		
	}
	
	public int getNumber(){
		return fiList.size();
	}
	
	public void removeAll() {
		fiList = new ArrayList<FirmwareInfo>();
		
		save();
	}
	
	public FirmwareInfo findByDevType(String devType){
		for(int i=0; i<fiList.size(); i++){
			FirmwareInfo fi = fiList.get(i);
			if(fi.productId.equals(devType)){
				return fi;
			}			
		}
		
		return null;
	}
	
	/**
	 * Indexes at or past the end of the list return null.
	 */
	public FirmwareInfo findByIndex(int index){
		if(index<fiList.size()){
			return fiList.get(index);
		}
		else
			return null;
	}

}
