/*
 * Static state shared by the photo screens, plus one decoder that reads a picture file in two
 * passes: first only its size, then a scaled decode.
 */
package com.orange.scc.activity.common.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选照片（相册/拍照共用）
 * 
 * drr holds the chosen paths (or URLs of pictures already uploaded), bmp the decoded pictures in
 * the same order, and max how many entries of drr are already decoded into bmp.
 */
public class Bimp {
	/**
	 * Being static, these fields live for the whole process and are shared by every screen that
	 * uses them.
	 */
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	/**
	 * 按路径读取图片，并按2的倍数缩小到宽高都不超过1000像素
	 */
	public static Bitmap revisionImageSize(String path) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 只读取宽高
		BitmapFactory.decodeStream(in, null, options);
		in.close();

		int i = 0;
		// i counts halvings until both sides are at most 1000: a 4000x3000 picture needs i=2,
		// which gives 1000x750.
		while ((options.outWidth >> i > 1000) || (options.outHeight >> i > 1000)) {
			i += 1;
		}

		in = new BufferedInputStream(new FileInputStream(new File(path)));
		// inSampleSize is 2^i, for example 4 when i=2. The stream was reopened just before this
		// because the size pass had already read it.
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		// Returns null if the file cannot be decoded; a path that cannot be opened throws instead.
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
