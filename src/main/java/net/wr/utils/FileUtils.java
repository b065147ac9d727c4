/*
 * Deletes a file, or a directory after recursively deleting everything under it, and returns
 * whether the top-level delete succeeded.
 */
package net.wr.utils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

	/*
	 * 删除文件或文件夹（含其中所有文件）
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		if (file.isDirectory()) {
			File[] fileList = file.listFiles();
			if (fileList != null) {
				for (File f : fileList) {
					deleteFile(f.getAbsolutePath());
				}
			}
		}
		return file.delete();
	}
}
