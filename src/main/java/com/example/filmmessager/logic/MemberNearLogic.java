/*
 * Configures a Baidu LocationClient from preferences and fetches nearby members, keeping those
 * within 1000 of the caller's position and posting them to a Handler. InitialiseLocationClient
 * reads the settings into fields and then applies them, so those two steps must run in that order.
 * GetNearPersons and SendLocation set messageTag and start a MyAsyncTask, which copies the tag
 * when it is created. The near-persons result is parsed and put into distance bands, then
 * optionally sorted by distance or by upload time according to the user's settings, and sent as
 * Message.obj. SendLocation uploads a position string and reports nothing back.
 */
package com.example.filmmessager.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.filmmessager.logic.model.ModelMemberPosition;
import com.example.filmmessager.logic.webapi.MemberNearWebapi;
import com.example.filmmessager.view.activities.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MemberNearLogic {

	private Handler handler;
	private String messageTag;

	private int mScanSpan;
	private LocationClientOption.LocationMode mLocationMode;
	private boolean mIsNeedAddress;
	private String mCoordType;
	private boolean mIsNeedDirection;
	private LatLng myLatLng;
	
	/**
	 * Must be a BaseActivity, because onPostExecute casts it to reach the user's display settings.
	 */
	private Context mContext;
	
	public MemberNearLogic(Context context)
	{
		this.mContext = context;
	}

	/**
	 * Returns false when applying the options throws; the parameters are loaded first because
	 * setLocationOption reads them from fields.
	 */
	public boolean InitialiseLocationClient(LocationClient mLocationClient,
			SharedPreferences mSharedPreferences) {
		getLocationParams(mSharedPreferences);
		boolean result = setLocationOption(mLocationClient);
		return result;
	}

	private void getLocationParams(SharedPreferences mSharedPreferences) {
		mLocationMode = LocationClientOption.LocationMode.Device_Sensors;
		// The scan interval comes from the "location_scan_time" preference and defaults to 60000
		// when the key is absent.
		mScanSpan = mSharedPreferences.getInt("location_scan_time",
				Integer.parseInt("60000"));
		mIsNeedAddress = true;
		mCoordType = "bd09ll";
		mIsNeedDirection = true;
	}

	private boolean setLocationOption(LocationClient mLocClient) {
		boolean isSuccess = false;
		try {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(mLocationMode);
			option.setCoorType(mCoordType);
			option.setScanSpan(mScanSpan);
			option.setNeedDeviceDirect(mIsNeedDirection);
			option.setIsNeedAddress(mIsNeedAddress);
			mLocClient.setLocOption(option);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 获得周边用户
	 * 
	 * @param myUserId
	 * @param handler
	 * @param latLng
	 */
	public void GetNearPersons(int myUserId, Handler handler, LatLng latLng , int gender, int age) {
		messageTag = "GetNearPersons";
		this.handler = handler;
		this.myLatLng = latLng;
		// Params are ordered userId, gender, age, and doInBackground reads them by that position;
		// myLatLng is kept as the origin for the distances.
		new MyAsyncTask().execute(myUserId, gender, age);
	}

	/**
	 * 上传地理位置
	 * 
	 * @param id
	 * @param locData
	 */
	public void SendLocation(int id, String locData) {
		messageTag = "SendLocation";
		// No handler is set here; the upload result is discarded, and onPostExecute has no branch
		// for this tag.
		new MyAsyncTask().execute(id, locData);
	}

	private class MyAsyncTask extends AsyncTask<Object, Object, Object> {

		// 任务创建时的请求类型; 之后的请求改写外部字段, 不影响本任务
		private final String messageTag = MemberNearLogic.this.messageTag;

		MemberNearWebapi mWebapi = new MemberNearWebapi();
		
		private int gender;
		
		private int age;

		@Override
		protected Object doInBackground(Object... params) {

			if (messageTag.equals("GetNearPersons")) {
                gender = (Integer) params[1];
				age = (Integer)params[2];
				// The list returned by GetNearList goes unchanged to onPostExecute, which does all
				// the filtering.
				return mWebapi.GetNearList((Integer) params[0], false);
			} else if (messageTag.equals("SendLocation")) {
				ModelMemberPosition mModelMemberPosition = new ModelMemberPosition();
				mModelMemberPosition.setUserIds((Integer) params[0]);
				mModelMemberPosition.setLocation((String) params[1]);
				mWebapi.UpdatePosition(mModelMemberPosition);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (messageTag.equals("GetNearPersons")) {
				List<ModelMemberPosition> listNear = (List<ModelMemberPosition>) result;

				List<ModelMemberPosition> resultNearList = new ArrayList<ModelMemberPosition>();

				// When the web call yields null, no message is posted, so the handler receives
				// nothing for that request.
				if (listNear != null) {
					LatLng locData;
					String[] strs;
					double distance;
					for (ModelMemberPosition model : listNear) {
						// A location must be a "lat,lng" string. Empty values or values without a
						// comma are skipped, and the first part becomes the latitude of the
						// LatLng.
						if (TextUtils.isEmpty(model.getLocation())
								|| model.getLocation().indexOf(",") == -1) {
							continue;
						} else {
							strs = model.getLocation().split(",");
							locData = new LatLng(Double.parseDouble(strs[0]),
									Double.parseDouble(strs[1]));
							distance = DistanceUtil.getDistance(myLatLng,
									locData);
						}
						
						// Members farther than 1000 from myLatLng are dropped.
						if (distance <= 1000) {
							// 将距离归入固定的档位
							int enDis = (int) distance;
							// The distance is truncated to an int and raised to the next band. For
							// example, 37.8 becomes 37 and then 50, 450 becomes 500, and 999.6
							// becomes 1000, while exactly 1000 fails the <1000 test and becomes
							// 1200.
							if (enDis < 50) {
								enDis = 50;
							} else if (enDis < 100) {
								enDis = 100;
							} else if (enDis < 200) {
								enDis = 200;
							} else if (enDis < 300) {
								enDis = 300;
							} else if (enDis < 400) {
								enDis = 400;
							} else if (enDis < 500) {
								enDis = 500;
							} else if (enDis < 600) {
								enDis = 600;
							} else if (enDis < 800) {
								enDis = 800;
							} else if (enDis < 1000) {
								enDis = 1000;
							} else if (enDis < 1200) {
								enDis = 1200;
							} else if (enDis < 1500) {
								enDis = 1500;
							} else if (enDis < 2000) {
								enDis = 2000;
							}

							// The band, not the real distance, is stored as a string, so the
							// distance comparator below parses it back with Integer.parseInt.
							model.setDistance(String.valueOf(enDis));
							resultNearList.add(model);
						}
					}
					// Distance order applies only when showStyleByDistance is on and
					// showStyleByTime is off, and time order only in the reverse case. In every
					// other case the filtered list keeps the order returned by the web call.
					if(((BaseActivity)mContext).getMyApplication().GetUserInfo().isShowStyleByDistance() && !((BaseActivity)mContext).getMyApplication().GetUserInfo().isShowStyleByTime())
					{
						Collections.sort(resultNearList, new Comparator() {   
		                    public int compare(Object arg0, Object arg1) {   
		                    	ModelMemberPosition val0 = (ModelMemberPosition)arg0;  
		                    	ModelMemberPosition val1 = (ModelMemberPosition)arg1;  
		                    	// Sorts ascending by band; members in the same band compare equal,
		                    	// and the stable Collections.sort keeps them in their original
		                    	// order.
		                    	if(Integer.parseInt(val0.getDistance()) > Integer.parseInt(val1.getDistance()))
		                        {  
	                            return 1;
		                        }  
		                    	else if (Integer.parseInt(val0.getDistance()) == Integer.parseInt(val1.getDistance())) {
	                            return 0;
		                    	} else {
	                            return -1;
		                    	}
		                    }  
		                }); 
					}else if(!((BaseActivity)mContext).getMyApplication().GetUserInfo().isShowStyleByDistance() && ((BaseActivity)mContext).getMyApplication().GetUserInfo().isShowStyleByTime())
					{
						// One formatter serves every comparison, so upTime must match this
						// pattern, including milliseconds.
						final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
						Collections.sort(resultNearList, new Comparator() {   
		                    public int compare(Object arg0, Object arg1) {   
		                    	ModelMemberPosition val0 = (ModelMemberPosition)arg0;  
		                    	ModelMemberPosition val1 = (ModelMemberPosition)arg1;  
		                    	
		                    	int result = -1;
		                    	
		                    	try {
									// Orders by upload time, oldest first; if either time fails to
									// parse, the pair is reported as -1.
									result = formatter.parse(val0.getUpTime()).compareTo(formatter.parse(val1.getUpTime()));
								} catch (ParseException e) {
								}
		                    	
	                            return result;
		                    }  
		                });
					}
					
					Message msg = new Message();
					msg.obj = resultNearList;
					// Sent as Message.obj with the default what of 0, whether or not any member
					// passed the filter.
					handler.sendMessage(msg);
				}
			}
		}
	}

}
