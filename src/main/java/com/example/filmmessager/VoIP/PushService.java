/*
 * Runs the background service that links the voice SDK's instant messages to the app's chat models
 * in both directions. To send, SendMsg starts a worker thread, and sendmsg stores the model as
 * JSON user data while the content travels separately as text or attachment; the caller's Handler
 * then gets 1 or 0. To receive, the START action points the shared IMListener at a handler that
 * rebuilds a ChatModel from the user data and passes it to chatHandler. chatHandler broadcasts it
 * as "mqtt" to MsgReceiver, which hands it to RecieveManager. CCPHelper must already hold a device
 * and an IMListener before START arrives.
 */
package com.example.filmmessager.VoIP;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.MyApplication;
import com.example.filmmessager.logic.model.ChatModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hisun.phone.core.voice.CCPCall;
import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.model.im.IMAttachedMsg;
import com.hisun.phone.core.voice.model.im.IMTextMsg;
import com.hisun.phone.core.voice.model.im.InstanceMsg;
import com.ibm.mqtt.IMqttClient;

import java.util.HashMap;
import java.util.Map;

public class PushService extends Service {

	private static MyApplication myApplication;
	public final static String TAG = "PushService";

	public final static String PREF_STARTED = "isStarted";

	public final static String PREF_DEVICE_ID = "deviceID";

	public final static String PREF_RETRY = "retryInterval";

	public static String MQTT_CLIENT_ID = "yingyue";

	private final static String ACTION_START = MQTT_CLIENT_ID + ".START";

	private final static String ACTION_CLEARCCP = MQTT_CLIENT_ID + ".CLEARCCP";

	public static Handler ticketScheduler = new Handler();
	public static Map<Integer, Runnable> mTicketQueue = new HashMap<Integer, Runnable>();

	IMqttClient mqttClient;

