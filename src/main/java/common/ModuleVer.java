/*
 * Collects the newest version record per module. The app's version and URL are kept in fields, and
 * other module types are kept as OtherVer entries keyed by type plus a derived subtype. Records
 * may arrive in any order, and a stored record is replaced only by one with a larger id. Lookups
 * return the stored version or URL for a type, picking the subtype from the caller's current
 * version string.
 */
package common;

import java.util.ArrayList;

import util.EUtil;

public class ModuleVer {
	public final static String APP_TYPE = "APP";
	public final static String WEB_TYPE = "WEB";
	public final static String GUART_TYPE = "GUART";
	
	public final static String HZ_SUB_TYPE = "HZ";
	
	public String moduleType;
	public String appVer;
	public String appUrl;
	public int id;
	public ArrayList<OtherVer> otherVerList = new ArrayList<OtherVer>();
	
	public ModuleVer(String moduleType) {
		this.moduleType = moduleType;
		// -1 lets the first putAppVer with any id of 0 or more take effect.
		id = -1;
	}
	
	private void setAppVer(int id, String ver, String url) {
		this.appVer = ver;
		this.appUrl = url;
		this.id = id;
	}
	
	private void setSubType(OtherVer ov, int id, String type, String subType, String ver, String url) {
		ov.id = id;
		ov.type = type;
		ov.subType = subType;
		ov.ver = ver;
		ov.url = url;
	}
	
	public void putAppVer(int id, String ver, String url) {
		if(this.id < id)
			this.setAppVer(id, ver, url);
	}
	
	public void addOtherVer(int id, String type, String ver, String url) {
		// GUART entries for 1.x versions get their own subtype, so they keep a newest record
		// separate from other GUART entries.
		String subType = subType(type, ver);
		OtherVer ov = findSameOtherVer(type, subType);
		if(ov == null) { //没有同type(&subtype),新建一个
			ov = new OtherVer();
			setSubType(ov, id, type, subType, ver, url);
			otherVerList.add(ov);
		} else {
			if(ov.id < id) { //生成id更大,替换
				setSubType(ov, id, type, subType, ver, url);
			}
		}
		
	}
	
	public void delOtherVer(String type) {
		// A null subType matches on type alone, so only the first entry of that type is removed.
		OtherVer ov = findOtherVer(type, null);
		if(ov != null)
			otherVerList.remove(ov);
	}
	
	public OtherVer findOtherVer(String type, String subType) {
		for(int i=0; i<otherVerList.size(); i++) {
			OtherVer ov = otherVerList.get(i);
			if(ov != null) {
				if(EUtil.isBlank(subType)) {
					if(ov.type != null && ov.type.equalsIgnoreCase(type))
						return ov;
				} else {
					if(ov.type != null && 
							ov.subType != null &&
							(ov.type.equalsIgnoreCase(type))
							&& ov.subType.equalsIgnoreCase(subType))
						return ov;
				}
			}
		}
		return null;
	}
	
	private OtherVer findSameOtherVer(String type, String subType) {
		for(int i=0; i<otherVerList.size(); i++) {
			OtherVer ov = otherVerList.get(i);
			if(ov != null && ov.type != null && ov.type.equalsIgnoreCase(type)
					&& (subType == null ? ov.subType == null : subType.equalsIgnoreCase(ov.subType)))
				return ov;
		}
		return null;
	}
	
	private String subType(String type, String ver) {
		// Examples: type guart with ver V1.3 or 1.3 gives HZ, while 2.1 gives null; the type check
		// ignores case.
		if(type.equalsIgnoreCase(GUART_TYPE)
				&& (ver.indexOf("V1.")>=0 || ver.indexOf("1.") == 0))
			return HZ_SUB_TYPE;
		else
			return null;
	}
	
	public String getUrl(String type, String subType) {
		if(type.equalsIgnoreCase(APP_TYPE))
			return appUrl;
		else if(type.equalsIgnoreCase(WEB_TYPE)) {
			for(int i=0; i<otherVerList.size(); i++) {
				OtherVer ov = otherVerList.get(i);
				// The first WEB entry in the list wins, and subType is ignored here.
				if(ov.type.equalsIgnoreCase(WEB_TYPE)) {
					return ov.url;
				}
			}
			return "";
		} else if(type.equalsIgnoreCase(ModuleVer.GUART_TYPE)) {
			for(int i=0; i<otherVerList.size(); i++) {
				OtherVer ov = otherVerList.get(i);
				if(ov != null && ov.type != null && ov.type.equalsIgnoreCase(GUART_TYPE)) {
					// A blank subType matches only entries without a subtype, unlike findOtherVer,
					// where it matches any entry of the type.
					if(EUtil.isBlank(subType) ? EUtil.isBlank(ov.subType) : subType.equalsIgnoreCase(ov.subType))
						return  ov.url;
				}
			}
			return "";
		} else
			return "";
	}
	
	public String getOtherType(int idx) {
		return otherVerList.get(idx).type;
	}
	
	public String getOtherSubType(int idx) {
		return otherVerList.get(idx).subType;
	}
	
	public String getOtherVer(int idx) {
		return otherVerList.get(idx).ver;
	}
	
	public String getOtherVer(String type, String nowVer) {
		String subType = subType(type, nowVer);
		// When nowVer is not a 1.x GUART version the subtype is null, so the first entry of that
		// type is returned whatever its subtype.
		OtherVer ov = findOtherVer(type, subType);
		if(ov != null)
			return ov.ver;
		else
			return null;
	}
	
	public String getOtherUrl(int idx) {
		return otherVerList.get(idx).url;
	}
}
