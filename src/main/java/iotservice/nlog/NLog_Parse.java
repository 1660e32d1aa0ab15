/*
 * Reads a binary device log, splits it into entries, groups them into sessions and writes the
 * sessions out as text lines. initParseJsn loads the JSON rule list first and sets the three
 * special type codes from it. parseItem must run after that, because it compares each entry's type
 * byte with those codes. parseItem walks the bytes, starts a new Session at each boot entry and
 * adds every later entry to the newest Session. doNLogParse runs this whole path and then calls
 * printLog on every Session in file order.
 */
package iotservice.nlog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;
import util.MFileWriter;

public class NLog_Parse {
	/**
	 * These are two-digit uppercase hex type codes, taken from the rules whose word is BOOTUP, NTP
	 * or NOTE. They are only ever assigned and never cleared, so a later load keeps any code that
	 * the new rule file does not set.
	 */
	public static String type_bootup;
	public static String type_ntp;
	public static String type_note;
	/**
	 * The rules are kept in file order, and findParseJsn and Session.addItem read them, so this
	 * list must be loaded before any parsing.
	 */
	public static ArrayList<ParseJsn> parseJsnList;
	/**
	 * Sessions are kept in the order their boot entries appear; entries met before the first boot
	 * entry have no session and are dropped.
	 */
	public static ArrayList<Session> sessionList = new ArrayList<Session>();

	/**
	 * Returns the first matching rule in file order, or null if none matches. A wildcard rule
	 * therefore hides any exact rule listed after it for the same type and kid.
	 */
	public static ParseJsn findParseJsn(String type,int kid,int value){
		for(int i=0;i<parseJsnList.size();i++){
			ParseJsn pj = parseJsnList.get(i);
			if(pj.match(type, kid, value)){
				return pj;
			}
		}
		return null;
	}

	/**
	 * Parses a fixed sample file and only prints entries to the console, writing no output file;
	 * the blank check stops the run before any byte is read.
	 */
	public static void main(String[] args) {
		String fileLog= "data/nlog/1.nlog";
		String fileParseJsn= "data/nlog/parsefile.jsn";
		int iPos=0;
		parseJsnList = initParseJsn(fileParseJsn);
		if(EUtil.isBlank(type_bootup) || 
				EUtil.isBlank(type_ntp) || 
				EUtil.isBlank(type_note)){
			System.out.println("parsefile error! type_bootup="+type_bootup+
					",type_ntp="+type_ntp+
					",type_note="+type_note);
			return;
		}		
		
		byte[] data = EUtil.fileReadByte(fileLog);
		// parseItem always returns a position greater than iPos, so this loop ends.
		while(iPos < data.length){
			iPos = parseItem(data,iPos);
		}
	}
	
	/**
	 * Returns false without reading the raw file when the rules lack any of the three special
	 * types; otherwise it writes every session to logFile and returns true.
	 */
	public static boolean doNLogParse(String parseFile,String rawFile,String logFile){
		
		int iPos=0;
		parseJsnList = initParseJsn(parseFile);
		// A fresh list for each call keeps sessions from an earlier run out of this output.
		sessionList = new ArrayList<Session>();
		if(EUtil.isBlank(type_bootup) || 
				EUtil.isBlank(type_ntp) || 
				EUtil.isBlank(type_note)){
			System.out.println("parsefile error! type_bootup="+type_bootup+
					",type_ntp="+type_ntp+
					",type_note="+type_note);
			return false;
		}		
		
		byte[] data = EUtil.fileReadByte(rawFile);
		while(iPos < data.length){
			iPos = parseItem(data,iPos);
		}
		
		MFileWriter mfw = new MFileWriter();
		mfw.open(logFile);
		for(int i=0;i< sessionList.size();i++){
			Session s = sessionList.get(i);
			s.printLog(mfw);
		}
		mfw.close();
		return true;
	}


