/*
 * Binds a list of chat records to list rows in one of two modes, chosen by the type field:
 * friend-request rows when type is 2, and system-notice rows otherwise. Tapping an action starts a
 * background thread for the web API or push call. Results come back through Handlers created on
 * the UI thread, which write to the local SQLite stores for messages, notifications, tickets and
 * announcements, and then show toasts. Ticket rows read the held-ticket list from mtickets and
 * report their dialog to the optional mDialogHanlder. The context is cast to BaseActivity for user
 * info, and to MainActivity for ticket dialogs and fragment navigation.
 */
package com.example.filmmessager.view.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.VoIP.PushService;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.DateHelper;
import com.example.filmmessager.common.ImageHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.customCtrl.RoundAngleImageView;
import com.example.filmmessager.logic.SQLite.AnnouncementDao;
import com.example.filmmessager.logic.SQLite.MessageDao;
import com.example.filmmessager.logic.SQLite.NotifyDao;
import com.example.filmmessager.logic.SQLite.TicketDao;
import com.example.filmmessager.logic.model.ChatModel;
import com.example.filmmessager.logic.model.ModelAnnouncement;
import com.example.filmmessager.logic.model.ModelChatMsg;
import com.example.filmmessager.logic.model.ModelMemberRelationship;
import com.example.filmmessager.logic.model.ModelNotify;
import com.example.filmmessager.logic.webapi.FilmWebapi;
import com.example.filmmessager.logic.webapi.MemberRelationshipWebapi;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.fragments.NearByDetailFragment;
import com.example.filmmessager.view.fragments.TicketEditFragment;
import com.example.filmmessager.view.models.TicketModel;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageAdapter2 extends BaseAdapter {

	/**
	 * Rows, kept by reference. getCount treats null as an empty list, but getItem and getView
	 * index this list directly.
	 */
	private List<ModelChatMsg> mData;
	/**
	 * Row mode: 2 renders friend requests, and any other value renders system notices. It starts
	 * at 0, so rows show as notices until setType(2) is called.
	 */
	private int type;
	private Context mContext;
	/**
	 * Tickets the user already holds. They are scanned for start-time overlap when a received
	 * ticket is opened, so this must be set before such a row is tapped.
	 */
	private List<TicketModel> mtickets;
	/**
	 * Optional observer. It gets a Message whose obj is the ticket dialog right after that dialog
	 * is shown, and a Message with obj null when the refuse button is pressed.
	 */
	private Handler mDialogHanlder;
	/**
	 * The most recently built ticket dialog. Its button callbacks dismiss it through this field,
	 * so a newer dialog replaces the reference.
	 */
	private Dialog mDialog;

	/**
	 * Only the list and context are stored. Tickets, dialog observer and type are supplied later
	 * through the setters.
	 */
	public MessageAdapter2(List<ModelChatMsg> mData, Context mContext) {
		super();
		this.mData = mData;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		// The position is used directly as the list index.
		return mData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is the position itself, so an id names a slot, not a record, once the list
		// changes.
		return arg0;
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that builds the adapter. Worker threads post here after an exception. It ignores the message
	 * contents, closes any CommonMethod dialog and shows a generic failure toast.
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

	/**
	 * Reuses convertView through the ViewHolder tag, binds avatar, name, time and content, and
	 * swaps the click listeners by mode. The whole body is inside one try, so an exception goes to
	 * ExceptionHelper and the partly bound view is still returned.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		try {
			// Inflating with a null parent means the row root's layout_* attributes are not
			// applied by the inflater.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_self_messages2, null);
				mViewHolder = new ViewHolder();
				mViewHolder.image = (RoundAngleImageView) convertView
						.findViewById(R.id.mIconImage);
				mViewHolder.mName = (TextView) convertView
						.findViewById(R.id.mUserName);
				mViewHolder.mTrends = (TextView) convertView
						.findViewById(R.id.mTrendTextView);
				mViewHolder.mDot = (TextView) convertView
						.findViewById(R.id.mCounter);
				mViewHolder.mTimeTextView = (TextView) convertView
						.findViewById(R.id.mTimeTextView);
				mViewHolder.mBtnAgree = (Button) convertView
						.findViewById(R.id.mBtnAccept);
				mViewHolder.mTextAgreed = (TextView) convertView
						.findViewById(R.id.mHinterAccepted);
				mViewHolder.mRoot = (RelativeLayout) convertView
						.findViewById(R.id.mViewItem);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// Even positions get a translucent white (alpha 0x2f) and odd positions are
			// transparent. Both branches set a color because a recycled view keeps whatever it had
			// last.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.parseColor("#2fffffff"));
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			new ImageHelper().SetImgThumToView(mData.get(position)
					.getImgurlfriends(), mViewHolder.image, true);
			// Friend-request mode: the name shows the remark field and the time is hidden.
			if (type == 2) {
				mViewHolder.mName.setText(mData.get(position).getRemark());
				mViewHolder.mTimeTextView.setVisibility(View.GONE);
				
				// A remark2 of "2" marks the request as already accepted, which swaps the button
				// for the accepted label. A null remark2 throws here and falls into the outer
				// catch.
				if(mData.get(position).getRemark2().equals("2"))
				{
					mViewHolder.mBtnAgree.setVisibility(View.GONE);
					mViewHolder.mTextAgreed.setVisibility(View.VISIBLE);
				}
				else
				{
					mViewHolder.mBtnAgree.setVisibility(View.VISIBLE);
					mViewHolder.mTextAgreed.setVisibility(View.GONE);
				}
				
				// The accept listener is only attached when the content does not already contain
				// "同意"; otherwise a recycled row's listener is cleared.
				if(mData.get(position).getContent().indexOf("同意") == -1)
				{
					// A final copy, so the success branch of the push handler can switch this
					// holder's button to the accepted label.
					final ViewHolder holder = mViewHolder; 
					mViewHolder.mBtnAgree.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Asks for confirmation first. Only the dialog's positive callback
							// builds the result handler and starts the network thread.
							CommonMethod.ShowMyDialog(mContext,
									ConstValues.DialogType.confirm,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// Built inside the dialog callback, so it runs on the
											// UI thread. PushService.SendMsg reports through
											// msg.what: case 1 is handled as success and case 0 as
											// failure.
											final Handler chandler = new Handler() {

												@Override
												public void handleMessage(
														Message msg) {
													switch (msg.what) {
													case 1:

														// On push success, saves a local ADD-type message
														// whose host and receive ids are both the current
														// user's id, flagged as not incoming, carrying the
														// current user's avatar.
														ModelChatMsg mModelChatMsg = new ModelChatMsg();
														mModelChatMsg
																.setHostid(String
																		.valueOf(((BaseActivity) mContext)
																				.getMyApplication()
																				.GetUserInfo()
																				.getId()));
														mModelChatMsg
																.setRecieveid(String
																		.valueOf(String
																				.valueOf(((BaseActivity) mContext)
																						.getMyApplication()
																						.GetUserInfo()
																						.getId())));
														// The saved text is "同意" plus the row's remark plus
														// "添加您为好友".
														mModelChatMsg
																.setContent(String
																		.valueOf("同意"
																				+ mData.get(
																						position)
																						.getRemark()
																				+ "添加您为好友"));
														mModelChatMsg
																.setComMsg(false);
														mModelChatMsg
																.setTime(DateHelper
																		.date());
														mModelChatMsg
																.setType(com.example.filmmessager.common.ConstValues.Chat_MsgType.ADD);
														mModelChatMsg
																.setImgurl(((BaseActivity) mContext)
																		.getMyApplication()
																		.GetUserInfo()
																		.getHeadImageUrl());
														MessageDao mMessageDB = new MessageDao(
																mContext);
														mMessageDB
																.saveMsg(mModelChatMsg);
														CommonMethod
																.ShowMyToast(
																		mContext,
																		"请求发送成功");
														// Shows the accepted state right away instead of
														// waiting for the list to be rebound.
														holder.mBtnAgree.setVisibility(View.GONE);
														holder.mTextAgreed.setVisibility(View.VISIBLE);
														break;

													case 0:

														CommonMethod
																.ShowMyToast(
																		mContext,
																		mContext.getResources()
																				.getString(
																						R.string.chat_send_fail));
														break;

													default:
														break;
													}
												}

											};

											// Keeps the API call off the UI thread. Looper.prepare
											// gives this worker a Looper, so a call made here that
											// needs one, such as creating a Toast, does not throw.
											new Thread(new Runnable() {

												@Override
												public void run() {
													Looper.prepare();
													MemberRelationshipWebapi apis = new MemberRelationshipWebapi();
													ModelMemberRelationship model = new ModelMemberRelationship();
													// The relationship record maps the row's receive id
													// to addUserId, the current user to filmUserId, the
													// row's host id to id, and sets isFriend to 1.
													model.setAddUserId(Integer
															.parseInt(mData.get(
																	position)
																	.getRecieveid()));
													model.setFilmUserId(((BaseActivity) mContext)
															.getMyApplication()
															.GetUserInfo()
															.getId());
													model.setIsFriend(1);
													model.setId(Integer
															.parseInt(mData.get(
																	position)
																	.getHostid()));
													try {
														ModelMemberRelationship result = apis
																.AddModel(model);
														// A returned id of 0 is treated as a failed add, and
														// no push or notification update happens.
														if (result.getId() == 0) {
															CommonMethod
																	.ShowMyToast(
																			mContext,
																			"操作失败");
														} else {
															// Pushes a TEXT chat of "<own nickname>接受了您的好友请求" to
															// the requester. Its outcome arrives later in
															// chandler.
															String content = ((BaseActivity) mContext)
																	.getMyApplication()
																	.GetUserInfo()
																	.getNickName()
																	+ "接受了您的好友请求";
															PushService.SendMsg(
																	result.getAddUserId(),
																	new ChatModel(
																			((BaseActivity) mContext)
																					.getMyApplication()
																					.GetUserInfo()
																					.getId(),
																			com.example.filmmessager.common.ConstValues.Chat_MsgType.TEXT,
																			content,
																			((BaseActivity) mContext)
																					.getMyApplication()
																					.GetUserInfo()
																					.getNickName(),
																			((BaseActivity) mContext)
																					.getMyApplication()
																					.GetUserInfo()
																					.getHeadImageUrl()),
																	chandler);
															// Marks every stored notification matching the
															// current user, the requester and "1" with friends
															// "2", so it reflects the accepted state.
															NotifyDao ndao = new NotifyDao(
																	mContext);
															List<ModelNotify> mresult = ndao
																	.query(((BaseActivity) mContext)
																			.getMyApplication()
																			.GetUserInfo()
																			.getId()
																			+ "",
																			mData.get(
																					position)
																					.getRecieveid(),
																			"1");

															for (ModelNotify mn : mresult) {
																mn.setFriends("2");
																ndao.update(mn);
															}

														}
													} catch (Exception e) {
														// An exception from the API call, the push or the
														// notification update is reported on the UI thread
														// through showErrorHandler.
														showErrorHandler
																.sendEmptyMessage(0);
													}

												}
											}).start();

										}
									}, "同意添加好友吗?");

						}
					});
				} else {
					// Clears any listener left from the row this recycled view showed before.
					mViewHolder.mBtnAgree.setOnClickListener(null);
				}
				
			} else {
				// System-notice mode: fixed sender name, visible time and a click action that
				// depends on the content.
				mViewHolder.mName.setText("系统管理员");
				mViewHolder.mTimeTextView.setVisibility(View.VISIBLE);
				mViewHolder.mTimeTextView.setText(mData.get(position).getTime());
				// Content containing "收到了" marks a received-ticket notice. Tapping it loads the
				// ticket and offers accept, refuse or view profile.
				if (mData.get(position).getContent().indexOf("收到了") != -1) {
					mViewHolder.mRoot.setOnClickListener(new View.OnClickListener() {
						// Per-listener state kept across taps of the same row: mTicket is filled
						// when the ticket loads, and dialogText is the text of the second
						// confirmation, replaced when an overlap is found.
						TicketModel mTicket = null;
						String dialogText = "确认接受这枚影票吗?";

						@Override
						public void onClick(View arg0) {
							final TicketEditFragment mFragment = new TicketEditFragment();
							LayoutInflater minflater = LayoutInflater
									.from(mContext);
							// A fresh form view is inflated on every tap because it becomes the
							// dialog's content. The title-modify and invite controls start hidden.
							final View view = minflater.inflate(
									R.layout.fragment_film_ticket, null);
							final EditText mTitle = (EditText) view
									.findViewById(R.id.mTicketTitle);
							final EditText mHall = (EditText) view
									.findViewById(R.id.mHallText);
							final EditText mSeat = (EditText) view
									.findViewById(R.id.mSeatText);
							final EditText mCode = (EditText) view
									.findViewById(R.id.mCodeTextView);
							final EditText mMovie = (EditText) view
									.findViewById(R.id.mMovieText);
							final EditText mDate = (EditText) view
									.findViewById(R.id.mDateText);
							final EditText mTime = (EditText) view
									.findViewById(R.id.mTimeText);
							final EditText mAddress = (EditText) view
									.findViewById(R.id.mAddressText);
							final EditText mRemark = (EditText) view
									.findViewById(R.id.mRemark);
							final TextView mTextTitleModify = (TextView) view
									.findViewById(R.id.mBtnTitleModify);
							mTextTitleModify.setVisibility(View.GONE);
							view.findViewById(R.id.btn_ticket_invite)
									.setVisibility(View.GONE);

							// Runs on the UI thread with the ticket the worker loaded. It fills
							// the form and then decides what to show. A ticket that has already
							// started, or that has a local type-4 record, shows nothing. An
							// overlapping ticket shows only a red label and a toast. Otherwise it
							// builds the action dialog.
							final Handler ticketHandler = new Handler() {

								@Override
								public void handleMessage(Message msg) {
									try {
										super.handleMessage(msg);
										mTicket = (TicketModel) msg.obj;

										if (mTicket != null) {
											mTitle.setText(mTicket.getTitle());
											mHall.setText(mTicket.getHall());
											mSeat.setText(mTicket.getSeat());
											mCode.setText(mTicket.getNO());
											mMovie.setText(mTicket.getMovie());
											mDate.setText(mTicket.getDate());
											mTime.setText(mTicket.getTime());
											mAddress.setText(mTicket
													.getAddress());
											mRemark.setText(mTicket.getRemark());

											// 判断影票状态
											SimpleDateFormat formatter = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm");
											boolean isOverTime = false;
											int isAccepted = 0;

											// 获取影票开始时间，看是否已经过期
											Date d = null;
											try {
												d = formatter.parse(mTicket
														.getDate()
														+ " "
														+ mTicket.getTime());
											} catch (ParseException e1) {
												e1.printStackTrace();
											}
											if (d != null) {
												// A ticket whose start time has passed is ignored,
												// and no dialog appears.
												if (d.before(new Date())) {
													return;
												}
												TicketDao td = new TicketDao(
														mContext);
												// Local records stored under this ticket id decide
												// the state: type 3 means already accepted, which
												// later disables the buttons, and type 4 means
												// already refused, which shows nothing.
												List<TicketModel> mtList = td.queryAll(""
														+ mTicket.getId());
												for (TicketModel tm : mtList) {
													if (tm.getType() == 3) {
														isAccepted = 3;
													}
													if (tm.getType() == 4) {
														return;
													}
												}

												// 检查是否与已有影票时间重合
												for (TicketModel tm : mtickets) {
													Date ticketdate;
													try {
														// The window runs from two hours before the other
														// ticket's start to two hours after it, e.g. another
														// ticket at 20:00 gives 18:00 to 22:00.
														ticketdate = new Date(
																formatter.parse(
																		tm.getTime())
																		.getTime()
																		- 2 * 60 * 60 * 1000);
													} catch (ParseException e) {
														e.printStackTrace();
														continue;
													}

													// The end is the window start plus four hours, which
													// is two hours after the held ticket's start.
													// Because before and after are strict tests, the
													// edges count as overlap. With a held ticket at
													// 20:00, this ticket at 22:00 overlaps and one at
													// 22:01 does not.
													Date endDate = new Date(
															ticketdate.getTime()
																	+ 4 * 60 * 60
																	* 1000);

													if (d.before(ticketdate)
															|| d.after(endDate)) {
														;
													} else {
														isOverTime = true;
														break;
													}
												}
											}
											if (mTicket != null) {
												// On overlap, only the red label and a toast appear,
												// and no dialog is built. dialogText is still
												// changed on the listener.
												if (isOverTime) {
													mTextTitleModify
															.setVisibility(View.VISIBLE);
													mTextTitleModify
															.setTextColor(Color.RED);
													mTextTitleModify
															.setText("和已有影票时间重合");
													mTextTitleModify
															.setClickable(false);
													dialogText = "已接受了在相同时间上映的电影票，仍然要接受该影票吗";
													CommonMethod
															.ShowMyToast(
																	mContext,
																	"已接受了在相同时间上映的电影票，不能接受此影票");
												} else {
												// The dialog shows the filled form with accept,
												// view-profile and refuse buttons, and it is created
												// before being stored in mDialog.
												mDialog = new AlertDialog.Builder(mContext)
														.setView(view)
														.setTitle("请选择操作")
														.setPositiveButton(
																isAccepted == 3 ? "已接受"
																		: "接受",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface arg0,
																			int arg1) {
																		// Closes any CommonMethod dialog and this action
																		// dialog before opening the second confirmation.
																		if (CommonMethod
																				.IsDialogShowing()) {
																			CommonMethod
																					.CloseDialog();
																		}
																		if (mDialog != null
																				&& mDialog
																						.isShowing()) {
																			mDialog.dismiss();
																		}
																		// On push success, records an accept announcement
																		// locally, then toasts.
																		final Handler chandler = new Handler() {

																			@Override
																			public void handleMessage(
																					Message msg) {
																				switch (msg.what) {
																				case 1:
																					AnnouncementDao annDao = new AnnouncementDao(
																							mContext);
																					ModelAnnouncement announ = new ModelAnnouncement();
																					announ.setPublishTime(mTicket
																							.getDate()
																							+ mTicket
																									.getTime());
																					announ.setTitle("影票");
																					announ.setCreaterUserName(mTicket
																							.getSendUserId()
																							+ "");
																					announ.setFrom(mTicket
																							.getSendUserId()
																							+ "");
																					// The sender's name is cut from the row content,
																					// from index 6 up to the last "的新影票". The content
																					// therefore has to contain that marker at or after
																					// index 6, or substring throws.
																					String name = mData
																							.get(position)
																							.getContent()
																							.substring(
																									6,
																									mData
																											.get(position)
																											.getContent()
																											.lastIndexOf(
																													"的新影票"));
																					announ.setContent("接受了来自"
																							+ name
																							+ "的影票");
																					announ.setId(mTicket
																							.getId()
																							+ "");
																					announ.setTitlePic(mData
																							.get(position)
																							.getImgurlfriends());
																					announ.setHostId(((BaseActivity) mContext)
																							.getMyApplication()
																							.GetUserInfo()
																							.getId()
																							+ "");
																					announ.setType("0");
																					// Condition is today's DateHelper.yyyyMMdd(0) string
																					// parsed as an int.
																					announ.setCondition(Integer
																							.parseInt(DateHelper
																									.yyyyMMdd(0)));
																					announ.setTime(DateHelper
																							.date());
																					annDao.Add(announ);
																					CommonMethod
																							.ShowMyToast(
																									mContext,
																									"操作成功");
																					break;

																				case 0:
																					CommonMethod
																							.ShowMyToast(
																									mContext,
																									mContext.getResources()
																											.getString(
																													R.string.chat_send_fail));
																					break;

																				default:
																					break;
																				}
																			}

																		};

																		// The second confirmation uses dialogText. Only its
																		// positive button starts the accept request.
																		CommonMethod
																				.ShowMyDialog(
																						mContext,
																						com.example.filmmessager.common.ConstValues.DialogType.confirm,
																						new DialogInterface.OnClickListener() {

																							@Override
																							public void onClick(
																									DialogInterface dialog,
																									int which) {

																								new Thread(
																										new Runnable() {

																											@Override
																											public void run() {
																												Looper.prepare();
																												FilmWebapi apis = new FilmWebapi();

																												// The accept request carries the row's host id as
																												// the ticket id, with type 3.
																												TicketModel tm = new TicketModel();
																												tm.setId(Integer
																														.parseInt(mData
																																.get(position)
																																.getHostid()));
																												tm.setType(3);
																												try {
																													TicketModel result = apis
																															.receiveTicket(tm);
																													// Success needs a non-null result with a non-zero
																													// id. The ticket is then stored locally as type 3,
																													// so later taps show it as accepted, and its JSON is
																													// pushed to the sender as a SEND message.
																													if (result != null
																															&& result
																																	.getId() != 0) {
																														CommonMethod
																																.ShowMyToast(
																																		mContext,
																																		"接收成功");
																														// The pushed JSON carries the current user's
																														// nickname in sendUserName instead of the original
																														// sender's name.
																														result.setSendUserName(((BaseActivity) mContext)
																																.getMyApplication()
																																.GetUserInfo()
																																.getNickName());
																														result.setType(3);
																														TicketDao td = new TicketDao(
																																mContext);
																														td.Add(result);
																														Gson gson = new Gson();
																														String content = gson
																																.toJson(result);
																														PushService
																																.SendMsg(
																																		result.getSendUserId(),
																																		new ChatModel(
																																				((BaseActivity) mContext)
																																						.getMyApplication()
																																						.GetUserInfo()
																																						.getId(),
																																				ConstValues.Chat_MsgType.SEND,
																																				content,
																																				((BaseActivity) mContext)
																																						.getMyApplication()
																																						.GetUserInfo()
																																						.getNickName(),
																																				((BaseActivity) mContext)
																																						.getMyApplication()
																																						.GetUserInfo()
																																						.getHeadImageUrl()),
																																chandler);
																													}
																												} catch (Exception e) {
																													// A failure in the accept call, the local save or
																													// the push shows the generic failure toast.
																													showErrorHandler
																															.sendEmptyMessage(0);
																												}
																											}
																										})
																										.start();

																							}

																						},
																						new DialogInterface.OnClickListener() {

																							@Override
																							public void onClick(
																									DialogInterface arg0,
																									int arg1) {
																								// Cancelling the second confirmation only closes it.
																								// The action dialog has already been dismissed.
																								if (CommonMethod
																										.IsDialogShowing()) {
																									CommonMethod
																											.CloseDialog();
																								}

																							}
																						},
																						dialogText);
																	}
																})
														.setNeutralButton(
																"查看他的资料",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface arg0,
																			int arg1) {
																		// Opens the ticket sender's profile. This needs
																		// mContext to be a MainActivity.
																		NearByDetailFragment mFragment = new NearByDetailFragment();
																		mFragment
																				.setmTargetId(mTicket
																						.getSendUserId());
																		((MainActivity) mContext)
																				.replaceFragment(mFragment);
																	}
																})
														.setNegativeButton(
																isAccepted == 4 ? "已拒绝"
																		: "拒绝",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// Closes both dialogs and tells the observer,
																		// through a null obj, that the dialog is gone before
																		// the reason prompt opens.
																		CommonMethod
																				.CloseDialog();
																		if (mDialog != null
																				&& mDialog
																						.isShowing()) {
																			mDialog.dismiss();
																		}
																		if (mDialogHanlder != null) {
																			Message msg = new Message();
																			msg.obj = null;
																			mDialogHanlder
																					.sendMessage(msg);
																		}
																		// A bare EditText becomes the content of the
																		// refusal-reason dialog.
																		final EditText et = new EditText(
																				mContext);
																		CommonMethod
																				.ShowMyDialogList2(
																						(MainActivity) mContext,
																						et,
																						new DialogInterface.OnClickListener() {

																							@Override
																							public void onClick(
																									DialogInterface arg0,
																									int arg1) {
																								String msg = et
																										.getText()
																										.toString();
																								// Runs on the UI thread after the refusal push. On
																								// success it marks announcements for this user and
																								// the row's host id as type "1", stores the refused
																								// ticket locally and adds a return announcement.
																								final Handler refuseTicketHandler = new Handler() {

																									@Override
																									public void handleMessage(
																											Message msg) {
																										switch (msg.what) {
																										case 1:
																											AnnouncementDao annDao = new AnnouncementDao(
																													mContext);
																											List<ModelAnnouncement> manns = annDao
																													.findAnnoun(
																															""
																																	+ ((BaseActivity) mContext)
																																			.getMyApplication()
																																			.GetUserInfo()
																																			.getId(),
																															mData
																																	.get(position)
																																	.getHostid());
																											for (ModelAnnouncement mann : manns) {
																												mann.setType("1");
																												annDao.update(mann);
																											}

																											// 发送成功
																											TicketDao td = new TicketDao(
																													mContext);
																											// mTicket already has type 4 here, set before the
																											// push, so reopening this notice stops at the local
																											// type-4 check.
																											td.Add(mTicket);

																											ModelAnnouncement announ = new ModelAnnouncement();
																											announ.setPublishTime(mTicket
																													.getDate()
																													+ mTicket
																															.getTime());
																											announ.setTitle("已退还影票");
																											announ.setCreaterUserName(mTicket
																													.getSendUserId()
																													+ "");
																											announ.setFrom(mTicket
																													.getSendUserId()
																													+ "");
																											// Uses the same index-6 to "的新影票" name extraction as
																											// the accept path, with the same precondition on the
																											// content.
																											String name = mData
																													.get(position)
																													.getContent()
																													.substring(
																															6,
																															mData
																																	.get(position)
																																	.getContent()
																																	.lastIndexOf(
																																			"的新影票"));
																											announ.setContent("已退还"
																													+ name
																													+ "赠送与的"
																													+ mTicket
																															.getMovie()
																													+ "影票");
																											announ.setId(mTicket
																													.getId()
																													+ "");
																											announ.setTitlePic(mData
																													.get(position)
																													.getImgurlfriends());
																											announ.setHostId(((BaseActivity) mContext)
																													.getMyApplication()
																													.GetUserInfo()
																													.getId()
																													+ "");
																											announ.setType("0");
																											announ.setCondition(Integer
																													.parseInt(DateHelper
																															.yyyyMMdd(0)));
																											announ.setTime(DateHelper
																													.date());
																											annDao.Add(announ);
																											break;

																										case 0:
																											CommonMethod
																													.ShowMyToast(
																															mContext,
																															mContext.getResources()
																																	.getString(
																																			R.string.chat_send_fail));
																											break;

																										default:
																											break;
																										}

																									}

																								};

																								// These changes to mTicket are made before the push,
																								// and the handler above sees them too. Type 4 marks
																								// a refusal, sendUserName becomes the current user's
																								// nickname, and remark becomes the typed reason.
																								mTicket.setType(4);
																								mTicket.setSendUserName(((BaseActivity) mContext)
																										.getMyApplication()
																										.GetUserInfo()
																										.getNickName());
																								mTicket.setRemark(et
																										.getText()
																										.toString());
																								// The refusal travels as the ticket's JSON in a SEND
																								// message to the original sender. Nothing is sent to
																								// the web API on this path.
																								Gson gson = new Gson();
																								String content = gson
																										.toJson(mTicket);
																								PushService
																										.SendMsg(
																												mTicket.getSendUserId(),
																												new ChatModel(
																														((BaseActivity) mContext)
																																.getMyApplication()
																																.GetUserInfo()
																																.getId(),
																														ConstValues.Chat_MsgType.SEND,
																														content,
																														((BaseActivity) mContext)
																																.getMyApplication()
																																.GetUserInfo()
																																.getNickName(),
																														((BaseActivity) mContext)
																																.getMyApplication()
																																.GetUserInfo()
																																.getHeadImageUrl()),
																												refuseTicketHandler);

																							}
																						},
																						"请输入拒绝原因",
																						"确定",
																						"取消");
																	}
																}).create();
												// Shown before the button lookups, because
												// AlertDialog creates its buttons only once it is
												// shown.
												mDialog.show();

												// An already-accepted ticket keeps only the
												// view-profile button usable.
												if (isAccepted == 3) {
													((AlertDialog) mDialog)
															.getButton(
																	AlertDialog.BUTTON_POSITIVE)
															.setEnabled(false);
													((AlertDialog) mDialog)
															.getButton(
																	AlertDialog.BUTTON_NEGATIVE)
															.setEnabled(false);
												} else if (isAccepted == 4) {
													((AlertDialog) mDialog)
															.getButton(
																	AlertDialog.BUTTON_POSITIVE)
															.setEnabled(false);
													((AlertDialog) mDialog)
															.getButton(
																	AlertDialog.BUTTON_NEGATIVE)
															.setEnabled(false);
												}
												// Hands the visible dialog to the observer, which
												// can then track or dismiss it.
												if (mDialogHanlder != null) {
													Message msg1 = new Message();
													msg1.obj = mDialog;
													mDialogHanlder
															.sendMessage(msg1);
												}
												}
											}
										}

									} catch (Exception e) {
										// Any exception while filling the form or building the
										// dialog is passed to ExceptionHelper instead of escaping
										// the handler.
										ExceptionHelper.DealException(mContext,
												e);
									}
								}

							};

							// Loads the ticket by the row's host id. The UI thread continues, and
							// the result arrives in ticketHandler.
							new Thread(new Runnable() {

								@Override
								public void run() {
									FilmWebapi apis = new FilmWebapi();
									try {
										TicketModel mTicket = apis
												.GetModel3(Integer
														.parseInt(mData.get(
																position)
																.getHostid()));
										// 将中文格式的日期、时间转换为数字格式
										if (mTicket.getDate().indexOf("月") != -1) {
											String sDate = mTicket.getDate();
											int year = Calendar.getInstance()
													.get(Calendar.YEAR);
											sDate = sDate.replace("月", "-")
													.replace("日", "");
											mTicket.setDate(year + "-" + sDate);
										}
										if (mTicket.getTime().indexOf("时") != -1) {
											String sTime = mTicket.getTime()
													.replace("时", ":")
													.replace("分", "");
											mTicket.setTime(sTime);
										}

										// A null ticket has already thrown at getDate above and
										// gone to the catch. A ticket with id 0 is dropped with no
										// message.
										if (mTicket != null
												&& mTicket.getId() != 0) {
											Message msg = new Message();
											msg.obj = mTicket;
											ticketHandler.sendMessage(msg);
										}
									} catch (Exception e) {
										// A load failure, including a non-numeric host id, shows
										// the generic failure toast.
										showErrorHandler.sendEmptyMessage(0);
									}
								}
							}).start();
						}
					});
				} else if (mData.get(position).getContent()
						.indexOf("退回了您赠送的影票") != -1) {
					mViewHolder.mRoot.setOnClickListener(new View.OnClickListener() {
						// Filled by the handler below and later handed to the application on
						// confirm.
						TicketModel mTicket = null;

						@Override
						public void onClick(View arg0) {
							final TicketEditFragment mFragment = new TicketEditFragment();
							LayoutInflater minflater = LayoutInflater
									.from(mContext);
							final View view = minflater.inflate(
									R.layout.fragment_film_ticket, null);
							final EditText mTitle = (EditText) view
									.findViewById(R.id.mTicketTitle);
							final EditText mHall = (EditText) view
									.findViewById(R.id.mHallText);
							final EditText mSeat = (EditText) view
									.findViewById(R.id.mSeatText);
							final EditText mCode = (EditText) view
									.findViewById(R.id.mCodeTextView);
							final EditText mMovie = (EditText) view
									.findViewById(R.id.mMovieText);
							final EditText mDate = (EditText) view
									.findViewById(R.id.mDateText);
							final EditText mTime = (EditText) view
									.findViewById(R.id.mTimeText);
							final EditText mAddress = (EditText) view
									.findViewById(R.id.mAddressText);
							final EditText mRemark = (EditText) view
									.findViewById(R.id.mRemark);
							view.findViewById(R.id.mBtnTitleModify)
									.setVisibility(View.GONE);
							view.findViewById(R.id.btn_ticket_invite)
									.setVisibility(View.GONE);

							// Fills the form and shows it in a confirm dialog. Here the overlap,
							// expiry and local-record checks are not applied.
							final Handler ticketHandler = new Handler() {

								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									mTicket = (TicketModel) msg.obj;
									if (mTicket != null) {
										mTitle.setText(mTicket.getTitle());
										mHall.setText(mTicket.getHall());
										mSeat.setText(mTicket.getSeat());
										mCode.setText(mTicket.getNO());
										mMovie.setText(mTicket.getMovie());
										mDate.setText(mTicket.getDate());
										mTime.setText(mTicket.getTime());
										mAddress.setText(mTicket.getAddress());
										mRemark.setText(mTicket.getRemark());
										CommonMethod.ShowMyDialogList2(
												(MainActivity) mContext, view,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {

														((MainActivity) mContext)
																.getMyApplication()
																.setmStoredTicket(mTicket);
														if (CommonMethod
																.IsDialogShowing()) {
															CommonMethod
																	.CloseDialog();
														}
													}
												},
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														if (CommonMethod
																.IsDialogShowing()) {
															CommonMethod
																	.CloseDialog();
														}
													}
												}, "请选择操作", "确认", "取消");
									}
								}

							};

							// Uses the same load and the same date and time normalization as the
							// received-ticket path.
							new Thread(new Runnable() {

								@Override
								public void run() {
									FilmWebapi apis = new FilmWebapi();
									try {
										TicketModel mTicket = apis
												.GetModel3(Integer
														.parseInt(mData.get(
																position)
																.getHostid()));
										// 将中文格式的日期、时间转换为数字格式
										if (mTicket.getDate().indexOf("月") != -1) {
											String sDate = mTicket.getDate();
											int year = Calendar.getInstance()
													.get(Calendar.YEAR);
											sDate = sDate.replace("月", "-")
													.replace("日", "");
											mTicket.setDate(year + "-" + sDate);
										}
										if (mTicket.getTime().indexOf("时") != -1) {
											String sTime = mTicket.getTime()
													.replace("时", ":")
													.replace("分", "");
											mTicket.setTime(sTime);
										}

										// As above, id 0 is dropped, and a null result has already
										// reached the catch at getDate.
										if (mTicket != null
												&& mTicket.getId() != 0) {
											Message msg = new Message();
											msg.obj = mTicket;
											ticketHandler.sendMessage(msg);
										}
									} catch (Exception e) {
										showErrorHandler.sendEmptyMessage(0);
									}
								}
							}).start();
						}
					});
				} else {
					// Other notices have no click action. Clearing it stops a recycled row from
					// reusing a ticket action.
					mViewHolder.mRoot.setOnClickListener(null);
				}
			}
			// Set after both branches, so every row shows its content text whatever its mode.
			mViewHolder.mTrends.setText(mData.get(position).getContent());
		} catch (Exception e) {
			// Any binding failure, such as a null remark2 or null content, is reported here, and
			// the view is returned as far as it was bound.
			ExceptionHelper.DealException(mContext, e);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views, found once per inflated row and reused through the view tag.
	 */
	class ViewHolder {
		RoundAngleImageView image;
		TextView mName;
		TextView mTrends;
		TextView mDot;
		TextView mTimeTextView;
		Button mBtnAgree;
		TextView mTextAgreed;
		RelativeLayout mRoot;
	}

	/**
	 * 2 selects friend-request rows, and any other value selects notices. It affects only rows
	 * bound after the change.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public List<TicketModel> getMtickets() {
		return mtickets;
	}

	/**
	 * Held tickets used by the overlap check. A later call replaces the list for taps that happen
	 * afterwards.
	 */
	public void setMtickets(List<TicketModel> mtickets) {
		this.mtickets = mtickets;
	}

	/**
	 * Registers the observer that gets the shown dialog and the null message sent on refusal.
	 * Passing null stops both messages.
	 */
	public void setmDialogHanlder(Handler mDialogHanlder) {
		this.mDialogHanlder = mDialogHanlder;
	}

}
