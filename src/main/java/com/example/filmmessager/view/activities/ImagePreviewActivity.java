/*
 * Full-screen pager over the string array passed as "Urls". Each page is inflated when the pager
 * asks for it. Strings containing "http" load through SetWebImgToView, and anything else is
 * decoded from a file with getBitmapFromFileMax, both sized to the screen dimensions read in
 * onCreate. Tapping any page finishes the activity.
 */
package com.example.filmmessager.view.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.ImageHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;

/*******************************************************************************
 * Description
 *
 *		图片预览, 左右滑动浏览"Urls"中的所有图片(网络地址或本地路径), 点击关闭.
 ******************************************************************************/
public class ImagePreviewActivity extends BaseActivity {
	private String[] mUrls;
	private int mWidth;
	private int mHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_image_preview);
			// A missing extra leaves mUrls null, and getCount then reports 0 pages rather than
			// failing.
			mUrls = getIntent().getStringArrayExtra("Urls");
			mWidth = getWindowManager().getDefaultDisplay().getWidth();
			mHeight = getWindowManager().getDefaultDisplay().getHeight();
			ViewPager pager = (ViewPager) findViewById(R.id.vPager);
			pager.setAdapter(new ImagePagerAdapter());
		} catch (Exception e) {
			ExceptionHelper.DealException(this, e);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mUrls != null ? mUrls.length : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key, so identity is the match test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(ImagePreviewActivity.this).inflate(R.layout.item_imagepreview, container, false);
			try {
				ImageView image = (ImageView) view.findViewById(R.id.mImage);
				String url = mUrls[position];
				ImageHelper mImageHelper = new ImageHelper();
				// This is a substring test, so any path containing "http" is treated as a web
				// address. A null entry goes to the file branch.
				if (url != null && url.contains("http")) {
					mImageHelper.SetWebImgToView(url, image, mWidth, mHeight);
				} else {
					image.setImageBitmap(mImageHelper.getBitmapFromFileMax(url, mWidth, mHeight));
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			} catch (Exception e) {
				ExceptionHelper.DealException(ImagePreviewActivity.this, e);
			}
			// The page is attached even when loading failed, so the pager still gets a view for
			// this position.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
