package com.example.filmmessager.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.example.filmmessager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 版本更新：提示新版本，下载安装包并显示进度，完成后启动安装
public class UpdateManager {

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context mContext;
	private DialogInterface.OnClickListener mUpdateListener;
	private DialogInterface.OnClickListener mCancelListener;
	private String apkUrl;
	private boolean isForce;// 强制更新：提示框不能取消
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private int progress;
	private File apkFile;
	private volatile boolean interceptFlag = false;// 取消下载

	// type: 更新类型，调用方传1，此处不区分
	public UpdateManager(Context context, DialogInterface.OnClickListener updateListener, String apkUrl,
			DialogInterface.OnClickListener cancelListener, int type, boolean isForce) {
		this.mContext = context;
		this.mUpdateListener = updateListener;
		this.apkUrl = apkUrl;
		this.mCancelListener = cancelListener;
		this.isForce = isForce;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				CommonMethod.ShowMyToast(mContext, "下载失败，请重试");
				break;
			}
		}
	};

	// 显示有新版本的提示框
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("有最新的软件包，请下载！");
		builder.setPositiveButton("立即更新", mUpdateListener);
		if (!isForce) {
			builder.setNegativeButton("以后再说", mCancelListener);
		}
		builder.setCancelable(!isForce);
		builder.create().show();
	}

	// 显示下载进度框并开始下载
	@SuppressLint("InflateParams")
	public void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_progress_dialog, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		mProgress.setMax(100);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setView(v);
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		interceptFlag = false;
		apkFile = new File(new File(mContext.getCacheDir(), "update"), "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		}).start();
	}

	private void downloadApk() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			apkFile.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[8192];
			int count = 0;
			int numread;
			while (!interceptFlag && (numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				count += numread;
				if (length > 0) {
					progress = (int) (count * 100L / length);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
				}
			}
			fos.close();
			is.close();
			conn.disconnect();
			if (!interceptFlag) {
				mHandler.sendEmptyMessage(DOWN_OVER);
			} else {
				apkFile.delete();
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(DOWN_FAIL);
		}
	}

	// 启动安装
	private void installApk() {
		Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkFile);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(i);
	}
}
