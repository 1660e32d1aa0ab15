package upgrade;

/**
 * One row of FirmwareTable: the files of a product (and customer) in ews/webRoot/FWUpgrade.
 */
public class FirmwareInfo {
	public String devType;
	public String custId;
	public String appVer;
	public String appFile;
	public String webVer;
	public String webFile;
	public String cfgVer;
	public String cfgFile;
	public String scriptFile;

	public FirmwareInfo(String devType, String custId, String appVer, String appFile, String webVer,
			String webFile, String cfgVer, String cfgFile, String scriptFile) {
		this.devType = devType;
		this.custId = custId;
		this.appVer = appVer;
		this.appFile = appFile;
		this.webVer = webVer;
		this.webFile = webFile;
		this.cfgVer = cfgVer;
		this.cfgFile = cfgFile;
		this.scriptFile = scriptFile;
	}
}
