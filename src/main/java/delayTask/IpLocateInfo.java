package delayTask;

public class IpLocateInfo extends DelayTaskInfo {
	public String userKey;
	public String mac;
	public String strIp;
	public double longitude;
	public double latitude;
	
	public IpLocateInfo(int type) {
		super(type);
	}
	
	public void set(String userKey, String mac, String ip) {
		this.userKey = userKey;
		this.mac = mac;
		this.strIp = ip;
	}
	
	public void set(String userKey, String mac, double lon, double lat) {
		this.userKey = userKey;
		this.mac = mac;
		this.longitude = lon;
		this.latitude = lat;
	}
}
