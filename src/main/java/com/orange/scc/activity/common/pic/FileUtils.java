/*
 * Writes bitmaps as JPEG files into one fixed directory on external storage, and shrinks a
 * bitmap's JPEG encoding in an in-memory stream until it fits a size cap. The two helpers are
 * independent and share only the directory path.
 */
package com.orange.scc.activity.common.pic;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照片文件工具（保存、压缩）
 */
public class FileUtils {

	// 应用图片目录
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/orange/scc/pics/";

	/**
	 * 将图片以JPEG格式保存到应用图片目录，文件名为picName.jpg
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File f = new File(SDPATH, picName + ".jpg");
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将图片压缩为JPEG写入baos，逐步降低质量直到不超过100KB
	 */
	public static void compressBitMap(Bitmap bm, ByteArrayOutputStream baos) {
		int quality = 100;
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Integer division means the loop runs only at 103424 bytes or more. reset() discards the
		// previous attempt, so only the last encoding is kept. Quality steps 100, 90 and so on
		// down to 10, and stops at 10 even if the output is still too large.
		while (baos.toByteArray().length / 1024 > 100 && quality > 10) {
			baos.reset();
			quality -= 10;
			bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
	}
}
