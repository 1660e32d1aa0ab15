package util;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DeCompress {

	//unzip into dir, overwriting
	public static void unzip(String zip, String dir) {
		File root = new File(dir);
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File f = new File(root, entry.getName());
				// Entries that resolve outside dir, such as "../x", are skipped.
				if (!f.getCanonicalFile().toPath().startsWith(root.getCanonicalFile().toPath())) continue;
				if (entry.isDirectory()) {
					f.mkdirs();
				} else {
					// Parent folders are created because a file entry can come without its own
					// directory entry.
					f.getParentFile().mkdirs();
					Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (Exception e) {
			// Errors are only printed, and files extracted before the error stay in place.
			e.printStackTrace();
		}
	}
}
