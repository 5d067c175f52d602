/*
 * Signs a member in and offers a password reset by SMS code. onCreate inflates the layout, wires
 * the clicks and prefills the last saved id and password. A login click calls MemberWebapi.login
 * on a worker thread, which posts to mHandler on success or to showErrorHandler on failure. The
 * reset path chains a phone-number dialog, a sendCode call on a worker thread, mCodeHandler's
 * three-field dialog and a revisePassword call that ends in mResultHandler. The handlers are
 * created on the main thread, so the worker threads touch no views and pass results only through
 * them; mm, currentSmscode and dialog are shared between the threads and the handlers.
 */
package com.example.filmmessager.view.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.VoIP.PushService;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.model.ModelRegister;
import com.example.filmmessager.logic.webapi.MemberWebapi;

import java.io.File;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button btnLogin;
	private EditText inputUserName;
	private EditText inputPassword;
	/**
	 * The user id loaded at start-up; mHandler compares it with the id returned by login to decide
	 * whether PushService.actionClearCCP must run.
	 */
	private String preId;
	/**
	 * Set once mCodeHandler has shown the reset dialog, so that onResume rebuilds that dialog when
	 * the activity returns to the foreground.
	 */
	private boolean smscodeSended = false;
	/**
	 * Stays empty unless external storage is mounted at login time, in which case mHandler points
	 * it at faceTemp.png so the file can be deleted.
	 */
	private String IMAGE_FILE_TEMP = "";
	/**
	 * Written by the login worker thread and read by mHandler on the main thread after a
	 * successful login.
	 */
	ModelMember mm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
