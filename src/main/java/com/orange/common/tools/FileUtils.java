/*
 * Static storage helpers: checking that external storage is mounted, totalling and formatting byte
 * sizes, and emptying a folder. The size and delete helpers recurse through subfolders using
 * listFiles.
 */
package com.orange.common.tools;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

	/**
	 * 是否有SD卡
	 */
	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 文件或文件夹的大小(字节); 0 when it does not exist.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		// listFiles returns null for a plain file or a missing path. Both then fall through to
		// length(), which is 0 for a missing file.
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	/**
	 * KB below one MB, then MB and GB: 0 gives "0KB".
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.##");
		// The thresholds are int products; the largest, 1024^3, is 2^30 and fits in an int.
		if (size < 1024 * 1024) {
			// The pattern 0.## trims trailing zeros: 1536 bytes gives 1.5KB, while 1048576 goes to
			// the MB branch and gives 1MB.
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 删除文件夹里的所有文件和子文件夹; the folder itself stays.
	 */
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Children are emptied first because File.delete fails on a folder that is not
				// empty.
				delAllFile(f.getAbsolutePath());
			}
			// The delete result is ignored, so a file that cannot be removed stays and the loop
			// goes on.
			f.delete();
		}
	}

}
