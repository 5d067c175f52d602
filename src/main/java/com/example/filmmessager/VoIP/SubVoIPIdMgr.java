/*
 * Looks up and registers sub-accounts on the REST server by friendly name and turns the JSON
 * replies into the nested model classes. RegisterSubVoIP and GetSubVoIP serialize a
 * SubAccountRequest with Gson and send it through SendRequest. GetSubVoipId and SendCallRequest
 * build that request from VoIPConfig.APP_ID and the friendly-name prefix, then read voipAccount
 * from the reply. Every lookup is a blocking HTTP call.
 */
package com.example.filmmessager.VoIP;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.hisun.phone.core.voice.Device;

import java.lang.reflect.Type;

public class SubVoIPIdMgr {

	private SendRequest mSendRequest = new SendRequest();

	/**
	 * A generic envelope holding the status code and the SubAccount payload. Gson matches fields
	 * by name, so the field names must stay the same as the JSON keys.
	 */
	public class VoipCommon<T> {
		private String statusCode;
		private T SubAccount;

		public String getStatusCode() {
			return statusCode;
		}

		public void setStatusCode(String statusCode) {
			this.statusCode = statusCode;
		}

		public T getSubAccount() {
			return SubAccount;
		}

		public void setSubAccount(T subAccount) {
			SubAccount = subAccount;
		}

	}

	public class GetSubAccountResponse {

		private String statusCode;
		/**
		 * The field is named SubAccount to match the JSON key even though its accessors use
		 * another name, because Gson reads the field and not the accessors.
		 */
		private SubAccountResponse SubAccount;

		public String getStatusCode() {
			return statusCode;
		}

		public void setStatusCode(String statusCode) {
			this.statusCode = statusCode;
		}

		public SubAccountResponse getmSubAccountResponse() {
			return SubAccount;
		}

		public void setmSubAccountResponse(SubAccountResponse mSubAccountResponse) {
			this.SubAccount = mSubAccountResponse;
		}

	}

	public class SubAccountRequest {
		private String appId;
		private String friendlyName;

		public String getAppId() {
			return appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public String getFriendlyName() {
			return friendlyName;
		}

		public void setFriendlyName(String friendlyName) {
			this.friendlyName = friendlyName;
		}

	}

	/**
	 * The fields mirror the server's sub-account object, and only voipAccount is read within this
	 * class.
	 */
	public class SubAccountResponse {
		private String subAccountSid;
		private String subToken;
		private String dateCreated;
		private String voipAccount;
		private String voipPwd;
		

		public String getSubAccountSid() {
			return subAccountSid;
		}

		public void setSubAccountSid(String subAccountSid) {
			this.subAccountSid = subAccountSid;
		}

		public String getSubToken() {
			return subToken;
		}

		public void setSubToken(String subToken) {
			this.subToken = subToken;
		}

		public String getDateCreated() {
			return dateCreated;
		}

		public void setDateCreated(String dateCreated) {
			this.dateCreated = dateCreated;
		}

		public String getVoipAccount() {
			return voipAccount;
		}

		public void setVoipAccount(String voipAccount) {
			this.voipAccount = voipAccount;
		}

		public String getVoipPwd() {
			return voipPwd;
		}

		public void setVoipPwd(String voipPwd) {
			this.voipPwd = voipPwd;
		}
	}

	public SubAccountResponse RegisterSubVoIP(SubAccountRequest mSubAccountRequest) {
		SubAccountResponse mT;
		Gson gson = new GsonBuilder().create();
		String JsonStr = gson.toJson(mSubAccountRequest);
		String result = mSendRequest.registerSubVoIP(JsonStr);

		mT = new SubAccountResponse();
		// The TypeToken keeps the generic argument, so Gson builds SubAccountResponse objects for
		// SubAccount instead of generic maps.
		Type tp = new TypeToken<VoipCommon<SubAccountResponse>>() {
		}.getType();
		// Unwraps the SubAccount object from the response envelope; a failed request gives null.
		VoipCommon<SubAccountResponse> mVoipCommon = gson.fromJson(result, tp);
		mT = mVoipCommon == null ? null : mVoipCommon.getSubAccount();
		return mT;
	}

	public GetSubAccountResponse GetSubVoIP(SubAccountRequest mSubAccountRequest) {
		GetSubAccountResponse mT;
		Gson gson = new GsonBuilder().create();
		String JsonStr = gson.toJson(mSubAccountRequest);
		String result = mSendRequest.GetSubVoIP(JsonStr);

		// A failed request gives an empty response whose SubAccount is null, so callers test
		// getmSubAccountResponse for null rather than the whole object.
		if (result == null) {
			mT = new GetSubAccountResponse();
		} else if (result.split(":").length > 2 && "\"\"}".equals(result.split(":")[2])) {
			mT = new GetSubAccountResponse();
		} else {

			mT = gson.fromJson(result, GetSubAccountResponse.class);
		}
		return mT;
	}

	/** 发送通话请求 */
	public String SendCallRequest(Device device, String idendity) {
		// Returns null when device is null or the member has no sub-account; otherwise it returns
		// the call id from makeCall.
		String callingId = null;

		if (device != null) {
			// This is the same friendly-name form that CCPHelper.getFriendlyName builds, so a
			// member id given as text finds the same sub-account.
			String friendlyName = VoIPConfig.FRIENDLY_NAME_TITLE + idendity;
			SubAccountRequest mSubAccountRequest = new SubAccountRequest();
			mSubAccountRequest.setAppId(VoIPConfig.APP_ID);
			mSubAccountRequest.setFriendlyName(friendlyName);
			GetSubAccountResponse model = GetSubVoIP(mSubAccountRequest);
			if (model.getmSubAccountResponse() != null) {
				String subVoipId = model.getmSubAccountResponse().getVoipAccount();

				callingId = device.makeCall(Device.CallType.VOICE, subVoipId);
			}
		}
		return callingId;

	}

	/**
	 * Returns the member's voipAccount, or null if the lookup failed or found no sub-account.
	 * PushService.sendmsg treats null as a failed send.
	 */
	public String GetSubVoipId(int memberid) {
		String friendlyName = CCPHelper.getInstance().getFriendlyName(memberid);
		SubAccountRequest mSubAccountRequest = new SubAccountRequest();
		mSubAccountRequest.setAppId(VoIPConfig.APP_ID);
		mSubAccountRequest.setFriendlyName(friendlyName);
		GetSubAccountResponse model = GetSubVoIP(mSubAccountRequest);
		if (model.getmSubAccountResponse() == null) {
			return null;
		} else {
			return model.getmSubAccountResponse().getVoipAccount();
		}
	}

}
