/*
 * Runs member requests against MemberWebapi on a background AsyncTask and hands the results back
 * on the UI thread. The requests are login, registration, friend search, password recovery,
 * profile change, and lookups by identity number or by id. Each public Send method first writes
 * messageTag and its inputs into this object's fields, then starts a new MyAsyncTask, which
 * branches on messageTag in every stage. Most requests post the raw web result as Message.obj to
 * the caller's Handler. Password recovery and profile change instead show a wait dialog and answer
 * with a toast.
 */
package com.example.filmmessager.logic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.webapi.MemberWebapi;

public class MemberLogic {

	/**
	 * Used for dialogs, toasts and string resources in the password recovery and profile change
	 * paths, and finished after a successful change.
	 */
	private Activity mActivity;

	private ModelMember mModelMember;

	private boolean isList;

	private String identity;

	private int question;

	private String answer;

	private String primaryKey;

	private String fieldName;

	private Resources res;

	private Object reviseInformation;

	private int searchId;

	/**
	 * Receives result messages; set by login, registration, the identity and id lookups, and the
	 * Handler overload of the friend search.
	 */
	private Handler handler;
	
	/**
	 * Request selector that MyAsyncTask reads in onPreExecute, doInBackground and onPostExecute,
	 * each time taking this field's value at that moment rather than a copy made when the task was
	 * created.
	 */
	private String messageTag;
	
	private String mConditions;

	public MemberLogic() {
	}

	/**
	 * 登录
	 * 
	 * @param handler
	 * @param id
	 * @param pwd
	 */
	public void SendLoginMsg(Handler handler, String id, String pwd) {
		messageTag="SendLoginMsg";
		this.handler = handler;
		// id and pwd travel as task params and are turned back into strings with toString in
		// doInBackground.
		new MyAsyncTask().execute(id, pwd);
	}

	/**
	 * 注册
	 * 
	 * @param mModelMember
	 * @param handler
	 */
	public void SendAddMsg(ModelMember mModelMember, Handler handler) {
		messageTag = "SendAddMsg";
		this.handler = handler;
		new MyAsyncTask().execute(mModelMember);
	}

	/**
	 * 根据条件查找名人或者朋友
	 * 
	 * @param activity
	 * @param conditions
	 * 
	 */
	public void sendGetSearchFriends(Activity activity, ListView spinnerList,
			ModelMember mSpinnerConditions, String conditions) {
		messageTag = "sendGetSearchFriends";
		this.mActivity = activity;
		this.mModelMember = mSpinnerConditions;
		this.mConditions  = conditions;
		// This overload stores no handler, searchId or isList; the task reads those fields as they
		// were last set on this instance.
		new MyAsyncTask().execute();
	}
	
	/**
	 * 根据条件查找名人或者朋友
	 * 
	 * @param activity
	 * @param conditions
	 * 
	 */
	public void sendGetSearchFriends(Activity activity, Handler mHandler,
			String conditions, int memberId, boolean exist) {
		messageTag = "sendGetSearchFriends";
		this.mActivity = activity;
		this.mConditions  = conditions;
		this.searchId  = memberId;
		this.isList = exist;
		this.handler = mHandler;
		// mConditions, searchId and isList become the three arguments of GetSearchFriends.
		new MyAsyncTask().execute();
	}

	/**
	 * 找回密码
	 * 
	 * @param activity
	 * @param identity
	 * @param question
	 * @param answer
	 */
	public void SendFindPasswordMsg(Activity activity, String identity,
			int question, String answer) {
		messageTag = "SendFindPasswordMsg";
		this.mActivity = activity;
		this.identity = identity;
		this.question = question;
		this.answer = answer;
		// The task shows a wait dialog before the call and reads identity, question and answer
		// from the fields rather than from params.
		new MyAsyncTask().execute();
	}

	/**
	 * 修改个人信息
	 * 
	 * @param activity
	 * @param primaryKey
	 * @param fieldName
	 * @param reviseInformation
	 */
	public void SendRevisePasswordMsg(Activity activity, String primaryKey,
			String fieldName, Object reviseInformation) {
		messageTag = "SendRevisePasswordMsg";
		this.mActivity = activity;
		this.primaryKey = primaryKey;
		this.fieldName = fieldName;
		this.reviseInformation = reviseInformation;
		new MyAsyncTask().execute();
	}

