/*
 * Adapter that shows a list of image URLs, one ImageView per row, loading each through
 * ImageHelper. After setType(2), each image is sized to a square based on the screen width of the
 * hosting MainActivity. Tapping any image opens ImagePreviewActivity with the full list of URLs.
 */
package com.example.filmmessager.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ImageHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.view.activities.ImagePreviewActivity;
import com.example.filmmessager.view.activities.MainActivity;

import java.util.List;

/**
 * 公共图片列表adapter
 */
public class CommonImageAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;

	private List<String> mData;
	
	/*
	 * type
	 * 2-按屏幕宽度显示指定大小的图片
	 */
	private int type;

	/**
	 * The list may be null, and getCount then reports 0 rows.
	 */
	public CommonImageAdapter(Context context, List<String> mData) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.mData = mData;
	}

	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			ViewHolder mViewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_common_image, null);
				mViewHolder = new ViewHolder();
				mViewHolder.image = (ImageView) convertView.findViewById(R.id.item_iconimage);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			//type为2时，显示指定大小的图片
			if(type==2)
			{
				//按宽度显示，长宽相等
				int perwidth=((MainActivity)mContext).getWindowManager().getDefaultDisplay().getWidth()/5-10;
				// perwidth is a fifth of the display width less 10 pixels, used for both width and
				// height; for a width of 1080 that is 1080 / 5 - 10 = 206. This path casts the
				// context to MainActivity, so type 2 needs that activity as context.
				mViewHolder.image.setLayoutParams(new LinearLayout.LayoutParams(perwidth,perwidth));
			}
			
			new ImageHelper().SetImgToView2(mData.get(position), mViewHolder.image, true);
			
			//在图片预览时，需要传递所有图片的地址，以供用户左右滑动时加载所对应的图片
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0)
				{
					  // Any dialog still open is closed before the preview screen starts.
					  if(CommonMethod.IsDialogShowing())
					    	CommonMethod.CloseDialog();
							
						try
						{	
					    	// The extra carries every URL in list order, not the position that was
					    	// tapped.
					    	Intent intent = new Intent(mContext, ImagePreviewActivity.class);
					    	//获取当前所有图片的地址
							intent.putExtra("Urls", mData.toArray(new String[mData.size()]));
							mContext.startActivity(intent);
						} 
						catch (Exception e)
						{
							ExceptionHelper.DealException(mContext,e);
						}
					}
			});
			
		} catch (Exception e) {
			ExceptionHelper.DealException(mContext, e);
		}

		return convertView;
	}

	/**
	 * Read on every getView call, so it takes effect for rows drawn after it is set. Values other
	 * than 2 leave the image size to the layout.
	 */
	public void setType(int type) {
		this.type = type;
	}

	class ViewHolder {
		ImageView image;
	}

}
