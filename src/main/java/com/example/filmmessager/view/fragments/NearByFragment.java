/*
 * Shows people near the user who want to see a film, based on the device location. onResume shows
 * a wait dialog, then configures and starts the application's shared location client. It then
 * polls every two seconds until the application holds a position in myLatLng. At that point it
 * asks MemberNearLogic for nearby people, and nearHandler receives the answer, refills the
 * adapter's list and closes the dialog. onPause ends the polling and schedules the client to stop
 * later; the next onResume cancels that stop.
 */
package com.example.filmmessager.view.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.MemberNearLogic;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.adapters.NearByAdapter;
import com.example.filmmessager.view.models.NearByModel;

import java.util.ArrayList;
import java.util.List;

public class NearByFragment extends Fragment implements View.OnClickListener {
    private ListView mListView;
    /**
     * The adapter holds this same list object, so updates must change it in place and then notify
     * the adapter.
     */
    private List<NearByModel> mData = new ArrayList<NearByModel>();
    private NearByAdapter mAdapter;
    private MemberNearLogic mLogic;
    /**
     * Polling flag: onResume sets it true and onPause sets it false, and it is checked each time a
     * poll finds no position yet.
     */
    private boolean mContinue = true;
    /**
     * Pending stop of the location client, kept so onResume can remove it from nearHandler.
     */
    private Runnable runnablepref = null;
    private String messageTag;
    
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_nearby, container, false);
        try {
            mListView = (ListView) view.findViewById(R.id.contentListView);
            mAdapter = new NearByAdapter(getActivity(), mData);
            mListView.setAdapter(mAdapter);
            
            ((MainActivity) getActivity()).showHideLeftBtn(View.GONE, "返回", null);
            ((MainActivity) getActivity()).showHideLeftImage(View.VISIBLE, R.drawable.icon_header_back, this);
            ((MainActivity) getActivity()).showHideRightBtn(View.GONE, "保存", null);
            ((MainActivity) getActivity()).showHideRightImage(View.VISIBLE, R.drawable.icon_header_settings, this);
            ((MainActivity) getActivity()).setTitle("附近想看电影的人");
            // Empties any rows left from an earlier view, since the list object outlives the view.
            mData.clear();
            view.setBackgroundColor(Color.TRANSPARENT);
            mLogic = new MemberNearLogic(getActivity());
        } catch (Exception ex) {
            ExceptionHelper.DealException(getActivity(), ex);
        }
        return view;
    }

    private void getMyLocation() {
        try {
            SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("pref_file_name", Context.MODE_PRIVATE);// 参数和默认配置
            // The client belongs to the application, so it is shared beyond this fragment, and it
            // is started only if it is not already running.
            mLocClient =((BaseActivity) getActivity()).getMyApplication().mLocationClient;
            // When configuring fails, nothing is started and a toast asks for location settings;
            // loadData still keeps polling without a position while mContinue stays true.
            boolean mLocationInit = InitialiseLocationClient(mLocClient, mSharedPreferences);
            if (mLocationInit) {
                if (!mLocClient.isStarted()) {
                    mLocClient.start();
                }
            } else {
                Toast.makeText(getActivity(), "请设置定位相关的参数", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ExceptionHelper.DealException(getActivity(), ex);
        }

    }

    /**
     * Option values are filled by getLocationParams and read by setLocationOption; they hold
     * nothing meaningful before the first call.
     */
    private String mCoordType;
    private boolean mIsNeedDirection, mIsNeedAddress;// 方向和地址
    private int mScanSpan;
    private LocationClientOption.LocationMode mLocationMode;
    private LocationClient mLocClient;

    /**
     * Params are read before the options are built; the reverse order would apply unset fields
     * (null mode and coordinate type, zero span). Returns whether the options reached the client.
     */
    public boolean InitialiseLocationClient(LocationClient mLocClient, SharedPreferences mSharedPreferences) {
        getLocationParams(mSharedPreferences);
        return setLocationOption(mLocClient);
    }

    private void getLocationParams(SharedPreferences mSharedPreferences) {
        // Every field except the scan span is fixed here; only the span comes from preferences.
        mLocationMode = LocationClientOption.LocationMode.Device_Sensors;
        // Scan interval in milliseconds from the preference location_scan_time, default 60 * 1000
        // = 60,000 ms, so one fix per minute unless the preference changes it.
        mScanSpan = Integer.valueOf(mSharedPreferences.getInt("location_scan_time", 60 * 1000));
        
        mIsNeedAddress = true;

        mCoordType = "bd09ll";

        mIsNeedDirection = true;

    }

    /**
     * Any exception while building or applying the option is printed and turns into a false
     * result.
     */
    private boolean setLocationOption(LocationClient mLocClient2) {
        boolean result = false;
        try {
            LocationClientOption option = new LocationClientOption();

            option.setLocationMode(mLocationMode);
            option.setCoorType(mCoordType);// 设置返回值的坐标类型

            option.setScanSpan(mScanSpan);// 设置扫描间隔,单位毫秒

            option.setNeedDeviceDirect(mIsNeedDirection);// 是否需要手机的方向

            option.setIsNeedAddress(mIsNeedAddress);// 是否需要地址信息
            mLocClient2.setLocOption(option);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Reached when GetNearPersons throws; closes the wait dialog and shows a retry toast.
     */
    private Handler showErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (CommonMethod.IsDialogShowing()) {
                    CommonMethod.CloseDialog();
                }
                CommonMethod.ShowMyToast(getActivity(), "操作失败，请重试");
            } catch (Exception ex) {
                ExceptionHelper.DealException(getActivity(), ex);
            }
        }
    };
    
    @SuppressLint("HandlerLeak")
    private Handler nearHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                mData.clear();
                mData.addAll((List<NearByModel>) msg.obj);
                mAdapter.notifyDataSetChanged();
                if (CommonMethod.IsDialogShowing()) {
                    CommonMethod.CloseDialog();
                }
            } catch (Exception ex) {
                ExceptionHelper.DealException(getActivity(), ex);
            }
        }
    };

    /**
     * Each call posts a single check 2,000 ms later on a Handler tied to the calling thread. If no
     * position is known yet and mContinue is still true, the check calls loadData again, so checks
     * repeat every two seconds. Once a position exists, one request is made and the chain ends;
     * onPause also ends it at the next empty check.
     */
    private void loadData() {
        Handler mhandler = new Handler();
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    if (((BaseActivity)getActivity()).getMyApplication().myLatLng != null) {
                        try{
                        // The trailing arguments 2 and 1 are passed as they stand. Results go to
                        // nearHandler, and a thrown exception goes to showErrorHandler.
                        mLogic.GetNearPersons(((BaseActivity)getActivity()).getMyApplication().GetUserInfo().getId(), nearHandler, ((BaseActivity)getActivity()).getMyApplication().myLatLng, 2, 1);
                        } catch (Exception ex) {
                            showErrorHandler.sendEmptyMessage(0);
                        }
                    } else {
                        if (mContinue) {
                            loadData();
                        }
                    }
                }catch(Exception ex){
                    ExceptionHelper.DealException(getActivity(), ex);
                }

            }
        }, 2 * 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling for a location ends now; onResume starts it again.
        mContinue = false;
        // The stop is delayed: the shared client keeps running for 50 minutes (50*60*1000 =
        // 3,000,000 ms) after a pause. Resuming before then cancels it.
        runnablepref = new Runnable() {
            @Override
            public void run() {
                try{
                mLocClient.stop();
                mContinue = false;
                }catch(Exception ex){
                    ExceptionHelper.DealException(getActivity(), ex);
                }
            }
        };
        nearHandler.postDelayed(runnablepref, 50 * 60 * 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Closes any open dialog so only the wait dialog shown next remains; nearHandler or
            // showErrorHandler later closes it.
            if (CommonMethod.IsDialogShowing()) {
                CommonMethod.CloseDialog();
            }
            CommonMethod.ShowMyDialog(getActivity(), ConstValues.DialogType.wait);
            // Must be true before loadData runs, so a missing position on the first check leads to
            // another poll.
            mContinue = true;
            // The pending stop was posted on nearHandler, so it is removed through that same
            // handler with the same Runnable instance; if none was posted, nothing is removed.
            if (runnablepref != null) {
                nearHandler.removeCallbacks(runnablepref);
            }
            getMyLocation();
            loadData();
            ((MainActivity) getActivity()).setCurrentFrament(this);
        } catch (Exception ex) {
            ExceptionHelper.DealException(getActivity(), ex);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            Fragment newFragment = null;
            switch (v.getId()) {
            // The back image opens FilmFragment rather than popping the back stack.
            case R.id.btnImageLeft:
                newFragment = new FilmFragment();
                ((MainActivity) getActivity()).replaceFragment(newFragment);
                break;
            case R.id.btnImageRight:
                newFragment = new PricicySettingsFragment();
                ((MainActivity) getActivity()).replaceFragment(newFragment);
                break;
            default:
                break;
            }
        } catch (Exception ex) {
            ExceptionHelper.DealException(getActivity(), ex);
        }
    }
}
