/*
 * Runs the first step of sign-up: it checks that the entered phone number has 11 digits, asks the
 * server for an SMS code on a worker thread and hands the number and code to RegisterActivity2
 * through resultHandler. A second path, entered from onResume through mHandler, shows a code-entry
 * dialog, checks the code, registers with a random six-digit password and starts a 60-second
 * countdown on the button through timer, task and countdownHandler. The worker threads only post
 * to handlers created on the main thread; phoneNo, currentSmsCode, mm and counter are the state
 * they share. showErrorHandler picks its toast from msg.what.
 */
package com.example.filmmessager.view.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.model.ModelRegister;
import com.example.filmmessager.logic.webapi.MemberWebapi;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private Button btnLogin;
	private EditText inputUserName;
	private String phoneNo;
	private String currentSmsCode;
	private boolean smscodeSended = false;
	ModelMember mm;
	private AlertDialog dialog;
	private LayoutInflater inflater;
	private String preId;
	private String IMAGE_FILE_TEMP = "";
	/**
	 * Seconds left in the button countdown; task counts it down and puts it back to 60 when it
	 * reaches zero.
	 */
	private int counter=60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_register);
			inflater = LayoutInflater.from(this);
			initView();
		} catch (Exception e) {
			ExceptionHelper.DealException(this, e);
		}
	}

	private void initView() {
		btnLogin = (Button) findViewById(R.id.btn_login);
		inputUserName = (EditText) findViewById(R.id.inputUserName);
		btnLogin.setOnClickListener(this);
		TextView btnlogin = (TextView) findViewById(R.id.mToLogin);
		btnlogin.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		try {
			// After a code has been sent, returning to the screen reopens the code dialog, first
			// building it through mHandler when none exists yet.
			if (smscodeSended) {
				if(dialog==null){
					mHandler.sendEmptyMessage(0);
				}else{
					dialog.show();
				}
			}
		} catch (Exception e) {
			ExceptionHelper.DealException(this, e);
		}
		super.onResume();
	}
	/**
	 * 注册按键点击事件，获取短信验证码、跳转到登录界面等相关操作
	 */
	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			/** 获取验证码按钮 */
			case R.id.btn_login:
				phoneNo = inputUserName.getText().toString();
				// matches requires the whole string to be exactly 11 digits, so a 10-digit entry
				// or one with a leading "+" goes to the error dialog.
				if (phoneNo.matches("\\d{11}")) {
					CommonMethod.ShowMyDialog(RegisterActivity.this, ConstValues.DialogType.wait);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Looper.prepare();
							try {
								// sendCode runs off the main thread; success continues through
								// resultHandler, and any exception ends in the generic toast for
								// what 0.
								ModelRegister mr = webapis.sendCode(phoneNo);
								currentSmsCode = mr.getCode();
								resultHandler.sendEmptyMessage(0);
							} catch (Exception e) {
								try {
									showErrorHandler.sendEmptyMessage(0);
								} catch (Exception e2) {
									showErrorHandler.sendEmptyMessage(0);
								}
							}
						}
					}).start();
				} else {
					/**
					 * 输入框内的手机号码格式不正确，显示自定义确认对话框Dialog
					 */
					CommonMethod.ShowMyDialog(RegisterActivity.this,
							ConstValues.DialogType.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									CommonMethod.CloseDialog();
									// Reopens the code-entry dialog if one was created earlier, so
									// a wrongly typed number does not lose it.
									if (RegisterActivity.this.dialog != null) {
										RegisterActivity.this.dialog.show();
									}

								}
							}, "请输入11位手机号码");
				}
				break;
			/** 返回登录界面 */
			case R.id.mToLogin:
				Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionHelper.DealException(RegisterActivity.this, e);
		}
	}
	private Timer timer = new Timer();
	private TimerTask task = new TimerTask(){

		@Override
		public void run() {
			try {
				// Runs on the Timer thread each second and sends the value to countdownHandler in
				// arg1, so only the main thread touches the button. Example: the first tick sends
				// 59 and the sixtieth sends 0, after which the timer is cancelled and counter is
				// reset to 60.
				counter--;
				Message message = new Message();
				message.arg1 = counter;
				countdownHandler.sendMessage(message);
				if(counter==0){
					timer.cancel();
					counter=60;
				}
			} catch (Exception e) {
				ExceptionHelper.DealException(RegisterActivity.this, e);
			}
		}
	};
	MemberWebapi webapis = new MemberWebapi();
	private Handler resultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(CommonMethod.IsDialogShowing()){
           	 CommonMethod.CloseDialog();
			}
			Intent intent = new Intent(RegisterActivity.this,RegisterActivity2.class);
			// RegisterActivity2 receives the phone number under "mobile" and the server's code
			// under "smsCode".
			intent.putExtra("mobile", phoneNo);
			intent.putExtra("smsCode", currentSmsCode);
			startActivity(intent);
			finish();
		}
	};
	
	/** 按键颜色更新显示 Handler */
	private Handler countdownHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if(btnLogin != null){
					btnLogin.setText("确定"+"("+msg.arg1+")");
				}
				// At zero the button is re-enabled and its label and white color are restored,
				// undoing what mHandler set when the countdown started.
				if(msg.arg1==0){
					btnLogin.setEnabled(true);
					btnLogin.setText("注	册");
					btnLogin.setTextColor(Color.WHITE);
				}
			} catch (Exception e) {
				ExceptionHelper.DealException(RegisterActivity.this, e);
			}
			
		};
		
	};

	/** 实现 onResume 当重启该界面时自动调用显示短信验证对话框 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (CommonMethod.IsDialogShowing()) {
					CommonMethod.CloseDialog();
				}
				// The flag is also set here so that a later onResume reshows this dialog instead
				// of creating another.
				smscodeSended = true;
				final EditText et = new EditText(RegisterActivity.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
				builder.setTitle("请输入短信验证码");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setView(et);
				dialog = builder.create();

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					// 确定按钮事件监听
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						final String code = et.getText().toString();
						// The code must be exactly six digits; an empty or malformed entry shows
						// an error whose button reopens this dialog.
						if(code.equals("")||!code.matches("^\\d{6}$")){
							CommonMethod.ShowMyDialog(RegisterActivity.this,
									ConstValues.DialogType.confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											CommonMethod.CloseDialog();
											if (RegisterActivity.this.dialog != null) {
												RegisterActivity.this.dialog.show();
											}
	
										}
									}, "请输入6位数字验证码");
						}else{
							// The entry is compared locally only when the server returned a code;
							// with an empty currentSmsCode it is sent to register as it is.
							if(!TextUtils.isEmpty(currentSmsCode)&&!code.equals(currentSmsCode)){
								CommonMethod.ShowMyDialog(RegisterActivity.this,
										ConstValues.DialogType.confirm,
										new DialogInterface.OnClickListener() {
	
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												CommonMethod.CloseDialog();
												if (RegisterActivity.this.dialog != null) {
													RegisterActivity.this.dialog
													.show();
												}
	
											}
										}, "验证码输入错误，请重试");
							}else{
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										Looper.prepare();
										try {
											// The password is a random six-digit number: 100000
											// plus nextInt(900000) lies between 100000 and 999999,
											// so nextInt returning 42 gives "100042".
											mm = webapis.register(phoneNo, code, String.valueOf(100000 + new SecureRandom().nextInt(900000)));
											// A member id of 0, like an exception, sends what 1,
											// so the user sees the registration-failure toast.
											if(mm.getId()!=0){
												resultHandler.sendEmptyMessage(0);
											}else{
												showErrorHandler.sendEmptyMessage(1);
											}
										} catch (Exception e) {
											showErrorHandler.sendEmptyMessage(1);
										}
									}
								}).start();
							}
						}
						
					}
				});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						dialog.dismiss();
					}
				});

				dialog = builder.create();
				dialog.show();
				btnLogin.setEnabled(false);
				// The first tick comes one second after scheduling and then one every second,
				// while the button stays disabled and grey.
				timer.schedule(task, 1000, 1000);
				btnLogin.setTextColor(Color.GRAY);
			} catch (Exception e) {
				ExceptionHelper.DealException(RegisterActivity.this, e);
			}
			
		};
	};
	
	private Handler showErrorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (CommonMethod.IsDialogShowing()) {
					CommonMethod.CloseDialog();
				}
				// what 0 marks a failed code request and what 1 a failed registration; any other
				// value closes the dialog without a toast.
				if(msg.what == 0){
					CommonMethod.ShowMyToast(RegisterActivity.this, "操作失败，请重试");
				}else if(msg.what == 1){
					CommonMethod.ShowMyToast(RegisterActivity.this, "注册失败，请检查该用户是否已经注册，并核对验证码");
				}
			} catch (Exception e) {
				ExceptionHelper.DealException(RegisterActivity.this, e);
			}
		}

	};

}
