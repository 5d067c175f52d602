/*
 * Binds recent-contact rows into a list: getView inflates or recycles a row, caches its child
 * views in a ViewHolder, and fills the avatar, name, description and unread counter from the
 * ModelContacts at that position. The row's type decides what it does. Types 2 and 3 show a
 * bundled icon and open a MessagesFragment of that type through MainActivity. Any other type loads
 * the contact's image and starts ChatActivity. setDelete shows or hides each row's delete button,
 * whose click removes matching RecentContactsDao records and posts the row position to the Handler
 * given to setmHandler.
 */
package com.example.filmmessager.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.ImageHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.customCtrl.RoundAngleImageView;
import com.example.filmmessager.logic.SQLite.RecentContactsDao;
import com.example.filmmessager.logic.model.ModelContacts;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.ChatActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.fragments.MessagesFragment;

import java.util.List;

public class MessageAdapter extends BaseAdapter{
	private List<ModelContacts> mData;  
	private Context mContext;
	/**
	 * Read on each getView; setDelete triggers no refresh, so a change shows only on rows bound
	 * afterwards.
	 */
	private boolean isDelete;
	/**
	 * Optional receiver for delete clicks; while null the records are still deleted but nothing is
	 * notified.
	 */
	private Handler mHandler;
	public MessageAdapter(List<ModelContacts> mData,Context mContext){
		this.mData = mData;
		this.mContext = mContext;
	}
	/**
	 * A null list counts as empty, so the list draws no rows instead of failing.
	 */
	public int getCount() {  
	//how many items are in the data set represented by this Adapter.  
		return mData!=null?mData.size():0;  
	}  
	public Object getItem(int position) {  
	//get the data item associated with the specified position in the data set.  
		return mData.get(position);  
	}  
	public long getItemId(int position) {   
	//get the row id associated with the specified position in the list.   
		return position;  
	} 
	/**
	 * Kept in the row's tag so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder{
		RoundAngleImageView image;
		TextView mName;
		TextView mTrends;
		TextView mDot;
		RelativeLayout mRoot;
		ImageView mBtnDelete;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder mViewHolder;
			if(convertView==null){
				convertView= LayoutInflater.from(mContext).inflate(R.layout.item_self_messages, null);
				mViewHolder = new ViewHolder();
				mViewHolder.image = (RoundAngleImageView)convertView.findViewById(R.id.mIconImage);
				mViewHolder.mName = (TextView)convertView.findViewById(R.id.mUserName);
				mViewHolder.mTrends = (TextView)convertView.findViewById(R.id.mTrendTextView);
				mViewHolder.mDot = (TextView)convertView.findViewById(R.id.mCounter);
				mViewHolder.mRoot = (RelativeLayout)convertView.findViewById(R.id.mViewItem);
				mViewHolder.mBtnDelete = (ImageView)convertView.findViewById(R.id.mImgDelete);
				convertView.setTag(mViewHolder);
			}
			else{
				mViewHolder = (ViewHolder)convertView.getTag();
			}
			// Even positions (0, 2, 4) get the tinted colour and odd ones transparent; both
			// branches set it because a recycled row keeps the colour of its last position.
			if (position%2==0){  
	            convertView.setBackgroundColor(Color.parseColor("#2fffffff")); 
	        }else{
	        	convertView.setBackgroundColor(Color.TRANSPARENT); 
	        }
			final ImageHelper helper = new ImageHelper();
			
			// One Intent is built per bind, already carrying the signed-in user's id; only the
			// default-type click adds friend extras and starts it. A Context that is not a
			// BaseActivity throws here into the catch below.
			final Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("HostId", ((BaseActivity)mContext).getMyApplication().GetUserInfo().getId());
			// Every non-null row gets its views, listeners and delete button bound; the counter
			// shows only a message count above 0.
			if(mData.get(position)!=null){
				// The count is a string: empty or "0" hides the counter and "3" shows it. A
				// non-numeric value throws NumberFormatException, which the catch handles, leaving
				// the row partly bound.
				if(!TextUtils.isEmpty(mData.get(position).getMessageNum()) && Integer.parseInt(mData.get(position).getMessageNum())>0)
					mViewHolder.mDot.setVisibility(View.VISIBLE);
				else
					mViewHolder.mDot.setVisibility(View.GONE);
				// The type string must parse as an int, e.g. "2" selects the first case; any value
				// other than 2 or 3 falls to default.
				switch(Integer.parseInt(mData.get(position).getType())){
				case 2:
					@SuppressWarnings("deprecation")
					Bitmap b2 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_tab_self_h);
					// Decodes the bundled tab icon again on every bind and rounds its corners
					// before showing it.
					mViewHolder.image.setImageBitmap(helper.getRoundedCornerBitmap(b2)); 					
					mViewHolder.mName.setText(mData.get(position).getName());
					mViewHolder.mTrends.setText(mData.get(position).getDescribe());	
					mViewHolder.mDot.setText(mData.get(position).getMessageNum());
					mViewHolder.mRoot.setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							// Swaps the current screen for a MessagesFragment of type 2; the
							// Context must be a MainActivity for this cast.
							MessagesFragment newFragment = new MessagesFragment();
							newFragment.setType(2);
							((MainActivity) mContext).replaceFragment(newFragment); 
						}
					});
					break;
				case 3:
					@SuppressWarnings("deprecation")
					Bitmap b3 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_tab_self_h);
					mViewHolder.image.setImageBitmap(helper.getRoundedCornerBitmap(b3)); 
					mViewHolder.mName.setText(mData.get(position).getName());
					mViewHolder.mTrends.setText(mData.get(position).getDescribe());
					mViewHolder.mDot.setText(mData.get(position).getMessageNum());
					mViewHolder.mRoot.setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							MessagesFragment newFragment = new MessagesFragment();
							newFragment.setType(3);
							((MainActivity) mContext).replaceFragment(newFragment); 
						}
					});
					break;
				default:
					// Default rows load the contact's image URL into the avatar instead of a
					// bundled icon.
					helper.SetImgThumToView(mData.get(position).getImgurl(), mViewHolder.image, true);
					mViewHolder.mName.setText(mData.get(position).getName());
					mViewHolder.mTrends.setText(mData.get(position).getDescribe());
					mViewHolder.mDot.setText(mData.get(position).getMessageNum());
					mViewHolder.mRoot.setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							// position is captured, so the click reads whichever item sits at that
							// index when tapped.
							intent.putExtra("NickName", mData.get(position).getName());
							intent.putExtra("FriendProfilePicture", mData.get(position).getImgurl());
							// Personid must parse as an int or the click throws; this path sends
							// type 1.
							intent.putExtra("FriendId", Integer.parseInt(mData.get(position).getPersonid()));
							intent.putExtra("type", 1);
							mContext.startActivity(intent);
						}
					});
					break;
				}
				// Set both ways so a recycled row does not keep the button state of its previous
				// use.
				if(isDelete){
					mViewHolder.mBtnDelete.setVisibility(View.VISIBLE);
				}else{
					mViewHolder.mBtnDelete.setVisibility(View.GONE);
				}
				mViewHolder.mBtnDelete.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						RecentContactsDao reDao = new RecentContactsDao(mContext);
						// Matches records on the user's id as a string, the row's person id and
						// its type, then deletes each by message id; a null or empty result
						// deletes nothing.
						List<ModelContacts> lmc = reDao.find(((BaseActivity)mContext).getMyApplication().GetUserInfo().getId()+"", mData.get(position).getPersonid(), mData.get(position).getType());
						if(lmc!=null&&lmc.size()!=0){
							for(ModelContacts mc:lmc){
								reDao.delete(mc.getMessageid());
							}
						}
						// This adapter does not remove the row from mData; the position in obj
						// identifies the row to the handler.
						Message msg = new Message();
						msg.obj=position;
						if(mHandler != null)
							mHandler.sendMessage(msg);
					}
				});
			}
		} catch (Exception e) {
			// Any binding failure is handed on, and the possibly half-filled, or still null,
			// convertView is returned.
			ExceptionHelper.DealException(mContext, e);
		}
		return convertView;
	}  
	public void setDelete(boolean isDelete){
		this.isDelete=isDelete;
	}
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
  
}
