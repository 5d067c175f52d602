/*
 * Shows one user's profile header and their shared posts in a pull-to-refresh list, and lets the
 * viewer open a chat, send an invitation, or comment on and reply to posts. onCreateView wires the
 * list, the comment bar and the header view, then initData fetches page 1 on a worker thread.
 * Results come back to the main thread through Handler messages that fill mTrendData, which the
 * FriendsCircleAdapter renders; position 0 of that list holds null as the slot for the header
 * view. The setters must run before the view is created, since onCreateView and createView read
 * the target id, name, image URL and sort id.
 */
package com.example.filmmessager.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.ImageHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.customCtrl.RoundAngleImageView;
import com.example.filmmessager.logic.model.ModelShared;
import com.example.filmmessager.logic.model.ModelSharedComment;
import com.example.filmmessager.logic.webapi.MemberNearWebapi;
import com.example.filmmessager.logic.webapi.SharedWebapi;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.ChatActivity;
import com.example.filmmessager.view.activities.ImagePreviewActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.adapters.CommonImageAdapter;
import com.example.filmmessager.view.adapters.FriendsCircleAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FriendDetailFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * model
	 */
	private List<ModelShared> mModel;
	/**
	 * Set by mCommentHandler from msg.obj: a ModelSharedComment when replying (type 1), otherwise
	 * an Integer share id; while it is null the send button does nothing.
	 */
	private Object mComment;
	/**
	 * The msg.what of the adapter's message; 1 selects the reply branch in onClick.
	 */
	private int mCommentType;
	private CommonImageAdapter mImageAdapter;

	private Button mButtonChat;
	private Button mButtonInvite;

	/**
	 * view
	 */
	private View mSequenceView;

	private RoundAngleImageView mUserIconView;
	private TextView mNickNameTextView;
	private TextView mCounter;

	private PullToRefreshListView mListView;
	/**
	 * Backs the adapter; index 0 is a null placeholder that the adapter fills with mSequenceView.
	 */
	private List<ModelShared> mTrendData = new ArrayList<ModelShared>();
	private FriendsCircleAdapter mTrendAdapter;
	private EditText mCommentInput;
	private RelativeLayout mCommentLayout;
	private Button mSendButton;
	private View faceView;
	private ImageButton mPhizButton;

	/**
	 * parms
	 */
	private int mTargetId;
	private String mImageUrl;
	private String mNickName;
	/**
	 * -1 shows the mCounter view in the header; any other value hides it.
	 */
	private int sortId;
	private List<Integer> mUrls = new ArrayList<Integer>();
	/**
	 * One-based page number; raised before a footer load and lowered again if that load fails.
	 */
	private int pageIndex = 1;
	private int pageSize = 15;
	private boolean isRefreshing = false;
	/**
	 * True when mTargetId is the signed-in user's id; passed to getFriendsDetailModel.
	 */
	private boolean isSelf = false;

	/**
	 * Created with no Looper argument, so it runs on the thread that built the fragment;
	 * initData's worker and onRefresh both end up here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			try {
				// mModel is written by the worker thread before it sends this message, so it is
				// complete when read here.
				mTrendData.addAll(mModel);
				// Keeps exactly one header slot: 3 posts into an empty list give [null, p1, p2,
				// p3], size 4; after onRefresh clears mModel nothing is added and the existing
				// null at 0 is kept.
				if (mTrendData.size() == 0 || mTrendData.get(0) != null)
					mTrendData.add(0, null);

				mTrendAdapter.setmSequenceView(mSequenceView);
				mTrendAdapter.notifyDataSetChanged();

				// Loads the avatar into mUserIconView, which createView placed in the header.
				new ImageHelper().SetImgToView2(mImageUrl, mUserIconView, true);
				if (CommonMethod.IsDialogShowing())
					CommonMethod.CloseDialog();
				mListView.onRefreshComplete();
			} catch (Exception e) {
				ExceptionHelper.DealException(getActivity(), e);
			}
		}
	};

	/**
	 * Handed to the adapter in onCreateView; records what the next comment targets and shows the
	 * comment bar.
	 */
	private Handler mCommentHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);

				mComment = msg.obj;
				mCommentType = msg.what;
				if (mCommentLayout != null)
					mCommentLayout.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ExceptionHelper.DealException(getActivity(), e);
			}
		}
	};

	/**
	 * Runs after the server accepted a comment: closes the dialog, hides the bar and shows the
	 * comment under the matching post without reloading.
	 */
	private Handler mHideCommentHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);

				if (CommonMethod.IsDialogShowing())
					CommonMethod.CloseDialog();
				mCommentLayout.setVisibility(View.GONE);
				ModelSharedComment mCommmentModel = (ModelSharedComment) msg.obj;
				// Stamps the comment with the signed-in user's nick name so the list can show the
				// author.
				mCommmentModel.setNickName(((BaseActivity) getActivity())
						.getMyApplication().GetUserInfo().getNickName());
				for (ModelShared ms : mTrendData) {
					// The null check skips the header slot; only the first post whose id equals
					// favId gets the comment, at the top of its list.
					if (ms != null && ms.getId() == mCommmentModel.getFavId()) {
						ms.getListfilmuserdiscus().add(0, mCommmentModel);
						break;
					}

				}
				mTrendAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				ExceptionHelper.DealException(getActivity(), e);
			}
		}
	};

	private Handler showErrorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				if (CommonMethod.IsDialogShowing())
					CommonMethod.CloseDialog();
				CommonMethod.ShowMyToast(getActivity(), "操作失败，请重试");
			} catch (Exception e) {
				ExceptionHelper.DealException(getActivity(), e);
			}
		}
	};

	/**
	 * Receives results of footer loads from onRefresh.
	 */
	private Handler mRefreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);

				mListView.onRefreshComplete();
				// Only what == 1 adds the fetched page and redraws the list. Any other value just ends
				// the pull animation.
				if (msg.what == 1) {
					mTrendData.addAll((List<ModelShared>) msg.obj);
					mTrendAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				ExceptionHelper.DealException(getActivity(), e);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_nearby_detail,
				container, false);
		try {
			// Resizing the window keeps the bottom comment bar visible above the soft keyboard;
			// the tab container is emptied before this fragment's view is shown.
			getActivity()
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			((FrameLayout) ((MainActivity) this.getActivity())
					.findViewById(R.id.realtabcontent)).removeAllViews();

			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}
			// Color 0 is fully transparent.
			view.setBackgroundColor(0);

			mListView = (PullToRefreshListView) view
					.findViewById(R.id.mTrendListView);
			mTrendAdapter = new FriendsCircleAdapter(getActivity(), mTrendData);
			// On the user's own profile the right header image becomes an edit button that leads
			// to FeelingsEditFragment.
			if (mTargetId == ((BaseActivity) getActivity()).getMyApplication()
					.GetUserInfo().getId()) {
				((MainActivity) getActivity()).showHideRightImage(View.VISIBLE,
						R.drawable.icon_header_edit, this);
				mTrendAdapter.setSelf(true);
				isSelf = true;
			} else {
				((MainActivity) getActivity()).showHideRightImage(
						View.INVISIBLE, 0, null);
				mTrendAdapter.setSelf(false);
				isSelf = false;
			}

			// The adapter reports the chosen comment or reply target through this handler.
			mTrendAdapter.setmScrollHandler(mCommentHandler);
			mListView.setAdapter(mTrendAdapter);
			mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"lastUpdateLabel");
			mListView.getLoadingLayoutProxy().setPullLabel("PULLLABLE");
			mListView.getLoadingLayoutProxy().setRefreshingLabel(
					"refreshingLabel");
			mListView.getLoadingLayoutProxy().setReleaseLabel("releaseLabel");
			// Only pulling from the bottom triggers onRefresh, so the footer branch there loads
			// more pages.
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			mListView.setOnRefreshListener(this);

			mCommentLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
			faceView = view.findViewById(R.id.ll_facechoose);
			mPhizButton = (ImageButton) view.findViewById(R.id.phiz);
			mPhizButton.setOnClickListener(this);
			mCommentInput = (EditText) view.findViewById(R.id.chat_editmessage);
			mSendButton = (Button) view.findViewById(R.id.btnchat_send);
			mSendButton.setOnClickListener(this);
			// Hides the tab bar while the comment field has focus and restores it on blur.
			mCommentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View arg0, boolean arg1) {
					if (arg1)
						((MainActivity) getActivity()).findViewById(
								R.id.tabhost).setVisibility(View.GONE);
					else
						((MainActivity) getActivity()).findViewById(
								R.id.tabhost).setVisibility(View.VISIBLE);
				}
			});

			// The wait dialog stays open until mHandler or showErrorHandler closes it.
			if (!CommonMethod.IsDialogShowing())
				CommonMethod.ShowMyDialog(getActivity(), ConstValues.DialogType.wait);

			// Must precede initData, since mHandler uses mSequenceView and mUserIconView built
			// here.
			createView(inflater);

			((MainActivity) getActivity()).showHideLeftBtn(View.GONE, "返回",
					null);
			((MainActivity) getActivity()).showHideLeftImage(View.VISIBLE,
					R.drawable.icon_header_back_n, this);
			((MainActivity) this.getActivity()).showHideRightBtn(View.GONE,
					"保存", null);
			((MainActivity) this.getActivity()).setTitle(mNickName);

			initData();
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);
		}
		return view;
	}

	/**
	 * Builds the header view shown at list position 0 and wires its avatar, chat and invite
	 * clicks.
	 */
	private void createView(LayoutInflater inflater) {
		mSequenceView = inflater.inflate(R.layout.item_main_friendscircle_0,
				null, false);

		mUserIconView = (RoundAngleImageView) mSequenceView
				.findViewById(R.id.mIconImage);
		mUserIconView.setOnClickListener(this);
		mNickNameTextView = (TextView) mSequenceView
				.findViewById(R.id.mNickName);
		mNickNameTextView.setText(mNickName);
		mCounter = (TextView) mSequenceView.findViewById(R.id.mCounter);

		mButtonChat = (Button) mSequenceView.findViewById(R.id.btn_friend);
		mButtonInvite = (Button) mSequenceView.findViewById(R.id.btn_invite);
		mButtonChat.setOnClickListener(this);
		mButtonInvite.setOnClickListener(this);

		if (sortId == -1)
			mCounter.setVisibility(View.VISIBLE);
		else
			mCounter.setVisibility(View.GONE);
		// Chatting with or inviting oneself is not offered.
		if (mTargetId == ((BaseActivity) getActivity()).getMyApplication()
				.GetUserInfo().getId()) {
			mButtonChat.setVisibility(View.GONE);
			mButtonInvite.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes mModel from the worker thread and signals mHandler on success or showErrorHandler on
	 * failure.
	 */
	private void initData() {
		// A view rebuilt after popBackStack loads page 1 again into an empty list.
		mTrendData.clear();
		pageIndex = 1;
		final MemberNearWebapi mWebapi = new MemberNearWebapi();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Gives the worker thread a Looper, which Android requires before code on it
				// creates a Handler or Toast.
				Looper.prepare();

				try {
					mModel = mWebapi.getFriendsDetailModel(mTargetId,
							((BaseActivity) getActivity()).getMyApplication()
									.GetUserInfo().getId(), pageIndex, isSelf);

					mHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					showErrorHandler.sendEmptyMessage(0);
					ExceptionHelper.DealException(getActivity(), e);
				}
			}
		}).start();
	}

	/**
	 * Read in onCreateView, createView and the fetch calls; set before the fragment is shown.
	 */
	public void setmTargetId(int mTargetId) {
		this.mTargetId = mTargetId;
	}

	public void setmImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}

	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public void setSortId(int sortId) {
		this.sortId = sortId;
	}

	@Override
	public void onClick(View arg0) {
		try {
			switch (arg0.getId()) {
			// Restores the tab bar in case the comment field hid it, then returns to the previous
			// fragment.
			case R.id.btnImageLeft:
				if (((MainActivity) getActivity()).findViewById(R.id.tabhost)
						.getVisibility() == View.GONE)
					((MainActivity) getActivity()).findViewById(R.id.tabhost)
							.setVisibility(View.VISIBLE);
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.mIconImage:
				// ImagePreviewActivity receives a one-element String array holding the avatar URL.
				List<String> mUrls = new ArrayList<String>();
				mUrls.add(mImageUrl);
				Intent intent = new Intent(getActivity(),
						ImagePreviewActivity.class);
				intent.putExtra("Urls",
						mUrls.toArray(new String[mUrls.size()]));
				getActivity().startActivity(intent);
				break;
			case R.id.btn_friend:
				Intent intent1 = new Intent(getActivity(), ChatActivity.class);
				// ChatActivity gets the signed-in user as host and the viewed user as friend.
				intent1.putExtra("HostId", ((MainActivity) getActivity())
						.getMyApplication().GetUserInfo().getId());
				intent1.putExtra("FriendId", mTargetId);
				intent1.putExtra("NickName", mNickName);
				intent1.putExtra("FriendProfilePicture", mImageUrl);
				getActivity().startActivity(intent1);
				break;

			case R.id.btn_invite:
				TicketEditFragment newFragment = new TicketEditFragment();
				newFragment.setUserId(mTargetId);
				((MainActivity) getActivity()).replaceFragment(newFragment);
				break;

			case R.id.phiz:
				if (faceView.getVisibility() == View.VISIBLE)
					faceView.setVisibility(View.GONE);
				else
					faceView.setVisibility(View.VISIBLE);
				break;
			// Only registered as a listener on the user's own profile.
			case R.id.btnImageRight:
				FeelingsEditFragment nextFragment = new FeelingsEditFragment();

				((MainActivity) getActivity()).replaceFragment(nextFragment);
				break;
			case R.id.btnchat_send: {
				final String comment = mCommentInput.getText().toString();
				final SharedWebapi mapi = new SharedWebapi();
				// Nothing is sent until the adapter has chosen a target through mCommentHandler.
				if (mComment != null) {
					ModelSharedComment msc = null;
					// Type 1 builds a reply (power 1) to the received comment, on its post. Other
					// types build a new comment with power 0 on share id mComment.
					if (mCommentType == 1) {
						ModelSharedComment replied = (ModelSharedComment) mComment;
						msc = new ModelSharedComment();
						msc.setFavId(replied.getFavId());
						msc.setUserId(replied.getUserId());

						msc.setContent(comment);
						msc.setPower(1);
						msc.setReplyedNickName(replied.getNickName());
						msc.setReplyedUserId(((BaseActivity) getActivity())
								.getMyApplication().GetUserInfo().getId());
					} else {
						msc = new ModelSharedComment();

						msc.setContent(comment);
						msc.setPower(0);
						msc.setFavId((Integer) mComment);
						msc.setUserName(((BaseActivity) getActivity())
								.getMyApplication().GetUserInfo().getNickName());
						msc.setUserId(((BaseActivity) getActivity())
								.getMyApplication().GetUserInfo().getId());
					}

					// Replaces any open dialog with the wait dialog that mHideCommentHandler or
					// showErrorHandler later closes.
					if (CommonMethod.IsDialogShowing())
						CommonMethod.CloseDialog();
					CommonMethod.ShowMyDialog(getActivity(), ConstValues.DialogType.wait);

					// The thread reads the final copy; onClick returns before the upload finishes.
					final ModelSharedComment comment1 = msc;
					new Thread(new Runnable() {

						@Override
						public void run() {
							Looper.prepare();

							try {
								// A true result shows the toast and passes the comment to
								// mHideCommentHandler; false or an exception reports failure.
								if (mapi.updateShareComment(comment1)) {
									CommonMethod.ShowMyToast(getActivity(),
											"评论成功");
									Message msg = new Message();
									msg.obj = comment1;
									mHideCommentHandler.sendMessage(msg);
								} else
									showErrorHandler.sendEmptyMessage(0);
							} catch (Exception e) {
								showErrorHandler.sendEmptyMessage(0);
							}
						}
					}).start();
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);
		}
	}

	/**
	 * Picks one of three actions; the first and last only end the pull animation through mHandler
	 * with an empty mModel.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			if (!isRefreshing) {
				if (mListView.isHeaderShown()) {
					mModel.clear();
					mHandler.sendEmptyMessage(0);
				} else if (mListView.isFooterShown()
						&& mTrendData.size() % pageSize == 1) {
					// Incremented on the main thread before the worker reads it for getShared.
					pageIndex++;
					new Thread(new Runnable() {

						@Override
						public void run() {
							SharedWebapi apis = new SharedWebapi();
							try {
								mRefreshHandler.obtainMessage(1,
										apis.getShared(pageIndex, mTargetId)).sendToTarget();
							} catch (Exception e) {
								// The page was not loaded: the next pull asks for it again.
								pageIndex--;
								// Ends the pull animation; the next line shows the failure toast.
								mRefreshHandler.sendEmptyMessage(0);
								showErrorHandler.sendEmptyMessage(0);
							}
						}
					}).start();
				} else {
					mModel.clear();
					mHandler.sendEmptyMessage(0);
				}
			}
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);
		}
	}

}
