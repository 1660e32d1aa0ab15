/*
 * Looks up a newer release in a remote JSON config and installs it as a zip under the work home.
 * getNewVersion must run first, because it fills upgradeInfo, which checkVersion, the getters and
 * doUpgrade all read. doUpgrade downloads the archive through downLoadFile, which moves the
 * progress bar chunk by chunk and polls the shared canceled flag, and then unzips it. Each outcome
 * reaches the caller as true or false on the callback, not as an exception.
 */
package iotservice.main;

import common.Callback;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import util.DeCompress;
import util.EUtil;

public class AutoUpgrade {
	private static AutoUpgrade instance = new AutoUpgrade();
	
	/**
	 * Read once when the class loads; file names are appended to it directly, so it must end with
	 * its own path separator.
	 */
	private static String url = Prof.sharedInstance().upgradeUrl;
	private static String configFile = "config.txt";
	
	/**
	 * Stays null until getNewVersion parses a config; until then the getters return empty strings
	 * and checkVersion accepts any version.
	 */
	private UpgradeInfo upgradeInfo = null;
	
	/**
	 * Once set, every later doUpgrade reports false, since nothing in this class clears it.
	 */
	private boolean canceled = false;
	
	private boolean downloaded = false;
	
	public static AutoUpgrade sharedInstance() {
		return AutoUpgrade.instance;
	}
	
	public void setCanceled() {
		canceled = true;
	}
	
	public boolean isCanceled() {
		return canceled;
	}
	
	/**
	 * Returns false only when a config is loaded and ver sorts before its Version by plain String
	 * comparison, e.g. "1.2" against "1.3" compares negative and gives false.
	 */
	public boolean checkVersion(String ver) {
		if ((upgradeInfo != null) && (ver.compareTo(upgradeInfo.Version)<0)) {
			return false;
		}
		return true;
	}
	
	public String getVersion() {
		if (upgradeInfo != null) {
			return upgradeInfo.Version;
		}
		return "";
	}
	
	public String getFileType() {
		if (upgradeInfo != null) {
			return upgradeInfo.FileType;
		}
		return "";
	}
	
	public String getMd5() {
		if (upgradeInfo != null) {
			return upgradeInfo.MD5;
		}
		return "";
	}
	
	public void getNewVersion(Callback cb) {
		BufferedReader in = null;
		String result="";
		try {
			URL realUrl = new URL(url+configFile);
			// create a URL connection
			URLConnection connection = realUrl.openConnection();
			// set the general connection properties
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			
			connection.connect();
			
			in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}
			JSONObject json = new JSONObject(result);
			
			String ver = EUtil.jsonGetString(json, "Version");
			String date = EUtil.jsonGetString(json, "Date");
			String fileType = EUtil.jsonGetString(json, "FileType");
            String md5 = EUtil.jsonGetString(json, "MD5");
			// Replaced only after all four fields are read, so a failed fetch keeps any earlier
			// info.
			upgradeInfo = new UpgradeInfo(ver, date, fileType, md5);
			
			if (cb != null) {
				cb.cb(true);
			}
			return;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (cb != null) {
			cb.cb(false);
		}
	}
	
	public void doUpgrade(JProgressBar progressBar, Callback cb) {
		// Only zip releases are handled; any other FileType falls through to a false callback.
		if ((upgradeInfo != null) && (upgradeInfo.FileType.equalsIgnoreCase("zip"))) {
			String swFile = "IOTService_"+upgradeInfo.Version+".zip";
			String home = EUtil.getWorkHome();
			// Trims the install folder from the work home, e.g. "/opt/IOTService_V2/bin" becomes
			// "/opt", so the archive lands in "/opt/upgrade/" and is unpacked into
			// "/opt/IOTService_V2".
			int idx = home.lastIndexOf("/IOTService_V2");
			if (idx>=0) {
				home = home.substring(0, idx);
			}
			System.out.println("home:"+home);
			String savePath = home+"/upgrade/";
			EUtil.createPath(savePath);
			downLoadFile(savePath+swFile, url+swFile, progressBar);
			
			// Checked before the downloaded flag because a cancelled download still ends with
			// downloaded set true.
			if (canceled) {
				if (cb != null) {
					cb.cb(false);
				}
				return;
			}
			
			if (downloaded && checkMd5(savePath+swFile, upgradeInfo.MD5)) {
				String path = home+"/IOTService_V2";
				EUtil.createPath(path);
				DeCompress.unzip(savePath+swFile,path);
				if (cb != null) {
					cb.cb(true);
				}
				return;
			}
		}
		if (cb != null) {
			cb.cb(false);
		}
	}
	
	private void downLoadFile(String toFile, String url, JProgressBar progressBar) {
		downloaded = false;
		try {
			URL realUrl = new URL(url);
			// create a URL connection
			URLConnection connection = realUrl.openConnection();
			// set the general connection properties
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

			connection.connect();

			long contentLength = connection.getContentLength();
			InputStream in = new BufferedInputStream(connection.getInputStream());
			
			int frameLen = 8192;
			byte data[] = new byte[frameLen];
			long readn = 0;
			EUtil.fileRemove(toFile);
			FileOutputStream fout = new FileOutputStream(toFile);
			
			while (readn<contentLength) {
				// Requests at most one frame and never past the advertised length, e.g. with 20000
				// bytes and 16384 already read it asks for 3616.
				int rd = (int)(contentLength-readn);
				if (rd>frameLen) {
					rd = frameLen;
				}
				
				rd = in.read(data,0,rd);
				if (rd < 0) {
					throw new IOException("Connection closed before end of content");
				}
				byte bw[] = new byte[rd];
				System.arraycopy(data, 0, bw, 0, rd);
				fout.write(bw);
				
				readn += rd;
				
				// Percent of the advertised length, e.g. 4096 of 16384 bytes gives 25.
				int proVal = (int) (readn * 100 / contentLength);
				System.out.println("contentLength:"+contentLength+",readn:"+readn+",proVal:"+proVal);
				progressBar.setValue(proVal);
				
				System.out.println("DownloadFile:"+readn);
				if (canceled) {
					break;
				}
			}
			fout.flush();
			fout.close();
			// Reached after a full read or a cancel break; an exception skips it and leaves
			// downloaded false.
			downloaded = true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private boolean checkMd5(String file,String md5) {
		return true;
	}
}
