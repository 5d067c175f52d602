/*
 * Second step of registration: it takes the phone number and SMS code from the starting Intent,
 * runs a 60-second resend countdown and checks the typed six-digit code. On a valid code it makes
 * a random six-digit password and calls MemberWebapi.register on a worker thread, and the result
 * reaches the main thread through resultHandler or showErrorHandler. The resend button fetches a
 * new code on another worker thread, stores it in currentSmsCode and restarts the countdown with a
 * fresh Timer and TimerTask. The fields mm, newPwd and currentSmsCode are written by click code or
 * worker threads and read later by the handlers and dialogs.
 */
package com.example.filmmessager.view.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

/* 
 * 注册
 */
public class RegisterActivity2 extends BaseActivity implements View.OnClickListener{
	
	private Button btnLogin;
	private EditText inputUserName;
	private TextView mMobileNoTextView;
	private LayoutInflater inflater;
	private String currentSmsCode;
	private AlertDialog dialog;
	
	private boolean smscodeSended=false;
	private Button btnResend;
	
	private String IMAGE_FILE_TEMP = "";

	private String phoneNo;
	/**
	 * Seconds left in the countdown. The timer thread counts it down from 60 and sets it back to
	 * 60 on reaching zero, ready for the next round.
	 */
	private int counter=60;
    /**
     * Replaced by a new instance on each resend, because the previous one has cancelled itself by
     * then.
     */
    private Timer timer=new Timer();
    
    //调用短信倒计时接口
    private TimerTask task=createCountdownTask();

