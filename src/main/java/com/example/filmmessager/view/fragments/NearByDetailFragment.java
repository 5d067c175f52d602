/*
 * Shows the profile of one nearby user, chosen by id, and lets the viewer invite, befriend or chat
 * with them and browse that user's posts. onCreateView sets up the pull-to-refresh list and the
 * navigation bar and builds the profile header in createView. initData then loads the detail and
 * the friend relation on a worker thread and posts to mHandler, which fills the header and the
 * list. Later actions follow the same pattern: onClick and onRefresh start threads that post
 * results to mRefreshHandler, to a local handler, or to showErrorHandler on failure. mTrendData is
 * shared by these handlers; after loading, its first element is a null slot the adapter uses for
 * the header view, followed by pages of posts.
 */
package com.example.filmmessager.view.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.filmmessager.R;
import com.example.filmmessager.VoIP.PushService;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.DateHelper;
import com.example.filmmessager.common.ImageHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.customCtrl.NearbyPromptDialog;
import com.example.filmmessager.customCtrl.RoundAngleImageView;
import com.example.filmmessager.logic.SQLite.MessageDao;
import com.example.filmmessager.logic.model.ChatModel;
import com.example.filmmessager.logic.model.ModelChatMsg;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.model.ModelMemberDetail;
import com.example.filmmessager.logic.model.ModelMemberRelationship;
import com.example.filmmessager.logic.model.ModelShared;
import com.example.filmmessager.logic.webapi.MemberNearWebapi;
import com.example.filmmessager.logic.webapi.MemberRelationshipWebapi;
import com.example.filmmessager.logic.webapi.SharedWebapi;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.ChatActivity;
import com.example.filmmessager.view.activities.ImagePreviewActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.adapters.CommonImageAdapter;
import com.example.filmmessager.view.adapters.UserTrendsAdapter;
import com.example.filmmessager.view.models.ModelTag;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 周边好友、同行等详细信息展示界面
 */
