/*
 * Builds a screen for composing a text message with up to three attached photos, picked from the
 * gallery or taken with the camera, then publishing it. onCreateView sets up the host
 * MainActivity's header buttons and sends clicks to onClick. The right header button starts a
 * worker thread that fills a ModelShared and uploads it with selectUriList. That thread then posts
 * to mHandler on success or showErrorHandler on failure, and both run on the main thread. Photo
 * results arrive in onActivityResult, which adds file paths to selectUriList. The location row
 * configures the application's shared LocationClient through InitialiseLocationClient and shows
 * its last known address.
 */
package com.example.filmmessager.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.model.ModelShared;
import com.example.filmmessager.logic.webapi.SharedWebapi;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/*
 * 发布心情消息功能
 */
public class FeelingsEditFragment extends Fragment implements OnClickListener{
	private ImageButton mBtnInsertPhoto,mbtnImg;
	private TextView mContentTextView;
	private CheckBox mPrivicyCheckBox;
	/**
	 * File paths of the attached images, capped at three by dropping the oldest before each add.
	 * For example, [a,b,c] plus a new pick d becomes [b,c,d]. The whole list goes to the upload
	 * and to the photo dialog.
	 */
	private List<String> selectUriList = new ArrayList<String>();
	/* 百度地图相关 */
	/**
	 * 定位SDK的核心类
	 */
	private LocationClient mLocClient; 
	/**
	 * 定位的模式
	 */
	private LocationMode mLocationMode;
	/**
	 * 是否需要地址信息
	 */
	private boolean mIsNeedAddress;
	/**
	 * 定位的间隔时间
	 */
	private int mScanSpan;
	/**
	 * 坐标系类型
	 */
	private String mCoordType;
	/**
	 * 是否需要获取方向信息
	 */
	private boolean mIsNeedDirection;
	private String messageTag;
	/**
	 * Created when the fragment is constructed, so its messages run on the main thread. The upload
	 * thread sends message 0 here only after AddModelwithImage returns without throwing. This
	 * handler closes the wait dialog, toasts, and pops the back stack, so the screen closes only
	 * on success.
	 */
	private Handler mHandler = new Handler(){
		@Override  
        public void handleMessage(Message msg) {
			try
			{
				super.handleMessage(msg);
				if(CommonMethod.IsDialogShowing())
					CommonMethod.CloseDialog();
				
				CommonMethod.ShowMyToast(getActivity(), "操作成功");
				
				getActivity().getSupportFragmentManager().popBackStack();												
			}catch(Exception ex){
				ExceptionHelper.DealException(getActivity(), ex);	
			}
		}
	};
	/**
	 * Receives every failure from the upload thread, with no detail. It closes the wait dialog and
	 * toasts but leaves the fragment open, so the text and photos remain for another attempt.
	 */
	private Handler showErrorHandler = new Handler(){
		@Override  
        public void handleMessage(Message msg) {
			try
			{
				super.handleMessage(msg);
				if(CommonMethod.IsDialogShowing())
					CommonMethod.CloseDialog();
				CommonMethod.ShowMyToast(getActivity(), "操作失败，请重试");
												
			}catch(Exception ex){
				ExceptionHelper.DealException(getActivity(), ex);	
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		 
		View view = inflater.inflate(R.layout.fragment_self_feelings_publish, container, false);
		try
		{
			// The host must be a MainActivity; with any other activity the cast throws, and the
			// catch below passes the exception to ExceptionHelper.
			FrameLayout tabcontent = (FrameLayout)((MainActivity)getActivity()).findViewById(R.id.realtabcontent);
			tabcontent.removeAllViews();
			
			//清楚上级容器的中的“上个“内容
			ViewGroup parent = (ViewGroup)view.getParent();
			if(parent!=null)
				parent.removeAllViewsInLayout();

			((MainActivity)getActivity()).showHideLeftBtn(Button.VISIBLE, "返回",this);
			((MainActivity)getActivity()).showHideLeftImage(ImageView.GONE , 0, null);
			((MainActivity)getActivity()).showHideRightBtn(Button.VISIBLE,"发布",this);
			((MainActivity)getActivity()).showHideRightImage(ImageView.GONE, 0, null);
			((MainActivity)getActivity()).setTitle("发布消息");
		
							
			// Both image buttons, the location row and the header text buttons all route to
			// onClick, which dispatches on view id.
			mBtnInsertPhoto = (ImageButton)view.findViewById(R.id.mInsertPhoto);
			mBtnInsertPhoto.setOnClickListener(this);
			mbtnImg = (ImageButton)view.findViewById(R.id.btnImg);
			mbtnImg.setOnClickListener(this);
			mContentTextView = (TextView)view.findViewById(R.id.mContent);
			mPrivicyCheckBox = (CheckBox)view.findViewById(R.id.mPrivicyCheckbox);
			// 百度地图，获取位置信息
			/* 百度地图部分 这里根据定位按钮 */
			RelativeLayout locationParent = (RelativeLayout) view.findViewById(R.id.mShowLocation);
			locationParent.setOnClickListener(this);
		}
		catch(Exception ex)
		{
			ExceptionHelper.DealException(getActivity(), ex);
		}
	             
	        return view;
	}

	@Override
	public void onClick(View v) {
		try
		{
			switch(v.getId())
			{
			// The left header text button just goes back; nothing typed or attached is kept.
			case R.id.btnTextLeft:
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.btnTextRight://提交请求
				ModelShared ms = new ModelShared();
				// The user id is read on the main thread before the worker starts; the nickname,
				// text and checkbox are read inside the worker.
				ms.setUserId(((BaseActivity)getActivity()).getMyApplication().GetUserInfo().getId());
				// 提交获取某方位的心情消息。
				if(CommonMethod.IsDialogShowing())
					CommonMethod.CloseDialog();
				// The wait dialog opens here, and whichever handler receives the upload's result
				// closes it.
				CommonMethod.ShowMyDialog(getActivity(), ConstValues.DialogType.wait);
				new Thread(new Runnable(){
					@Override
					public void run() {
						ms.setNickName(((BaseActivity)getActivity()).getMyApplication().GetUserInfo().getNickName());
						ms.setContent(mContentTextView.getText().toString());
						// The same text is used as both content and title.
						ms.setTitle(mContentTextView.getText().toString());
						// Power is set to 1 only when the checkbox is checked; otherwise it is
						// left as the new ModelShared has it.
						if (mPrivicyCheckBox.isChecked()) {
							ms.setPower(1);
						}
						SharedWebapi apis = new SharedWebapi();
						// Any exception from the upload is reported to showErrorHandler, and its
						// details are not kept.
						try {
							//上传带图片的心情消息
							apis.AddModelwithImage(ms, selectUriList);
							mHandler.sendEmptyMessage(0);
						} catch (Exception e) {
							showErrorHandler.sendEmptyMessage(0);
						}
					}}).start();
				break;
			case R.id.mInsertPhoto:
				// Request code 1 is a gallery pick, handled in onActivityResult case 1.
				Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
				startActivityForResult(i, 1);							
				break;
			case R.id.btnImg:
				// Request code 2 is a camera capture with no output URI, so the result carries
				// only a small Bitmap under the "data" extra, which case 2 writes to a file.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 2);
				break;
			case R.id.mShowLocation:
				// 采用定位的方式
				SharedPreferences mSharedPreferences = getActivity().getSharedPreferences(
						"pref_file_name", Context.MODE_PRIVATE);
				// This uses the application-wide client, so the options set below replace whatever
				// options that client had.
				mLocClient = ((BaseActivity) getActivity()).getMyApplication().mLocationClient;
				boolean mLocationInit = InitialiseLocationClient(mLocClient, mSharedPreferences);
				if (mLocationInit) {
					// The client is started only if it is not already running.
					if (!mLocClient.isStarted()) {
						mLocClient.start();
					}
					// The client is stopped right after this read, so the address comes from the
					// last fix the client already holds. This handler never waits for a new one.
					// With no fix yet (e.g. first use) there is no address to show.
					BDLocation data = mLocClient.getLastKnownLocation();
					if (data != null)
						CommonMethod.ShowMyToast(getActivity(), "您所在的位置是："+data.getAddrStr());
					else
						CommonMethod.ShowMyToast(getActivity(), "暂时无法获取您的位置，请稍后重试");
					// The client is stopped after each read, so every tap starts it again.
					mLocClient.stop();
				} else {
					// Reached only when setLocationOption caught an exception.
					Toast.makeText(getActivity(), "请设置定位相关的参数", Toast.LENGTH_SHORT)
					.show();
				}
				break;
			}
		}
		catch(Exception ex)
		{
			ExceptionHelper.DealException(getActivity(), ex);	
		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try
		{
	        super.onActivityResult(requestCode, resultCode, data);  
	        
	        switch (requestCode)
	        {
	        // A null Intent means no image came back, so nothing is added. Otherwise the content
	        // URI is resolved to a file path through the MediaStore DATA column.
	        case 1:
	        	if (data != null) {
	        		Uri uri = data.getData(); 
	        		if (Activity.RESULT_OK == resultCode) { 
	        			String[] proj = { MediaStore.Images.Media.DATA }; 
	        			Cursor actualimagecursor = getActivity().managedQuery(uri,proj,null,null,null); 

	        			int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
	        			actualimagecursor.moveToFirst(); 
	        			String img_path = actualimagecursor.getString(actual_image_column_index);
	        			if(selectUriList.size()>=3)
	        				selectUriList.remove(0);
	        			selectUriList.add(img_path);
	        		}
	        		// The photo dialog opens whenever data is non-null, even if resultCode was not
	        		// OK, and then shows the current list unchanged.
	        		CommonMethod.ShowMyPhotoDialog(getActivity(), selectUriList, null);
	        	
	        	}
	        	break;
	        case 2: 
	        	if (resultCode == Activity.RESULT_OK) { 	
					// Saving needs mounted external storage; otherwise the method returns before
					// any directory or file is created.
					String sdStatus = Environment.getExternalStorageState();
					if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
						Log.i("TestFile","SD card is not avaiable/writeable right now.");
						CommonMethod.ShowMyToast(getActivity(), "SD卡不可用,操作失败");
						return;
					}
					DateFormat df = new DateFormat();
	    	        // The file name is the local time to the second with a .jpg suffix.
	    	        String name = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
			        Bitmap bitmap = (Bitmap) ((data).getExtras()).get("data");
	    	        FileOutputStream fileOutputStream = null;
	    	        // 创建文件夹
	    	        File file = new File("/sdcard/yingyue/");
	    	        file.mkdirs();
	    	        String fileName = "/sdcard/yingyue/" + name;
	    	        try {
	    	            fileOutputStream = new FileOutputStream(fileName);
	    				// The bitmap is written as JPEG at quality 100.
	    				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
	    				// The path is added only after compress returns, so any exception leaves
	    				// the list unchanged.
	    				if(selectUriList.size()>=3)
		        			selectUriList.remove(0);
		        		selectUriList.add(fileName);
	    				CommonMethod.ShowMyPhotoDialog(getActivity(), selectUriList, null);
	    	        } catch (FileNotFoundException e) {
	    	            e.printStackTrace();
	    	        } catch (Exception e) { 
	    				e.printStackTrace();
	    			} finally {
	    	            // The stream is flushed and closed in finally, so it is released whether
	    	            // or not the write succeeded.
	    	            try {
	    	                if (fileOutputStream != null) {
	    	                    fileOutputStream.flush();
	    	                    fileOutputStream.close();
	    	                }
	    	            } catch (IOException e) {
	    	                e.printStackTrace();
	    	            }
	    	        }
				}
	        	break;
	        }
		}
		catch(Exception ex)
		{	
			ExceptionHelper.DealException(getActivity(), ex);
		}
    } 

	// 裁剪图片
	public void startPhotoZoom(Uri uri) { 
		// Requests a square 320x320 crop of the image, returned as data under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的view可以剪裁 
		intent.putExtra("crop", "true"); 
		// aspectX aspectY 是宽高的比例 
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1); 
		// outputX,outputY 是剪裁图片的宽高 
		intent.putExtra("outputX", 320); 
		intent.putExtra("outputY", 320); 
		intent.putExtra("return-data", true); 
		startActivityForResult(intent, 3); 
	} 
	
	
	
	
	
	/**
	 * 开始定位。
	 */
	private void getMyLocation () {
		// Unlike the location click handler, this starts the client and leaves it running, without
		// reading a location.
		try {
			SharedPreferences mSharedPreferences = getActivity().getSharedPreferences(
					"pref_file_name", Context.MODE_PRIVATE);
			mLocClient = ((BaseActivity) getActivity()).getMyApplication().mLocationClient;
			boolean mLocationInit = InitialiseLocationClient(mLocClient, mSharedPreferences);
			if (mLocationInit) {
				mLocClient.start();
			} else {
				Toast.makeText(getActivity(), "请设置定位相关的参数", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception ex) {
			ExceptionHelper.DealException(getActivity(), ex);
		}

	}
	
	/**
	 * The order matters: getLocationParams first stores values in fields, then setLocationOption
	 * reads those fields. The result is false only if applying the options threw.
	 */
	public boolean InitialiseLocationClient(LocationClient mLocationClient,
			SharedPreferences mSharedPreferences) {
		// 设置定位相关的参数
		getLocationParams(mSharedPreferences);
		boolean result = setLocationOption(mLocationClient);
		return result;
	}
	
	/**
	 * 获取定位相关的参数
	 * 
	 * @param mSharedPreferences
	 */
	private void getLocationParams(SharedPreferences mSharedPreferences) {
		mLocationMode = LocationMode.Device_Sensors;
		// The scan interval comes from the preferences with a default of 60000 ms (60 s); every
		// other parameter is fixed.
		mScanSpan = mSharedPreferences.getInt("location_scan_time", 60 * 1000);
		mIsNeedAddress = true;
		mCoordType = "bd09ll";
		mIsNeedDirection = true;

	}
	
	/**
	 * 根据定位的模式设置定位的参数
	 * 
	 * @param mLocClient
	 */
	private boolean setLocationOption(LocationClient mLocClient) {
		// Returns false only when building or applying the options throws.
		try {
		boolean isSuccess = false;
		// LocationClientOption这个类主要是设定SDK与服务端的交互策略
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(mLocationMode);
			option.setCoorType(mCoordType);
			option.setScanSpan(mScanSpan);
			option.setNeedDeviceDirect(mIsNeedDirection);
			option.setIsNeedAddress(mIsNeedAddress);
			mLocClient.setLocOption(option);
			isSuccess = true;
			return isSuccess;
		
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
}
