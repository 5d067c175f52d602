/*
 * Holds state shared across the whole process. onCreate records the singleton, reads the device's
 * ANDROID_ID as the client id, initializes the Baidu map SDK, wires a location listener and
 * installs the crash handler. Screens reach it through getInstance and read or set the logged-in
 * member, a member being viewed, a stored ticket and two refresh flags. setLoginInfo has to run
 * before location fixes arrive, because the listener sends each fix under the id of the member
 * that GetUserInfo returns.
 */
package com.example.filmmessager.common;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.example.filmmessager.common.exception.CrashHandler;
import com.example.filmmessager.logic.MemberNearLogic;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.webapi.WebapiBase;
import com.example.filmmessager.view.models.TicketModel;

public class MyApplication extends Application {
	public LocationClient mLocationClient;   
	private MyLocationListener mMyLocationListener;
	private ModelMember mModelMember;
	private ModelMember viewModelMember;
	public LatLng myLatLng;
	private boolean loginType;
	private Activity mActivity;
	/**
	 * Assigned only in onCreate, so getInstance returns null if it is called before the
	 * application object has been created.
	 */
	private static MyApplication instance;
	private String clientID;
	private boolean isNeedUpdateContact;
	private boolean isNedUpdateFriends;
	private TicketModel mStoredTicket;
	@Override
    public void onCreate() {
           super.onCreate();
           instance = this;
           loginType = false;
           // The default client id is the secure ANDROID_ID; setClientId can replace it later.
           clientID = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
           SDKInitializer.initialize(this);
           mLocationClient = new LocationClient(getApplicationContext());      //声明LocationClient类   
           mMyLocationListener = new MyLocationListener();
           // The client delivers each fix to this listener, which updates myLatLng and reports the
           // position to the server.
           mLocationClient.registerLocationListener( mMyLocationListener );    //注册监听函数
           
   		   CrashHandler crashHandler = CrashHandler.getInstance();  
           // 注册crashHandler  
   		   crashHandler.init(getApplicationContext());  
           
  }  
	
	public static MyApplication getInstance(){  
        return instance;  
  }  

	public String getClientId() {
		return clientID;
	}
	public void setClientId(String clientId) {
		this.clientID = clientId;
	}

	public Activity getmActivity() {
		return mActivity;
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	
	/**
	 * Besides marking the session as logged in, this copies the member id and password into static
	 * WebapiBase fields, so they apply to every WebapiBase user until the next call.
	 */
	public void setLoginInfo(ModelMember m){
		loginType = true;
		mModelMember = m;
		WebapiBase.userid= String.valueOf(m.getId());
		WebapiBase.password=m.getUserPwd();
	}
	
	/**
	 * Only clears the flag; the member stored by setLoginInfo and the WebapiBase credentials stay
	 * set.
	 */
	public void Logout(){
		loginType = false;
	}
	
	public boolean isLogin(){
		return loginType;
	}

	public ModelMember GetUserInfo(){
		return mModelMember;
	}

	public ModelMember getViewModelMember() {
		return viewModelMember;
	}

	public void setViewModelMember(ModelMember viewModelMember) {
		this.viewModelMember = viewModelMember;
	}
	
	public boolean isNeedUpdateContact() {
		return isNeedUpdateContact;
	}

	public void setNeedUpdateContact(boolean isNeedUpdateContact) {
		this.isNeedUpdateContact = isNeedUpdateContact;
	}
	
	public boolean isNeedUpdateFriends() {
		return isNedUpdateFriends;
	}

	public void setNeedUpdateFriends(boolean isNeddUpdateFriends) {
		this.isNedUpdateFriends = isNeddUpdateFriends;
	}
	public TicketModel getmStoredTicket() {
		return mStoredTicket;
	}

	public void setmStoredTicket(TicketModel mStoredTicket) {
		this.mStoredTicket = mStoredTicket;
	}

    public class MyLocationListener implements BDLocationListener {   
    	public MapView mMapView;  
    	public boolean isFirst=true;
         /**
          * Stores the fix as myLatLng, then builds a new MemberNearLogic for each fix and sends
          * the position as "latitude,longitude" text. For example, 31.23 and 121.47 become
          * "31.23,121.47".
          */
         @Override  
         public void onReceiveLocation(final BDLocation location) {   
                 myLatLng=new LatLng(location.getLatitude(), location.getLongitude());
                 //send location to server
                 MemberNearLogic mMapLogic = new MemberNearLogic(getBaseContext());
                 mMapLogic.SendLocation(GetUserInfo().getId(), String.valueOf(myLatLng.latitude)+","+String.valueOf(myLatLng.longitude));
         }   
           
         /**
          * POI results are ignored.
          */
         public void onReceivePoi(BDLocation poiLocation) {         
        	 
         }   
            
    } 

}
