package util;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

//writes UTF-8 text to a file, truncating it on open
public class MFileWriter {

	private Writer writer = null;

	public boolean open(String path) {
		return open(path, false);
	}

	protected boolean open(String path, boolean append) {
		close();
		try {
			writer = new OutputStreamWriter(new FileOutputStream(path, append), StandardCharsets.UTF_8);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void write(String text) {
		if (writer == null || text == null) return;
		try {
			writer.write(text);
		} catch (Exception e) {
		}
	}

	public void close() {
		if (writer == null) return;
		try {
			writer.close();
		} catch (Exception e) {
		}
		writer = null;
	}
}