/** 设置所在视图Layout */
		setContentView(R.layout.activity_login);
		/** 初始化该类所有控件 */
		initView();
			/** 加载默认用户数据，默认密码等 */
			loadDefaultUser();
		} catch (Exception e) {
			ExceptionHelper.DealException(this, e);
		}
	}

	private void initView() {
		btnLogin = (Button) findViewById(R.id.btn_login);
		inputUserName = (EditText) findViewById(R.id.inputUserName);
		inputPassword = (EditText) findViewById(R.id.inputPwd);
		/** 登录按钮点击事件实现 */
		btnLogin.setOnClickListener(this);
		TextView hintText = (TextView) findViewById(R.id.mHint);
		hintText.setOnClickListener(this);
		TextView registerText = (TextView) findViewById(R.id.mRegister);
		registerText.setOnClickListener(this);
	}

	private void loadDefaultUser() {
		// Both values come from shared preferences that mHandler writes after the previous
		// successful login, so a first start shows whatever GetSharepreferenceValue returns for
		// keys that are not set.
		String id = CommonMethod.GetSharepreferenceValue(this,
				ConstValues.SharepreferenceKey.loginid);
		String pwd = CommonMethod.GetSharepreferenceValue(this,
				ConstValues.SharepreferenceKey.loginpwd);
		preId = id;
		inputUserName.setText(id);
		inputPassword.setText(pwd);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(smscodeSended){
			// The message carries no obj, so mCodeHandler rebuilds the reset dialog with a null
			// phone number rather than the one typed earlier.
			mCodeHandler.sendEmptyMessage(0);
		}
	}
	/**
	 * 登录按钮点击事件实现
	 */
	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.btn_login:
				/** 实例化MemberWebapi该类的webapi对象 */
				final MemberWebapi webapi = new MemberWebapi();
				/** 获取登录后输入的用户名和密码 */
				final String userid = inputUserName.getText().toString();
				// The values are read on the main thread and captured as finals so the worker
				// thread never touches the EditText views.
				final String pwd = inputPassword.getText().toString();
				/** 显示正在登录中的自定义Dialog */
				CommonMethod.ShowMyDialog(LoginActivity.this,
						ConstValues.DialogType.wait);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Looper.prepare lets looper-dependent code run on this worker thread,
						// while results still go back through the main-thread handlers.
						Looper.prepare();
						try {
							mm = webapi.login(userid, pwd);
							// Only a non-null member with a non-zero id counts as a login; a null
							// result, id 0 and any exception all end in the same error toast.
							if (mm != null) {
								if(mm.getId()!=0){
									mHandler.sendEmptyMessage(0);
								}else{
									showErrorHandler.sendEmptyMessage(0);
								}
							}else{
								showErrorHandler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							showErrorHandler.sendEmptyMessage(0);
						}
					}
				}).start();
				break;
			/** 点击注册按钮跳转至注册界面 RegisterActivity.java */
			case R.id.mRegister:
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.mHint:
				/** 输入手机号码Dialog */
				final EditText et = new EditText(this);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("请输入您注册时的手机号码");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setView(et);
				dialog = builder.create();
				/** 用户点击确定 */
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						final String phoneNo = et.getText().toString();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Looper.prepare();
								try {
									MemberWebapi webapis = new MemberWebapi();
									ModelRegister mr = webapis.sendCode(phoneNo);
									// The code is kept so that mCodeHandler can compare the user's
									// entry with it locally before calling revisePassword.
									currentSmscode = mr.getCode();
									Message msg = new Message();
									msg.obj = phoneNo;
									// A new Message has what 0; the phone number travels in obj
									// and becomes the user-id field of the next dialog.
									mCodeHandler.sendMessage(msg);
								} catch (Exception e) {
									showErrorHandler.sendEmptyMessage(0);
								}
							}
						}).start();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						dialog.dismiss();
					}
				});
				dialog = builder.create();
				dialog.show();
				/****************** 输入手机号码Dialog结束 √ *************************/
				break;
			}
		} catch (Exception e) {
			ExceptionHelper.DealException(LoginActivity.this, e);
		}
	}

	/************************* Handler 回调 A ***************************/
	private Handler mHandler = new Handler() {
		 @Override
         public void handleMessage(Message msg) {
			try {
				CommonMethod.CloseDialog(); //关闭加载动画
				super.handleMessage(msg);
				// When the account that signs in differs from the stored one,
				// PushService.actionClearCCP runs before the new login is stored.
				if(!preId.equals(mm.getUserName())){
					PushService.actionClearCCP(getApplicationContext());
				}
				getMyApplication().setLoginInfo(mm);
				// The saved id and the password as typed are what loadDefaultUser prefills on the
				// next start.
				CommonMethod.SetSharepreferenceValue(LoginActivity.this, ConstValues.SharepreferenceKey.loginid,mm.getUserName());
				CommonMethod.SetSharepreferenceValue(LoginActivity.this, ConstValues.SharepreferenceKey.loginpwd,inputPassword.getText().toString());
				// If storage is not mounted, IMAGE_FILE_TEMP keeps its earlier value, which is
				// normally empty, and the isEmpty check below skips the deletion.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					IMAGE_FILE_TEMP = Environment.getExternalStorageDirectory()+"/faceTemp.png";
				};
				File f = new File(IMAGE_FILE_TEMP);
				if(!TextUtils.isEmpty(IMAGE_FILE_TEMP)){
					if(f.exists()){
						f.delete();
					}
				}

				Intent intent = new Intent(LoginActivity.this,MainActivity.class);
				startActivity(intent);
				// finish removes the login screen so that Back from MainActivity does not return
				// to it.
				finish();
			} catch (Exception e) {
				ExceptionHelper.DealException(LoginActivity.this, e);
			}
         }
	};
	/************************* Handler 回调 E ***************************/
	/************************* Handler 异常回调 ***************************/
	private Handler showErrorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// The wait dialog is closed only if one is open, because this handler also serves
				// paths that never showed one.
				if (CommonMethod.IsDialogShowing()) {
					CommonMethod.CloseDialog();
				}
				CommonMethod.ShowMyToast(LoginActivity.this, "操作失败，请重试");
			} catch (Exception e) {
				ExceptionHelper.DealException(LoginActivity.this, e);
			}
		}

	};
	private AlertDialog dialog;
	private String currentSmscode;

	/*************************** Handler 回调 B ***************************/
	private Handler mCodeHandler = new Handler(){

		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// The flag is set before the dialog is built so that onResume rebuilds it even if
				// the user leaves in the middle of a reset.
				smscodeSended = true;
				final String phoneno =(String) msg.obj;
				// The field dialog still holds the phone-number dialog, which is dismissed here;
				// the later confirm buttons reopen that same phone-number dialog.
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				/** 该对话框包含3个输入框：用户名、密码和验证码(短信) */
				LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
				View view = inflater.inflate(R.layout.dialog_password_modify, null);
				final EditText et1 = (EditText) view.findViewById(R.id.mUserId);
				final EditText et2 = (EditText) view.findViewById(R.id.mPwd);
				final EditText et3 = (EditText) view.findViewById(R.id.mcode);
				et1.setText(phoneno);//设置用户名为之前验证手机号
				CommonMethod.ShowMyDialogList(LoginActivity.this, view, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// A mismatch is rejected locally only when a code was received; if
						// currentSmscode is empty, any entry goes to the server. Example: with the
						// code "123456", the entry "123465" shows the error, but with an empty
						// code the entry is submitted.
						if(!TextUtils.isEmpty(currentSmscode)&&!(et3.getText().toString()).equals(currentSmscode)){
							/** 显示验证失败的自定义对话框Dialog */
							CommonMethod.CloseDialog(); // this dialog still counts as showing while its button runs
							CommonMethod.ShowMyDialog(LoginActivity.this, ConstValues.DialogType.confirm, new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									CommonMethod.CloseDialog();
									if(dialog!=null)
										dialog.show();
								}
							},"验证码输入错误，请重试");
						}else{
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									Looper.prepare();
									try {
										MemberWebapi apis = new MemberWebapi();
										// The arguments go in the order user id, SMS code and new
										// password, taken from et1, et3 and et2.
										boolean result = apis.revisePassword(et1.getText().toString(), et3.getText().toString(), et2.getText().toString());
										if(result){
											mResultHandler.sendEmptyMessage(0);
										}else{
											showErrorHandler.sendEmptyMessage(0);
										}
									} catch (Exception e) {
										showErrorHandler.sendEmptyMessage(0);
									}
								}
							}).start();
						}
					}
				});
			
			} catch (Exception e) {
				ExceptionHelper.DealException(LoginActivity.this, e);
			}
		}
	};
	private Handler mResultHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Closes the dialog opened by ShowMyDialogList before reporting success.
				CommonMethod.CloseDialog();
				
				CommonMethod.ShowMyToast(LoginActivity.this, "操作成功");
			} catch (Exception e) {
				ExceptionHelper.DealException(LoginActivity.this, e);
			}
        }
	};
}
