/*
 * Popup whose content depends on type. Type 1 shows take-photo, pick-photo and cancel buttons and
 * forwards the first two to the caller's listener. Type 2 shows chat, friend-circle and send
 * buttons, handled by RootViewClickEvent. Only 1 and 2 inflate a layout. For type 2, call the
 * setters before any click, since the handler reads mId, mNickName, mImageUrl and mSortId to build
 * its intent or fragment. The context must be a MainActivity, because both the constructor and the
 * click handler cast it.
 */
package com.example.filmmessager.customCtrl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.example.filmmessager.R;
import com.example.filmmessager.view.activities.ChatActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.fragments.FriendDetailFragment;
import com.example.filmmessager.view.fragments.TicketEditFragment;

public class SelectpicPopupWindow extends PopupWindow {

	private Context mContext;
	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	private View mMenuView;
	//Friends
	private int mId;
	private String mImageUrl;
	private String mNickName;
	private int mSortId;

	public SelectpicPopupWindow(Activity context, OnClickListener itemsOnClick, int type) {
		super(context);
		this.mContext = context;

		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		// The context must be a MainActivity for this cast to succeed; the display supplies the
		// width used for type 2.
		Display display = ((MainActivity)mContext).getWindowManager().getDefaultDisplay();
		
		if(type==1){
			mMenuView = inflater.inflate(R.layout.dialog_self_head, null);
			
			btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
	       	String mTextTake ="拍照(可以获得V认证标识)";
	       	SpannableString ss = new SpannableString(mTextTake);
	    	//Show first id text(拍照) color & size
	       	ss.setSpan(new ForegroundColorSpan(Color.parseColor("#858C96")), 0, 2,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	       	// Characters 0 to 2 keep the first colour. From index 2 to the end (the label has 13
	       	// characters, so 2 to 13), the text takes a second colour and a 30-pixel size, so the
	       	// bracketed note reads smaller than the action word.
	       	ss.setSpan(new ForegroundColorSpan(Color.parseColor("#c3c6ce")), 2, mTextTake.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	       	ss.setSpan(new AbsoluteSizeSpan(30), 2, mTextTake.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	       	btn_take_photo.setText(ss);
	       	
			btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
			btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
			// 取消按钮
			btn_cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 销毁弹出框
					dismiss();
				}
			});
			// 设置按钮监听
			btn_pick_photo.setOnClickListener(itemsOnClick);
			// Both action buttons share itemsOnClick, so the caller tells them apart by view id;
			// neither click dismisses the popup here.
			btn_take_photo.setOnClickListener(itemsOnClick);

			this.setWidth(LayoutParams.FILL_PARENT);
			}
		else if(type==2){
			mMenuView = inflater.inflate(R.layout.dialog_friend_bottompopup, null);
			// 设置按钮监听
			ImageButton btn_chat = (ImageButton) mMenuView.findViewById(R.id.btnChat);
			ImageButton btn_friendcircle = (ImageButton) mMenuView.findViewById(R.id.btnFCircle);
			ImageButton btn_invite = (ImageButton) mMenuView.findViewById(R.id.btnFSend);
			
			// Each button gets its own RootViewClickEvent, and each one dispatches on the clicked
			// view's id.
			btn_chat.setOnClickListener(new RootViewClickEvent());
			btn_friendcircle.setOnClickListener(new RootViewClickEvent());
			btn_invite.setOnClickListener(new RootViewClickEvent());
			// A third of the display width, for example 360 px on a 1080 px screen; type 1 instead
			// fills the parent width.
			setWidth(display.getWidth()/3);			
		}

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//outside can't touch
		this.setOutsideTouchable(false);
	}
	
	/**
	 * These values are read only by RootViewClickEvent; unset ints stay 0 and unset strings stay
	 * null.
	 */
	public void setmId(int mId) {
		this.mId = mId;
	}


	public void setmImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}


	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public void setmSortId(int mSortId) {
		this.mSortId = mSortId;
	}

	/**
	 * Handles the type 2 buttons by id and dismisses the popup after any click, including ids it
	 * does not match.
	 */
	private class RootViewClickEvent implements android.view.View.OnClickListener {
		
		@Override
		public void onClick(View v) {

			Intent intent;
			switch (v.getId()) {
			case R.id.btnChat: {
					intent = new Intent(mContext, ChatActivity.class);
					// pass current user id to chat
					intent.putExtra("HostId", ((MainActivity)mContext).getMyApplication().GetUserInfo().getId());
					intent.putExtra("FriendId", mId);
					intent.putExtra("NickName", mNickName);
					intent.putExtra("FriendProfilePicture", mImageUrl);
					mContext.startActivity(intent);
					}
					break;
			case R.id.btnFCircle:
					// Builds the friend detail fragment from the stored fields and lets
					// MainActivity swap it in.
					FriendDetailFragment newFragment = new FriendDetailFragment();

					newFragment.setmImageUrl(mImageUrl);
					newFragment.setmTargetId(mId);
					newFragment.setmNickName(mNickName);
					newFragment.setSortId(mSortId);
					((MainActivity)mContext).replaceFragment(newFragment);
					break;
			case R.id.btnFSend: 
					// The ticket edit fragment needs only the target member id.
					TicketEditFragment newFragment2 = new TicketEditFragment();
					newFragment2.setUserId(mId);
					((MainActivity)mContext).replaceFragment(newFragment2);
					break;
				default:
					break;
			}
			dismiss();
		}
	}

}