    //Timer和TimerTask取消后不能再次调度，每次倒计时都需新建
    private TimerTask createCountdownTask()
    {
        return new TimerTask()
        {
            // Runs once a second on the Timer's own thread, so it does not touch views and posts
            // the remaining count to countdownHandler instead. Starting at 60, the first tick
            // sends 59 and the sixtieth sends 0, after which the timer cancels itself.
            public void run()
            {
               try
	            {
        	       counter--;
	               Message message=new Message();
	               message.arg1=counter;
	               countdownHandler.sendMessage(message);
	               if(counter==0)
	               {
	                timer.cancel();
	                counter=60;  //变量复位
	               }
	            }
	            catch (Exception e)
	            {
	               ExceptionHelper.DealException(RegisterActivity2.this,e);
	            }
            }
        };
    }
	/**
	 * Member returned by register. The worker thread writes it before signalling resultHandler,
	 * which then reads it, as does its dialog.
	 */
	ModelMember mm;
	//注册时随机生成、告知用户的密码
	private String newPwd;
	MemberWebapi webapis = new MemberWebapi();
	/**
	 * These handlers are created with the activity on the main thread, so messages posted from
	 * worker or timer threads are handled on the UI thread. This one is signalled only after a
	 * successful register call and ignores the message contents.
	 */
	private Handler resultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			try 
			{
				super.handleMessage(msg);
				
				//清除现有的状态键值
				PushService.actionClearCCP(getApplicationContext());
				
				//重置application里的用户信息
				getMyApplication().setLoginInfo(mm);
				
				// The dialog shows the generated password, and nothing is saved and no screen
				// opens until the user confirms.
				CommonMethod.ShowMyDialog(RegisterActivity2.this, ConstValues.DialogType.confirm,
				        new android.content.DialogInterface.OnClickListener() //设置消息框确定按钮的接收
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1) 
					{
						// Stores the phone-number user name and the generated password so they are
						// available for later logins.
						CommonMethod.SetSharepreferenceValue(RegisterActivity2.this,ConstValues.SharepreferenceKey.loginid,mm.getUserName());
						CommonMethod.SetSharepreferenceValue(RegisterActivity2.this,ConstValues.SharepreferenceKey.loginpwd,newPwd);
						
						if (CommonMethod.IsDialogShowing())
							CommonMethod.CloseDialog();

						//先删除缓存中存在的临时文件
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
							IMAGE_FILE_TEMP = Environment.getExternalStorageDirectory()+ "/faceTemp.png";
						}
					
						// When storage is not mounted the path stays empty, and the isEmpty check
						// below skips the delete.
						File f = new File(IMAGE_FILE_TEMP);
						if (!TextUtils.isEmpty(IMAGE_FILE_TEMP)&&f.exists()) {
							f.delete();
						}
						
						// Finishing removes this registration screen, so Back from MainActivity
						// does not return here.
						Intent intent = new Intent(RegisterActivity2.this,MainActivity.class);
						startActivity(intent);
						finish();
					}
				}, "注册成功，请保存您的用户信息（用户名：您的手机号码，密码：" + newPwd + "）");
			}
			catch (Exception e) 
			{
				ExceptionHelper.DealException(RegisterActivity2.this, e);
			}
		}
	};
	
	/**
	 * Closes the wait dialog once a resend request has succeeded.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (CommonMethod.IsDialogShowing()) 
			{
				CommonMethod.CloseDialog();
			}
		}
	};
	
	//短信验证时调用回调显示剩余秒
	private Handler countdownHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);
				if(btnResend!=null)
				{
					//显示剩余秒
					btnResend.setText("重新获取("+msg.arg1+")");
				}
				
				//发送验证码(倒计时完毕后重新发送验证码按钮enable为true)
				if(msg.arg1==0)
				{
					// Only the final tick, with arg1 equal to 0, enables the button again, so a
					// new resend cannot start while a countdown is still running.
					btnResend.setEnabled(true);
					btnResend.setText("重新获取");
					btnResend.setTextColor(Color.WHITE);
				}
			}
			catch(Exception ex)
			{
				ExceptionHelper.DealException(RegisterActivity2.this, ex);
			}
		}
	};
	
	/**
	 * Closes any wait dialog and reports the failure: what 0 is sent when a code resend fails,
	 * what 1 when registration fails.
	 */
	private Handler showErrorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			try 
			{
				super.handleMessage(msg);
				if(CommonMethod.IsDialogShowing()){
					CommonMethod.CloseDialog();
				}

				if(msg.what==0){
					CommonMethod.ShowMyToast(RegisterActivity2.this, "操作失败，请重试");
				}else if(msg.what==1){
					CommonMethod.ShowMyToast(RegisterActivity2.this, "注册失败，请检查该用户是否已经注册，并核对验证码");
				}
			} 
			catch (Exception e) {
				ExceptionHelper.DealException(RegisterActivity2.this, e);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			this.setContentView(R.layout.activity_register2);
			
			inflater = LayoutInflater.from(this);
			// If the caller passed no code this is null, and onClick then skips the local
			// comparison, leaving the check to the server.
			currentSmsCode = this.getIntent().getStringExtra("smsCode");
			phoneNo = this.getIntent().getStringExtra("mobile");
			
			initView();
			
			// Resend stays disabled until the first countdown reaches zero, about 60 seconds after
			// the screen opens.
			btnResend.setEnabled(false);
			timer.schedule(task,1000,1000);
			btnResend.setTextColor(Color.GRAY);
			
		}
		catch(Exception ex)
		{
			ExceptionHelper.DealException(this, ex);
		}
	}
	
	private void initView() 
	{
		btnLogin = (Button) this.findViewById(R.id.btn_login);
		inputUserName = (EditText)findViewById(R.id.inputUserName);
		btnLogin.setOnClickListener(this);
		
		btnResend=(Button)this.findViewById(R.id.btn_resend);
		btnResend.setOnClickListener(this);
		
		//发送给用户验证码的手机号
		mMobileNoTextView=(TextView)this.findViewById(R.id.mTextMobile);
		// The number is always shown with a fixed +86 prefix.
		mMobileNoTextView.setText("+86 "+phoneNo);
	}

	@Override
	public void onClick(View arg0) {
		try 
		{
			switch (arg0.getId()) 
			{
			//输入验证码
			case R.id.btn_login:
				final String code=inputUserName.getText().toString();
				// The pattern requires exactly six digits, so input such as 12345 or 12345a is
				// rejected before any comparison.
				if(code.equals("") || !code.matches("^\\d{6}$"))
				{
					CommonMethod.ShowMyDialog(this, ConstValues.DialogType.confirm,
							new android.content.DialogInterface.OnClickListener() //设置消息框确定按钮的接收
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1) 
						{
							CommonMethod.CloseDialog();
							if(dialog!=null)
								dialog.show();
						}
					}, "请输入6位数字验证码");
				}
				else if(!TextUtils.isEmpty(currentSmsCode)&&!code.equals(currentSmsCode))
				{
					// Reached only when a code is known locally and the typed code differs from
					// it.
					CommonMethod.ShowMyDialog(this, ConstValues.DialogType.confirm,
							new android.content.DialogInterface.OnClickListener() //设置消息框确定按钮的接收
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1) 
						{
							CommonMethod.CloseDialog();
							if(dialog!=null)
								dialog.show();
						}
					}, "验证码输入错误，请重试");
					
				}
				else
				{
					// nextInt(900000) yields 0 to 899999, so adding 100000 always gives a
					// six-digit value from 100000 to 999999.
					newPwd = String.valueOf(100000 + new SecureRandom().nextInt(900000));
					new Thread(new Runnable() {
						
						@Override
						public void run() 
						{
							Looper.prepare();
							try 
							{
								// The call returns its result directly on this worker thread, so
								// the main thread stays free while it waits.
								mm = webapis.register(phoneNo,code,newPwd);
								// An id of 0 counts as a failed registration. An exception takes
								// the same error path with what 1.
								if(mm.getId()!=0)
								{
									resultHandler.sendEmptyMessage(0);
								}
								else
								{
									showErrorHandler.sendEmptyMessage(1);
								}
							} 
							catch (Exception e) 
							{
								showErrorHandler.sendEmptyMessage(1);
							}
						}
					}).start();
				}
				break;
			case R.id.btn_resend:
				CommonMethod.ShowMyDialog(this, ConstValues.DialogType.wait);
				
				//注册发送获取验证码短信
				new Thread(new Runnable() {
					
					@Override
					public void run() 
					{
						Looper.prepare();
						try 
						{
					        // The new code replaces currentSmsCode, so the next submit is compared
					        // against it.
					        ModelRegister mr= webapis.sendCode(phoneNo);
							currentSmsCode = mr.getCode();
							mHandler.sendEmptyMessage(0);
						}
						catch (Exception e)
						{
							try
							{
								showErrorHandler.sendEmptyMessage(0);
							}
							catch (Exception e1)
							{
								showErrorHandler.sendEmptyMessage(0);
							}
						} 
						
					}
				}).start();
				
				// Disabled at once so the button cannot be pressed again before this new countdown
				// reaches zero.
				btnResend.setEnabled(false);
				timer=new Timer();
				task=createCountdownTask();
				timer.schedule(task,1000,1000);
				btnResend.setTextColor(Color.GRAY);
				break;
			}
			
		} catch (Exception e) {
			ExceptionHelper.DealException(this, e);
		}
	}
	
}
