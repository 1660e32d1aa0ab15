/*
 * Static logging helpers: Log() strips trailing line breaks and prints to standard output, and for
 * BOTHLOG it also appends the line to whichever of atHelper and frm are set. A separate command
 * file is opened, appended to and closed through the cmd methods.
 */
package iotservice.ui.serial;

import util.MFileAppend;

public class ELog {
	// 输出方式

	// 输出到屏幕
	public static final int SCREENLOG = (0);
	
	// 屏幕与界面同时输出
	public static final int BOTHLOG = (1);
	
	public static DlgATHelper atHelper;
	public static FrmMainSerail frm;

	public static void Log(int type, String str) {
		str = removeTail(str);
		System.out.println(str);
		
		if (type == BOTHLOG && atHelper != null) {
			atHelper.addLog(str + '\n');
		}
		
		if (type == BOTHLOG && frm != null) {
			frm.addLog(str + '\n');
		}
	}
	
	//去除文本尾部的回车符
	private static String removeTail(String str) {
		// Strips one block of 4, else 2, else 1 trailing CR/LF characters: "AT\r\n" becomes "AT",
		// while "A\r\n\n" loses only its last two characters, leaving "A\r".
		int len = str.length();
		if (len >= 4 && str.substring(len - 4).matches("[\\r\\n]+")) {
			return str.substring(0, len - 4);
		} else if (len >= 2 && str.substring(len - 2).matches("[\\r\\n]+")) {
			return str.substring(0, len - 2);
		} else if (len >= 1 && (str.charAt(len - 1) == '\n' || str.charAt(len - 1) == '\r')) {
			return str.substring(0, len - 1);
		} else {
			return str;
		}
	}
	
	//命令日志文件
	private static MFileAppend mfileAppend = null;
	
	//指定命令文件
	public static void setCmdFile(String cmdFile) {
		mfileAppend = new MFileAppend();
		mfileAppend.open(cmdFile);
	}
	//命令文件中加一行命令
	public static void addCmdFile(String cmd) {
		if (mfileAppend != null) {
			mfileAppend.write(cmd);
		}
	}
	
	public static void closeCmdFile() {
		if (mfileAppend != null) {
			mfileAppend.close();
			mfileAppend = null;
		}
	}
}