public class NearByDetailFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private RoundAngleImageView mUserIconView;// 头像
	private TextView mAgeTextView;// 年龄
	private TextView mGenderTextView;// 性别
	private TextView mDistanceTextView;// 距离
	private TextView mStatusTextView;// 在线状态
	private TextView mCounter;// 在线排名
	private ImageView mStatusImageView;// 在线状态都标志
	private GridView mPhotoGridView;// 照片
	private CommonImageAdapter mImageAdapter;// 照片适配器
	/**
	 * Backs mImageAdapter, so it is refilled in place and never replaced; it holds at most five
	 * picture addresses.
	 */
	private List<String> mUrls = new ArrayList<String>();// 照片对地址集
	private ModelMemberDetail mModel;// 周边详情对象
	private TextView mTrendTextView;// 心情
	private LinearLayout mTagTextView;// 标签
	private View mSequenceView;// 用户详细
	/**
	 * Read by initData from onCreateView, so setmTargetId must be called before the view is
	 * created; it also selects whose posts SharedWebapi returns.
	 */
	private int mTargetId;// 目标用户id
	/**
	 * Page of posts most recently requested, starting at 1; every reload and every collapse reset
	 * it to 1, and each bottom pull raises it by one.
	 */
	private int pageIndex = 1;
	private PullToRefreshListView mListView;
	private TextView mTrendTitle;// 标题
	private UserTrendsAdapter mTrendAdapter;// 动态列表适配器
	/**
	 * Shared with mTrendAdapter; element 0 is a null placeholder the adapter pairs with
	 * mSequenceView, and the posts follow it.
	 */
	private List<ModelShared> mTrendData = new ArrayList<ModelShared>();// 动态数据
	private boolean isRefreshing = false;// 是否正在刷新
	private TextView mBtnBaseProfile;// 基本信息
	private NearbyPromptDialog mAlertDialog;// 好友邀请确认
	private Button btnInvite;//邀请同行
	private Button btnFriend,btnChat;
	/**
	 * Set by the worker thread in initData just before it posts to mHandler, which reads it to
	 * show either the chat button or the add-friend button.
	 */
	private boolean isFriend = false;

	/**
	 * Inflates the layout, wires the posts list and the navigation bar, then builds the header and
	 * starts loading; any exception goes to ExceptionHelper and the view is still returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_main_nearby_detail, container, false);
		try {
			((FrameLayout) ((MainActivity) getActivity())
					.findViewById(R.id.realtabcontent)).removeAllViews();
			// Inflating with attachToRoot false normally leaves no parent, so this only clears a
			// parent the view already has.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
			view.setBackgroundColor(Color.TRANSPARENT);
			mListView = (PullToRefreshListView) view
					.findViewById(R.id.mTrendListView);
			mTrendAdapter = new UserTrendsAdapter(getActivity(), mTrendData);// 动态列表适配器
			mListView.setAdapter(mTrendAdapter);
			mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"lastUpdateLabel");
			mListView.getLoadingLayoutProxy().setPullLabel("PULLLABLE");
			mListView.getLoadingLayoutProxy().setRefreshingLabel(
					"refreshingLabel");
			mListView.getLoadingLayoutProxy().setReleaseLabel("releaseLabel");
			// Only pulling from the bottom is enabled, and onRefresh uses that gesture to load the
			// next page.
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			mListView.setOnRefreshListener(this);
			// 设置导航条
			((MainActivity) getActivity()).showHideLeftBtn(View.VISIBLE, "返回",
					this);
			((MainActivity) getActivity())
					.showHideLeftImage(View.GONE, 0, null);
			((MainActivity) getActivity()).showHideRightBtn(View.INVISIBLE,
					"保存", null);
			((MainActivity) getActivity()).showHideRightImage(View.GONE, 0,
					null);
			// createView must run before initData, because mHandler writes into the header views
			// it looks up.
			createView(inflater);
			initData();
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);
		}
		return view;
	}

	/**
	 * 展示布局初始化
	 * 
	 * @param inflater
	 */
	private void createView(LayoutInflater inflater) {
		// Inflated without a parent; it reaches the screen only when mHandler hands it to
		// mTrendAdapter as the list header.
		mSequenceView = inflater
				.inflate(R.layout.item_main_nearby_detail_0, null,false);// 详细身份
		mUserIconView = (RoundAngleImageView) mSequenceView
				.findViewById(R.id.mIconImage);
		// Every clickable view here registers this fragment as its listener, and onClick
		// dispatches on the view id.
		mUserIconView.setOnClickListener(this);
		mPhotoGridView = (GridView) mSequenceView.findViewById(R.id.mPhotoGrid);
		mImageAdapter = new CommonImageAdapter(getActivity(), mUrls);
		mPhotoGridView.setAdapter(mImageAdapter);
		mAgeTextView = (TextView) mSequenceView.findViewById(R.id.mAge);
		mGenderTextView = (TextView) mSequenceView
				.findViewById(R.id.mGenderText);
		mDistanceTextView = (TextView) mSequenceView
				.findViewById(R.id.mDistanceText);
		mStatusTextView = (TextView) mSequenceView.findViewById(R.id.mStatusText);
		mStatusImageView = (ImageView) mSequenceView
				.findViewById(R.id.mStatusImage);
		mPhotoGridView = (GridView) mSequenceView.findViewById(R.id.mPhotoGrid);
		mTrendTextView = (TextView) mSequenceView.findViewById(R.id.mTrendText);
		mTagTextView = (LinearLayout) mSequenceView.findViewById(R.id.mTagView);
		btnInvite = (Button) mSequenceView.findViewById(R.id.btn_invite);
		btnFriend = (Button) mSequenceView.findViewById(R.id.btn_friend);	
		btnChat = (Button) mSequenceView.findViewById(R.id.btn_Chat);	
		
		mBtnBaseProfile = (TextView) mSequenceView
				.findViewById(R.id.mToBaseProfile);
		mTrendTitle = (TextView) mSequenceView
				.findViewById(R.id.mCurrentTrends);
		// The icon and the title are handled differently in onClick: the icon always reloads page
		// one, while the title toggles the list open or closed.
		ImageView mTrendTitleRefresh = (ImageView) mSequenceView.findViewById(R.id.mIconRefreshTrend);
		mTrendTitle.setOnClickListener(this);
		mTrendTitleRefresh.setOnClickListener(this);

		btnInvite.setOnClickListener(this);
		btnChat.setOnClickListener(this);
		btnFriend.setOnClickListener(this);

		mCounter=(TextView)mSequenceView.findViewById(R.id.mCounter);
		mBtnBaseProfile.setOnClickListener(this);
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; it handles the one message
	 * initData posts once mModel and isFriend are set, fills the header views, and closes the
	 * dialog initData opened.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				if(mModel!=null)
				{
					// Age is counted in whole 365-day years between the birthday and now, e.g. a
					// gap of 7,300 days gives 20; a missing birthday, or one not shaped like
					// yyyy-MM-dd, shows 20.
					if (!TextUtils.isEmpty(mModel.getBirthday())
							&& mModel.getBirthday().matches(
									"[0-9]{4}[\\-][0-9]{2}[\\-][0-9]{2}")) {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						Date birthDate = formatter.parse(mModel.getBirthday());
						int age = (int)((System.currentTimeMillis() - birthDate.getTime()) / 1000 / 60 / 60 / 24 / 365);
						mAgeTextView.setText(age + "");
					} else {
						mAgeTextView.setText("20");
					}
					// Sex 1 shows the male label and every other value shows the female one.
					if (mModel.getSex()==1) {
						mGenderTextView.setText("男");
					} else {
						mGenderTextView.setText("女");
					}
					//在线排序
					if(mModel.getSortId()!=-1)
					{
						mCounter.setVisibility(View.GONE);
					}
					else
					{
						mCounter.setVisibility(View.VISIBLE);
					}
					// 距离计算
					String[] strs = mModel.getLocation().split(",");
					// The location string is read as latitude, then longitude, split by a comma;
					// the distance in meters is measured from the viewer's position held by the
					// application.
					LatLng locData = new LatLng(
							Double.parseDouble(strs[0]),
							Double.parseDouble(strs[1]));
					double distance = DistanceUtil.getDistance(
							((BaseActivity) getActivity())
									.getMyApplication().myLatLng, locData);
					// Above 1000 m the meters are truncated before dividing, e.g. 2345.6 becomes
					// 2.345km; 1000 m or less shows whole meters, e.g. 999.9 gives 999米.
					if (distance > 1000) {
						mDistanceTextView.setText((int) distance / 1000.0
								+ "km");
					} else {
						mDistanceTextView.setText((int) distance + "米");
					}
					if (mModel.getIsOnline()==1) {
						mStatusTextView.setText("当前在线");
						mStatusImageView
								.setImageResource(R.drawable.icon_nearbydetail_online);
					} else {
						mStatusTextView.setText("当前离线");
						mStatusImageView
								.setImageResource(R.drawable.icon_nearbydetail_offline);
					}
					// Only the first signature entry is shown; when the list is empty the text is
					// left unchanged.
					if (mModel.getListsignature().size() > 0) {
						mTrendTextView.setText(mModel.getListsignature().get(0)
								.getTitle());
					}
					new ImageHelper().SetImgToView2(
							mModel.getHeadImageUrl(),
							mUserIconView, true);
					// Friends get the chat button and everyone else gets the add-friend button.
					if(isFriend)
					{
						btnChat.setVisibility(View.VISIBLE);
						btnFriend.setVisibility(View.GONE);
					}
					else
					{
						btnChat.setVisibility(View.GONE);
						btnFriend.setVisibility(View.VISIBLE);
					}
					

				// 标签处理
					int screenwidth=((BaseActivity)getActivity()).getWindowManager().getDefaultDisplay().getWidth();
					// Tags go in one row; each costs its measured text width plus 35 px and is
					// added while the total stays under the screen width minus 80. For a 720 px
					// screen the limit is 640, so tags of 200, 300 and 100 px reach 235, then 570,
					// and the third, needing 705, ends the loop without trying later tags.
					int widthSum=0;
					for (ModelTag mt : mModel.getListtag()) {
						TextView tv = new TextView(getActivity());
						tv.setTextColor(Color.WHITE);
						tv.setText(mt.getTitle());
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(3, 0, 0, 0);
						tv.setLayoutParams(lp);
						// A new Paint at the view's text size measures the title as it will be
						// drawn, before the view has been laid out.
						Paint paint = new Paint();
						paint.setTextSize(tv.getTextSize());
						float text_width = paint.measureText(mt.getTitle());
						tv.setBackgroundResource(R.drawable.bg_nearby_tags);
						if(widthSum+text_width+35<screenwidth-80){
							mTagTextView.addView(tv);
							widthSum+=35+text_width;
						}else {
							break;
						}
					}
					// Posts from the detail response replace the list, and a null is put in front
					// unless one is already there, which gives the adapter its header slot; an
					// empty response leaves only that slot.
					mTrendData.clear();
					mTrendData.addAll(mModel.getListfeeling());
					if (mTrendData.size() == 0
							|| mTrendData.get(0) != null) {
						mTrendData.add(0, null);
					}
					mTrendAdapter.setmSequenceView(mSequenceView);
					mTrendAdapter.notifyDataSetChanged();
					((MainActivity) getActivity()).setTitle(mModel.getNickName());
					// Pictures come as a comma-separated list and at most the first five are
					// shown, e.g. seven addresses show five; with none, the grid is hidden.
					if (!TextUtils.isEmpty(mModel.getPictures())) {
						mUrls.clear();
						List<String> listurls=Arrays
								.asList(mModel.getPictures().split(","));
						mUrls.addAll(listurls.subList(0, 5<listurls.size()?5:listurls.size()));
						mImageAdapter.notifyDataSetChanged();
					} else {
						mPhotoGridView.setVisibility(View.GONE);
					}
				}
				// The dialog is closed even when mModel is null.
				CommonMethod.CloseDialog();
			} catch (Exception e) {
				ExceptionHelper.DealException(getActivity(), e);
			}
		};
	};

	/**
	 * Closes any dialog still open, shows the wait dialog, then fetches the detail for mTargetId
	 * and pageIndex on a new thread. A null model or id 0 goes to showErrorHandler. Otherwise the
	 * friend relation between the current user and the target is read before mHandler is
	 * signalled, so mModel and isFriend are both ready when it runs.
	 */
	private void initData() {
		final MemberNearWebapi mWebapi = new MemberNearWebapi();
		if (CommonMethod.IsDialogShowing()) {
			CommonMethod.CloseDialog();
		}
		CommonMethod.ShowMyDialog(getActivity(), ConstValues.DialogType.wait);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					mModel = mWebapi.getNearByDetailModel(mTargetId,
								pageIndex);
					if(mModel==null || mModel.getId()==0)
					{
						showErrorHandler.sendEmptyMessage(0);
						return;
					}else
					{
						isFriend=mWebapi.getFriendRelation(1, ((BaseActivity)getActivity()).getMyApplication().GetUserInfo().getId(), mModel.getId());
						mHandler.sendEmptyMessage(0);
					}
				} catch (NullPointerException e) {
					showErrorHandler.sendEmptyMessage(0);
				}
			}
		}).start();

	}

	/**
	 * Must be called before the fragment's view is created, because onCreateView starts the load
	 * with this id.
	 */
	public void setmTargetId(int mTargetId) {
		this.mTargetId = mTargetId;
	}

	/**
	 * Common failure path for the worker threads: closes the dialog if it is showing, re-enables
	 * the add-friend button that a pending request disables, and shows a retry toast.
	 */
	private Handler showErrorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				if (CommonMethod.IsDialogShowing()) {
					CommonMethod.CloseDialog();
				}
				if(!btnFriend.isClickable())
				{
					btnFriend.setClickable(true);
				}
				CommonMethod.ShowMyToast(getActivity(), "操作失败，请重试");
			} catch (Exception e) {
				ExceptionHelper.DealException(getActivity(), e);
			}
		};
	};

	/**
	 * Dispatches on the clicked view's id; the branches that use mModel read the detail loaded by
	 * initData.
	 */
	@Override
	public void onClick(View v) {
		try {
			Intent mIntent;
			switch (v.getId()) {
			// Returns to the previous fragment and removes the listener, so a further tap on the
			// same button does nothing.
			case R.id.btnTextLeft:
				getActivity().getSupportFragmentManager().popBackStack();
				v.setOnClickListener(null);
				break;
			// Closes the prompt dialog if it is showing and opens the same invitation editor as
			// btn_invite.
			case R.id.alert_dialog_Btn:	//完成邀请
				if (mAlertDialog != null && mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
				}
				TicketEditFragment newFragment = new TicketEditFragment();
				newFragment.setUserId(mModel.getId());
				((MainActivity) getActivity()).replaceFragment(newFragment);
				break;	
			case R.id.mIconImage:
				// The preview takes a String array extra named Urls, here holding only the head
				// image; this local list shadows the field of the same name.
				List<String> mUrls = new ArrayList<String>();
				mUrls.add(mModel.getHeadImageUrl());
				mIntent = new Intent(getActivity(), ImagePreviewActivity.class);
				mIntent.putExtra("Urls", mUrls.toArray(new String[mUrls.size()]));
				getActivity().startActivity(mIntent);
				break;			 
			case R.id.btn_invite:		
				TicketEditFragment invitefragment = new TicketEditFragment(); // 创建邀请
				invitefragment.setUserId(mModel.getId());
				((MainActivity) getActivity()).replaceFragment(invitefragment);
				break;
			case R.id.btn_friend:			
				ModelMember self=((BaseActivity) getActivity()).getMyApplication().GetUserInfo();
				// The request is sent directly only when the target has isAlowAddFriend unset and
				// isAlowAnyOneAddFriend set, and neither sex-specific flag matches the viewer (sex
				// 1 with isAlowWoManFriend, sex 0 with isAlowManFriend); every other combination
				// opens the prompt dialog.
				if(!mModel.isAlowAddFriend() && mModel.isAlowAnyOneAddFriend() && !(self.getSex()==1 && mModel.isAlowWoManFriend())&& !(self.getSex()==0 && mModel.isAlowManFriend()))
				{
					// Stays disabled until chandler or showErrorHandler answers, so repeated taps
					// cannot send several requests.
					btnFriend.setClickable(false);
				
				// Created on the click thread and passed to PushService.SendMsg: what 0 shows the
				// send-failure text, what 1 saves an outgoing ADD message through MessageDao and
				// confirms, and both re-enable the button.
				Handler chandler=new Handler(){
					@Override
					public void handleMessage(android.os.Message msg){
						btnFriend.setClickable(true);
						switch (msg.what) {
						case 0:
							CommonMethod.ShowMyToast(
									getActivity(),
									getResources().getString(
											R.string.chat_send_fail));
							break;
						case 1:
							ModelChatMsg mModelChatMsg = new ModelChatMsg();
							mModelChatMsg.setHostid(String.valueOf(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getId()));
							mModelChatMsg.setRecieveid(String.valueOf(String.valueOf(mModel.getId())));
							mModelChatMsg.setContent(String.valueOf("请求添加" + mModel.getNickName() + "为好友"));
							mModelChatMsg.setComMsg(false);
							mModelChatMsg.setTime(DateHelper.date());
							mModelChatMsg.setType(ConstValues.Chat_MsgType.ADD);//好友请求类型
							mModelChatMsg.setImgurl(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getHeadImageUrl());// 本机头像(接收方显示用)
							// 插入数据库
							MessageDao mMessageDB = new MessageDao(getActivity());
							mMessageDB.saveMsg(mModelChatMsg);
							CommonMethod.ShowMyToast(
									getActivity(),"请求发送成功");
							break;
						default:
							break;
						}
					};
				};
				final MemberRelationshipWebapi apis = new MemberRelationshipWebapi();
				// The relationship starts as not yet friends, with the sender's nickname as its
				// remark.
				final ModelMemberRelationship relationship=new ModelMemberRelationship();
				relationship.setAddUserId(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getId());
				relationship.setFilmUserId(mModel.getId());
				relationship.setIsFriend(0);
				relationship.setRemark(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getNickName());
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {									
							// A stored relationship with a non-zero id is serialized with that id
							// and pushed to the target as an ADD chat message; id 0 or any
							// exception takes the error path.
							ModelMemberRelationship result = apis.AddModel(relationship);
							if(result.getId()!=0)
							{
								relationship.setId(result.getId());
								String content = new Gson().toJson(relationship);
								PushService.SendMsg(mModel.getId(), new ChatModel(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getId(),
									ConstValues.Chat_MsgType.ADD, content,((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getNickName(),
									((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getHeadImageUrl()),chandler);
							}else
							{
								showErrorHandler.sendEmptyMessage(0);
							}

						} catch (Exception e) {
							showErrorHandler.sendEmptyMessage(0);
						}
					}
				}).start();
				}
				else{
					// The prompt dialog gets this fragment as its button listener, so its button
					// press comes back through onClick.
					mAlertDialog = new NearbyPromptDialog(getActivity(), R.style.Self_Dialog);
					mAlertDialog.setOneButtonClickEvent(this);
					mAlertDialog.setCanceledOnTouchOutside(true);
					mAlertDialog.show();
				}
				break;
			case R.id.btn_Chat:		
				// ChatActivity receives both ids, plus the target's nickname and head image, as
				// extras.
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("HostId",((MainActivity) getActivity()).getMyApplication().GetUserInfo().getId());
				intent.putExtra("FriendId",mModel.getId());
				intent.putExtra("NickName", mModel.getNickName());
				intent.putExtra("FriendProfilePicture", mModel.getHeadImageUrl());
				getActivity().startActivity(intent);
				break;
			case R.id.mToBaseProfile:
				// Passes the loaded model to AccountSettingsFragment with type 3.
				AccountSettingsFragment newFragment2 = new AccountSettingsFragment();
				newFragment2.setType(3);
				newFragment2.setmModel(mModel);						
				((MainActivity) getActivity()).replaceFragment(newFragment2);						
				break;
			case R.id.mIconRefreshTrend:// 动态刷新
				// Opens the wait dialog unless one is already showing; mRefreshHandler or
				// showErrorHandler closes it.
				if (!CommonMethod.IsDialogShowing()) {
					CommonMethod.ShowMyDialog(getActivity(), ConstValues.DialogType.wait);
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {						
							SharedWebapi apis = new SharedWebapi();
							// A manual reload always restarts from page 1 and replaces the current
							// list (on the main thread, arg1 1).
							pageIndex = 1;
							mRefreshHandler.obtainMessage(1, 1, 0, apis.getShared(pageIndex,
									mTargetId)).sendToTarget();
						} catch (Exception e) {
							showErrorHandler.sendEmptyMessage(0);
						}
					}
				}).start();
				break;
			case R.id.mCurrentTrends:
				// Created here on the click thread so the worker can restore the right-pointing
				// arrow after a failed load.
				final Handler iconAdjustHandler = new Handler() {
					@Override
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						Drawable drawable = getResources().getDrawable(
								R.drawable.icon_arrow_right);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						mTrendTitle.setCompoundDrawables(null, null,
								drawable, null);
					}
				};
				if (mListView != null) {
					// A list holding only the null header slot counts as collapsed, so this branch
					// expands it by loading page one and turns the arrow down at once; any other
					// content collapses back to that slot and resets the page.
					if (mTrendData.size() == 1 && mTrendData.get(0) == null) {
						// 更多
						if (!CommonMethod.IsDialogShowing()) {
							CommonMethod.ShowMyDialog(getActivity(),
									ConstValues.DialogType.wait);
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {							
									SharedWebapi apis = new SharedWebapi();
									pageIndex = 1;
									mRefreshHandler.obtainMessage(1, 1, 0, apis.getShared(pageIndex, mTargetId)).sendToTarget();
								} catch (Exception e) {
									showErrorHandler.sendEmptyMessage(0);
									iconAdjustHandler.sendEmptyMessage(0);
								}
							}
						}).start();
						Drawable drawable = getResources().getDrawable(
								R.drawable.icon_arrow_down);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						mTrendTitle.setCompoundDrawables(null, null, drawable,
								null);
					} else {
						// 收起
						pageIndex = 1;
						mTrendData.clear();
						mTrendData.add(null);
						mTrendAdapter.notifyDataSetChanged();
						Drawable drawable = getResources().getDrawable(
								R.drawable.icon_arrow_right);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						mTrendTitle.setCompoundDrawables(null, null, drawable,
								null);
					}
				}
				break;									
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			if (!isRefreshing) {
				// A pull at the header only ends the indicator.
				if (mListView.isHeaderShown()) {// 顶部刷新
					mRefreshHandler.sendEmptyMessage(0);
				} else if (mListView.isFooterShown()) {// 底部加载跟多
					// 只有达到满页才会有后续
					if (mTrendData.size() % 15 == 1) {
						// Pages hold 15 posts, so with the header slot a full list has a size of 1
						// plus a multiple of 15: a size of 16 asks for page 2, while 11 means the
						// last page was short and only ends the pull.
						pageIndex += 1;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {									
									SharedWebapi apis = new SharedWebapi();
									// This obtainMessage leaves arg1 at 0, so mRefreshHandler
									// appends the page instead of resetting the list.
									mRefreshHandler.obtainMessage(1, apis.getShared(pageIndex, mTargetId)).sendToTarget();
								} catch (Exception e) {
									// The failed page is asked for again by the next pull, which
									// the ended pull lets start.
									pageIndex -= 1;
									mRefreshHandler.sendEmptyMessage(0);
									showErrorHandler.sendEmptyMessage(0);
								}
							}
						}).start();
					} else {
						// There is nothing more to load, so the pull is just ended.
						mRefreshHandler.sendEmptyMessage(0);
					}
				} else {
					mRefreshHandler.sendEmptyMessage(0);
				}
			}
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);
		}

	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; the object of a what-1
	 * message must be the List<ModelShared> from SharedWebapi.getShared, or null.
	 */
	private Handler mRefreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				if (CommonMethod.IsDialogShowing()) {
					CommonMethod.CloseDialog();
				}
				// what 0 only ends the pull indicator. what 1 also adds the page it carries (to a
				// list reset to the header slot when arg1 is 1, a reload of page 1), redraws the
				// list and points the title arrow down.
				mListView.onRefreshComplete();
				if (msg.what == 1) {
					if (msg.arg1 == 1) {
						mTrendData.clear();
						mTrendData.add(null);
					}
					// A null page adds nothing, but the list is still redrawn and the arrow still
					// turned down.
					if (msg.obj != null)
						mTrendData.addAll((List<ModelShared>) msg.obj);
					mTrendAdapter.notifyDataSetChanged();
					Drawable drawable = getResources().getDrawable(
							R.drawable.icon_arrow_down);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					mTrendTitle.setCompoundDrawables(null, null, drawable,
							null);
				}
			} catch (Exception e) {
				ExceptionHelper.DealException(
						getActivity(),
						e);
			}
		};
	};
}
