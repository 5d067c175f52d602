/*
 * Shows the user's own profile page: menu rows, the head image from a cached PNG or from the
 * stored URL, and an unread-message badge summed from the recent-contacts table. Tapping the head
 * image opens a popup whose camera or gallery choice starts an activity with request code 2 or 1;
 * onActivityResult then sends that picture to a crop activity with request code 3. The cropped
 * bitmap is uploaded on a worker thread, with prevRequestCode carrying the chosen source from the
 * first result to the upload. The upload thread posts to mHandler on success or to
 * showErrorHandler when it throws, and the other rows replace the current fragment through
 * MainActivity.
 */
package com.example.filmmessager.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.ImageHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.customCtrl.RoundAngleImageView;
import com.example.filmmessager.customCtrl.SelectpicPopupWindow;
import com.example.filmmessager.logic.SQLite.RecentContactsDao;
import com.example.filmmessager.logic.model.ModelContacts;
import com.example.filmmessager.logic.webapi.MemberWebapi;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class SelfFragment extends Fragment implements View.OnClickListener {


	private RelativeLayout iconParent;
	private LinearLayout trendsParent;
	private LinearLayout feelingsParent;
	private LinearLayout tagsParent;
	private LinearLayout newMessageParent;
	private LinearLayout accountParent;
	private LinearLayout aboutParent;
	private LinearLayout feedbackParent;
	private LinearLayout photoMoreEditParent;
	private SelectpicPopupWindow menuWindow;
	private RoundAngleImageView mUserIcon;
	private String IMAGE_FILE_TEMP = "";
	private TextView mCounter;
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private TextView mMessageCount;
	/**
	 * Receives a successful upload from the worker thread: msg.obj is the cropped bitmap and
	 * msg.what is the source code in effect (1 gallery, 2 camera). The Handler is bound to the
	 * looper of the thread that created the fragment, so the view updates here do not run on the
	 * upload thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				Bitmap bitmap = (Bitmap) msg.obj;
				ImageHelper imageHelper = new ImageHelper();
				bitmap = imageHelper.getRoundedCornerBitmap(bitmap);
				mUserIcon.setImageBitmap(bitmap);
				// The rounded copy is cached as IMAGE_FILE_TEMP so the next onCreateView can show
				// it without fetching the URL; with no storage mounted there is no cache file.
				if (!TextUtils.isEmpty(IMAGE_FILE_TEMP)) {
					FileOutputStream outputStream = new FileOutputStream(
							IMAGE_FILE_TEMP);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					outputStream.close();
				}
				// A what of 2 means a camera upload, which the upload thread also marks by setting
				// sortId to -1; onCreateView shows mCounter for that same sortId, so both places
				// agree.
				if (msg.what == 2) {
					mCounter.setVisibility(View.VISIBLE);
				} else {
					mCounter.setVisibility(View.GONE);
				}
				if (CommonMethod.IsDialogShowing()) {
					CommonMethod.CloseDialog();
				}
				CommonMethod.ShowMyToast(getActivity(), "操作成功");
			} catch (Exception ex) {
				ExceptionHelper.DealException(getActivity(), ex);
			}
		}
	};

	/**
	 * Posted only from the upload thread's catch block. It closes the wait dialog and shows a
	 * failure toast; a false upload result does not come here.
	 */
	private Handler showErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (CommonMethod.IsDialogShowing()) {
					CommonMethod.CloseDialog();
				}
				CommonMethod.ShowMyToast(getActivity(), "操作失败，请重试");
			} catch (Exception ex) {
				ExceptionHelper.DealException(getActivity(), ex);
			}
		}
	};

	/**
	 * 说明：0：空闲 1：正在相册中取相片 2：正在拍照
	 */
	private int prevRequestCode = 0;

	/**
	 * Binds the rows and head image to this listener. The account row is hidden rather than given
	 * a listener, so it never reaches onClick.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_self, container,
				false);
		try {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
			iconParent = (RelativeLayout) view
					.findViewById(R.id.userIconParent);
			trendsParent = (LinearLayout) view
					.findViewById(R.id.trendsEditParent);
			feelingsParent = (LinearLayout) view
					.findViewById(R.id.feelingEditParent);
			tagsParent = (LinearLayout) view.findViewById(R.id.tagsEditParent);
			newMessageParent = (LinearLayout) view
					.findViewById(R.id.newMessageParent);
			accountParent = (LinearLayout) view
					.findViewById(R.id.accountSettingsParent);
			aboutParent = (LinearLayout) view.findViewById(R.id.aboutParent);
			feedbackParent = (LinearLayout) view
					.findViewById(R.id.feedbackParent);
			photoMoreEditParent = (LinearLayout) view
					.findViewById(R.id.photoMoreEditParent);
			mMessageCount = (TextView) view.findViewById(R.id.mMessageCounter);
			iconParent.setOnClickListener(this);
			trendsParent.setOnClickListener(this);
			feelingsParent.setOnClickListener(this);
			tagsParent.setOnClickListener(this);
			newMessageParent.setOnClickListener(this);
			accountParent.setVisibility(View.GONE);
			aboutParent.setOnClickListener(this);
			feedbackParent.setOnClickListener(this);
			photoMoreEditParent.setOnClickListener(this);
			mUserIcon = (RoundAngleImageView) view.findViewById(R.id.mUserIcon);
			mUserIcon.setOnClickListener(this);

			mCounter = (TextView) view.findViewById(R.id.mCounter);
			// A successful camera upload in this class sets sortId to -1, so mCounter stays
			// visible on later views after such an upload.
			if (((BaseActivity) getActivity()).getMyApplication()
					.GetUserInfo().getSortId() == -1) {
				mCounter.setVisibility(View.VISIBLE);
			} else {
				mCounter.setVisibility(View.GONE);
			}

			// When external storage is not mounted, IMAGE_FILE_TEMP stays empty and no cache file
			// is read or written.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				IMAGE_FILE_TEMP = Environment.getExternalStorageDirectory()
						+ "/faceTemp.png";
			}

			File tempImageFile = new File(IMAGE_FILE_TEMP);
			// new File("") does not exist, so with no storage the URL path is chosen either way.
			// With storage mounted and faceTemp.png already written by mHandler, the cached bitmap
			// is decoded instead of fetching the URL.
			if (!tempImageFile.exists()
					|| TextUtils.isEmpty(IMAGE_FILE_TEMP)) {
				ImageHelper helper = new ImageHelper();
				helper.SetImgToView2(
						((BaseActivity) getActivity()).getMyApplication()
								.GetUserInfo().getHeadImageUrl(),
						mUserIcon, false);
			}else{
				mUserIcon.setImageBitmap(BitmapFactory
						.decodeFile(IMAGE_FILE_TEMP));
			}
			
			((MainActivity) getActivity()).showHideLeftBtn(View.GONE, "返回",
					null);
			((MainActivity) getActivity()).showHideLeftImage(View.VISIBLE,
					R.drawable.icon_header_back, this);
			((MainActivity) getActivity()).showHideRightBtn(View.GONE, "保存",
					this);
			((MainActivity) getActivity()).showHideRightImage(View.INVISIBLE,
					0, null);
			((MainActivity) getActivity()).setTitle("自己");
			// Runs after the header is configured so the badge reflects the current
			// recent-contacts counts.
			updateRedPoint();
		} catch (Exception ex) {
			ExceptionHelper.DealException(getActivity(), ex);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		try {
			Fragment newFragment;
			Intent intent;
			switch (v.getId()) {
			// The header back image is registered in onCreateView; it replaces the page with
			// FilmFragment rather than popping the back stack.
			case R.id.btnImageLeft:
				newFragment = new FilmFragment();
				((MainActivity) getActivity())
						.replaceFragment(newFragment);
				break;
			case R.id.btn_take_photo:
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its picture to faceImage.jpg in the storage root, so without
				// mounted storage nothing starts and the popup stays open.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Log.i("TestFile",
							"SD card is not avaiable/writeable right now.");
					break;
				}
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(),
						IMAGE_FILE_NAME)));
				// Request code 2 marks the camera path; onActivityResult rebuilds the same file
				// path to find the picture.
				startActivityForResult(intent, 2);
				menuWindow.dismiss();
				break;
			case R.id.btn_pick_photo:
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 1 marks the gallery path; the picked image URI comes back in the
				// result's data.
				startActivityForResult(intent, 1);
				menuWindow.dismiss();
				break;
			case R.id.userIconParent:
				newFragment = new AccountSettingsFragment();
				((MainActivity) getActivity())
						.replaceFragment(newFragment);
				break;
			case R.id.mUserIcon:
				// The popup is built once and reused on later taps.
				if (menuWindow == null) {
					menuWindow = new SelectpicPopupWindow(getActivity(), this,
							1);
				}

				// 显示窗口
				menuWindow.showAtLocation((View) getActivity().findViewById(
						R.id.realtabcontent), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
				break;
			case R.id.trendsEditParent:
				newFragment = new TrendsEditFragment();
				((MainActivity) getActivity())
						.replaceFragment(newFragment);
				break;
			case R.id.feelingEditParent:
				FriendDetailFragment feelingEditFragment = new FriendDetailFragment();
				feelingEditFragment.setmImageUrl(((BaseActivity) getActivity())
						.getMyApplication().GetUserInfo().getHeadImageUrl());
				feelingEditFragment.setmTargetId(((BaseActivity) getActivity())
						.getMyApplication().GetUserInfo().getId());
				feelingEditFragment.setmNickName(((BaseActivity) getActivity())
						.getMyApplication().GetUserInfo().getNickName());
				feelingEditFragment.setSortId(((BaseActivity) getActivity())
						.getMyApplication().GetUserInfo().getSortId());
				((MainActivity) getActivity())
						.replaceFragment(feelingEditFragment);
				break;
			case R.id.tagsEditParent:
				newFragment = new TagsEditFragment();
				((MainActivity) getActivity())
						.replaceFragment(newFragment);
				break;
			case R.id.photoMoreEditParent:
				newFragment = new MorePhotoFragment();
				((MainActivity) getActivity())
						.replaceFragment(newFragment);
				break;
			case R.id.newMessageParent:
				 newFragment = new NewMessagesFragment();
				((MainActivity) getActivity())
						.replaceFragment(newFragment);
				break;

			case R.id.aboutParent:
				newFragment = new AboutFragment();
				((MainActivity) getActivity())
						.replaceFragment(newFragment);
				break;

			case R.id.feedbackParent:
				newFragment = new FeedbackFragment();
				((MainActivity) getActivity())
						.replaceFragment(newFragment);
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
			switch (requestCode) { // 判断哪个请求码
			case 1: // 如果是修改用户图像
				// The gallery path needs both a data intent and RESULT_OK. prevRequestCode is set
				// before cropping so the later upload knows the image came from the gallery.
				if (data != null) {
					Uri uri = data.getData();
					if (resultCode == Activity.RESULT_OK) { // 如果返回码是可以用的
						prevRequestCode = 1;
						startPhotoZoom(uri);
					}
				}
				break;
			case 2:
				if (resultCode == Activity.RESULT_OK) { // 判断是否可以进行保存
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Log.i("TestFile",
								"SD card is not avaiable/writeable right now.");
						if (CommonMethod.IsDialogShowing()) {
							CommonMethod.CloseDialog();
						}
						return;
					}
					// The camera stored the image at the EXTRA_OUTPUT file, so the path is rebuilt
					// here rather than read from data.
					File tempFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/faceImage.jpg");

					prevRequestCode = 2;
					startPhotoZoom(Uri.fromFile(tempFile));
				}
				break;
			case 3: // 取得裁剪后的图片
				if (data != null) {
					Bundle extras = data.getExtras();
					// The wait dialog opens before the upload thread starts. It is closed by
					// mHandler, by showErrorHandler, or directly by the worker when the upload
					// returns false.
					if (!CommonMethod.IsDialogShowing()) {
						CommonMethod.ShowMyDialog(getActivity(),
								ConstValues.DialogType.wait);
					}
					// return-data in startPhotoZoom makes the crop activity return the bitmap
					// inline under the "data" extra.
					final Bitmap photo = (Bitmap) extras.getParcelable("data");
					new Thread(new Runnable() {

						@Override
						public void run() {
							MemberWebapi apis = new MemberWebapi();
							try {
								// The upload receives the user id, the cropped bitmap and the
								// source code, 1 or 2.
								boolean result = apis.AddModelwithImageBitmap(
										((BaseActivity) getActivity())
												.getMyApplication()
												.GetUserInfo().getId(), photo,
										prevRequestCode);
								if (result) {
									if (prevRequestCode == 2) {
										((BaseActivity) getActivity())
												.getMyApplication()
												.GetUserInfo().setSortId(-1);
									}
									// msg.what captures the source before prevRequestCode is reset
									// to 0 below.
									Message msg = new Message();
									msg.obj = photo;
									msg.what = prevRequestCode;
									mHandler.sendMessage(msg);
									// 重置操作id
									prevRequestCode = 0;
								} else {
									// 重置操作id
									prevRequestCode = 0;
									if (CommonMethod.IsDialogShowing()) {
										CommonMethod.CloseDialog();
									}
								}
							} catch (Exception e) {
								// Every outcome resets prevRequestCode to 0, so the next pick
								// starts from the idle state.
								prevRequestCode = 0;// 重置操作id
								showErrorHandler.sendEmptyMessage(0);
							}
						}
					}).start();

				}
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ExceptionHelper.DealException(getActivity(), ex);
		}
	}


	/**
	 * Shows the summed count as text, or hides the badge when the sum is 0.
	 */
	public void updateRedPoint() {
		int totalCount = LoadData();
		if (totalCount != 0) {
			mMessageCount.setVisibility(View.VISIBLE);
			mMessageCount.setText(totalCount + "");
		} else {
			mMessageCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancels notification id 0, then adds up messageNum across every recent contact of the
	 * current user. Blank counts are skipped, so counts "3", "" and "2" give 5, and an empty list
	 * gives 0. A non-numeric count throws NumberFormatException to the caller.
	 */
	public int LoadData() {
		CommonMethod.CancelNotification(0, getActivity());
		int total = 0;
		RecentContactsDao recenDao = new RecentContactsDao(getActivity());
		List<ModelContacts> myData = recenDao
				.getAllPersons(((BaseActivity) getActivity())
						.getMyApplication().GetUserInfo().getId()
						+ "");
		for (ModelContacts m : myData) {
			if (!TextUtils.isEmpty(m.getMessageNum())) {
				int count = Integer.parseInt(m.getMessageNum());
				total += count;
			}
		}
		return total;
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			((MainActivity) getActivity()).setCurrentFrament(this);
			((MainActivity) getActivity()).updateRedPoint();
		} catch (Exception ex) {
			ExceptionHelper.DealException(getActivity(), ex);
		}
	}

	/**
	 * Asks the crop activity for a square (1:1) crop scaled to 320×320 pixels, returned inline as
	 * a bitmap with request code 3.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

}
