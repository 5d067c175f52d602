/*
 * Lets the user gather up to five local photo paths, from the gallery or the camera, and upload
 * them for the current user. Clicks on the two picker rows start an activity for result with
 * request code 1 (gallery) or 2 (camera). onActivityResult turns each result into a file path,
 * appends it to selectUriList and shows the photo dialog over that list. The right header button
 * sends the whole list to the web API on a background thread. That thread reports back through one
 * of two handlers, which close the wait dialog and show a toast on the handler's own thread.
 */
package com.example.filmmessager.view.fragments;

import android.app.Activity;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.webapi.MemberWebapi;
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

public class MorePhotoFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout mParentChooseGallry,mParentShootPhoto;
    /**
     * Paths of the chosen photos, oldest first; onActivityResult keeps at most five entries, and
     * the upload sends the list as it stands, which may be empty.
     */
    private List<String> selectUriList = new ArrayList<String>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_self_photoes_update_more, container, false);
        // Clears every view from the activity's tab content frame before this fragment's view is
        // returned for it.
        try {
            ((FrameLayout) ((MainActivity) getActivity()).findViewById(R.id.realtabcontent)).removeAllViews();
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeAllViewsInLayout();
            }
            
            mParentChooseGallry =  (RelativeLayout)view.findViewById(R.id.mParentChoose);
            mParentShootPhoto =  (RelativeLayout)view.findViewById(R.id.mParentShoot);
            // Both rows route to onClick, which tells them apart by view id.
            mParentChooseGallry.setOnClickListener(this);
            mParentShootPhoto.setOnClickListener(this);
            
            ((MainActivity) getActivity()).showHideLeftBtn(View.VISIBLE, "返回", this);
            ((MainActivity) getActivity()).showHideLeftImage(View.GONE, 0, null);
            ((MainActivity) getActivity()).showHideRightBtn(View.VISIBLE, "保存", this);
            ((MainActivity) getActivity()).showHideRightImage(View.GONE, 0, null);
            ((MainActivity) getActivity()).setTitle("发布消息");
        } catch (Exception ex) {
            ExceptionHelper.DealException(getActivity(), ex);
        }
        return view;
    }
    
    /**
     * Success path of the upload. It is created when the fragment is constructed, so its messages
     * run on that thread's looper rather than on the upload thread, and it can touch the dialog
     * and show a toast; message contents are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (CommonMethod.IsDialogShowing()) {
                    CommonMethod.CloseDialog();
                }
                CommonMethod.ShowMyToast(getActivity(), "上传成功");
            } catch (Exception ex) {
                ExceptionHelper.DealException(getActivity(), ex);
            }
        }
    };

    /**
     * Failure path, reached both when the web API returns false and when it throws.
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

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            case R.id.btnTextLeft:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btnTextRight:
                // Any open dialog is closed first so the wait dialog shown next is the only one;
                // it stays up until one of the two handlers closes it.
                if (CommonMethod.IsDialogShowing()) {
                    CommonMethod.CloseDialog();
                }
                CommonMethod.ShowMyDialog(getActivity(), ConstValues.DialogType.wait);
                // The network call runs off the calling thread; its outcome comes back only as an
                // empty message, never as data.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        MemberWebapi apis = new MemberWebapi();
                        try {
                            // The user id comes from the application object, reached through the
                            // hosting BaseActivity.
                            boolean success = apis.AddUserImages(((BaseActivity)getActivity()).getMyApplication().GetUserInfo().getId(), selectUriList);
                            if (success) {
                                mHandler.sendEmptyMessage(0);
                            } else {
                                showErrorHandler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            showErrorHandler.sendEmptyMessage(0);
                        }

                    }
                }).start();
                break;
            case R.id.mParentShoot:
                Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 2 is matched in onActivityResult, where the returned bitmap is read
                // from the extra named "data".
                startActivityForResult(intent, 2);
                break;
            case R.id.mParentChoose:
                Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 1: the picker returns a content Uri from the external images table.
                startActivityForResult(intent1, 1);
                break;
            default:
                break;
            }
        } catch (Exception ex) {
            ExceptionHelper.DealException(getActivity(), ex);
        }
    }

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	try {
			super.onActivityResult(requestCode, resultCode, data);
		    Bitmap bit;
			switch(requestCode){
			case 1:
			    // A pick with null data does nothing; with data but a non-OK result, the dialog is
			    // still shown over the unchanged list.
			    if(data!=null){
					Uri selectedImage = data.getData();
			        if (resultCode == Activity.RESULT_OK) {
				        // The DATA column holds the image's file path, so the list stores paths
				        // rather than content Uris; the first row of the cursor is the one used.
				        String[] filePathColumn = { MediaStore.Images.Media.DATA };
				        Cursor cursor = getActivity().managedQuery(selectedImage, filePathColumn, null, null, null);
				        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				        cursor.moveToFirst();
				        String picturePath = cursor.getString(column_index);
				        // Caps the list at five by dropping the oldest entry: with [a, b, c, d,
				        // e], a new pick f gives [b, c, d, e, f].
				        if(selectUriList.size()>=5){
				            selectUriList.remove(0);
				        }
				        selectUriList.add(picturePath);
			        }
                    CommonMethod.ShowMyPhotoDialog(getActivity(), selectUriList, null);
			    }
			break;
                case 2:
                    // Saving needs mounted external storage; otherwise a toast is shown and the
                    // break leaves the switch without saving anything.
                    if(resultCode == Activity.RESULT_OK) {
                        String sdStatus = Environment.getExternalStorageState();
                        if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                            Log.i("TestFile","SD card is not avaiable/writeable right now.");
                            CommonMethod.ShowMyToast(getActivity(), "SD卡不可用,操作失败");
                            break;
                        }
                        // A timestamp name of the form yyyyMMdd_HHmmss.jpg puts each shot in its
                        // own file, unless two shots fall within the same second.
                        CharSequence str = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA));
                        String name=str + ".jpg";
                        bit=(Bitmap)data.getExtras().get("data");
                        FileOutputStream fos = null;
                		File dir = new File("/sdcard/yingyue/");
                		// mkdirs creates the folder if it is absent; its result is ignored, and a
                		// failure surfaces when the stream is opened.
                		dir.mkdirs();
                		String tmpFile = "/sdcard/yingyue/"+name;
                        try {
                			fos = new FileOutputStream(tmpFile);
                			// Quality 100 writes the bitmap as JPEG with the least compression
                			// loss. The path is added to the list only after this call returns, so
                			// a failed write leaves the list unchanged.
                			bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            // Same five-entry cap as the gallery branch.
                            if(selectUriList.size()>=5){
                                selectUriList.remove(0);
                            }
                            selectUriList.add(tmpFile);
                            CommonMethod.ShowMyPhotoDialog(getActivity(), selectUriList, null);
                		} catch (FileNotFoundException e) {
                			e.printStackTrace();
                		} catch (Exception e) {
                			e.printStackTrace();
                		} finally {
                			// The stream is flushed and closed whether or not the write succeeded;
                			// an error here is only printed.
                			try {
                				if (fos != null) {
                					fos.flush();
                					fos.close();
                				}
                			} catch (IOException e) {
                				e.printStackTrace();
                			}
                		}
                    }  
                    break;  
			}
       } catch (Exception ex) {
           ExceptionHelper.DealException(getActivity(), ex);
       }
    }
}
