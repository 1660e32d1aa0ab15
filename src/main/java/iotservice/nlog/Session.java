/*
 * Collects the decoded entries of one boot cycle as timestamped text, plus a list of named notes
 * that later entries refer to by nid. NLog_Parse creates a Session at each boot entry and calls
 * addItem for that entry and for every following one until the next boot. addItem dates each entry
 * from lastNtpTime, which the parser updates before adding an NTP entry. printLog then writes the
 * result.
 */
package iotservice.nlog;

import java.util.ArrayList;
import java.util.Date;

import util.EUtil;
import util.MFileWriter;

class Session{                                  //日志会话
	long bootTime;
	long lastNtpTime;
	ArrayList<NLogNote> noteList=new ArrayList<NLogNote>();  //标签列表
	ArrayList<NLogItem> nlogList=new ArrayList<NLogItem>();      //日志列表
	
	NLogNote findNote(String name){
		for(int i=0;i<noteList.size();i++){
			NLogNote nn = noteList.get(i);
			if(nn.name.equals(name)){
				return nn;
			}
		}
		return null;
	}	
	NLogNote findNote(int nid){
		for(int i=0;i<noteList.size();i++){
			NLogNote nn = noteList.get(i);
			if(nn.nid==nid){
				return nn;
			}
		}
		return null;
	}
	
	//返回TRUE表示成功添加
	boolean addNote(int nid, String name, String word){
		// A note whose name is already listed is refused even if its nid differs, and addItem then
		// drops that entry.
		NLogNote nn = findNote(name);
		if(nn==null){
			nn = new NLogNote();
			nn.nid=nid;
			nn.name=name;
			nn.word=word;
			System.out.println("Note:"+nn.nid+","+nn.name+","+nn.word);
			noteList.add(nn);
			return true;
		}else{
			return false;
		}
	}
	
	void addItem(byte[] raw, String type,int kid,int nid,int value,int deltT,String word){
		NLogItem ni = new NLogItem();
		ni.raw = raw;
		//减去8小时偏移
		Date d = new Date((lastNtpTime+deltT-8*3600)*1000);
		ni.time = EUtil.getTimeSecString(d);
		if(type.equals(NLog_Parse.type_bootup)){
			// The 16-bit boot value is shown as two bytes, so 0x0102 gives BOOTUP,1,2.
			ni.word = word+","+(value>>8&0xFF)+","+(value&0xFF);
		}else if(type.equals(NLog_Parse.type_ntp)){
			ni.word = "Time Update";
		}else if(type.equals(NLog_Parse.type_note)){
			ni.word = word;
			if(nid<0) return;
			// The note name is the text before the first '#', or else before the first ','. So
			// "Temp#x" gives Temp, while a separator at index 0, or no separator, leaves the whole
			// text as the name.
			int idx = word.indexOf("#");
			if(idx<0){
				idx = word.indexOf(",");
			}
			String name="";
			if(idx>0){
				name=word.substring(0, idx);
			}else{
				name=word;
			}			
			if(!addNote(nid,name,word)){
				return ;
			}
		}else{
			// Other types are dropped unless a rule matches. #VALUE# becomes the decimal value,
			// and #NAME# becomes the note name, or the nid in digits when no note has that nid.
			ParseJsn pj = NLog_Parse.findParseJsn(type, kid, value);
			if(pj==null) return;
			if(nid<0){
				ni.word = pj.word.replace("#VALUE#",""+value);
			}else{
				NLogNote nn=findNote(nid);			
				ni.word = pj.word.replace("#VALUE#",""+value).
						replace("#NAME#", nn==null?""+nid:nn.name);
			}
		}
		System.out.println("["+ni.time+"]:"+ni.word);
		nlogList.add(ni);
	}
	/**
	 * Writes the first entry, normally the boot line, then every note, then the remaining entries.
	 */
	void printLog(MFileWriter mfw) {
		if(nlogList.size()>0){
			NLogItem ni=nlogList.get(0);
			mfw.write("["+ni.time+"]:"+ni.word+"\r\n");
		}
		for(int i=0;i<noteList.size();i++){
			NLogNote nn = noteList.get(i);
			mfw.write("Note:"+nn.nid+","+nn.name+","+nn.word+"\r\n");
		}
		for(int i=1;i<nlogList.size();i++){
			NLogItem ni=nlogList.get(i);
			mfw.write("["+ni.time+"]:"+ni.word+"\r\n");
		}		
	}
}
