/*
 * Downloads the file at a given URL on a background thread and saves it under an orange/download
 * folder on external storage, using a random name that keeps the URL's extension. Calling
 * download() starts DownloadThread. The thread streams the response into the file in 1024-byte
 * chunks and posts a DOWNLOAD message after each read. It posts DOWNLOAD_FINISH at end of stream,
 * and the Handler shows a toast for that message. Nothing is saved if external storage is not
 * mounted, and URL or I/O errors are only printed.
 */
package com.orange.scc.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class DownloadUtil {
	
	private int progress;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private String mSavePath;
	private Dialog mDownloadDialog;
	private Context mContext;
	
	private String mPath; 

	private ProgressBar mProgress;
	/**
	 * path is the full URL to fetch and also supplies the saved file's extension; nothing runs
	 * until download() is called.
	 */
	public DownloadUtil(Context context,String path) {
		super();
		this.mContext = context;
		this.mPath = path;
	}
	
	public void download(){
		new DownloadThread().start();
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates this
	 * object, so the toast is shown there; DOWNLOAD messages fall to the default branch and have
	 * no effect.
	 */
	private Handler mHandler =new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_FINISH:
				
				Toast.makeText(mContext, "保存完成", Toast.LENGTH_SHORT).show();	
				break;
			default:
				break;
			}
		};
	};
	private class DownloadThread extends Thread{
		@Override
		public void run() {
			
		    try {
		    	if (Environment.getExternalStorageState().equals(
		    			Environment.MEDIA_MOUNTED)) {
		    		String sdpath = Environment.getExternalStorageDirectory() + File.separator
		    				+ "orange" + File.separator;
		    		// mSavePath is set here on the worker thread each time a download runs, giving
		    		// <external storage>/orange/download.
		    		mSavePath = sdpath + "download";
		    		URL url = new URL(mPath);
		    		//创建连接
		    		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		    		conn.connect();
		    		//获取文件大小
		    		conn.getContentLength();
		    		//创建输入流
		    		InputStream is = conn.getInputStream();

		    		File file = new File(mSavePath);
		    		//判断文件目录是否存在
		    		if (!file.exists()) {
		    			file.mkdirs();
		    		}
		    		// Takes everything after the last dot, so a URL ending in report.pdf yields
		    		// pdf.
		    		String extension = mPath.substring(mPath.lastIndexOf(".") + 1);
		            // Dashes are stripped from the UUID, leaving 32 hex characters before the
		            // extension.
		            File saveFile = new File(mSavePath, UUID.randomUUID().toString().replace("-", "") + "." + extension);
		    		FileOutputStream fos = new FileOutputStream(saveFile);
		    		int count = 0;
		    		//缓存
		    		byte buf[] = new byte[1024];
		    		//写入到文件中
		    		do {
		    			int numread = is.read(buf);
		    			count += numread;
		    			//更新进度
		    			mHandler.sendEmptyMessage(DOWNLOAD);
		    			// read returns -1 at end of stream, so the loop ends here before that pass
		    			// writes anything.
		    			if (numread <= 0) {
		    				//下载完成
		    				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
		    				break;
		    			}
		    			//写入文件
		    			fos.write(buf, 0, numread);
		    		} while (true);

		    		fos.close();
		    		is.close();
		    	}
		    } catch (MalformedURLException e) {
		    	e.printStackTrace();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
		}
	}
}
