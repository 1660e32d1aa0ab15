package util;

//writes UTF-8 text to the end of a file
public class MFileAppend extends MFileWriter {

	@Override
	public boolean open(String path) {
		return open(path, true);
	}
}