	/**
	 * A JSON error stops the loop, and the rules read up to that point are returned; entries that
	 * ParseJsn.parse rejects are skipped. If several rules share a word, the last one sets the
	 * type code.
	 */
	private static ArrayList<ParseJsn> initParseJsn(String file) {
		String text = new String(EUtil.fileReadByte(file));
		ArrayList<ParseJsn> list = new ArrayList<ParseJsn>();
		try {
			JSONArray jsnArr = new JSONArray(text);
			for(int i=0;i<jsnArr.length();i++){
				JSONObject jsn = jsnArr.getJSONObject(i);
				ParseJsn pj = ParseJsn.parse(jsn);
				if(pj != null){
					list.add(pj);
					if(pj.word.equals("BOOTUP")){
						type_bootup=pj.type;
					}else if(pj.word.equals("NTP")){
						type_ntp=pj.type;
					}else if(pj.word.equals("NOTE")){
						type_note=pj.type;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	//每个条目以0x55开头，其后一字节为类型，返回下一条目的位置
	private static int parseItem(byte[] data,int pos) {
		// len counts the bytes consumed from pos and is pre-incremented before each read, so after
		// the final ++len it equals the whole entry size.
		int len=0;
		long time;
		// A byte other than the 0x55 marker is skipped, so the scan resyncs one byte at a time.
		// The same one-byte step is taken whenever an entry would run past the end of data.
		if(data[pos]!=0x55){
			return ++pos;
		}
		if(!hasBytes(data,pos,2)){
			return ++pos;
		}
		// The type byte becomes text such as "A1" so it can be compared with the codes from the
		// rule file.
		String type = String.format("%02X", data[pos+(++len)]&0xFF);
		if(type.equals(type_bootup)){
			// A boot entry is 8 bytes: marker, type, a 4-byte big-endian time and a 2-byte value.
			if(!hasBytes(data,pos,8)){
				return pos+1;
			}
			time = (data[pos+(++len)]<<24)&0xFF000000
					|(data[pos+(++len)]<<16)&0x00FF0000
					|(data[pos+(++len)]<<8)&0x0000FF00
					|(data[pos+(++len)])&0x000000FF;
			int val= (data[pos+(++len)]<<8)&0x0000FF00
					|(data[pos+(++len)])&0x000000FF;
			++len;
			byte[] raw = new byte[len];
			System.arraycopy(data, pos, raw, 0, len);
			Session s = new Session();
			s.bootTime = time;
			// A new session starts its clock at the boot time until an NTP entry replaces
			// lastNtpTime.
			s.lastNtpTime = time;
			s.addItem(raw, type,0,-1,val,0,"BOOTUP");
			sessionList.add(s);
			pos=pos+len;
		}else if(type.equals(type_ntp)){
			// An NTP entry is 6 bytes: marker, type and a 4-byte time, which becomes the current
			// session's base time.
			if(!hasBytes(data,pos,6)){
				return pos+1;
			}
			time = (data[pos+(++len)]<<24)&0xFF000000
					|(data[pos+(++len)]<<16)&0x00FF0000
					|(data[pos+(++len)]<<8)&0x0000FF00
					|(data[pos+(++len)])&0x000000FF;
			++len;
			byte[] raw = new byte[len];
			System.arraycopy(data, pos, raw, 0, len);	
			if(sessionList.size()>0){
				Session s = sessionList.get(sessionList.size()-1);
				s.lastNtpTime = time;
				s.addItem(raw, type,0,-1,0,0,"NTP");
			}
			pos=pos+len;
		}else if(type.equals(type_note)){
			if(!hasBytes(data,pos,5)){
				return pos+1;
			}
			// A note entry is marker, type and a 2-byte length, then length bytes whose first byte
			// is the nid and whose rest is text. For length 6 the text is 5 bytes and the entry is
			// 10 bytes, which is what hasBytes(length+4) checks. Length 0 is rejected because the
			// nid byte would be missing.
			int length = (data[pos+(++len)]<<8)&0x0000FF00
					|(data[pos+(++len)])&0x000000FF;
			int nid= (data[pos+(++len)]&0x000000FF);
			if(length<1 || !hasBytes(data,pos,length+4)){
				return pos+1;
			}
			byte[] wordBytes= new byte[length-1];
			System.arraycopy(data, pos+(++len), wordBytes, 0, length-1);
			// len is 5 at the start of the text, so it ends at length+4.
			len+=length-1;
			byte[] raw = new byte[len];
			System.arraycopy(data, pos, raw, 0, len);
			if(sessionList.size()>0){
				Session s = sessionList.get(sessionList.size()-1);
				s.addItem(raw, type,0,nid,0,0,new String(wordBytes));
			}
			pos=pos+len;
		}else if(type.equals("A1")){
			// Entries A1 to A6 share the marker, the type, a 2-byte time offset and a kid byte.
			// A2, A4 and A6 add a nid byte. The value takes 1 byte for A1/A2, 2 bytes for A3/A4
			// and 4 bytes for A5/A6, giving entry sizes from 6 to 10 bytes.
			if(!hasBytes(data,pos,6)){
				return pos+1;
			}
			int deltT = (data[pos+(++len)]<<8)&0x0000FF00
					|(data[pos+(++len)])&0x000000FF;
			int kid = (data[pos+(++len)])&0x000000FF;
			int val= (data[pos+(++len)])&0x000000FF;
			++len;
			byte[] raw = new byte[len];
			System.arraycopy(data, pos, raw, 0, len);	
			if(sessionList.size()>0){
				Session s = sessionList.get(sessionList.size()-1);
				s.addItem(raw, type,kid,-1,val,deltT,"");
			}
			pos=pos+len;
		}else if(type.equals("A2")){
			if(!hasBytes(data,pos,7)){
				return pos+1;
			}
			int deltT = (data[pos+(++len)]<<8)&0x0000FF00
					|(data[pos+(++len)])&0x000000FF;
			int kid = (data[pos+(++len)])&0x000000FF;
			int nid = (data[pos+(++len)])&0x000000FF;
			int val= (data[pos+(++len)])&0x000000FF;
			++len;
			byte[] raw = new byte[len];
			System.arraycopy(data, pos, raw, 0, len);	
			if(sessionList.size()>0){
				Session s = sessionList.get(sessionList.size()-1);
				s.addItem(raw, type,kid,nid,val,deltT,"");
			}
			pos=pos+len;						
		}else if(type.equals("A3")){
			if(!hasBytes(data,pos,7)){
				return pos+1;
			}
			int deltT = (data[pos+(++len)]<<8)&0x0000FF00
					|(data[pos+(++len)])&0x000000FF;
			int kid = (data[pos+(++len)])&0x000000FF;
			int val= (data[pos+(++len)]<<8)&0x0000FF00
					|(data[pos+(++len)])&0x000000FF;
			++len;
			byte[] raw = new byte[len];
			System.arraycopy(data, pos, raw, 0, len);	
			if(sessionList.size()>0){
				Session s = sessionList.get(sessionList.size()-1);
				s.addItem(raw, type,kid,-1,val,deltT,"");
			}
			pos=pos+len;
		}else if(type.equals("A4")){
			if(!hasBytes(data,pos,8)){
				return pos+1;
			}
			int deltT = (data[pos+(++len)]<<8)&0x0000FF00
					|(data[pos+(++len)])&0x000000FF;
			int kid = (data[pos+(++len)])&0x000000FF;
			int nid = (data[pos+(++len)])&0x000000FF;
			int val= (data[pos+(++len)]<<8)&0x0000FF00
					|(data[pos+(++len)])&0x000000FF;
			++len;
			byte[] raw = new byte[len];
			System.arraycopy(data, pos, raw, 0, len);		
			if(sessionList.size()>0){
				Session s = sessionList.get(sessionList.size()-1);
				s.addItem(raw, type,kid,nid,val,deltT,"");
			}
			pos=pos+len;
		}else if(type.equals("A5")){
			if(!hasBytes(data,pos,9)){
				return pos+1;
			}
			int deltT = (data[pos+(++len)]<<8)&0x0000FF00
					|(data[pos+(++len)])&0x000000FF;
			int kid = (data[pos+(++len)])&0x000000FF;
			int val= (data[pos+(++len)]<<24)&0xFF000000
					|(data[pos+(++len)]<<16)&0x00FF0000
					|(data[pos+(++len)]<<8)&0x0000FF00
					|(data[pos+(++len)])&0x000000FF;
			++len;
			byte[] raw = new byte[len];
			System.arraycopy(data, pos, raw, 0, len);		
			if(sessionList.size()>0){
				Session s = sessionList.get(sessionList.size()-1);
				s.addItem(raw, type,kid,-1,val,deltT,"");
			}
			pos=pos+len;
		}else if(type.equals("A6")){
			if(!hasBytes(data,pos,10)){
				return pos+1;
			}
			int deltT = (data[pos+(++len)]<<8)&0x0000FF00
					|(data[pos+(++len)])&0x000000FF;
			int kid = (data[pos+(++len)])&0x000000FF;
			int nid = (data[pos+(++len)])&0x000000FF;
			int val= (data[pos+(++len)]<<24)&0xFF000000
					|(data[pos+(++len)]<<16)&0x00FF0000
					|(data[pos+(++len)]<<8)&0x0000FF00
					|(data[pos+(++len)])&0x000000FF;
			++len;
			byte[] raw = new byte[len];
			System.arraycopy(data, pos, raw, 0, len);		
			if(sessionList.size()>0){
				Session s = sessionList.get(sessionList.size()-1);
				s.addItem(raw, type,kid,nid,val,deltT,"");
			}
			pos=pos+len;
		}else{//略过表示当前是无法解析的
			pos++;
		}
		return pos;
	}

	/**
	 * True when count bytes starting at pos lie inside data; the subtraction form avoids computing
	 * pos+count.
	 */
	private static boolean hasBytes(byte[] data,int pos,int count){
		return pos>=0 && count>=0 && data.length-pos>=count;
	}
}
