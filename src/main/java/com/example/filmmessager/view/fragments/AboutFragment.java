/*
 * Shows the About screen in MainActivity's tab content area, with rows to check for a newer
 * version, open the intro screen or open the support screen. onCreateView clears that area, sets
 * up the title bar and makes this fragment the click listener for the three rows and the back
 * image, so every tap reaches onClick. The version check runs on a worker thread and reports back
 * through updateHandler when a newer version exists or through showErrorHandler on failure.
 */
package com.example.filmmessager.view.fragments;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.UpdateManager;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.webapi.SettingsWebapi;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.ModelVersion;

import java.util.List;

public class AboutFragment extends Fragment implements View.OnClickListener {

	private LinearLayout mUpdateParent;
	private LinearLayout mIntroParent;
	private LinearLayout mSupportParent;
	/**
	 * Kept as a field because the confirm listener built in updateHandler calls showDownloadDialog
	 * on it after it has been constructed.
	 */
	private UpdateManager mUpdateManager;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_self_about, container,
				false);
		try {
			// 清除所有界面
			((FrameLayout) ((MainActivity) getActivity())
					.findViewById(R.id.realtabcontent)).removeAllViews();
			// 清除所有界面
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}

			// 初始化标题栏
			((MainActivity) getActivity()).showHideLeftBtn(View.GONE,
					"返回", null);
			((MainActivity) getActivity()).showHideLeftImage(View.VISIBLE,
					R.drawable.icon_header_back, this);
			((MainActivity) getActivity()).showHideRightBtn(View.INVISIBLE,
					"保存", null);
			((MainActivity) getActivity()).showHideRightImage(View.GONE, 0,
					null);
			((MainActivity) getActivity()).setTitle("关于影约");

			// 获取控件
			mUpdateParent = (LinearLayout) view
					.findViewById(R.id.mUpdateParent);
			mIntroParent = (LinearLayout) view.findViewById(R.id.mIntroParent);
			mSupportParent = (LinearLayout) view.findViewById(R.id.mSupportParent);
			// 设置监听
			mUpdateParent.setOnClickListener(this);
			mIntroParent.setOnClickListener(this);
			mSupportParent.setOnClickListener(this);
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			// Reached from the back image, which was given this fragment as its listener in
			// onCreateView.
			case R.id.btnImageLeft:// 返回
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			// updateHandler is created here on the UI thread, so its no-argument constructor binds
			// it to the main looper and the update dialog is built there, even though the worker
			// thread sends the message.
			case R.id.mUpdateParent:// 版本更新

				// 检查更新
				final Handler updateHandler = new Handler() {
					// 创建消息处理器对象
					@Override
					public void handleMessage(Message msg) {
						// 处理消息
						super.handleMessage(msg);
						mUpdateManager = new UpdateManager(getActivity(),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 点击立即升级后的操作
										mUpdateManager.showDownloadDialog();
										dialog.dismiss();
									}
								},
								(String) msg.obj, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								}, 1, false);
						mUpdateManager.checkUpdateInfo();
					}
				};
				// Any failure inside the worker is caught there and shown through
				// showErrorHandler, including a network error, an empty version list or an
				// unparsable version string; the outer try only covers starting the thread.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						// 设置循环
						Looper.prepare();
						SettingsWebapi apis = new SettingsWebapi();
						try {
							List<ModelVersion> lmvs = apis.getVersions();
							double dversion = Double.parseDouble(lmvs.get(0)
									.getTitleNo());
							PackageManager packageManager = getActivity()
									.getBaseContext().getPackageManager();
							PackageInfo packInfo = packageManager
									.getPackageInfo(getActivity()
											.getBaseContext().getPackageName(), 0);
							// Both versions are parsed as doubles. An installed 1.2 against a
							// server 1.5 gives 1.2 < 1.5 and sends the update message. An equal or
							// lower server version sends nothing, so the user sees no response.
							if (Double.parseDouble(packInfo.versionName) < dversion) {
								Message msg = new Message();
								// The download address is the filmmessager.site system property,
								// or the built-in default, with the first entry's link appended.
								msg.obj = System.getProperty("filmmessager.site", "http://203.0.113.10:9080/") + lmvs.get(0).getLinkUrl();
								updateHandler.sendMessage(msg);
							} 
						} catch (Exception e) {
							// 通知错误信息
							showErrorHandler.sendEmptyMessage(0);
						}
					}
				});
				thread.start();
				break;
			case R.id.mIntroParent://影约简介
				Fragment newFragment = new IntroduceFragment();
				((MainActivity) getActivity()).replaceFragment(newFragment);
				break;
			case R.id.mSupportParent://支持提供商
				Fragment support = new SupportFragment();
				((MainActivity) getActivity()).replaceFragment(support);
				break;
			}
			
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);
		}
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * fragment. It closes any open wait dialog before showing the failure toast.
	 */
	private Handler showErrorHandler = new Handler() {
		// 创建消息处理器对象
		@Override
		public void handleMessage(Message msg) {
			// 处理消息
			super.handleMessage(msg);
			try {
				if (CommonMethod.IsDialogShowing()) {
					CommonMethod.CloseDialog();
				}
				CommonMethod.ShowMyToast(getActivity(), "操作失败，请重试");
			} catch (Exception e) {
				ExceptionHelper.DealException(getActivity(), e);
			}

		}
	};


}
