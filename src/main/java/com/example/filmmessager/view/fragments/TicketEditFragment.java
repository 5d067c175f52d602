/*
 * Provides a form for filling in a film ticket and sending it to another user as a chat
 * invitation. onCreateView sets up the host activity's title bar and wires the fields to onClick,
 * then either shows a one-time notice or a wait dialog, and calls initData. initData loads film
 * titles on a worker thread into mDataHandler and refills the form from a ticket kept by the
 * application. Picker dialogs fill the hall, seat, date, time and movie fields. The invite button
 * checks the fields, posts a TicketModel through FilmWebapi on a worker thread, then pushes the
 * ticket as JSON to the receiver, with results coming back through chandler or showErrorHandler.
 */
package com.example.filmmessager.view.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.filmmessager.R;
import com.example.filmmessager.VoIP.PushService;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.DateHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.SQLite.MessageDao;
import com.example.filmmessager.logic.model.ChatModel;
import com.example.filmmessager.logic.model.ModelChatMsg;
import com.example.filmmessager.logic.webapi.FilmWebapi;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.FilmModel;
import com.example.filmmessager.view.models.TicketModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TicketEditFragment extends Fragment implements View.OnClickListener {

	private EditText mHall;
	private EditText mSeat;
	private EditText mCode;
	private EditText mMovieName;
	private EditText mDate;
	private EditText mTime;
	private ImageButton mBtnInvite;
	private EditText mAddress;
	private EditText mTitle;
	private EditText mRemark;
	/**
	 * Receiver of the ticket, set through setUserId; it stays 0 if never set and is used both as
	 * the ticket's target and as the push destination.
	 */
	private int UserId;
	/**
	 * Ticket being sent; each invite replaces it, and chandler later reads the id the server
	 * assigned to it.
	 */
	private TicketModel tm;
	private boolean toHide = false;// true when this fragment opened the wait
									// dialog, so it is closed once the film
									// list arrives
	private List<String> filmNames = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_film_ticket, container, false);
		try {
			// Empties the activity's tab content container so the previous screen's views are gone
			// before this one is shown.
			FrameLayout fl = (FrameLayout) ((MainActivity)getActivity()).findViewById(R.id.realtabcontent);
			fl.removeAllViews();
			// Detaches whatever sits under the new view's parent, if it already has one.
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			((MainActivity) getActivity()).showHideLeftBtn(View.VISIBLE, "返回",
					this);
			((MainActivity) getActivity()).showHideLeftImage(View.GONE,
					0, null);
			((MainActivity) getActivity()).showHideRightBtn(View.INVISIBLE,
					"保存", this);
			((MainActivity) getActivity()).showHideRightImage(View.GONE,
					0, null);
			((MainActivity) getActivity()).setTitle("影讯");
			mBtnInvite = (ImageButton) view.findViewById(R.id.btn_ticket_invite);
			mHall = (EditText) view.findViewById(R.id.mHallText);
			mSeat = (EditText) view.findViewById(R.id.mSeatText);
			mCode = (EditText) view.findViewById(R.id.mCodeTextView);
			mMovieName = (EditText) view.findViewById(R.id.mMovieText);
			mMovieName.setOnClickListener(this);
			mDate = (EditText) view.findViewById(R.id.mDateText);
			mTime = (EditText) view.findViewById(R.id.mTimeText);
			mAddress =(EditText) view.findViewById(R.id.mAddressText);
			mTitle = (EditText) view.findViewById(R.id.mTicketTitle);
			mRemark = (EditText) view.findViewById(R.id.mRemark);
			
			TextView mBtnTitleModify = (TextView) view.findViewById(R.id.mBtnTitleModify);
			mBtnTitleModify.setOnClickListener(this);
			mDate.setOnClickListener(this);
			mTime.setOnClickListener(this);
			mSeat.setOnClickListener(this);
			mHall.setOnClickListener(this);
			mBtnInvite.setOnClickListener(this);
			// Notice text shown in the prompt dialog until the user ticks its checkbox and
			// confirms.
			String mText = "以下内容比较重要，请您仔细阅读：\n（1）本影票验证码默认为美团验证码，若您是从其他网站购票，请在下方留言框内注明。若影票验证码过长，您也可以在留言框内填写。\n（2）在您送出影票后，对方有5分钟时间选择是否接受该影票，5分钟未操作系统将自动退票，您可以继续将该影票赠送给他人。若对方接受该影票，则无法再接受其他相同时段的影票。例：若对方接受了当日晚8时开始的影票，则系统默认其无法再接受当日晚6时至10时开始的影票（前后各延迟2小时），请您自己合理安排时间。\n（3）对方在选择时可以查看您的个人资料，加“V”的头像更具真实性，详实的个人资料可以有效地帮助您提高约会成功率。\n（4）在对方接受影票之后，系统将默认对方添加您为好友。请您及时与对方进行联系，以免造成不必要的误会。若有其他情况导致不能及时赴约，也请告知对方，以免耽误双方的宝贵时间。\n（5）对于频繁违约的用户，我们在进行核查后将严肃处理。\n（以上具体内容请查看“自己”-“关于影约”-“帮助与反馈”）。";
			View mView = ((MainActivity) getActivity()).getLayoutInflater()
					.inflate(R.layout.dialog_infomation_prompt, null);
			((TextView) mView.findViewById(R.id.mContent)).setText(mText);
			final CheckBox mCheck = (CheckBox) mView.findViewById(R.id.mCheck);
			// A stored value of "true" means the notice was already acknowledged; any other value,
			// or none, shows it again.
			String ifPrompt = CommonMethod.GetSharepreferenceValue(getActivity(), ConstValues.SharepreferenceKey.promptSend);
			// Seeds the manual-entry choice so the movie chooser has an entry before the film list
			// arrives; initData runs after the views are bound because it writes stored values
			// into them.
			filmNames.add("其他");
			initData();
			// Shows the wait dialog only if no other dialog is open, and records in toHide that
			// this fragment owns it so mDataHandler closes only that dialog.
			if(ifPrompt != null && ifPrompt.equals("true")){//if it has prompted
				if( !CommonMethod.IsDialogShowing() ) {
					CommonMethod.ShowMyDialog(getActivity(),ConstValues.DialogType.wait);
					toHide = true;
				}
			}else{
				// In this branch toHide stays false, so the arriving film list leaves the notice
				// open; confirming with the box ticked stores the flag that skips the notice next
				// time.
				CommonMethod.ShowMyDialogList2(getActivity(), mView,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							if (mCheck.isChecked()) {
								CommonMethod.SetSharepreferenceValue(getActivity(), ConstValues.SharepreferenceKey.promptSend, "true");
							}
							
							CommonMethod.CloseDialog();
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CommonMethod.CloseDialog();
						}
					}, "信息", "确定", "取消");
			}
						
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);
		}
		return view;
	}
	
	private void initData(){
		final FilmWebapi webapi = new FilmWebapi();
		// Runs the network call off the UI thread; the list is handed over in Message.obj, and any
		// exception goes to showErrorHandler instead.
		new Thread( new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
			try{
				List<FilmModel> fms = webapi.GetListFilms();
				Message msg = new Message();
				msg.obj = fms;
				mDataHandler.sendMessage(msg);
			}catch(Exception e){
				showErrorHandler.sendEmptyMessage(0);
			}
			}
		}).start();
		// Restores the fields right away from the ticket held by the application, without waiting
		// for the film list thread.
		if( ((MainActivity)getActivity()).getMyApplication().getmStoredTicket() != null ){
			TicketModel mStored = ((MainActivity)getActivity()).getMyApplication().getmStoredTicket();
			mHall.setText(mStored.getHall());
			mSeat.setText(mStored.getSeat());
			mCode.setText(mStored.getNO());
			mMovieName.setText(mStored.getMovie());
			mDate.setText(mStored.getDate());
			mTime.setText(mStored.getTime());
			mAddress.setText(mStored.getAddress());
			mTitle.setText(mStored.getTitle());
			mRemark.setText(mStored.getRemark());
		}
		
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			// The title bar's left button was registered with this fragment as listener in
			// onCreateView, so its clicks arrive here.
			case R.id.btnTextLeft:// back
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.mBtnTitleModify://修改title
			{
				// Clearing the hint and giving focus lets the user type a custom title directly.
				mTitle.setHint("");
				mTitle.requestFocus();
				break;
			}
			case R.id.mHallText:// select hall 
			{
				View mview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_hall_pick, null);
				final NumberPicker mpicker = (NumberPicker) mview.findViewById(R.id.mRowPicker);
				// Hall numbers range 0 to 20; confirming writes the plain number, such as "7".
				mpicker.setMaxValue(20);
				mpicker.setMinValue(0);
				mpicker.setOrientation(NumberPicker.VERTICAL);
				CommonMethod.ShowMyDialogList2(getActivity(), mview, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mHall.setText(""+mpicker.getValue());
						
					}
				}, "请选择影厅编号", "确认", "取消");
				
				break;
			}
			case R.id.mSeatText:// set Seat number
			{
				View mview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_seat_pick, null);
				final NumberPicker mrow = (NumberPicker) mview.findViewById(R.id.mRowPicker);
				final NumberPicker mcol = (NumberPicker) mview.findViewById(R.id.mColPicker);
				// Row and column both range 0 to 20; row 5 and column 12 produce "5排12座".
				mrow.setMaxValue(20);
				mrow.setMinValue(0);
				mcol.setMaxValue(20);
				mcol.setMinValue(0);
				CommonMethod.ShowMyDialogList2(getActivity(),mview, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSeat.setText(mrow.getValue()+"排"+mcol.getValue()+"座");
						
					}
				}, "请选择座位", "确认", "取消");
				break;
			}
			case R.id.mMovieText:// set movie name
			{
				
				(new AlertDialog.Builder(getActivity()).setTitle("请选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(
								filmNames.toArray(new String[filmNames.size()]), 0, 
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// The list preselects index 0; choosing the manual entry
										// closes it and opens a text box whose text is copied as
										// typed, even when empty.
										if( filmNames.get(which).equals("其他") ){
											dialog.dismiss();
											final EditText et = new EditText(getActivity());
											CommonMethod.ShowMyDialogList2(getActivity(),et , new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialogInterface, int buttonIndex) {
													String mName = et.getText().toString();
													mMovieName.setText(mName);
													CommonMethod.CloseDialog();
												}
												
											}, "请输入电影名称", "确定", "取消");
										}else{
											mMovieName.setText(filmNames.get(which));
											dialog.dismiss();
										}
									}
								}).setNegativeButton("取消", null))
				.show();
				break;
			}
			case R.id.mDateText:// picker data
			{
				Date currentDate = new Date();
				DatePickerDialog mDateDialog = new DatePickerDialog(getActivity(), 
						new DatePickerDialog.OnDateSetListener() {
							
							@Override
							public void onDateSet(DatePicker datePicker, int year, int month,
									int dayOfMonth) {
								// The picker's month is zero-based, so 1 is added; month index 2
								// and day 5 become "03" and "05".
								String monthStr = String.valueOf(month+1);
								if(month+1<10){
									monthStr = "0"+(month+1);
								}
								String dayStr = String.valueOf(dayOfMonth);
								if(dayOfMonth<10){
									dayStr = "0"+(dayOfMonth);
								}
								mDate.setText(String.valueOf(year)+"-"+monthStr+"-"+dayStr);
							}
						}, 2000, 0, 1);
				mDateDialog.show();
				break;
			}
			case R.id.mTimeText:// pickup time
			{
				Date currentDate = new Date();
				TimePickerDialog mTimeDialog = new TimePickerDialog(getActivity(), 
						new TimePickerDialog.OnTimeSetListener() {
							
							@Override
							public void onTimeSet(TimePicker arg0, int hour, int minute) {
								// Picker starts at the current hour and minute in 24-hour mode;
								// hour 9 and minute 5 give "09:05".
								String hourstr = String.valueOf(hour);
								if(hour<10){
									hourstr = "0"+hour;
								}
								String minstr = String.valueOf(minute);
								if(minute<10){
									minstr = "0"+minute;
								}
								mTime.setText(hourstr+":"+minstr);
							}
						}, currentDate.getHours(), currentDate.getMinutes(), true);
				mTimeDialog.show();
				
				break;
			}
			case R.id.btn_ticket_invite:// invitate
			{
				// Closes any open shared dialog before the fields are checked.
				if( CommonMethod.IsDialogShowing() ){
					CommonMethod.CloseDialog();
				}
				// Fields are checked in order and the first empty one stops the send with a toast;
				// the button is still clickable at that point, and title and remark may stay
				// empty.
				if( TextUtils.isEmpty(mHall.getText().toString()) ){
					CommonMethod.ShowMyToast(getActivity(), "请填写影厅信息");
					return;
				}
				
				if( TextUtils.isEmpty(mSeat.getText().toString()) ){
					CommonMethod.ShowMyToast(getActivity(), "请填写座次信息");
					return;
				}
				
				if( TextUtils.isEmpty(mCode.getText().toString()) ){
					CommonMethod.ShowMyToast(getActivity(), "请填写兑换码信息");
					return;
				}
				if( TextUtils.isEmpty(mMovieName.getText().toString()) ){
					CommonMethod.ShowMyToast(getActivity(), "请填写电影名称");
					return;
				}
				if( TextUtils.isEmpty(mDate.getText().toString()) 
						||TextUtils.isEmpty(mTime.getText().toString()) ){
					CommonMethod.ShowMyToast(getActivity(), "请填写播放时间信息");
					return;
				}
				if( TextUtils.isEmpty(mAddress.getText().toString()) ){
					CommonMethod.ShowMyToast(getActivity(), "请填写地址信息");
					return;
				}
				// Blocks repeated sends while a request is in flight. It is re-enabled when
				// chandler or showErrorHandler receives a message.
				mBtnInvite.setClickable(false);
				// Created on the UI thread, so its messages are handled there; what 0 means the
				// send failed, 1 means success, and any other code only re-enables the button.
				final Handler chandler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						mBtnInvite.setClickable(true);

						switch (msg.what) {
						case 0:
							CommonMethod.ShowMyToast(
									getActivity(), getResources().getString(
											R.string.chat_send_fail));
							break;
						case 1:
							// Saves a local outgoing chat record whose content is the ticket id,
							// not the JSON, then leaves the screen.
							ModelChatMsg mModelChatMsg = new ModelChatMsg();
							mModelChatMsg.setHostid(String
									.valueOf(((BaseActivity) getActivity()).getMyApplication().GetUserInfo()
											.getId()));
							mModelChatMsg.setRecieveid(String.valueOf(String.valueOf(UserId)));
							mModelChatMsg.setContent(String.valueOf(tm.getId()));
							mModelChatMsg.setComMsg(false);
							mModelChatMsg.setTime(DateHelper.date());
							mModelChatMsg.setType(ConstValues.Chat_MsgType.SEND);
							mModelChatMsg.setImgurl(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getHeadImageUrl());

							MessageDao mMessageDB = new MessageDao(
									getActivity());
							mMessageDB.saveMsg(mModelChatMsg);

							CommonMethod.ShowMyToast(getActivity(), "送票成功");
							getActivity().getSupportFragmentManager().popBackStack();// 返回
							break;
						default:
							break;
						}
					};
				};
				
				final FilmWebapi apis = new FilmWebapi();

				// The ticket is built from the field text before the worker starts, so the worker
				// thread never reads the views.
				tm = new TicketModel();
				tm.setSendUserId(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getId());
				tm.setToUserId(UserId);
				tm.setHall(mHall.getText().toString());
				tm.setSeat(mSeat.getText().toString());
				tm.setMovie(mMovieName.getText().toString());
				tm.setNO(mCode.getText().toString());
				tm.setDate(mDate.getText().toString());
				tm.setTime(mTime.getText().toString());
				tm.setAddress(mAddress.getText().toString());
				tm.setSendUserName(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getNickName());
				tm.setTitle(mTitle.getText().toString());
				tm.setRemark(mRemark.getText().toString());
				tm.setType(1);// mark type of ticket
								// info

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							TicketModel result = apis
									.addTicketSendInfo(tm);
							// An id of 0 means the server did not store the ticket and leads to
							// the error path; the id is copied into tm before serialising so the
							// pushed JSON and chandler both carry it.
							if (result.getId() != 0) {
								tm.setId(result.getId());
								Gson gson = new Gson();
								String content = gson.toJson(tm);
								// chandler is handed to the push call, and the message codes it
								// handles are described above.
								PushService.SendMsg(UserId, new ChatModel(
										((BaseActivity) getActivity()).getMyApplication().GetUserInfo()
												.getId(),
												ConstValues.Chat_MsgType.SEND, content,((BaseActivity)getActivity()).getMyApplication().GetUserInfo().getNickName(),((BaseActivity)getActivity()).getMyApplication().GetUserInfo().getHeadImageUrl()),
										chandler);
							} else {
								showErrorHandler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							showErrorHandler.sendEmptyMessage(0);
						}
					}
				}).start();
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
	 * Must be called before an invite, since the value becomes both the ticket's receiver and the
	 * push target.
	 */
	public void setUserId(int userId) {
		this.UserId = userId;
	}
	
	/**
	 * Whatever is set here is replaced when the invite button builds a new ticket.
	 */
	public void setTm(TicketModel tm) {
		this.tm = tm;
	}

	/**
	 * Pops this fragment off the back stack on any message it receives.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				getActivity().getSupportFragmentManager().popBackStack();
			} catch (Exception e) {
				ExceptionHelper.DealException(getActivity(), e);
			}
		}
	};
	
	/**
	 * Shared failure path for loading films and sending tickets; it closes whichever dialog is
	 * open, wait dialog or notice, then shows a retry toast.
	 */
	private Handler showErrorHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
			if( CommonMethod.IsDialogShowing()){
				CommonMethod.CloseDialog();
			}
			// A failed send lets the invite button be tapped again.
			mBtnInvite.setClickable(true);
			CommonMethod.ShowMyToast(getActivity(), "操作失败，请重试");
			} catch (Exception e) {
				ExceptionHelper.DealException(getActivity(), e);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mDataHandler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {
			if( toHide && CommonMethod.IsDialogShowing()){
				CommonMethod.CloseDialog();
			}
			if(msg.obj != null){
				List<FilmModel> fms = (List<FilmModel>) msg.obj;
				filmNames.clear();
				for(FilmModel fm : fms){
					if( !TextUtils.isEmpty(fm.getTitle()))
					filmNames.add(fm.getTitle());
				}
				filmNames.add("其他");
			}
			
			} catch (Exception e) {
				ExceptionHelper.DealException(getActivity(), e);
			}
		}
	};
	ArrayAdapter<String> adapter;
}
