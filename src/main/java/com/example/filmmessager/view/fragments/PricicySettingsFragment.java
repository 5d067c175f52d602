/*
 * Shows the signed-in member's privacy options as six check boxes, loads their current values from
 * the member web API on a worker thread, and saves edited values back the same way. Each worker
 * reports through one of three handlers. Each handler closes the wait dialog, then fills the
 * boxes, shows a success toast, or shows a failure toast. The loaded member reaches the UI side
 * through the mModel field, which the worker sets before messaging initHandler. Four of the boxes
 * act as a single choice of who may add the member as a friend.
 */
package com.example.filmmessager.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.webapi.MemberWebapi;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.ModelUserUpdate;

public class PricicySettingsFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Set only by the load worker in init() and read only in initHandler, after the worker has
	 * stored it.
	 */
	private ModelMember mModel;
	private CheckBox mIsAllowAnyone;
	private CheckBox mIsAllowMale;
	private CheckBox mIsAllowFemale;
	private CheckBox mIsAllowNone;
	private CheckBox mNotShowPosition;
	private CheckBox mOrderByDistance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_self_privicysettings,
				container, false);
		try {
			
			// Empties the activity's content frame before this view is returned; the cast requires
			// the host activity to be MainActivity.
			FrameLayout realtabcontent = (FrameLayout) ((MainActivity)getActivity())
					.findViewById(R.id.realtabcontent);
			realtabcontent.removeAllViews();
			
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}

			((MainActivity) getActivity())
					.showHideLeftBtn(View.GONE, "返回", null);
			((MainActivity) getActivity()).showHideLeftImage(View.VISIBLE,
					0, this);
			((MainActivity) getActivity()).showHideRightBtn(View.GONE, "保存",
					null);
			((MainActivity) getActivity()).showHideRightImage(
					View.VISIBLE, R.drawable.icon_header_checked, this);
			(( MainActivity)getActivity()).setTitle("隐私设置");
			
			// These lookups must run before init(), because initHandler writes loaded values into
			// these boxes.
			mIsAllowAnyone=(CheckBox)view.findViewById(R.id.mAllowAnyone);
			mIsAllowMale=(CheckBox)view.findViewById(R.id.mAllowMale);
			mIsAllowFemale=(CheckBox)view.findViewById(R.id.mAllowFemale);
			mIsAllowNone=(CheckBox)view.findViewById(R.id.mAllowNone);
			mNotShowPosition=(CheckBox)view.findViewById(R.id.mNotShowPosition);
			mOrderByDistance=(CheckBox)view.findViewById(R.id.mOrderByDistance);
			
			// The four friend-permission boxes route clicks to onClick, which keeps them
			// exclusive; mOrderByDistance also routes there but reaches the default branch.
			mIsAllowAnyone.setOnClickListener(this);
			mIsAllowMale.setOnClickListener(this);
			mIsAllowFemale.setOnClickListener(this);
			mIsAllowNone.setOnClickListener(this);
			mOrderByDistance.setOnClickListener(this);
			// Starts the asynchronous load; the view is returned before any values arrive.
			init();
		} catch (Exception e) {
			// Any setup exception goes to ExceptionHelper, and the view is still returned.
			ExceptionHelper.DealException(getActivity(), e);
		}

		return view;
	}

	/**
	 * Shows a wait dialog unless one is open, then fetches the member whose id is taken from the
	 * user cached in the application object. A result with id 0, or a NullPointerException on the
	 * way, goes to the failure handler; only a non-zero id stores the model and messages
	 * initHandler.
	 */
	private void init() {
		if (!CommonMethod.IsDialogShowing()) {
			CommonMethod.ShowMyDialog(getActivity(),
					ConstValues.DialogType.wait);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Gives this worker its own Looper; the handlers below still deliver to the thread
				// that created them.
				Looper.prepare();
				try {
					MemberWebapi apis = new MemberWebapi();
					ModelMember mMember= apis.GetModel(((BaseActivity) getActivity())
							.getMyApplication().GetUserInfo().getId());
					
					if (mMember.getId() != 0) {
						// Assigned before the message is sent, so initHandler reads the freshly
						// loaded model.
						mModel=mMember;
						initHandler.sendEmptyMessage(0);
					} else {
						showErrorHandler.sendEmptyMessage(0);
					}
				} catch (NullPointerException e) {
					showErrorHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Handles the header's back and confirm images and the four friend-permission boxes; any
	 * exception is passed to ExceptionHelper.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnImageLeft:
				// The back image returns to the previous fragment on the back stack.
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.btnImageRight:
				// Sets the new flags on the cached user object, then builds a string-valued update
				// request from the same boxes plus profile fields copied from the cached user.
				final ModelMember mm= ((BaseActivity) getActivity()).getMyApplication().GetUserInfo();
				mm.setAlowAddFriend(mIsAllowNone.isChecked()?true:false);
				mm.setAlowAnyOneAddFriend(mIsAllowAnyone.isChecked()?true:false);
				mm.setAlowManFriend(mIsAllowMale.isChecked()?true:false);
				mm.setAlowWoManFriend(mIsAllowFemale.isChecked()?true:false);
				mm.setNearIsShowInfo(mNotShowPosition.isChecked()?true:false);
				mm.setShowStyleByDistance(mOrderByDistance.isChecked()?true:false);
				// Sorting is a two-way choice: a checked box gives by-distance true and by-time
				// false, an unchecked box the reverse.
				mm.setShowStyleByTime(mOrderByDistance.isChecked()?false:true);
				final ModelUserUpdate muu=new ModelUserUpdate();
				// Each flag is sent as the string form of a boolean, "true" or "false".
				muu.setbAlowAddFriend(String.valueOf(mIsAllowNone.isChecked()));
				muu.setbAlowAnyOneAddFriend(String.valueOf(mIsAllowAnyone.isChecked()));
				muu.setbAlowManFriend(String.valueOf(mIsAllowMale.isChecked()));
				muu.setbAlowWoManFriend(String.valueOf(mIsAllowFemale.isChecked()));
				muu.setbNearIsShowInfo(String.valueOf(mNotShowPosition.isChecked()));
				muu.setbShowStyleByDistance(String.valueOf(mOrderByDistance.isChecked()));
				muu.setbShowStyleByTime(String.valueOf(mOrderByDistance.isChecked()?false:true));
				muu.setiIsAlow(String.valueOf(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getIsAlow()));
				muu.setiIsOnline(String.valueOf(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getIsOnline()));
				muu.setiSex(String.valueOf(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getSex()));
				muu.setBirthday(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getBirthday());
				muu.setNickName(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getNickName());
				muu.setBZ(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getBZ());
				// Closes any open dialog first, so only one wait dialog is shown during the save.
				if (CommonMethod.IsDialogShowing()) {
					CommonMethod.CloseDialog();
				}
				CommonMethod.ShowMyDialog(getActivity(),
						ConstValues.DialogType.wait);
				new Thread(new Runnable() {

					@Override
					public void run() {
						Looper.prepare();
						try {
							MemberWebapi apis = new MemberWebapi();
							// setLoginInfo is called only when the update returns true; a false
							// result or a NullPointerException shows the failure toast instead.
							if (apis.upDateModel1(mm.getId(),muu)) {
								((BaseActivity) getActivity()).getMyApplication().setLoginInfo(mm);
								mHandler.sendEmptyMessage(0);
							} else {
								showErrorHandler.sendEmptyMessage(0);
							}
						} catch (NullPointerException e) {
							showErrorHandler.sendEmptyMessage(0);
						}
					}
				}).start();
				break;
			// checking one friend-permission option clears the other three
			case R.id.mAllowAnyone:
				// The others are cleared only when this box was just checked. Unchecking leaves
				// the rest unchanged, so all four boxes can end up unchecked.
				if(mIsAllowAnyone.isChecked()){
					mIsAllowMale.setChecked(false);
					mIsAllowFemale.setChecked(false);
					mIsAllowNone.setChecked(false);
				}
				break;
			case R.id.mAllowMale:
				if(mIsAllowMale.isChecked()){
					mIsAllowAnyone.setChecked(false);
					mIsAllowFemale.setChecked(false);
					mIsAllowNone.setChecked(false); 
				}
				break;
			case R.id.mAllowFemale:
				if(mIsAllowFemale.isChecked()){
					mIsAllowAnyone.setChecked(false);
					mIsAllowMale.setChecked(false);
					mIsAllowNone.setChecked(false);
				}
				break;
			case R.id.mAllowNone:
				if(mIsAllowNone.isChecked()){
					mIsAllowAnyone.setChecked(false);
					mIsAllowMale.setChecked(false);
					mIsAllowFemale.setChecked(false);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);
		}
	}

	/**
	 * Success path for the save: closes the wait dialog and shows a success toast. It is created
	 * at field initialisation, so it delivers on the thread that constructed the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);

				if (CommonMethod.IsDialogShowing()) {
					CommonMethod.CloseDialog();
				}
				CommonMethod.ShowMyToast(getActivity(), "操作成功！");
				

			} catch (Exception e) {
				ExceptionHelper.DealException(getActivity(), e);
			}
		}

	};
	/**
	 * Shared failure path for both the load and the save.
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

            } catch (Exception e) {
                ExceptionHelper.DealException(getActivity(), e);
            }
        }

    };
    /**
     * Copies the loaded mModel into the check boxes once the load succeeds.
     */
    private Handler initHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                if (CommonMethod.IsDialogShowing()) {
                    CommonMethod.CloseDialog();
                }
                
                mIsAllowAnyone.setChecked(mModel.isAlowAnyOneAddFriend());
                mIsAllowMale.setChecked(mModel.isAlowManFriend());
                mIsAllowFemale.setChecked(mModel.isAlowWoManFriend());
                mIsAllowNone.setChecked(mModel.isAlowAddFriend());
                mNotShowPosition.setChecked(mModel.isNearIsShowInfo());
                mOrderByDistance.setChecked(mModel.isShowStyleByDistance());
                // Replaces the value just set from by-distance with the inverse of by-time. If the
                // two stored flags disagree, by-time decides the box.
                mOrderByDistance.setChecked(mModel.isShowStyleByTime()?false:true);
                
            } catch (Exception e) {
                ExceptionHelper.DealException(getActivity(), e);
            }
        }

    };
	

}