	/**
	 * 根据身份证号查找用户信息的异步处理
	 * 
	 * @param identity
	 * @param handler
	 */
	public void SendGetByIdentity(String identity, Handler handler) {
		messageTag = "SendGetByIdentity";
		this.handler = handler;
		new MyAsyncTask().execute(identity);
	}

	/**
	 * 根据id获取用户信息
	 * 
	 * @param id
	 * @param handler
	 */
	public void SendGetModel(int id, Handler handler) {
		messageTag = "SendGetModel";
		this.handler = handler;
		// The int is boxed to Integer here, and doInBackground casts it back.
		new MyAsyncTask().execute(id);
	}

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	private class MyAsyncTask extends AsyncTask<Object, Object, Object> {

		MemberWebapi mMemberWebapi = new MemberWebapi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the password recovery and profile change requests open the wait dialog, on the
			// UI thread before the background call starts.
			if (messageTag.equals("SendFindPasswordMsg")) {
				CommonMethod.ShowMyDialog(mActivity, ConstValues.DialogType.wait);
			}
			else if (messageTag.equals("SendRevisePasswordMsg")) {
				CommonMethod.ShowMyDialog(mActivity, ConstValues.DialogType.wait);
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the UI thread; each branch returns the web result unchanged, and
			// onPostExecute receives it as result.
			if (messageTag.equals("SendLoginMsg")) {
				String loginId = params[0].toString();
				String password = params[1].toString();
				return mMemberWebapi.login(loginId, password);
			} 
			else if (messageTag.equals("SendAddMsg")) {
				return mMemberWebapi.AddModel((ModelMember) params[0]);
			}
			else if (messageTag.equals("sendGetSearchFriends")) {
				return mMemberWebapi.GetSearchFriends(mConditions, searchId,
						isList);
			}
			else if (messageTag.equals("SendFindPasswordMsg")) {
				return mMemberWebapi.FindPassword(identity, question, answer);
			}
			else if (messageTag.equals("SendRevisePasswordMsg")) {
			}
			else if (messageTag.equals("SendGetByIdentity")) {
				return mMemberWebapi.SearchByIdentity(params[0].toString());
			}
			else if (messageTag.equals("SendGetModel")) {
				return mMemberWebapi.GetModel((Integer) params[0]);
			}
			else
			{
				return null;
			}
			return null;
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(Object result) {
			if (messageTag.equals("SendLoginMsg")) {
				// Closes the dialog through CommonMethod, then passes the login result to the
				// handler without inspecting it.
				CommonMethod.CloseDialog();
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
			else if (messageTag.equals("SendFindPasswordMsg")) {
					CommonMethod.CloseDialog();
					// Password recovery expects a Boolean result; false shows the input_error
					// toast, and nothing is posted to a handler.
					if (!(Boolean) result) {
						CommonMethod.ShowMyToast(mActivity,
								mActivity.getResources().getString(R.string.input_error));
					}
			} 
			else if (messageTag.equals("SendAddMsg")) {
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			} 
			else if (messageTag.equals("sendGetSearchFriends")) {
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
			else if (messageTag.equals("SendRevisePasswordMsg")) {

				CommonMethod.CloseDialog();

				// A true result shows the change toast and closes the activity; false shows
				// update_fail and leaves the activity open.
				if ((Boolean) result) {
					CommonMethod.ShowMyToast(mActivity, mActivity
							.getResources().getString(R.string.change));
					mActivity.finish();
				} else {
					CommonMethod.ShowMyToast(mActivity, mActivity
							.getResources().getString(R.string.update_fail));
				}

			}
			else if (messageTag.equals("SendGetByIdentity")) {
				Message msg = new Message();
				// what is set to 50 only for this request; every other posted message keeps the
				// default what of 0.
				msg.what = 50;
				msg.obj = result;
				handler.sendMessage(msg);
			}
			else if (messageTag.equals("SendGetModel")) {
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
			else if (messageTag.equals("SendGetAnnoun"))
			{
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}
	}

}
