/*
 * Shows a friend list in which each row has a remark button revealed by a left swipe and opens a
 * popup menu on a tap. getView fills each row and attaches two listeners. The remark button opens
 * a text dialog; confirming it sends the relationship with the new remark to the web API on a
 * worker thread. An AnimateTouchListener tracks drags to open or close the button. A successful
 * save reports back through mRemarkHandler, which writes the remark into the row's model (the BZ
 * field) and refreshes the list.
 */
package com.example.filmmessager.view.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.ImageHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.customCtrl.CustomTextView;
import com.example.filmmessager.customCtrl.SelectpicPopupWindow;
import com.example.filmmessager.logic.model.ModelMemberRelationship;
import com.example.filmmessager.logic.webapi.MemberRelationshipWebapi;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.NearByModel;

import java.util.List;

public class FriendAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getCount reports 0 rows.
	 */
	private List<NearByModel> mData = null;
	private Context mContext;

	public FriendAdapter(Context context, List<NearByModel> data) {
		mData = data;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		if (mData != null) {
			return mData.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder mViewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_main_friends, null);

				mViewHolder = new ViewHolder();
				mViewHolder.image = (ImageView) convertView
						.findViewById(R.id.mIconImage);
				mViewHolder.mCounter = (TextView) convertView
						.findViewById(R.id.mCounter);
				mViewHolder.mName = (TextView) convertView
						.findViewById(R.id.mUserName);
				mViewHolder.mTrends = (TextView) convertView
						.findViewById(R.id.mTrendTextView);
				mViewHolder.mBtnRemark = (CustomTextView) convertView
						.findViewById(R.id.mBtnRemark);
				mViewHolder.mRoot = (RelativeLayout) convertView
						.findViewById(R.id.mViewItem);

				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// Even positions get a translucent white background and odd ones a transparent one.
			// Both branches set a color because a recycled view keeps its previous background.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.parseColor("#2fffffff"));
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			ImageHelper helper = new ImageHelper();
			helper.SetImgThumToView(mData.get(position).getHeadImageUrl(),
					mViewHolder.image, false);
			// For example, BZ "Amy" with nickname "amy88" shows "Amy (amy88)". A null or empty BZ
			// shows the nickname alone.
			if (!TextUtils.isEmpty(mData.get(position).getBZ())) {
				mViewHolder.mName.setText(mData.get(position).getBZ() + " ("
						+ mData.get(position).getNickName() + ")");
			} else {
				mViewHolder.mName.setText(mData.get(position).getNickName());
			}

			// The counter view is shown only for rows whose sortId is -1.
			if (mData.get(position).getSortId() != -1) {
				mViewHolder.mCounter.setVisibility(View.GONE);
			} else {
				mViewHolder.mCounter.setVisibility(View.VISIBLE);
			}

			mViewHolder.mTrends.setText(mData.get(position).getNewSignature());
			
			mViewHolder.mBtnRemark.setOnClickListener(new View.OnClickListener() {
				// The listener keeps the dialog in a field so the negative button's inner class
				// can reach it.
				AlertDialog dialog;

				@Override
				public void onClick(View v) {

					final EditText et = new EditText(mContext);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle("请输入备注名称");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setView(et);
					// This dialog is replaced below once the buttons are set. The negative button
					// reads the field at click time, so it dismisses the dialog that is actually
					// shown.
					dialog = builder.create();

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									// The remark text is read when the confirm button is clicked,
									// not when the dialog opens.
									final String mRemark = et.getText()
											.toString();

									new Thread(new Runnable() {

										@Override
										public void run() {
											// Gives the worker thread a Looper before anything on
											// it may need one.
											Looper.prepare();

											try {
												MemberRelationshipWebapi webapis = new MemberRelationshipWebapi();
												ModelMemberRelationship mrelation = new ModelMemberRelationship();
												mrelation.setRemark(mRemark);
												mrelation
														.setAddUserId(mData
																.get(position)
																.getAddUserId());
												mrelation
														.setFilmUserId(mData
																.get(position)
																.getFilmUserId());
												mrelation.setIsFriend(1);

												// Fill in the current user on whichever side of the relationship is missing
												if (mrelation.getAddUserId() == 0) {
													// If both ids are nonzero, neither is changed; if
													// both are 0, only AddUserId is filled with the
													// current user.
													mrelation
															.setAddUserId(((BaseActivity) mContext)
																	.getMyApplication()
																	.GetUserInfo()
																	.getId());
												} else if (mrelation
														.getFilmUserId() == 0) {
													mrelation
															.setFilmUserId(((BaseActivity) mContext)
																	.getMyApplication()
																	.GetUserInfo()
																	.getId());
												}

												ModelMemberRelationship mr = webapis
														.AddModel(mrelation);
												// An id of 0 from AddModel counts as not saved; in
												// that case nothing is sent and the row keeps its
												// old name.
												if (mr.getId() != 0) {
													Message msg = new Message();
													// arg1 carries the row index and obj the remark,
													// which mRemarkHandler unpacks in the same order.
													msg.arg1 = position;
													msg.obj = mRemark;

													mRemarkHandler
															.sendMessage(msg);
												}

											} catch (Exception e) {
												ExceptionHelper.DealException(
														mContext, e);
											}

										}
									}).start();

								}

							});

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									dialog.dismiss();
								}
							});

					dialog = builder.create();
					dialog.show();

				}
			});
		
			// The row's FilmUserId is passed to the touch listener as the id that the popup menu
			// receives.
			int target = mData.get(position).getFilmUserId();
			// The remark button starts closed and unclickable on every bind. Only a left drag past
			// 50 makes it clickable.
			mViewHolder.mBtnRemark.setClickable(false);
			mViewHolder.mBtnRemark.setCurrentWidth(0);
			// A fresh listener on every bind means drag state from the view's previous position
			// never carries over.
			convertView.setOnTouchListener(new AnimateTouchListener(
					convertView, position, mData.get(position).getHeadImageUrl(), mData.get(position).getNickName(), target,mData.get(position).getSortId()));
		} catch (Exception e) {
			ExceptionHelper.DealException(mContext, e);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView mName;
		TextView mExtraName;
		TextView mTrends;
		CustomTextView mBtnRemark;
		TextView mCounter;
		RelativeLayout mRoot;
	}

	/**
	 * Tracks one row's horizontal drag. It widens the remark button as the finger moves left and,
	 * on release or cancel, snaps it to fully open (width) or closed (0). isDisplay records
	 * whether the button is open.
	 */
	private class AnimateTouchListener implements View.OnTouchListener {
		private View mConvertView;
		private int mPosition;
		float originX = 0.0f;
		float distanceX = 0.0f;
		private CustomTextView mRemarkView;
		private boolean isDisplay;
		private String mImageUrl;
		private int mId;
		private String mNickName;
		private int sortId;
		
		/**
		 * Width of the fully open remark button; half of it (100) is the snap threshold.
		 */
		private int width;

		public AnimateTouchListener(View view, int positon, String imageUrl, String nickName, int id, int sortId) {
			this.mConvertView = view;
			this.mRemarkView = (CustomTextView) view
					.findViewById(R.id.mBtnRemark);
			this.mPosition = positon;

			this.mImageUrl = imageUrl;
			this.mNickName = nickName;
			this.mId = id;
			this.sortId = sortId;
			this.isDisplay = false;
			this.width = 200;
		}

		@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				originX = event.getX();
				distanceX = 0;
				break;
			case MotionEvent.ACTION_UP:
				
				// A near-stationary touch counts as a tap and opens the popup menu
				if(event.getX()-originX > -10 && event.getX()-originX <= 10)
				{
					   // The popup is anchored two thirds across the row and shifted 80 pixels up.
					   // The snap check below still runs after a tap.
					   SelectpicPopupWindow menuWindow = new SelectpicPopupWindow((MainActivity)mContext, null,2);
			             
			            menuWindow.setmImageUrl(mImageUrl);
						menuWindow.setmNickName(mNickName);
						menuWindow.setmId(mId);
						menuWindow.setmSortId(sortId);
			            menuWindow.showAsDropDown(mConvertView, mConvertView.getWidth()*2/3, -80);
	                        
				}
				
				// Snap the remark button fully open or closed
				if (mRemarkView.getCurrentWidth() == width) {
					isDisplay = true;
				} else if (mRemarkView.getCurrentWidth() > width / 2) {
					// Example: a 120-pixel left drag leaves the width at 120, which is above 100,
					// so the button snaps to 200. An 80-pixel drag snaps it back to 0.
					mRemarkView.setCurrentWidth(width);
					mRemarkView.postInvalidate();
					isDisplay = true;
				} else {
					mRemarkView.setCurrentWidth(0);
					mRemarkView.postInvalidate();
					isDisplay = false;
				}
				break;
			// The list took over the gesture (a scroll): the row snaps as on ACTION_UP, but a
			// cancel is no tap, so no popup opens.
			case MotionEvent.ACTION_CANCEL:
				
				Log.v("ACTION_UP", "ACTION_UP");
				
				if (mRemarkView.getCurrentWidth() == width) {
					isDisplay = true;
					Log.v("ACTION_UP", "==");
				} else if (mRemarkView.getCurrentWidth() > width / 2) {
					mRemarkView.setCurrentWidth(width);
					mRemarkView.postInvalidate();
					Log.v("ACTION_UP", " >");
					isDisplay = true;
				} else {
					mRemarkView.setCurrentWidth(0);
					mRemarkView.postInvalidate();
					Log.v("ACTION_UP", " <");
					isDisplay = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Drag distance from the ACTION_DOWN point; negative means leftward.
				float mx = event.getX() - originX;
				// While open, leftward moves are ignored. A rightward move (mx >= 0) sets the
				// width to 0 or below, so the next release closes the button.
				if (!isDisplay || mx >= 0) {
					if (distanceX < 100) {
						// The width comes from the previous move's distanceX, so it lags one event
						// behind the finger.
						mRemarkView.setCurrentWidth((int) -distanceX);
						mRemarkView.postInvalidate();
					}

					distanceX = mx;
					
						// The button becomes clickable only while the finger is more than 50
						// pixels left of where it went down.
						if(distanceX < - 50){
							mRemarkView.setClickable(true);
						}
						else{
							mRemarkView.setClickable(false);
						}
					
				}
				break;
			default:
				break;
			}
			// Consumes every event, so this listener sees the whole gesture and the row's own
			// onTouchEvent never runs.
			return true;
		}

	}

	/**
	 * Bound to the thread that constructs the adapter. Rebinding after setBZ makes the row's name
	 * read "remark (nickname)".
	 */
	private Handler mRemarkHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String remark = (String) msg.obj;
			int position = msg.arg1;
			mData.get(position).setBZ(remark);
			notifyDataSetChanged();
		}

	};
}
