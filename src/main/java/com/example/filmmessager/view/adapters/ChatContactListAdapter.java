/*
 * Adapter that turns a list of ModelContacts into contact rows, each with an avatar, name,
 * last-message text, time and an unread badge. getView reuses recycled rows through the Holder
 * tag, then rebinds every field from the item at that index, so no shown value carries over from
 * an earlier item. setMyData swaps the list but does not call notifyDataSetChanged itself.
 */
package com.example.filmmessager.view.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.chatface.FaceConversionUtil;
import com.example.filmmessager.common.ImageHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.model.ModelContacts;

import java.util.List;

/* 
 * 联系人列表适配器
 */
@SuppressLint({ "ViewHolder", "InflateParams" })
public class ChatContactListAdapter extends BaseAdapter {

	private List<ModelContacts> myData;
	private Context context;

	// Keeps the given list reference, so later changes to that list are seen by getCount and
	// getView.
	public ChatContactListAdapter(Context context, List<ModelContacts> data) {
		this.context = context;
		this.myData = data;
	}

	public void setMyData(List<ModelContacts> data) {
		this.myData = data;
	}

	public List<ModelContacts> getData() {
		return myData;
	}

	@Override
	public int getCount() {

		return myData.size() == 0 ? 0 : myData.size();
	}

	@Override
	public Object getItem(int index) {
		return myData.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		try {
			Holder mHolder;
			// Views are looked up once per inflated row and cached in the tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				mHolder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null);

				mHolder.photoImageView = (ImageView) convertView.findViewById(R.id.photo);
				mHolder.nameView = (TextView) convertView.findViewById(R.id.name);
				mHolder.contentView = (TextView) convertView.findViewById(R.id.content);
				mHolder.timeView = (TextView) convertView.findViewById(R.id.time);
				mHolder.redpoint = (TextView) convertView.findViewById(R.id.redpoint);
				
				convertView.setTag(mHolder);
			}
			else {
				mHolder = (Holder) convertView.getTag();
			}
			
			//新的朋友
			if(myData.get(index).getType().equals("2")){
				// The avatar is chosen in order: types "2" and "3" get fixed icons whatever their
				// image URL, then an empty URL gets a default photo, and only otherwise is the URL
				// loaded.
				mHolder.photoImageView.setImageResource(R.drawable.new_friends);
			}
			else if(myData.get(index).getType().equals("3")){
				mHolder.photoImageView.setImageResource(R.drawable.new_friend_ann);
			}
			else if(TextUtils.isEmpty(myData.get(index).getImgurl())){
				mHolder.photoImageView.setImageResource(R.drawable.new_friend_pho);
			}
			else{
				// Every branch sets the image, which also replaces any picture left on a recycled
				// row.
				new ImageHelper().SetImgToView2(myData.get(index).getImgurl(),
						mHolder.photoImageView, true);
			}
			
			mHolder.nameView.setText(myData.get(index).getName());
			// A null count or the string "0" hides the badge. Any other text, such as "3", is
			// shown as it is at 12sp.
			if (myData.get(index).getMessageNum() == null
					|| myData.get(index).getMessageNum().equals(String.valueOf(0))) {
				mHolder.redpoint.setVisibility(View.GONE);
			} else {
				mHolder.redpoint.setVisibility(View.VISIBLE);
				mHolder.redpoint.setText(myData.get(index).getMessageNum());
				mHolder.redpoint.setTextSize(12);
			}
			
			// The description goes through FaceConversionUtil, and the styled text it returns is
			// shown in place of the plain string.
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(  
                    context, myData.get(index).getDescribe(),false);
			
			mHolder.contentView.setText(spannableString);
			
			mHolder.timeView.setText(myData.get(index).getDate());

		} catch (Exception e) {
			// Errors while binding are reported, and the view is still returned, possibly only
			// partly filled.
			ExceptionHelper.DealException(context, e);
		}
		return convertView;
	}
	
	private class Holder {
		ImageView photoImageView;
		TextView nameView;
		TextView contentView;
		TextView timeView;
		TextView redpoint;
	}
}
