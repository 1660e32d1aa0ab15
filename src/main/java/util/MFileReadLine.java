package util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

//reads a UTF-8 text file line by line
public class MFileReadLine {

	private BufferedReader reader = null;

	public boolean open(String path) {
		close();
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	//the next line without its terminator, null at the end or when not open
	public String readLine() {
		if (reader == null) return null;
		try {
			return reader.readLine();
		} catch (Exception e) {
			return null;
		}
	}

	public void close() {
		if (reader == null) return;
		try {
			reader.close();
		} catch (Exception e) {
		}
		reader = null;
	}
}
