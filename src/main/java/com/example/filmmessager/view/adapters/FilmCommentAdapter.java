/*
 * Binds a list of film comments to rows and turns the last row into a form for adding a comment.
 * getView fills each row from its FilmCommentModel. On the last row only, it wires the submit
 * button to build a new comment from the typed text, the logged-in user and the film id. The web
 * call runs on a new thread. Success closes the wait dialog, shows a toast and passes the new
 * comment to the handler given by setOuterRefreshHandler; a false result or any exception goes to
 * showErrorHandler. setFilmId and setOuterRefreshHandler should both be called before a submit,
 * since the click reads their fields at that moment.
 */
package com.example.filmmessager.view.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.webapi.FilmWebapi;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.FilmCommentModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FilmCommentAdapter extends BaseAdapter {
	/**
	 * May be null or empty; getCount then reports 0 rows, so no row (and no input area) is shown.
	 */
	private List<FilmCommentModel> mData = null;

	private Context mContext;

	/**
	 * Stays 0 until setFilmId is called; the submit click copies whatever value it holds then.
	 */
	private int FilmId;
	/**
	 * Receives the newly added FilmCommentModel as msg.obj after a successful submit; it is null
	 * until setOuterRefreshHandler is called.
	 */
	private Handler outerRefreshHandler;

	public FilmCommentAdapter(Context context, List<FilmCommentModel> data) {
		mData = data;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		if (mData != null && mData.size() != 0) {
			return mData.size();
		}

		return 0;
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

			// The first inflation caches the child views in a ViewHolder stored as the tag, and
			// recycled views reuse it. A recycled view keeps whatever the last bind set, so the
			// input area is set visible or gone on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_main_film_detail_comment, null);
				mViewHolder = new ViewHolder();
				mViewHolder.mUserName = (TextView) convertView
						.findViewById(R.id.mUserName);
				mViewHolder.mDate = (TextView) convertView
						.findViewById(R.id.mDate);
				mViewHolder.mRating = (RatingBar) convertView
						.findViewById(R.id.mRating);
				mViewHolder.mContent = (TextView) convertView
						.findViewById(R.id.commentContent);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			if (mData.get(position) != null) {
				mViewHolder.mUserName.setText(mData.get(position)
						.getUserName());
				mViewHolder.mDate.setText(mData.get(position).getUpTime());
				mViewHolder.mRating.setRating(mData.get(position).getmRating());
				// The rating value is still written, but the bar is hidden on every row.
				mViewHolder.mRating.setVisibility(View.INVISIBLE);
				mViewHolder.mContent.setText(mData.get(position).getTitle());
			}

			// Only the last row shows the comment input area
			if (position == mData.size() - 1) {
				// With 3 comments only position 2 equals size - 1 = 2, so a single row carries the
				// form.
				convertView.findViewById(R.id.mCommentInput).setVisibility(
						View.VISIBLE);
			
				final EditText et=(EditText)convertView.findViewById(R.id.mContent);
				final ImageButton submitbtn = (ImageButton) convertView
						.findViewById(R.id.mSubmitBtn);
				// A new listener replaces the previous one on each bind of the last row, so the
				// captured EditText is the one in this view.
				submitbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						final FilmCommentModel fcm = new FilmCommentModel();
						fcm.setmRating(4);
						fcm.setPoints(8);
						fcm.setTitle(et.getText().toString());
						// mContext is cast to BaseActivity here and to MainActivity below, so the
						// adapter must be built with such an activity.
						fcm.setUserId(((BaseActivity) mContext).getMyApplication().GetUserInfo().getId());
						fcm.setUserName(((BaseActivity) mContext).getMyApplication().GetUserInfo().getNickName());
						fcm.setLevel("77");
						fcm.setFilmId(FilmId);
						// "HH" is the 24-hour hour field, so 14:05 formats as "14:05".
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss.SSS");
						fcm.setUpTime(sdf.format(new Date()));
						// The wait dialog opens before the thread starts; each outcome of the
						// thread closes it, either directly or through showErrorHandler.
						CommonMethod.ShowMyDialog((MainActivity)mContext, ConstValues.DialogType.wait);
						new Thread(new Runnable() {
							@Override
							public void run() {

								// Gives the worker thread a Looper, which Android requires before
								// a Handler or Toast is created on that thread.
								Looper.prepare();
								try {
									FilmWebapi apis = new FilmWebapi();
									boolean result = apis.addComment(fcm);
									// A false result goes to showErrorHandler, which closes the
									// wait dialog and tells the user.
									if (result) {
										if(CommonMethod.IsDialogShowing()){
										 CommonMethod.CloseDialog();
										}
										
										CommonMethod.ShowMyToast(mContext, "提交成功");
										Message msg = new Message();
										msg.obj = fcm;
										outerRefreshHandler.sendMessage(msg);
									} else {
										showErrorHandler.sendEmptyMessage(0);
									}

								} catch (Exception e) {

									showErrorHandler.sendEmptyMessage(0);
								}

							}
						}).start();
					}
				});
			} else {
				convertView.findViewById(R.id.mCommentInput).setVisibility(
						View.GONE);
			}

		} catch (Exception e) {
			ExceptionHelper.DealException(mContext, e);
		}
		return convertView;
	}

	class ViewHolder {
		TextView mUserName;
		TextView mDate;
		RatingBar mRating;
		TextView mContent;
	}

	public void setFilmId(int filmId) {
		this.FilmId = filmId;
	}

	public void setOuterRefreshHandler(Handler outerRefreshHandler) {
		this.outerRefreshHandler = outerRefreshHandler;
	}

	/**
	 * Created in a field initializer, so it is bound to the Looper of the thread that constructs
	 * the adapter and handles messages there instead of on the worker thread.
	 */
	private Handler showErrorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (CommonMethod.IsDialogShowing()) {
				CommonMethod.CloseDialog();
			}
			CommonMethod.ShowMyToast(mContext, "操作失败，请重试");

		}

	};
}
