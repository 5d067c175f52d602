/*
 * Runs a one-to-one chat. onCreate reads the two ids, name, avatar and contact type from the
 * intent, builds the views, loads stored history and zeroes the unread count. Text, image and
 * audio messages all pass through sendMsg, which hands a ChatModel to PushService. Only when its
 * Handler reports success does saveMsg store the message, rewrite the recent-contact row and
 * reload the list. Incoming messages from this friend are stored and shown here, and all others go
 * to BaseActivity. startRecord and stopRecord share mRecoder, mRecordStart and mVoiceDialog.
 */
package com.example.filmmessager.view.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.VoIP.CCPHelper;
import com.example.filmmessager.VoIP.PushService;
import com.example.filmmessager.VoIP.RecieveManager;
import com.example.filmmessager.VoIP.SubVoIPIdMgr;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.DateHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.SQLite.MessageDao;
import com.example.filmmessager.logic.SQLite.RecentContactsDao;
import com.example.filmmessager.logic.audio.AudioRecoderManager;
import com.example.filmmessager.logic.model.ChatModel;
import com.example.filmmessager.logic.model.ModelChatMsg;
import com.example.filmmessager.logic.model.ModelContacts;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.view.adapters.ChatDialogAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/*******************************************************************************
 * Description
 *
 *		与一位好友聊天: 文字、图片、语音消息和语音通话.
 ******************************************************************************/
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	/** 当前用户id */
	private int mHostId;
	/** 好友id */
	private int mFriendId;
	private String mNickName;
	private String mFriendProfilePicture;
	/** 最近联系人类型, 聊天为1 */
	private String mType;

	private ListView mListView;
	private EditText mEditText;
	private Button mSendBtn;
	private View mVoiceBtn;
	private View mKeyboardBtn;
	private View mMoreLayout;
	private ChatDialogAdapter mAdapter;
	private List<ModelChatMsg> mData;

	/** 语音输入状态 */
	private boolean isVoiceMode = false;
	private AudioRecoderManager mRecoder;
	private long mRecordStart;
	private Dialog mVoiceDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_chat_dialogue);
			Intent intent = getIntent();
			// Missing extras default to 0 for both ids and 1 for the type. The type is turned into
			// a string because RecentContactsDao.find and ModelContacts take it as text.
			mHostId = intent.getIntExtra("HostId", 0);
			mFriendId = intent.getIntExtra("FriendId", 0);
			mNickName = intent.getStringExtra("NickName");
			mFriendProfilePicture = intent.getStringExtra("FriendProfilePicture");
			mType = intent.getIntExtra("type", 1) + "";
			// initView must run first, because loadData and the touch listener use the views it
			// looks up.
			initView();
			loadData();
			clearUnread();
		} catch (Exception e) {
			ExceptionHelper.DealException(this, e);
		}
	}

	private void initView() {
		findViewById(R.id.btnImageLeft).setOnClickListener(this);
		findViewById(R.id.headerBtnRight).setOnClickListener(this);
		((TextView) findViewById(R.id.textName)).setText(mNickName);
		mListView = (ListView) findViewById(R.id.listview);
		mEditText = (EditText) findViewById(R.id.chat_editmessage);
		mSendBtn = (Button) findViewById(R.id.btnchat_send);
		mVoiceBtn = findViewById(R.id.btnchat_voice);
		mKeyboardBtn = findViewById(R.id.btnchat_keyboad);
		mMoreLayout = findViewById(R.id.layout_more);
		mSendBtn.setOnClickListener(this);
		mVoiceBtn.setOnClickListener(this);
		mKeyboardBtn.setOnClickListener(this);
		findViewById(R.id.show_more).setOnClickListener(this);
		findViewById(R.id.btnImg).setOnClickListener(this);
		findViewById(R.id.btnPhoto).setOnClickListener(this);
		/** 语音状态下按住发送按钮录音, 松开发送 */
		mSendBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Outside voice mode this returns false, so the touch falls through to the normal
				// click that sends text. In voice mode it consumes every event, so onClick never
				// fires for this button.
				if (!isVoiceMode) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startRecord();
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					// CANCEL is handled too, so a press that is interrupted still ends the
					// recording.
					stopRecord();
				}
				return true;
			}
		});
		// The screen starts in text mode, with the keyboard toggle and the extra-options panel
		// hidden.
		mKeyboardBtn.setVisibility(View.GONE);
		mMoreLayout.setVisibility(View.GONE);
	}

	/** 加载聊天记录 */
	private void loadData() {
		MessageDao dao = new MessageDao(this);
		// Reads the whole conversation between host and friend, and the DAO is closed right after
		// reading.
		mData = dao.getMsgList(mHostId, mFriendId);
		dao.close();
		// The adapter is created once with the screen width and height. Later calls only swap in
		// the new list and refresh.
		if (mAdapter == null) {
			mAdapter = new ChatDialogAdapter(this, mData,
					getWindowManager().getDefaultDisplay().getWidth(),
					getWindowManager().getDefaultDisplay().getHeight());
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setMyData(mData);
			mAdapter.notifyDataSetChanged();
		}
		// Scrolls to the newest message. An empty history is skipped, where size()-1 would be -1.
		if (mData.size() > 0) {
			mListView.setSelection(mData.size() - 1);
		}
	}

	/** 打开聊天时未读条数清零 */
	private void clearUnread() {
		RecentContactsDao reDao = new RecentContactsDao(this);
		// Finds the recent-contact row by host, friend and type. Only the first match is reset,
		// and the application flag is raised so the contact list is marked for update.
		List<ModelContacts> contacts = reDao.find(mHostId + "", mFriendId + "", mType);
		if (contacts != null && contacts.size() > 0) {
			ModelContacts contact = contacts.get(0);
			contact.setMessageNum("0");
			reDao.update(contact);
			getMyApplication().setNeedUpdateContact(true);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnImageLeft:
				finish();
				break;
			case R.id.headerBtnRight:
				call();
				break;
			case R.id.btnchat_send:
				String content = mEditText.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					// Blank input is ignored. The box is cleared before sending, so the text is
					// gone even if the send later fails.
					mEditText.setText("");
					sendMsg(ConstValues.Chat_MsgType.TEXT, content);
				}
				break;
			case R.id.btnchat_voice:
				setVoiceMode(true);
				break;
			case R.id.btnchat_keyboad:
				setVoiceMode(false);
				break;
			case R.id.show_more:
				mMoreLayout.setVisibility(mMoreLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case R.id.btnImg:
				// Request code 1 is a gallery pick and 2 a camera capture, and onActivityResult
				// branches on these values.
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
				break;
			case R.id.btnPhoto:
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2);
				break;
			}
		} catch (Exception e) {
			ExceptionHelper.DealException(this, e);
		}
	}

	private void setVoiceMode(boolean voice) {
		// Besides the visibility swap, this boolean is what the send button's touch listener
		// checks to choose between click-to-send and hold-to-record.
		isVoiceMode = voice;
		mEditText.setVisibility(voice ? View.GONE : View.VISIBLE);
		mVoiceBtn.setVisibility(voice ? View.GONE : View.VISIBLE);
		mKeyboardBtn.setVisibility(voice ? View.VISIBLE : View.GONE);
		mSendBtn.setText(voice ? R.string.speak : R.string.send);
	}

	private void startRecord() {
		try {
			// On API 23 and later without microphone permission, this asks for it with request
			// code 3 and returns without recording. mRecoder stays null, so the matching
			// stopRecord does nothing and the user must press again.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 3);
				return;
			}
			mRecoder = AudioRecoderManager.getInstance(this, mHostId);
			mRecoder.start(getFilesDir().getPath());
			// The start time is taken after the recorder starts, so stopRecord's duration check
			// measures the actual recording.
			mRecordStart = System.currentTimeMillis();
			mSendBtn.setText(R.string.recoder_stop);
			mVoiceDialog = new Dialog(this, R.style.VoiceDialogStyle);
			mVoiceDialog.setContentView(R.layout.dialog_voice);
			mVoiceDialog.show();
		} catch (Exception e) {
			// On failure the field and the shared instance are both reset, so stopRecord sees null
			// and skips.
			mRecoder = null;
			AudioRecoderManager.destroy();
			ExceptionHelper.DealException(this, e);
		}
	}

	private void stopRecord() {
		// Null means no recording is active, which also makes the call from onPause harmless.
		if (mRecoder == null) {
			return;
		}
		mSendBtn.setText(R.string.speak);
		if (mVoiceDialog != null) {
			mVoiceDialog.dismiss();
		}
		try {
			String path = mRecoder.stop();
			// Recordings under one second are dropped. For example, a press at 10000 ms and
			// release at 10600 ms gives 600 < 1000, so the file is deleted and a toast is shown
			// instead of sending.
			if (System.currentTimeMillis() - mRecordStart < 1000) {
				new File(path).delete();
				CommonMethod.ShowMyToast(this, getString(R.string.recoder_tooshort));
			} else {
				sendMsg(ConstValues.Chat_MsgType.AUDIO, path);
			}
		} catch (Exception e) {
			ExceptionHelper.DealException(this, e);
		} finally {
			// Always released, even after a failed stop, so the next press gets a fresh instance
			// from getInstance.
			mRecoder = null;
			AudioRecoderManager.destroy();
		}
	}

	/** 选择或拍摄的图片保存为本地文件后发送 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Cancelled picks and captures arrive without RESULT_OK or without data and are
			// dropped.
			if (resultCode != Activity.RESULT_OK || data == null) {
				return;
			}
			File dir = new File(getFilesDir(), "img");
			dir.mkdirs();
			// Each image becomes its own file, named after the current millis, under img in
			// private storage, and that path is what gets sent.
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			OutputStream out = new FileOutputStream(file);
			if (requestCode == 1) {
				// A gallery pick (code 1) is copied byte for byte through an 8 KB buffer. The loop
				// ends when read returns -1 at the end of the stream.
				InputStream in = getContentResolver().openInputStream(data.getData());
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
			} else {
				// A camera result (code 2) carries only the small bitmap in the "data" extra,
				// which is saved as JPEG at quality 90.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			out.close();
			mMoreLayout.setVisibility(View.GONE);
			sendMsg(ConstValues.Chat_MsgType.IMG, file.getPath());
		} catch (Exception e) {
			ExceptionHelper.DealException(this, e);
		}
	}

	/** 发送消息, 成功后保存聊天记录和最近联系人 */
	@SuppressLint("HandlerLeak")
	private void sendMsg(final ConstValues.Chat_MsgType type, final String content) {
		final ModelMember me = getMyApplication().GetUserInfo();
		// The ChatModel carries the sender's id, nickname and avatar. The Handler is created on
		// the UI thread here, so its callback may update views.
		PushService.SendMsg(mFriendId, new ChatModel(mHostId, type, content, me.getNickName(),
				me.getHeadImageUrl()), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// what == 1 means success. Any other value saves nothing locally and only
					// shows a failure toast.
					if (msg.what == 1) {
						saveMsg(me, type, content);
					} else {
						CommonMethod.ShowMyToast(ChatActivity.this, getString(R.string.chat_send_fail));
					}
				} catch (Exception e) {
					ExceptionHelper.DealException(ChatActivity.this, e);
				}
			}
		});
	}

	private void saveMsg(ModelMember me, ConstValues.Chat_MsgType type, String content) {
		ModelChatMsg mModelChatMsg = new ModelChatMsg();
		mModelChatMsg.setHostid(mHostId + "");
		mModelChatMsg.setRecieveid(mFriendId + "");
		mModelChatMsg.setImgurl(me.getHeadImageUrl());
		mModelChatMsg.setImgurlfriends(mFriendProfilePicture);
		mModelChatMsg.setTime(DateHelper.date());
		mModelChatMsg.setContent(content);
		mModelChatMsg.setComMsg(false);
		mModelChatMsg.setType(type);
		new MessageDao(this).saveMsg(mModelChatMsg);

		// The recent-contact preview is the text itself for text messages. Images and audio get a
		// bracketed label such as "[" + label + "]" instead of their file path.
		String describe = content;
		if (type == ConstValues.Chat_MsgType.IMG) {
			describe = "[" + getString(R.string.chat_img) + "]";
		} else if (type == ConstValues.Chat_MsgType.AUDIO) {
			describe = "[" + getString(R.string.chat_btnaudio) + "]";
		}
		RecentContactsDao reDao = new RecentContactsDao(this);
		List<ModelContacts> contacts = reDao.find(mHostId + "", mFriendId + "", mType);
		// The contact row is rebuilt from scratch, then inserted or updated depending on whether
		// one exists for this host, friend and type. Unread is "0" and sequence is the current
		// millis.
		ModelContacts mModelContacts = new ModelContacts();
		mModelContacts.setType(mType);
		mModelContacts.setHostid(mHostId + "");
		mModelContacts.setPersonid(mFriendId + "");
		mModelContacts.setImgurl(mFriendProfilePicture);
		mModelContacts.setName(mNickName);
		mModelContacts.setDescribe(describe);
		mModelContacts.setDate(DateHelper.date());
		mModelContacts.setMessageNum("0");
		mModelContacts.setSequence(System.currentTimeMillis() + "");
		if (contacts == null || contacts.size() == 0) {
			reDao.Add(mModelContacts);
		} else {
			reDao.update(mModelContacts);
		}
		getMyApplication().setNeedUpdateContact(true);
		// Reloads so the sent message appears and the list scrolls to it.
		loadData();
	}

	/** 语音通话 */
	@SuppressLint("HandlerLeak")
	private void call() {
		final Handler callHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only failure (what 0) is reported; success shows nothing here.
				if (msg.what == 0) {
					CommonMethod.ShowMyToast(ChatActivity.this, "呼叫失败，请重试");
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				String callId = null;
				try {
					// The request runs on a worker thread. An exception leaves callId null, which
					// the handler reports as a failed call.
					callId = new SubVoIPIdMgr().SendCallRequest(CCPHelper.getInstance().getDevice(), mFriendId + "");
				} catch (Exception e) {
				}
				callHandler.sendEmptyMessage(callId != null ? 1 : 0);
			}
		}).start();
	}

	/** 正在聊天的好友发来的聊天消息直接显示, 其他消息交给基类保存 */
	@Override
	protected void reciveChatMsg(ChatModel model) {
		// Only chat content from the open friend is handled here. ANN, SEND and ADD types, and
		// messages from anyone else, go to the base class.
		if (model.getMemberId() == mFriendId
				&& !model.getType().equals(ConstValues.Chat_MsgType.ANN)
				&& !model.getType().equals(ConstValues.Chat_MsgType.SEND)
				&& !model.getType().equals(ConstValues.Chat_MsgType.ADD)) {
			// After dealChatMsg stores the message with 0 and the friend and host ids, the unread
			// count is zeroed again and the list reloaded, since the user sees the message at
			// once.
			new RecieveManager(this, getMyApplication()).dealChatMsg(model, 0,
					mFriendId + "", mHostId + "");
			clearUnread();
			loadData();
		} else {
			super.reciveChatMsg(model);
		}
	}

	@Override
	protected void onPause() {
		// Ends any recording in progress, sending or discarding it, before the base class clears
		// the running flag and unregisters.
		stopRecord();
		super.onPause();
	}
}
