/*
 * Builds the rows of a list of shared posts. Position 0 always shows a header view set from
 * outside, and every other position inflates or recycles a post row with avatar, name, text,
 * relative upload time, photo grid, like button and comments. Like and delete run SharedWebapi
 * calls on new threads, then post a Message to handlers built on the adapter's thread; those
 * handlers change the shared mData list and refresh the list, or show a failure toast. Comment
 * taps go to an outside scroll handler. Like and delete cast the Context to MainActivity and
 * BaseActivity, so the adapter must be created with such an activity.
 */
package com.example.filmmessager.view.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.chatface.FaceConversionUtil;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.ImageHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.customCtrl.NoScrollGridView;
import com.example.filmmessager.customCtrl.RoundAngleImageView;
import com.example.filmmessager.logic.model.ModelShared;
import com.example.filmmessager.logic.model.ModelSharedComment;
import com.example.filmmessager.logic.webapi.SharedWebapi;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.ModelFriendCircleLikes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

public class FriendsCircleAdapter extends BaseAdapter {

	/**
	 * The caller's list is stored as given, so removals and like counts changed here are seen by
	 * the caller too; the element at index 0 is never bound as a post because position 0 is the
	 * header.
	 */
	private List<ModelShared> mData;

	private Context mContext;

	/**
	 * When true, the avatar is reloaded on every bind and the delete icon is shown.
	 */
	private boolean isSelf;

	/**
	 * Static, so it is shared by all instances of this adapter, and the most recent
	 * setmSequenceView call decides the header for each of them.
	 */
	private static View mSequenceView;

	/**
	 * Receives comment clicks; while it is null, tapping the comment button or a comment line does
	 * nothing.
	 */
	private Handler mScrollHandler;

	public void setmSequenceView(View view) {
		FriendsCircleAdapter.mSequenceView = view;
	}

	public void setmScrollHandler(Handler mScrollHandler) {
		this.mScrollHandler = mScrollHandler;
	}

