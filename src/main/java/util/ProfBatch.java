package util;

import iotservice.main.Resource;

import java.io.FileInputStream;
import java.util.Properties;

//settings of the batch menu, from res/batch.properties
public class ProfBatch extends Properties {

	private static final long serialVersionUID = 1L;

	private static ProfBatch instance = null;

	public String macFileName = "";
	public String newDns = "";

	public static ProfBatch sharedInstance() {
		if (instance == null) {
			instance = new ProfBatch();
			instance.init();
		}
		return instance;
	}

	private void init() {
		try (FileInputStream in = new FileInputStream(Resource.resFold + "batch.properties")) {
			load(in);
			macFileName = getProperty("MAC_FILE_NAME", "");
			newDns = getProperty("NEW_DNS", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
