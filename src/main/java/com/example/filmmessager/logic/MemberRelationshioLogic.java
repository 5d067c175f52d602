/*
 * Sends friend and report requests to MemberRelationshipWebapi on a background AsyncTask. Each
 * public method stores its inputs and a messageTag before starting a MyAsyncTask, which reads
 * those fields of this object whenever each stage runs. Friend lists are posted as Message.obj,
 * deletions and single-field updates post an empty message with what 0, and adding a friend only
 * closes a dialog.
 */
package com.example.filmmessager.logic;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.logic.model.ModelMemberRelationship;
import com.example.filmmessager.logic.model.ModelReport;
import com.example.filmmessager.logic.webapi.MemberRelationshipWebapi;
import com.example.filmmessager.logic.webapi.MemberWebapi;

public class MemberRelationshioLogic {

	private int memberId;

	private String primaryKey;

	private String fieldName;

	private int authentication;

	private Activity mActivity;

	private Handler mHandler;

	private int reviseInformation;

	private String messageTag;

	public MemberRelationshioLogic() {
	}

	/**
	 * 添加好友
	 * 
	 * @param mModelFriends
	 * @param activity
	 */
	public void SendAddFriend(Activity activity,
			ModelMemberRelationship mModelFriends) {
		messageTag = "SendAddFriend";
		mActivity = activity;
		// memberId takes the added user's id here; the friend-list path later overwrites it with
		// the queried user's id.
		memberId = mModelFriends.getAddUserId();
		new MyAsyncTask().execute(mModelFriends);
	}

	/**
	 * 
	 * @param activity
	 * @param primaryKey
	 * @param fieldName
	 * @param reviseInformation
	 * @param handler
	 */
	public void SendDeleteFriends(Activity activity, String primaryKey,
			String fieldName, int reviseInformation, Handler handler) {
		// The tag is "SendDealFriends", not the method name; doInBackground and onPostExecute test
		// the same string, so all three must change together.
		messageTag = "SendDealFriends";
		this.primaryKey = primaryKey;
		this.fieldName = fieldName;
		mActivity = activity;
		// The task reads reviseInformation, primaryKey and fieldName from fields, not params, and
		// passes them to UpDateFriends.
		this.reviseInformation = reviseInformation;
		this.mHandler = handler;
		new MyAsyncTask().execute();
	}

	/**
	 * 通过用户id 查询用户好友
	 * 
	 * @param userId
	 * @param handler
	 */
	public void sendGetAllFriends(Handler handler, int userId, int isFriends) {
		messageTag = "sendGetAllFriends";
		mHandler = handler;
		// isFriends is stored as authentication and passed as the second argument of GetChildList.
		authentication = isFriends;
		new MyAsyncTask().execute(userId);
	}

	/**
	 * 举报
	 * 
	 * @param activity
	 * @param mModelReport
	 */
	public void SendReportMsg(Activity activity, ModelReport mModelReport) {
		messageTag = "SendReportMsg";
		mActivity = activity;
		// No onPostExecute branch handles this tag, so the report result is discarded.
		new MyAsyncTask().execute(mModelReport);
	}

	/**
	 * 通过更新 接收消息
	 * 
	 * @param primaryKey
	 * @param fieldName
	 * @param value
	 * @param handler
	 */
	public void SendUpdate(int primaryKey, String fieldName, Object value,
			Handler handler) {
		messageTag = "SendUpdate";
		mHandler = handler;
		// primaryKey travels as an Integer and reaches UpDateSingle in its string form; value is
		// passed through as given.
		new MyAsyncTask().execute(primaryKey, fieldName, value);
	}

	public class MyAsyncTask extends AsyncTask<Object, Object, Object> {

		MemberRelationshipWebapi mMemberRela = new MemberRelationshipWebapi();
		MemberWebapi memberWebapi = new MemberWebapi();

		@Override
		protected Object doInBackground(Object... params) {
			if (messageTag.equals("SendAddFriend")) {
				return mMemberRela.AddModel((ModelMemberRelationship) params[0]);
			} else if (messageTag.equals("sendGetAllFriends")) {
				memberId = Integer.parseInt(params[0].toString());
				return mMemberRela.GetChildList(memberId, authentication);
			} else if (messageTag.equals("SendReportMsg")) {
				return mMemberRela.ReportModel((ModelReport) params[0]);
			} else if (messageTag.equals("SendDealFriends")) {
				return mMemberRela.UpDateFriends(primaryKey, fieldName,
						reviseInformation);
			} else if (messageTag.equals("SendUpdate")) {
				return mMemberRela.UpDateSingle(
						params[0].toString(),
						params[1].toString(), params[2]);
			} else
				return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			if (messageTag.equals("SendAddFriend")) {
				// The add result is not checked; only the dialog is closed through CommonMethod.
				CommonMethod.CloseDialog();
			} else if (messageTag.equals("sendGetAllFriends")) {
				Message msg = new Message();
				msg.obj = result;
				mHandler.sendMessage(msg);
			} else if (messageTag.equals("SendDealFriends")) {
				// Signals completion with what 0 regardless of the result, so the handler cannot
				// tell success from failure.
				mHandler.sendEmptyMessage(0);
			} else if (messageTag.equals("SendUpdate")) {
				mHandler.sendEmptyMessage(0);
			}
		}
	}
}