	/**
	 * Created without a looper argument, so it runs on the thread that built the adapter. msg.obj
	 * is the post id; what 2 means an unlike and any other value means a like. Example: a post
	 * with num 5 that gets a like becomes num 6 with faved true, with no refetch from the server.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// obj must be an Integer or this cast throws.
			int id = (int) msg.obj;
			for (ModelShared ms : mData) {
				if (ms != null && ms.getId() == id) {// 先对UI做更改
					if (msg.what == 2) {// 取消点赞
						ms.setNum(ms.getNum() - 1);
						ms.setFaved(false);
					} else {// 点赞
						ms.setNum(ms.getNum() + 1);
						ms.setFaved(true);
					}
					break;
				}
			}
			// Runs even when no post matched, so the dialog is still closed and the success toast
			// still shown.
			notifyDataSetChanged();
			if (CommonMethod.IsDialogShowing()) {
				CommonMethod.CloseDialog();
			}
			CommonMethod.ShowMyToast(mContext, "操作成功");

		}
	};

	/**
	 * Removes the first post whose id equals msg.obj and refreshes; if no post matches, nothing
	 * changes.
	 */
	private Handler mDeleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int index = -1;
			for (int i = 0; i < mData.size(); i++) {
				if (mData.get(i) != null
						&& mData.get(i).getId() == (int) msg.obj) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				mData.remove(index);
				notifyDataSetChanged();
			}

		}
	};

	/**
	 * Shared failure path for a false result or an exception from the like call, and for a false
	 * result from the delete call.
	 */
	private Handler showErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (CommonMethod.IsDialogShowing()) {
				CommonMethod.CloseDialog();
			}
			CommonMethod.ShowMyToast(mContext, "操作失败，请重试");
		};
	};

	public void setSelf(boolean isSelf) {
		this.isSelf = isSelf;
	}

	public FriendsCircleAdapter(Context mContext, List<ModelShared> mData) {
		this.mData = mData;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the header is not shown either.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a post is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// The header is returned as is, whatever convertView was passed in.
			if (position == 0) {
				return mSequenceView;
			} else {
				ViewHolder mViewHolder = null;
				// 回收的视图可能没有ViewHolder（例如头部视图），此时重新创建
				if (convertView == null || convertView.getTag() == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.item_main_friendscircle, null);
					mViewHolder = new ViewHolder();
					mViewHolder.mUserIcon = (RoundAngleImageView) convertView
							.findViewById(R.id.iconImage);
					mViewHolder.mTrendContent = (TextView) convertView
							.findViewById(R.id.trendContent);
					mViewHolder.mTrendPhotoes = (NoScrollGridView) convertView
							.findViewById(R.id.mTrendPhotoGrid);
					mViewHolder.mShowMoreBtn = (ImageButton) convertView
							.findViewById(R.id.mClickMore);
					mViewHolder.mBtnLike = (TextView) convertView
							.findViewById(R.id.mClickLike);
					mViewHolder.mBtnComment = (TextView) convertView
							.findViewById(R.id.mClickComment);
					mViewHolder.mCommentLayout = (LinearLayout) convertView
							.findViewById(R.id.mCommentsList);
					mViewHolder.mClickLayout = (LinearLayout) convertView
							.findViewById(R.id.mClickPanel);
					mViewHolder.mUserName = (TextView) convertView
							.findViewById(R.id.mUserName);
					mViewHolder.mUploadTime = (TextView) convertView
							.findViewById(R.id.mUpdate);
					mViewHolder.mIconDelete = (ImageView) convertView
							.findViewById(R.id.mIconDelete);
					convertView.setTag(mViewHolder);
				} else {
					mViewHolder = (ViewHolder) convertView.getTag();
				}
				// 判断是否是自己的心情列表
				if (isSelf) {
					// In the user's own list the avatar is always loaded; otherwise it is loaded
					// only when the icon has no background yet.
					ImageHelper mHelper = new ImageHelper();
					mHelper.SetImgThumToView(mData.get(position)
							.getHeadImageUrl(), mViewHolder.mUserIcon, true);
				} else {
					if (mViewHolder.mUserIcon.getBackground() == null) {
						ImageHelper mHelper = new ImageHelper();
						mHelper.SetImgThumToView(mData.get(position)
								.getHeadImageUrl(), mViewHolder.mUserIcon,
								true);
					}
				}
				mViewHolder.mTrendContent.setText(mData.get(position)
						.getTitle());
				mViewHolder.mUserName.setText(mData.get(position).getNickName());
				// A date and time joined by a T is turned into this pattern's space form; the
				// pattern needs milliseconds, and a value that fails to parse leaves the time text
				// unchanged.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSS");
				String updatetime = mData.get(position).getUpTime();
				try {
					// Example: a post uploaded 90 minutes ago gives 5,400,000 ms, which is 90
					// minutes (not under 60), so 1 hour is shown as "1小时前"; 45 days is not under
					// 30, so 45/30 = 1 month is shown.
					long dursecs = System.currentTimeMillis()
							- formatter.parse(updatetime.replace("T", " "))
									.getTime();
					if (dursecs / (60 * 1000) < 60) {
						mViewHolder.mUploadTime.setText(dursecs / (60 * 1000)
								+ "分钟前");
					} else {
						if (dursecs / (1000 * 60 * 60) < 24) {
							mViewHolder.mUploadTime.setText(dursecs
									/ (1000 * 60 * 60) + "小时前");
						} else {
							if (dursecs / (1000 * 60 * 60 * 24) < 30) {
								mViewHolder.mUploadTime.setText(dursecs
										/ (1000 * 60 * 60 * 24) + "天前");
							} else {
								// The long literal matters: 1000*60*60*24*30 is 2,592,000,000,
								// which exceeds the int maximum of 2,147,483,647.
								mViewHolder.mUploadTime.setText(dursecs
										/ (1000L * 60 * 60 * 24 * 30) + "月前");
							}
						}
					}
				} catch (ParseException e) {
					// A parse failure is only logged; a recycled row keeps its previous time text.
					e.printStackTrace();
				}
				// Final copy so the listeners below can reach this row's views.
				final ViewHolder holder = mViewHolder;
				mViewHolder.mShowMoreBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Toggles the action panel: showing slides it from 110% of its
								// width to the right to 10% past its left edge, and hiding
								// reverses that; setFillAfter keeps the final offset after the 500
								// ms run.
								if (holder.mClickLayout.getVisibility() == View.GONE) {
									TranslateAnimation animation = new TranslateAnimation(
											Animation.RELATIVE_TO_SELF, 1.1f,
											Animation.RELATIVE_TO_SELF, -0.1f,
											Animation.RELATIVE_TO_SELF,
											0f,
											Animation.RELATIVE_TO_SELF,
											0f);
									animation.setDuration(500);
									animation.setFillAfter(true);
									holder.mClickLayout.startAnimation(animation);
									holder.mClickLayout
											.setVisibility(View.VISIBLE);
								} else if (holder.mClickLayout.getVisibility() == View.VISIBLE) {
									TranslateAnimation animation = new TranslateAnimation(
											Animation.RELATIVE_TO_SELF, -0.1f,
											Animation.RELATIVE_TO_SELF, 1.1f,
											Animation.RELATIVE_TO_SELF,
											0f,
											Animation.RELATIVE_TO_SELF,
											0f);
									animation.setDuration(500);
									animation.setFillAfter(true);
									holder.mClickLayout.startAnimation(animation);
									holder.mClickLayout
											.setVisibility(View.GONE);
								}

							}
						});
				/** 跳转到评论 **/
				mViewHolder.mBtnComment
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Sends what 0 with the post id so the outside handler can open a
								// comment for this post.
								if (mScrollHandler != null) {
									Message msg = new Message();
									msg.what = 0;
									msg.obj = mData.get(position).getId();
									mScrollHandler.sendMessage(msg);
								}
							}
						});
				// The label is also the like state: the click listener reads whether it starts
				// with "赞" to choose between a like and an unlike.
				if (mData.get(position).isFaved())
					mViewHolder.mBtnLike.setText("取消点赞("
							+ mData.get(position).getNum() + ")");
				else
					mViewHolder.mBtnLike.setText("赞("
							+ mData.get(position).getNum() + ")");

				mViewHolder.mBtnLike.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The wait dialog is opened only if none is showing, and it is closed
						// later by mHandler or showErrorHandler.
						if (!CommonMethod.IsDialogShowing()) {
							CommonMethod.ShowMyDialog(
									(MainActivity) mContext,
									ConstValues.DialogType.wait);
							
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								SharedWebapi apis = new SharedWebapi();
								ModelFriendCircleLikes ml = new ModelFriendCircleLikes();
								// 设置配置参数
								ml.setUserId(((BaseActivity) mContext)
										.getMyApplication().GetUserInfo()
										.getId());
								// A label starting with "赞" means the post is not yet liked, so
								// the current count is sent; for an unlike the count is left
								// unset.
								if (holder.mBtnLike.getText().toString()
										.startsWith("赞")) {
									ml.setNum(mData.get(position).getNum());
								}
								ml.setFavId(mData.get(position).getId());
								ml.setiType(1);
								try {
									boolean result = apis.Favor(ml);
									if (result) {
										Message msg = new Message();
										msg.obj = ml.getFavId();
										// what stays 0 for a like and becomes 2 for an unlike,
										// matching the check in mHandler.
										if (!holder.mBtnLike.getText()
												.toString().startsWith("赞")) {
											msg.what = 2;
										}
										mHandler.sendMessage(msg);
									} else {
										showErrorHandler.sendEmptyMessage(0);
									}
								} catch (Exception e) {
									// Any exception from the call is reported the same way as a
									// false result.
									showErrorHandler.sendEmptyMessage(0);
								}

							}
						}).start();

					}
				});
				// Pictures are held as one comma-separated string of URLs, and a new
				// CommonImageAdapter is bound to the grid on each bind.
				if (!TextUtils.isEmpty(mData.get(position).getPictures())) {
					mViewHolder.mTrendPhotoes.setVisibility(View.VISIBLE);
					final List<String> urls = Arrays.asList(mData.get(position)
							.getPictures().split(","));
					CommonImageAdapter cia = new CommonImageAdapter(mContext,
							urls);
					mViewHolder.mTrendPhotoes.setAdapter(cia);
					cia.notifyDataSetChanged();
				} else {
					mViewHolder.mTrendPhotoes.setVisibility(View.GONE);
				}

				/** 加载评论 **/
				mViewHolder.mCommentLayout.removeAllViewsInLayout();
				// Old comment lines were cleared just above; the box stays hidden unless the post
				// has at least one comment.
				mViewHolder.mCommentLayout.setVisibility(View.GONE);
				// 判断是否有评论内容
				if (mData.get(position).getListfilmuserdiscus() != null
						&& mData.get(position).getListfilmuserdiscus().size() != 0) {
					mViewHolder.mCommentLayout.setVisibility(View.VISIBLE);
					final List<ModelSharedComment> mCommentLists = mData.get(
							position).getListfilmuserdiscus();

					// Each comment gets a new TextView; one missing any required text is not
					// added.
					for (final ModelSharedComment mComment : mCommentLists) {
						// 自定义TextView
						TextView tv = new TextView(mContext);
						tv.setTextColor(Color.WHITE);
						// 检查是否是回复
						if (mComment.getPower() == 1) {
							// 回复,评论不为空,发布人和回复人不为空
							if (!(TextUtils.isEmpty(mComment.getNickName())
									|| TextUtils.isEmpty(mComment.getContent()) || TextUtils
										.isEmpty(mComment.getReplyedNickName()))) {
								// Builds "A回复B：content". The second span starts at the nickname
								// length plus 2, which skips the two characters of "回复". Example:
								// nickname "Tom" and replied name "Ann" give grey spans over 0..3
								// and 5..8.
								String s = mComment.getNickName() + "回复"
										+ mComment.getReplyedNickName() + "："
										+ mComment.getContent();
								SpannableString ss = FaceConversionUtil
										.getInstace().getExpressionString(
												mContext, s, false);
								// Greys the author's nickname at the start of the line.
								ss.setSpan(
										new ForegroundColorSpan(Color
												.parseColor("#c3c6ce")),
										0,
										mComment.getNickName().length(),
										Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								// Greys the replied user's nickname that follows "回复".
								ss.setSpan(
										new ForegroundColorSpan(Color
												.parseColor("#c3c6ce")),
										mComment.getNickName().length() + 2,
										mComment.getNickName().length() + 2
												+ mComment.getReplyedNickName()
														.length(),
										Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

								tv.setText(ss);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								// Margins are in pixels: 3 on the left and top.
								lp.setMargins(3, 3, 0, 0);
								tv.setLayoutParams(lp);
								mViewHolder.mCommentLayout.addView(tv);
							}

						} else {
							// 检查发布人和评论是否为空
							if (!(TextUtils.isEmpty(mComment.getNickName()) || TextUtils
									.isEmpty(mComment.getContent()))) {
								// A plain comment reads "A：content", and only the author's
								// nickname is greyed.
								String s = mComment.getNickName() + "："
										+ mComment.getContent();
								SpannableString ss = FaceConversionUtil
										.getInstace().getExpressionString(
												mContext, s, false);
								ss.setSpan(
										new ForegroundColorSpan(Color
												.parseColor("#c3c6ce")),
										0,
										mComment.getNickName().length(),
										Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								tv.setText(ss);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								lp.setMargins(3, 3, 0, 0);
								tv.setLayoutParams(lp);
								mViewHolder.mCommentLayout.addView(tv);
							}
						}

						// Sends what 1 with the whole comment object, so the outside handler can
						// start a reply; a comment whose TextView was not added can never be
						// tapped.
						tv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (mScrollHandler != null) {
									Message msg = new Message();
									msg.obj = mComment;
									msg.what = 1;
									mScrollHandler.sendMessage(msg);
								}

							}
						});

					}
				}

				// 添加删除事件
				if (isSelf) {
					// INVISIBLE keeps the icon's space in other users' lists, so the row layout
					// does not shift.
					mViewHolder.mIconDelete.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.mIconDelete.setVisibility(View.INVISIBLE);
				}
				// The listener is set on every bind even when the icon is hidden, and it asks for
				// confirmation first.
				mViewHolder.mIconDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonMethod.ShowMyDialog(mContext,
								ConstValues.DialogType.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// A wait dialog is shown only if no dialog is showing; it
										// is closed only on failure, by showErrorHandler.
										if (!CommonMethod.IsDialogShowing()) {
											CommonMethod
													.ShowMyDialog(
															(MainActivity) mContext,
															ConstValues.DialogType.wait);
										}
										// The id is read on the UI thread before the worker
										// starts, so mDeleteHandler removes the post by id, not by
										// a position that may have shifted.
										final int postId = mData.get(position).getId();
										new Thread(new Runnable() {

											@Override
											public void run() {
												SharedWebapi apis = new SharedWebapi();
												boolean result = apis
														.DeleteModel(postId);
												// Only a true result removes the row; a false result
												// shows the failure toast.
												if (result) {
													Message msg = new Message();
													msg.obj = postId;
													mDeleteHandler
															.sendMessage(msg);
												} else {
													showErrorHandler
															.sendEmptyMessage(0);
												}

											}
										}).start();
									}
								}, "确定删除此条心情?");
					}
				});
			}

		} catch (Exception ex) {
			// Any exception while binding is passed to ExceptionHelper, and whatever convertView
			// holds at that point is returned.
			ExceptionHelper.DealException(mContext, ex);
		}
		return convertView;
	}

	/**
	 * Holds the row's view lookups; it is stored as the row's tag so a recycled row can skip
	 * findViewById.
	 */
	class ViewHolder {
		RoundAngleImageView mUserIcon;
		TextView mUserName;
		TextView mTrendContent;
		NoScrollGridView mTrendPhotoes;
		TextView mBtnLike;
		TextView mBtnComment;
		LinearLayout mCommentLayout;
		LinearLayout mClickLayout;
		ImageButton mShowMoreBtn;
		TextView mUploadTime;
		ImageView mIconDelete;
	}
}
