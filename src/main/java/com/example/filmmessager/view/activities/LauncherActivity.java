/*
 * Entry screen that chooses between auto-login and the guide. With a saved id and password,
 * onCreate starts a worker thread that calls MemberWebapi.login and returns without setting a
 * layout. The result passes through the field mm to mLoginHandler on the main thread, which opens
 * MainActivity or LoginActivity. Otherwise the guide pages are shown, and the button on the last
 * page leads to login.
 */
package com.example.filmmessager.view.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.webapi.MemberWebapi;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * Description
 *
 *		启动页. 保存过登录信息则自动登录进入主控制台, 否则显示引导页,
 *		最后一页的按钮进入登录界面.
 ******************************************************************************/
public class LauncherActivity extends BaseActivity {
	/** 引导图片 */
	private int[] mGuideImages = { R.drawable.guide01, R.drawable.guide02 };
	private List<View> mPages = new ArrayList<View>();
	private ModelMember mm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			final String id = CommonMethod.GetSharepreferenceValue(this,
					ConstValues.SharepreferenceKey.loginid);
			final String pwd = CommonMethod.GetSharepreferenceValue(this,
					ConstValues.SharepreferenceKey.loginpwd);
			// Both values must be non-empty; if either is missing, the guide is shown.
			if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pwd)) {
				/** 使用保存的用户名密码自动登录 */
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Runs off the main thread so the blocking login call does not stall
							// the UI. Any exception becomes a null result, which the handler
							// treats as failure.
							mm = new MemberWebapi().login(id, pwd);
						} catch (Exception e) {
							mm = null;
						}
						// mm is written before the message is sent, so the handler reads the
						// finished result.
						mLoginHandler.sendEmptyMessage(0);
					}
				}).start();
				// Returning here skips setContentView, so the screen stays empty until the handler
				// navigates away.
				return;
			}
			setContentView(R.layout.activity_launcher);
			initView();
		} catch (Exception e) {
			ExceptionHelper.DealException(this, e);
		}
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// One ImageView per guide image, stretched with FIT_XY. With the two images this gives
		// three pages, counting the button page added after them.
		for (int img : mGuideImages) {
			ImageView page = new ImageView(this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(img);
			mPages.add(page);
		}
		View last = inflater.inflate(R.layout.item_launcher_last, null);
		last.findViewById(R.id.mContinueBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLogin();
			}
		});
		mPages.add(last);
		ViewPager pager = (ViewPager) findViewById(R.id.vPager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built in advance, so this only attaches the stored view and returns it
				// as its own key.
				container.addView(mPages.get(position));
				return mPages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	private void toLogin() {
		startActivity(new Intent(LauncherActivity.this, LoginActivity.class));
		// Finishing removes the launcher, so Back from the login screen does not return here.
		finish();
	}

	/** 自动登录结果: 成功进入主控制台, 失败进入登录界面 */
	@SuppressLint("HandlerLeak")
	private Handler mLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Success needs a non-null member with a non-zero id. The member is stored in the
				// application before MainActivity starts.
				if (mm != null && mm.getId() != 0) {
					getMyApplication().setLoginInfo(mm);
					startActivity(new Intent(LauncherActivity.this, MainActivity.class));
					finish();
				} else {
					toLogin();
				}
			} catch (Exception e) {
				ExceptionHelper.DealException(LauncherActivity.this, e);
			}
		}
	};
}
