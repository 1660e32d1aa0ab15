/*
 * Plain record of one module version entry held by ModuleVer.
 */
package common;

class OtherVer {
	public int id;
	public String type;	
	public String subType;
	public String ver;
	public String url;
}
