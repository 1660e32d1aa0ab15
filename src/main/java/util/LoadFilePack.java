package util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

//prepares a script file for download to a module; the packed format is not known, so the file goes as it is
public class LoadFilePack {

	public static void pack(String src, String dst) {
		try {
			Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
