/*
 * Value holder for an upgrade's version, date, file type and MD5 checksum, set by its constructor.
 */
package iotservice.main;

class UpgradeInfo {
	
	public String Version = "";
	public String Date = "";
	public String FileType = "";
	public String MD5 = "";
	
	public UpgradeInfo(String ver, String date, String fileType, String md5) {
		Version = ver;
		Date = date;
		FileType = fileType;
		MD5 = md5;
	}

}
