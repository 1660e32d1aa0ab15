package delayTask;

import dalnovel.Prof;
import dalnovel.database.DB_geo_location;
import dalnovel.database.DB_iot_device;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;
import util.HttpRead;

/**
 * 延时任务: 登录时只排队, 由一个工作线程向定位服务(Prof.locateUrl)查询IP或经纬度所在地,
 * 结果存入DB_geo_location, 坐标写入设备的geoLatitude/geoLongitude。
 */
public class DelayTask {
	private static Logger logger = Logger.getLogger(DelayTask.class);
	
	private static DelayTask instance = null;
	
	private ThreadPoolExecutor worker;
	
	private DelayTask() {
		worker = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		worker.allowCoreThreadTimeOut(true);
	}
	
	public static synchronized DelayTask sharedInstance() {
		if (instance == null) {
			instance = new DelayTask();
		}
		return instance;
	}
	
	public void IpLocateProcess(final IpLocateInfo info) {
		worker.execute(new Runnable() {
			public void run() {
				locate(info, "ip=" + URLEncoder.encode(info.strIp == null ? "" : info.strIp, StandardCharsets.UTF_8));
			}
		});
	}
	
	public void GpsLocateProcess(final IpLocateInfo info) {
		worker.execute(new Runnable() {
			public void run() {
				locate(info, "lon=" + info.longitude + "&lat=" + info.latitude);
			}
		});
	}
	
	private void locate(IpLocateInfo info, String query) {
		String url = Prof.sharedInstance().locateUrl + "?" + query;
		String rpl = HttpRead.readSync(url);
		if (EUtil.isBlank(rpl)) {
			logger.info("Locate failed: " + url + ", mac=" + info.mac);
			return;
		}
		try {
			JSONObject json = new JSONObject(rpl);
			JSONArray address = json.getJSONArray("Address");
			double lon = json.getDouble("Longitude");
			double lat = json.getDouble("Latitude");
			DB_geo_location.setGeoLocation(info.strIp, info.longitude, info.latitude, address, lon, lat);
			DB_iot_device.updateGeoInfo(lat, lon, info.mac);
			logger.info("Located mac=" + info.mac + ": " + rpl);
		} catch (JSONException e) {
			logger.error("Locate reply: " + rpl + ", " + e);
		}
	}
}
