/*
 * Fills nearby-user rows: getView binds the avatar, name, signature, gender icon and a line of tag
 * labels from the NearByModel at each position, reusing rows through a tagged ViewHolder. Tags
 * become one TextView each, added until the next would pass a width limit taken from the screen.
 * Tapping a row opens NearByDetailFragment for that user's id through MainActivity, so the Context
 * must be a MainActivity.
 */
package com.example.filmmessager.view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.ImageHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.customCtrl.RoundAngleImageView;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.fragments.NearByDetailFragment;
import com.example.filmmessager.view.models.NearByModel;

import java.util.List;

public class NearByAdapter extends BaseAdapter{
	private List<NearByModel> mData;  
	private Context mContext; 
	public NearByAdapter(Context mContext,List<NearByModel> mData){
		this.mData = mData;
		this.mContext = mContext;
	}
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
	class ViewHolder{
		RoundAngleImageView image;
		TextView mCounter;
		TextView mName;
		TextView mTrends;
		ImageView mGender;
		LinearLayout mTags;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder mViewHolder;
			if(convertView==null){
				convertView= LayoutInflater.from(mContext).inflate(R.layout.item_main_nearby, null);
				mViewHolder = new ViewHolder();
				mViewHolder.image = (RoundAngleImageView)convertView.findViewById(R.id.mIconImage);
				mViewHolder.mCounter = (TextView)convertView.findViewById(R.id.mCounter);
				mViewHolder.mName = (TextView)convertView.findViewById(R.id.mUserName);
				mViewHolder.mTrends = (TextView)convertView.findViewById(R.id.mTrendTextView);
				mViewHolder.mGender = (ImageView)convertView.findViewById(R.id.mGenderImageView);
				mViewHolder.mTags = (LinearLayout)convertView.findViewById(R.id.mTags);
				convertView.setTag(mViewHolder);
			}
			else{
				mViewHolder = (ViewHolder)convertView.getTag();
			}
			// Both colours are set because a recycled row keeps the background of its last
			// position.
			if (position%2==0){  
	            convertView.setBackgroundColor(Color.parseColor("#2fffffff")); 
	        }else{
	        	convertView.setBackgroundColor(Color.TRANSPARENT); 
	        }
			ImageHelper helper = new ImageHelper();
			helper.SetImgThumToView(mData.get(position).getHeadImageUrl(), mViewHolder.image, false);
			// The counter shows only for items whose sortId is -1; any other value hides it.
			if(mData.get(position).getSortId()!=-1)
				mViewHolder.mCounter.setVisibility(View.GONE);
			else
				mViewHolder.mCounter.setVisibility(View.VISIBLE); 
			mViewHolder.mName.setText(mData.get(position).getNickName());
			mViewHolder.mTrends.setText(mData.get(position).getNewSignature());
			// Sex 1 picks the male icon; every other value shows the female icon.
			if(mData.get(position).getSex()!=1)
				mViewHolder.mGender.setImageResource(R.drawable.icon_female);
			else
				mViewHolder.mGender.setImageResource(R.drawable.icon_male);
			// Cleared first because a recycled row still holds the previous user's tag views.
			mViewHolder.mTags.removeAllViews();
			if(!TextUtils.isEmpty(mData.get(position).getTag())){
				// A tag string made only of separators, such as ";;", splits into zero parts and
				// adds no tags.
				if(mData.get(position).getTag().split(";").length>0){
					int screenwidth = ((MainActivity)mContext).getWindowManager()
							.getDefaultDisplay().getWidth()-150;
					// Starts from the avatar's measured width, which is 0 on a row not yet laid
					// out.
					int widthSum = mViewHolder.image.getMeasuredWidth();  
					for(String s:mData.get(position).getTag().split(";")){
						TextView tv = new TextView(mContext);
						tv.setTextColor(Color.parseColor("#c5c9d2"));
						tv.setText(s);
						tv.setTextSize(12);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(3, 0, 0, 0);
						tv.setLayoutParams(lp);
						Paint paint = new Paint();
						paint.setTextSize(tv.getTextSize());
						// Measured with the TextView's pixel text size so it matches the drawn
						// label; 35 px more is counted per tag.
						float text_width = paint.measureText(s);
						tv.setBackgroundResource(R.drawable.bg_nearby_tags);
						//break when can not be on the same line
						if(widthSum+text_width+35<screenwidth-120){
							mViewHolder.mTags.addView(tv);
							widthSum+=text_width+35;
						}
						else
							break;
					}
				}
			}
			convertView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					NearByDetailFragment newFragment = new NearByDetailFragment();
					// Reads the item at position when tapped, so the id comes from whatever the
					// list holds then.
					newFragment.setmTargetId(mData.get(position).getId());
					((MainActivity) mContext).replaceFragment(newFragment); 
				}
			});
		} catch (Exception e) {
			ExceptionHelper.DealException(mContext, e);
		}
		return convertView;
	}  
  
}
