/*
 * Adapter for the film list: each row shows a poster, title, description and a score split into
 * whole and fractional parts, plus two buttons. Both buttons navigate by asking the hosting
 * MainActivity to replace the current fragment, one with a WebViewFragment and one with a
 * FilmDetailFragment for that film's id, so the context must be a MainActivity. Rows are recycled
 * through the ViewHolder tag, and every field and listener is rebound on each getView call.
 */
package com.example.filmmessager.view.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.ImageHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.fragments.FilmDetailFragment;
import com.example.filmmessager.view.fragments.FilmFragment;
import com.example.filmmessager.view.fragments.WebViewFragment;
import com.example.filmmessager.view.models.FilmModel;

import java.util.ArrayList;
import java.util.List;

/*
 * 电影-适配器
 */
public class FilmAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private FilmFragment mCurrentFragment;

	/**
	 * The constructor overwrites this empty list with its argument, which may be null, and
	 * getCount then returns 0.
	 */
	private List<FilmModel> mData = new ArrayList<FilmModel>();

	public FilmAdapter(Context context, List<FilmModel> mData, FilmFragment currentFragment) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.mData = mData;
		this.mCurrentFragment=currentFragment;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		try
		{
			ViewHolder mViewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_main_film, null);
				mViewHolder = new ViewHolder();
				mViewHolder.image = (ImageView) convertView.findViewById(R.id.iconImage);
				mViewHolder.mTitle = (TextView) convertView.findViewById(R.id.filmtitle);
				mViewHolder.mIntroduction = (TextView) convertView.findViewById(R.id.briefIntroduce);

				mViewHolder.mMark = (TextView) convertView.findViewById(R.id.markNumeric);
				mViewHolder.mMarkDecimal = (TextView) convertView.findViewById(R.id.markdecimal);
				mViewHolder.btnPurchase =(Button) convertView.findViewById(R.id.btnPurchase);
				mViewHolder.btnDetail =(Button) convertView.findViewById(R.id.btnDetail);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			new ImageHelper().SetImgToView2(mData.get(position).getPictures(), mViewHolder.image, false);
			mViewHolder.mTitle.setText(mData.get(position).getTitle());

			mViewHolder.mIntroduction.setText(mData.get(position).getContent());
			
			String dMark= String.valueOf(mData.get(position).getPoints());
			if(dMark.indexOf("\\.")==-1)
			{
				dMark=dMark+".0";
			}
			// The text before the first dot goes to mMark, and the piece after it, prefixed with a
			// dot, goes to mMarkDecimal; a score of 8.5 shows as 8 and .5.
			mViewHolder.mMark.setText(dMark.split("\\.")[0]);
			mViewHolder.mMarkDecimal.setText("."+dMark.split("\\.")[1]);

			//购票，跳转到网页界面
			mViewHolder.btnPurchase.setOnClickListener(new android.view.View.OnClickListener() {
				
				@SuppressLint("NewApi")
				public void onClick(View v) 
				{
					// A new WebViewFragment is created on each tap, and no film data is passed to
					// it here.
					WebViewFragment newFragment = new WebViewFragment();
					((MainActivity)FilmAdapter.this.mContext).replaceFragment(newFragment);	
				}
			});
			
			//查看详情，跳转界面
			mViewHolder.btnDetail.setOnClickListener(new android.view.View.OnClickListener() {
				
				public void onClick(View v) 
				{				
					//点击进入电影详情
					FilmDetailFragment newFragment = new FilmDetailFragment();
 					// position is final and captured at each bind, so a recycled row's listener
 					// always opens the film that row now shows.
 					newFragment.setmFilmId(mData.get(position).getId());
 					((MainActivity)(FilmAdapter.this.mContext)).replaceFragment(newFragment);
				}
			});

			// Set on every bind, so every row, new or recycled, has a transparent background.
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		catch(Exception ex)
		{
			ExceptionHelper.DealException(mContext, ex);
		}
		

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView mTitle;
		TextView mMark;
		TextView mMarkDecimal;
		TextView mIntroduction;
		Button btnPurchase;
		Button btnDetail;
	}

}
