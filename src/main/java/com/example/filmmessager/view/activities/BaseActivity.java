/*
 * Base for the app's activities. onResume and onPause must stay paired: the first registers the
 * "mqtt" receiver and raises RecieveManager.IsActivityRunning, and the second clears the flag and
 * unregisters. Each broadcast's ChatModel extra goes to reciveChatMsg, which subclasses override
 * to handle some messages themselves and pass the rest back to this default.
 */
package com.example.filmmessager.view.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.example.filmmessager.VoIP.RecieveManager;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.MyApplication;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.model.ChatModel;

/*******************************************************************************
 * Description
 *
 *		所有Activity的基类. 前台运行期间(onResume..onPause)接收PushService
 *		发出的"mqtt"广播, 交给reciveChatMsg处理.
 ******************************************************************************/
public class BaseActivity extends FragmentActivity {

	/** 接收后台服务转发的最新消息 */
	private BroadcastReceiver mChatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// An intent without the extra yields null and is ignored. Any other failure, such
				// as a payload of another type, goes to ExceptionHelper instead of escaping
				// onReceive.
				ChatModel model = (ChatModel) intent.getSerializableExtra(ConstValues.ExtruaKey.ChatModel.toString());
				if (model != null) {
					reciveChatMsg(model);
				}
			} catch (Exception e) {
				ExceptionHelper.DealException(BaseActivity.this, e);
			}
		}
	};

	public MyApplication getMyApplication() {
		return (MyApplication) getApplication();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("mqtt");
		// From API 33 a runtime-registered receiver must state whether it is exported.
		// NOT_EXPORTED limits it to broadcasts from within the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mChatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mChatReceiver, filter);
		}
		// 前台运行时由Activity处理消息, PushService不再保存
		RecieveManager.IsActivityRunning = true;
	}

	@Override
	protected void onPause() {
		// The flag is cleared before unregistering, so once nothing here listens, RecieveManager
		// no longer counts an activity as running.
		RecieveManager.IsActivityRunning = false;
		unregisterReceiver(mChatReceiver);
		super.onPause();
	}

	/**
	 * 处理收到的消息: 与PushService后台接收时一样保存.
	 */
	protected void reciveChatMsg(ChatModel model) {
		// Builds a fresh RecieveManager for every message, from this activity and the application.
		new RecieveManager(this, getMyApplication()).reciveChatMsg(model);
	}
}
