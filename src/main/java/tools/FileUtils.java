/*
 * Creates directory trees and copies an input stream into a file there. An existing file of that
 * name is overwritten, and both streams are closed even when the copy fails.
 */
package tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public File creatSDDir(String dir) {
		File file = new File(dir);
		file.mkdirs();
		return file;
	}

	public File write2SDFromInput(String dir, String fileName, InputStream in) throws IOException {
		File file = new File(creatSDDir(dir), fileName);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
			in.close();
		}
		return file;
	}
}
