package com.example.filmmessager.common;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// file helper
public class FileHelper {

	// Downloads url into dirPath/fileName (the folder is created); blocks; true on success
	public static boolean Download(String url, String dirPath, String fileName) {
		File dir = new File(dirPath);
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		File file = new File(dir, fileName);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = is.read(buf)) != -1) {
					os.write(buf, 0, n);
				}
			} finally {
				os.close();
				is.close();
			}
			return true;
		} catch (Exception e) {
			Log.e("FileHelper", "download failed: " + url, e);
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