	@SuppressLint("HandlerLeak")
	private Handler chatHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ChatModel mChatModel = null;
				try {
					// The receive path forwards only parsed models.
					mChatModel = (ChatModel) msg.obj;
				} catch (Exception e) {
				}
				// The action must match the filter in registerBoradcastReceiver, and MsgReceiver
				// reads the extra with getSerializableExtra under the same key.
				Intent mIntent = new Intent("mqtt");
				mIntent.putExtra(ConstValues.ExtruaKey.ChatModel.toString(), mChatModel);
				// 发送广播,交给接收器处理最新消息
				PushService.this.sendBroadcast(mIntent);
				break;
			}
		}
	};

	/**
	 * Returns at once. The result arrives later on handler: what 1 means sent, and 0 means there
	 * was no device or no sub-account for memberId.
	 */
	public static void SendMsg(final int memberId, final ChatModel mChatModel, final Handler handler) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				boolean result = sendmsg(memberId, mChatModel);
				if (result) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		};
		new Thread(run).start();
	}

	private static boolean sendmsg(int memberid, ChatModel mChatModel) {
		boolean result = true;
		// The content is saved before the model is cleared and serialized, so it travels only in
		// the message body or file field while the JSON carries the rest. The caller's model is
		// left with empty content.
		String conent = mChatModel.getContent();

		Gson gson = new GsonBuilder().create();
		mChatModel.setContent("");
		String gstr = gson.toJson(mChatModel);

		Device voIpDevice = CCPHelper.getInstance().getDevice();
		// This blocks on an HTTP lookup, which is why SendMsg runs sendmsg on its own thread.
		String to = new SubVoIPIdMgr().GetSubVoipId(memberid);
		if (voIpDevice == null || to == null) {
			return false;
		}
		// The five text-like types send the content as the message text, and AUDIO or IMG send it
		// as the file argument. Any other type sends nothing and still returns true.
		if (mChatModel.getType().equals(ConstValues.Chat_MsgType.TEXT)
				|| mChatModel.getType().equals(ConstValues.Chat_MsgType.ADD)
				|| mChatModel.getType().equals(ConstValues.Chat_MsgType.AGREE)
				|| mChatModel.getType().equals(ConstValues.Chat_MsgType.ANN)
				|| mChatModel.getType().equals(ConstValues.Chat_MsgType.SEND)) {
			voIpDevice.sendInstanceMessage(to, conent, null, gstr);
		} else if (mChatModel.getType().equals(ConstValues.Chat_MsgType.AUDIO)
				|| mChatModel.getType().equals(ConstValues.Chat_MsgType.IMG)) {
			voIpDevice.sendInstanceMessage(to, null, conent, gstr);
		}
		return result;
	}

	public static void actionStart(Context ctx) {
		Intent i = new Intent(ctx, PushService.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	/** 清除云通讯服务启动状态 */
	public static void actionClearCCP(Context ctx) {
		Intent i = new Intent(ctx, PushService.class);
		i.setAction(ACTION_CLEARCCP);
		ctx.startService(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		myApplication = (MyApplication) getApplication();
	}

	@SuppressLint("HandlerLeak")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		myApplication = (MyApplication) getApplication();
		int result = super.onStartCommand(intent, Service.START_STICKY, startId);

		// A null intent or action, as on a sticky restart, does nothing beyond refreshing
		// myApplication.
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals(ACTION_CLEARCCP)) {
				// 强退原云通讯id
				if (CCPCall.listDevices().size() > 0) {
					try {
						CCPCall.listDevices().clear();
					} catch (Exception e) {
					}
				}
			} else if (intent.getAction().equals(ACTION_START)) {

				// 注册broadcast receiver广播接收器用来后台向前台发送数据
				registerBoradcastReceiver();

				// This handler is created on the service's main thread, so handleMessage runs
				// there and hands its result to chatHandler on the same thread.
				Handler reciveHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						InstanceMsg instanceMsg = (InstanceMsg) msg.obj;

						String userData = null;
						String contentMsg = null;
						// Only these two message classes are read. For any other class userData
						// stays null, Gson yields null, and the catch forwards nothing.
						if (instanceMsg.getClass().equals(IMTextMsg.class)) {
							userData = ((IMTextMsg) instanceMsg).getUserData();
							contentMsg = ((IMTextMsg) instanceMsg).getMessage();
						} else if (instanceMsg.getClass().equals(IMAttachedMsg.class)) {
							userData = ((IMAttachedMsg) instanceMsg).getUserData();
							contentMsg = ((IMAttachedMsg) instanceMsg).getFileUrl();
						}

						Message msg1 = new Message();
						msg1.what = 1;
						try {
							Gson gson = new GsonBuilder().create();
							// The user data is the JSON written by sendmsg; the content is
							// restored from the message text or file URL. If parsing fails, or
							// there is no user data, nothing is forwarded.
							ChatModel mT = gson.fromJson(userData, ChatModel.class);
							mT.setContent(contentMsg);
							msg1.obj = mT;
						} catch (Exception e) {
							return;
						}
						chatHandler.sendMessage(msg1);
					}
				};
				// Each START builds a new handler and replaces the previous one on the shared
				// listener.
				CCPHelper.getInstance().getmIMListener().setReceiveHandler(reciveHandler);
				// Only now that it has its handler may the listener take the device's messages.
				CCPHelper.getInstance().getDevice().setOnIMListener(CCPHelper.getInstance().getmIMListener());
			}
		}
		return result;
	}

	/** Whether MsgReceiver is registered; a repeated start registers it only once. */
	private boolean mReceiverRegistered = false;

	private void registerBoradcastReceiver() {
		if (mReceiverRegistered) {
			return;
		}
		mReceiverRegistered = true;
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("mqtt");
		// From API 33 the RECEIVER_NOT_EXPORTED flag keeps broadcasts from other apps out of this
		// receiver.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(MsgReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(MsgReceiver, myIntentFilter);
		}
	}

	protected BroadcastReceiver MsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Does nothing while RecieveManager.IsActivityRunning is true; otherwise a new
			// RecieveManager handles each message.
			if (!RecieveManager.IsActivityRunning) {
				ChatModel model = (ChatModel) intent.getSerializableExtra(ConstValues.ExtruaKey.ChatModel.toString());
				RecieveManager mRecieveManager = new RecieveManager(PushService.this, myApplication);
				mRecieveManager.reciveChatMsg(model);
			}
		}
	};

	@Override
	public void onDestroy() {
		// The guard means a service that never got START does not try to unregister a receiver it
		// never registered, which Android rejects with an exception.
		if (mReceiverRegistered) {
			unregisterReceiver(MsgReceiver);
			mReceiverRegistered = false;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Returns null until the service has been created.
	 */
	public static MyApplication getMyApplication() {
		return myApplication;
	}

}
