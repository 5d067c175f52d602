/*
 * Renders a user's trend posts under a header. Position 0 returns the header view set through
 * setmSequenceView. Every other position inflates or reuses a row that shows the poster's avatar,
 * the title, and a grid of pictures split from a comma-separated string.
 */
package com.example.filmmessager.view.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.ImageHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.customCtrl.NoScrollGridView;
import com.example.filmmessager.customCtrl.RoundAngleImageView;
import com.example.filmmessager.logic.model.ModelShared;

import java.util.Arrays;
import java.util.List;

public class UserTrendsAdapter extends BaseAdapter{
	/**
	 * Static, so every instance shares one header and setting it on any adapter replaces it for
	 * all; until set, position 0 returns null.
	 */
	private static View mSequenceView;
	private List<ModelShared> mData;  
	private Context mContext; 
	public UserTrendsAdapter(Context mContext,List<ModelShared> mData){
		this.mData = mData;
		this.mContext = mContext;
	}
	public int getCount() {  
	//how many items are in the data set represented by this Adapter.  
		return mData!=null&&mData.size()!=0?mData.size():0;  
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
		RoundAngleImageView mUserIcon;
		TextView mTrendContent;
		NoScrollGridView mTrendPhotoes;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// The header takes position 0 without binding mData.get(0), so that item's content is
			// not shown.
			if(position==0)
				return mSequenceView;
			ViewHolder mViewHolder;
			// Reuse needs a tag as well as a view, because a recycled view may be the header,
			// which this code never tags.
			if(convertView!=null&&convertView.getTag()!=null){
				mViewHolder = (ViewHolder)convertView.getTag();
			}
			else{
				convertView= LayoutInflater.from(mContext).inflate(R.layout.item_main_nearby_trends, null);
				mViewHolder = new ViewHolder();
				mViewHolder.mUserIcon = (RoundAngleImageView)convertView.findViewById(R.id.iconImage);
				mViewHolder.mTrendContent = (TextView)convertView.findViewById(R.id.trendContent);
				mViewHolder.mTrendPhotoes = (NoScrollGridView)convertView.findViewById(R.id.mTrendPhotoGrid);
				convertView.setTag(mViewHolder);
			}
			// The avatar loads only when the icon has no background drawable; a recycled icon that
			// already has one keeps it, even for another post.
			if(null==mViewHolder.mUserIcon
					.getBackground()){
				ImageHelper helper = new ImageHelper();
				helper.SetImgThumToView(mData.get(position).getHeadImageUrl(), mViewHolder.mUserIcon, true);
			}
			mViewHolder.mTrendContent.setText(mData.get(position).getTitle());
			if(!TextUtils.isEmpty(mData.get(position).getPictures())){
				mViewHolder.mTrendPhotoes.setVisibility(View.VISIBLE);
				// For example, "a.jpg,b.jpg" gives two URLs; a new CommonImageAdapter is built on
				// every bind.
				List<String> urls = Arrays.asList(mData.get(position).getPictures().split(","));
				CommonImageAdapter cia = new CommonImageAdapter(mContext,  urls);
				mViewHolder.mTrendPhotoes.setAdapter(cia);
				cia.notifyDataSetChanged();
			}else{
				// Hidden when empty so a recycled row does not keep the last post's pictures.
				mViewHolder.mTrendPhotoes.setVisibility(View.GONE);
			}			
		} catch (Exception e) {
			ExceptionHelper.DealException(mContext, e);
		}
		return convertView;
	}  
	public void setmSequenceView(View mSequenceView) {
		UserTrendsAdapter.mSequenceView = mSequenceView;
	}
  
}
