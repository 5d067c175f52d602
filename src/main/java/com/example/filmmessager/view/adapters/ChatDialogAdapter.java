/*
 * Turns a list of chat messages into row views for a list, choosing a left or right bubble layout
 * by whether the message came from the other party and then filling it by message type: text with
 * emoticons, friend-request rows, ticket-notice rows, images or voice clips. Friend-request and
 * ticket rows start web calls on new threads, and those threads report back through Handlers that
 * run on the thread that created them. Those Handlers show toasts, save a local record through
 * MessageDao and push a message to the other user. Voice playback goes through AudioPlayManager,
 * whose callbacks reach playListener; the listener reads the textImg and mModelChatMsg fields,
 * which each voice tap sets before it starts playback. The constructor needs an Activity that is a
 * BaseActivity, and getView also casts the context to ChatActivity.
 */
package com.example.filmmessager.view.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.VoIP.PushService;
import com.example.filmmessager.chatface.FaceConversionUtil;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.DateHelper;
import com.example.filmmessager.common.ImageHelper;
import com.example.filmmessager.common.MyApplication;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.SQLite.MessageDao;
import com.example.filmmessager.logic.audio.AudioPlayManager;
import com.example.filmmessager.logic.audio.VoiceBubbleListener;
import com.example.filmmessager.logic.model.ChatModel;
import com.example.filmmessager.logic.model.ModelChatMsg;
import com.example.filmmessager.logic.model.ModelMemberRelationship;
import com.example.filmmessager.logic.webapi.FilmWebapi;
import com.example.filmmessager.logic.webapi.MemberRelationshipWebapi;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.ChatActivity;
import com.example.filmmessager.view.activities.ImagePreviewActivity;
import com.example.filmmessager.view.fragments.TicketEditFragment;
import com.example.filmmessager.view.models.TicketModel;
import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatDialogAdapter extends BaseAdapter {

	public Map<String,String> editorValue = new HashMap<String, String>();
	private ImageHelper mImageHelper;
	/**
	 * The Activity passed to the constructor; later code casts it to both BaseActivity and
	 * ChatActivity, so it must be both or those casts throw ClassCastException.
	 */
	private Context myContext;
	/**
	 * Rows are read by position straight from this list. setMyData swaps the reference, so any
	 * change to the list shows up on the next getView call.
	 */
	private List<ModelChatMsg> data;
	private MyApplication myApplication;
	/**
	 * These views are looked up in the hosting activity's own layout during construction, so the
	 * activity's content view must already be set; an id missing from it leaves the field null.
	 */
	private LinearLayout collectDialog;
	private TextView forwordBtn;
	private TextView collectBtn;
	private TextView deleteBtn;
	/**
	 * Loaded once from the app assets and applied to the text view of every row.
	 */
	private Typeface tf;
	private int unreadMsgCount = 0;
	/**
	 * The image view of the voice row tapped most recently. playListener changes this icon, so a
	 * tap on another voice row moves the animation to that row.
	 */
	private ImageView textImg;
	/**
	 * The message of the voice row tapped most recently; playListener reads isComMsg from it to
	 * choose between the incoming and outgoing icons.
	 */
	private ModelChatMsg mModelChatMsg;
	/**
	 * width and height are only stored. The cast to BaseActivity throws if the Activity is not
	 * one.
	 */
	public ChatDialogAdapter(Activity context, List<ModelChatMsg> data,int width,int height) {
	
		this.data = data;
			myContext = context;
			mWidth = width;
			mHeight = height;
			myApplication= ((BaseActivity)myContext).getMyApplication();
			this.collectDialog = (LinearLayout) context.findViewById(R.id.collectDialog);
			this.forwordBtn = (TextView) context.findViewById(R.id.forwordBtn);
			this.collectBtn = (TextView) context.findViewById(R.id.collectBtn);
			this.deleteBtn = (TextView) context.findViewById(R.id.deleteBtn);
			tf = Typeface.createFromAsset(myContext.getAssets(),"fonts/arial.ttf"); 
	}
	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so the caller must do that
	 * for the list to redraw.
	 */
	public void setMyData(List<ModelChatMsg> myData){
		data = myData;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move whenever rows are added or removed ahead of
		// it.
		return position;
	}
	/**
	 * Sizes handed to the constructor.
	 */
	private int mWidth;
	private int mHeight;
	@Override
	@SuppressLint({ "ViewHolder", "InflateParams", "ResourceAsColor" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		try {
			// Screen width in pixels; text bubbles are capped at half of it, for example 540 px on
			// a 1080 px wide display.
			int screenwidth = ((ChatActivity)myContext).getWindowManager().getDefaultDisplay().getWidth();
			// Incoming messages use the left layout with the friend's avatar, and outgoing ones
			// use the right layout with the user's own avatar.
			if (data.get(position).isComMsg())
			{
				convertView = View.inflate(myContext, R.layout.item_chatting_msg_text_left, null);
				ImageView photoFriends = (ImageView) convertView.findViewById(R.id.iv_userhead);
				 new ImageHelper().SetImgThumToView(data.get(position).getImgurlfriends(), photoFriends, true);
				 // Tapping the avatar opens ImagePreviewActivity with a one-element "Urls" array
				 // that holds the avatar URL.
				 photoFriends.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							List<String> mUrls = new ArrayList<String>();
							mUrls.add(data.get(position).getImgurlfriends());
							Intent intent = new Intent(myContext,ImagePreviewActivity.class);
							intent.putExtra("Urls", mUrls.toArray(new String[mUrls.size()]));
							myContext.startActivity(intent);
						}
					});
			}else
			{
				convertView = View.inflate(myContext, R.layout.item_chatting_msg_text_right, null);
				ImageView photo = (ImageView) convertView.findViewById(R.id.iv_userhead);
				 new ImageHelper().SetImgThumToView(data.get(position).getImgurl(), photo, true);
				 photo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							List<String> mUrls = new ArrayList<String>();
							mUrls.add(data.get(position).getImgurl());
							Intent intent = new Intent(myContext,ImagePreviewActivity.class);
							intent.putExtra("Urls", mUrls.toArray(new String[mUrls.size()]));
							myContext.startActivity(intent);
						}
					});
			}
			// The holder is attached as the tag, but this method always fills a new one from the
			// new layout.
			Holder holder = new Holder();
			holder.text = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.textImg = (ImageView) convertView.findViewById(R.id.img_chatcontent);
		    holder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
		    holder.text.setTypeface(tf);
			convertView.setTag(holder);
			holder.time.setText(data.get(position).getTime());
			// A message with a null type is drawn as plain text.
			if(data.get(position).getType()==null||data.get(position).getType().equals(ConstValues.Chat_MsgType.TEXT))//text
			{
				holder.textImg.setVisibility(View.GONE);
				holder.text.setVisibility(View.VISIBLE);
				holder.text.setMaxWidth(screenwidth/2);
				// Turns emoticon codes in the text into image spans before the text is shown.
				SpannableString spannableString = FaceConversionUtil.getInstace()
						.getExpressionString(myContext, data.get(position).getContent(),true);
				holder.text.setText(spannableString);
				
			}
			else
			{
				// A friend-request row: the avatar becomes a fixed icon, and the image view is
				// INVISIBLE rather than GONE, so it still takes up its space.
				if(data.get(position).getType().equals(ConstValues.Chat_MsgType.ADD))
				{
					ImageView photoFriends = (ImageView) convertView.findViewById(R.id.iv_userhead);
					photoFriends.setImageResource(R.drawable.icon_tab_self_h);
					holder.textImg.setVisibility(View.INVISIBLE);
					holder.text.setVisibility(View.VISIBLE);
					holder.text.setMaxWidth(screenwidth/2);
					holder.text.setText(data.get(position).getContent());
					// When children of a list row are focusable, the row stops getting item
					// clicks, so focus is turned off for both views.
					holder.text.setFocusable(false);
					holder.text.setFocusableInTouchMode(false);
					holder.textImg.setFocusable(false);
					holder.textImg.setFocusableInTouchMode(false);
					holder.text.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							CommonMethod.ShowMyDialog(myContext, ConstValues.DialogType.confirm, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Built inside the click callback, so it runs on the UI
									// thread. what 0 shows the send-failure toast; what 1 saves a
									// local ADD record in which both sender and receiver are the
									// current user.
									Handler chandler = new Handler()
									{
										public void handleMessage(android.os.Message msg){
											switch (msg.what) {
											case 0://失败
												CommonMethod.ShowMyToast(myContext, myContext.getResources().getString(R.string.chat_send_fail));
												break;
											case 1:
												ModelChatMsg mModelChatMsg = new ModelChatMsg();
												mModelChatMsg.setHostid(String.valueOf(((BaseActivity)myContext).getMyApplication().GetUserInfo().getId()));
												mModelChatMsg.setRecieveid(String.valueOf(String.valueOf(((BaseActivity)myContext).getMyApplication().GetUserInfo().getId())));
												mModelChatMsg.setContent("同意"+data.get(position).getRemark()+"添加您为好友");
												mModelChatMsg.setComMsg(false);
												mModelChatMsg.setTime(DateHelper.date());
												mModelChatMsg.setType(ConstValues.Chat_MsgType.ADD);
												mModelChatMsg.setImgurl(((BaseActivity)myContext).getMyApplication().GetUserInfo().getHeadImageUrl());
												MessageDao mMessageDB = new MessageDao(myContext);
												mMessageDB.saveMsg(mModelChatMsg);
												CommonMethod.ShowMyToast(myContext, "请求发送成功");
												break;
											default:
												break;
											}
										};
									};
									// Network work runs off the UI thread and reports results only
									// through Handlers.
									new Thread(new Runnable()
									{
										public void run(){
											// Gives this worker thread a Looper so calls here that
											// need one do not throw; toasts go through the handlers.
											Looper.prepare();	
											MemberRelationshipWebapi apis = new MemberRelationshipWebapi();
											ModelMemberRelationship model =new ModelMemberRelationship();
											// The message's receive id becomes AddUserId and its
											// host id becomes the relationship Id; both are parsed
											// with Integer.parseInt, so any text that is not a
											// number throws here.
											model.setAddUserId(Integer.parseInt(data.get(position).getRecieveid()));
											model.setFilmUserId(((BaseActivity)myContext).getMyApplication().GetUserInfo().getId());
											model.setIsFriend(1);
											model.setId(Integer.parseInt(data.get(position).getHostid()));
											try{
												ModelMemberRelationship result = apis.AddModel(model);
												// A result id of 0 means the add failed. A null
												// result throws NullPointerException, which the
												// catch below turns into the same error toast.
												if(result.getId()==0){
													showErrorHandler.sendEmptyMessage(0);
												}
												else
												{
													String content = ((BaseActivity)myContext).getMyApplication().GetUserInfo().getNickName()+"接受了您的好友请求";
													// chandler is handed to PushService.SendMsg. The
													// what codes 0 and 1 that it handles decide between
													// the failure toast and saving the local record.
													PushService.SendMsg(result.getAddUserId(), new ChatModel(((BaseActivity)myContext).getMyApplication().GetUserInfo().getId(),
															ConstValues.Chat_MsgType.TEXT, content,((BaseActivity)myContext).getMyApplication().GetUserInfo().getNickName(),((BaseActivity)myContext).getMyApplication().GetUserInfo().getHeadImageUrl()), chandler);
												}
											} catch (Exception e1) {
												
												showErrorHandler.sendEmptyMessage(0);
											}
										}
									}).start();
									
								}
							}, "同意添加好友吗?");
							
						}
					});
				}
				else if(data.get(position).getType().equals(ConstValues.Chat_MsgType.ANN))
				{
					ImageView photoFriends = (ImageView) convertView.findViewById(R.id.iv_userhead);
					photoFriends.setImageResource(R.drawable.icon_tab_self_h);
					holder.textImg.setVisibility(View.INVISIBLE);
					holder.text.setVisibility(View.VISIBLE);
					holder.text.setMaxWidth(screenwidth/2);
					if(data.get(position).getContent().indexOf("接受了")!=-1){
						holder.text.setText(data.get(position).getContent()+"请点击查看");
					}else{
					holder.text.setText(data.get(position).getContent());
					}
					holder.text.setFocusable(false);
					holder.text.setFocusableInTouchMode(false);
					holder.textImg.setFocusable(false);
					holder.textImg.setFocusableInTouchMode(false);
					if(!data.get(position).getContent().endsWith("接受了您赠送的影票")){
					holder.text.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							new TicketEditFragment();
							// The ticket form is inflated on its own, outside any fragment, and
							// its remark field and invite button are hidden.
							final View view = LayoutInflater.from(myContext).inflate(R.layout.fragment_film_ticket, null);
							final EditText mHall=(EditText)view.findViewById(R.id.mHallText);
							final EditText mSeat=(EditText)view.findViewById(R.id.mSeatText);
							final EditText mCode=(EditText)view.findViewById(R.id.mCodeTextView);
							final EditText mMovie=(EditText)view.findViewById(R.id.mMovieText);
							final EditText mDate=(EditText)view.findViewById(R.id.mDateText);
							final EditText mTime=(EditText)view.findViewById(R.id.mTimeText);
							final EditText mAddress=(EditText)view.findViewById(R.id.mAddressText);
							final EditText mRemark=(EditText)view.findViewById(R.id.mRemark);
							mRemark.setVisibility(View.GONE);
							final View btnset=view.findViewById(R.id.btn_ticket_invite);
							btnset.setVisibility(View.GONE);
							// Created on the UI thread inside the click. It fills the form from
							// the TicketModel in msg.obj and then shows it in a dialog with accept
							// and cancel buttons. A null obj shows nothing.
							final Handler ticketHandler = new Handler(){
								public void handleMessage(android.os.Message msg) {
									super.handleMessage(msg);
									TicketModel mTicket = (TicketModel)msg.obj;
									if(mTicket!=null){
										mHall.setText(mTicket.getHall());
										mSeat.setText(mTicket.getSeat());
										mCode.setText(mTicket.getNO());
										mMovie.setText(mTicket.getMovie());
										mDate.setText(mTicket.getDate());
										mTime.setText(mTicket.getTime());
										mAddress.setText(mTicket.getAddress());
										CommonMethod.ShowMyDialogList2((ChatActivity)myContext, view, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												// Closes the ticket dialog before the confirm dialog
												// opens, so only one is showing at a time.
												if(CommonMethod.IsDialogShowing()){
												CommonMethod.CloseDialog();
												}
												// what 1 saves a local SEND record addressed to the
												// ticket's sender, with this row's remark as its
												// content. what 0 shows the failure toast.
												final Handler chandler = new Handler()
												{
													public void handleMessage(android.os.Message msg){
														switch (msg.what) {
														case 0://失败
															CommonMethod.ShowMyToast(myContext, myContext.getResources().getString(R.string.chat_send_fail));
															break;
														case 1:
															ModelChatMsg mModelChatMsg = new ModelChatMsg();
															mModelChatMsg.setHostid(String.valueOf(((BaseActivity)myContext).getMyApplication().GetUserInfo().getId()));
															mModelChatMsg.setRecieveid(String.valueOf(mTicket.getSendUserId()));
															mModelChatMsg.setContent(data.get(position).getRemark());
															mModelChatMsg.setComMsg(false);
															mModelChatMsg.setTime(DateHelper.date());
															mModelChatMsg.setType(ConstValues.Chat_MsgType.SEND);
															mModelChatMsg.setImgurl(((BaseActivity)myContext).getMyApplication().GetUserInfo().getHeadImageUrl());
															MessageDao mMessageDB = new MessageDao(myContext);
															mMessageDB.saveMsg(mModelChatMsg);
															CommonMethod.ShowMyToast(myContext, "操作成功");
															break;
														default:
															break;
														}
													};
												};
												CommonMethod.ShowMyDialog(myContext, ConstValues.DialogType.confirm, new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Accepts the ticket whose id comes from the row's
														// host id, with type 3. A null result or an id of 0
														// sends nothing to any handler, so no toast appears
														// in that case.
														new Thread(new Runnable()
														{
															public void run(){
														Looper.prepare();
														FilmWebapi apis = new FilmWebapi();
														TicketModel tm =new TicketModel();
														tm.setId(Integer.parseInt(data.get(position).getHostid()));
														tm.setType(3);
														try {
															TicketModel result = apis.receiveTicket(tm);
															if(result!=null&&result.getId()!=0){
																showSuccessHandler.sendEmptyMessage(0);
																tm.setId(Integer.parseInt(data.get(position).getHostid()));
																
																result.setSendUserName(((BaseActivity)myContext).getMyApplication().GetUserInfo().getNickName());
																result.setType(3);
																// After success the returned ticket, stamped with
																// the user's nickname and type 3, is sent to the
																// original sender as JSON.
																String content = new Gson().toJson(result);
																PushService.SendMsg(result.getSendUserId(), new ChatModel(((BaseActivity)myContext).getMyApplication().GetUserInfo().getId(),
																		ConstValues.Chat_MsgType.SEND, content,((BaseActivity)myContext).getMyApplication().GetUserInfo().getNickName(),((BaseActivity)myContext).getMyApplication().GetUserInfo().getHeadImageUrl()), chandler);
															}
														} catch (Exception e1) {
															
																showErrorHandler.sendEmptyMessage(0);
														}
															}
														}).start();
													}
												}, "确认接受这枚影票吗?");
											}
										}, "请选择", "接受", "取消");
									}
								};
							};
							// Fetches the ticket for this row on a worker thread. Only a non-null
							// ticket with a non-zero id reaches ticketHandler; an exception goes
							// to showErrorHandler instead.
							new Thread(new Runnable()
							{
								public void run(){
									FilmWebapi apis = new FilmWebapi();
									try {
										TicketModel mTicket = apis.GetModel3(Integer.parseInt(data.get(position).getHostid()));
										if(mTicket!=null&&mTicket.getId()!=0){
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
					}
				}
				else// img or voice
				{
					// Image and voice rows hide the text view and show the image view.
					holder.text.setVisibility(View.INVISIBLE);
					holder.textImg.setVisibility(View.VISIBLE);
					
					if(data.get(position).getType().equals(ConstValues.Chat_MsgType.IMG) )//img
					{
						// The picture bounds come from string resources parsed as ints. A value
						// that is not a number throws, and the outer catch of getView handles it.
						int height = Integer.parseInt(myContext.getResources().getString(R.string.picHeight));
						int width = Integer.parseInt(myContext.getResources().getString(R.string.picWidth));	
												
							holder.text.setVisibility(View.GONE);
							ImageHelper mImageHelper = new ImageHelper();
							String url = data.get(position).getContent();
							// Any content that contains "http" is loaded from the web. Everything
							// else is treated as a local file path and decoded into a bitmap
							// limited to width by height.
							if(url.contains("http")){
								mImageHelper.SetWebImgToView(url, holder.textImg, width, height);
							}else{
								Bitmap newBitmap = mImageHelper.getBitmapFromFileMax(url,width, height);
								holder.textImg.setImageBitmap(newBitmap);
							}
						
					}
					else{// 语音
						// Voice rows show a still speaker frame that matches the direction on a
						// transparent background. playListener swaps it for an animation while the
						// clip plays.
						if(data.get(position).isComMsg()){
							holder.text.setVisibility(View.GONE);
							 holder.textImg.setImageResource(R.drawable.chatfrom_voice_playing_f3);
							 holder.textImg.setBackgroundColor((android.R.color.transparent));
						}
						else {
							holder.text.setVisibility(View.GONE);
							 holder.textImg.setImageResource(R.drawable.chatto_voice_playing_f3);
							 holder.textImg.setBackgroundColor((android.R.color.transparent));
						}
					}
					// One listener serves both types. It checks the type again when tapped and
					// either opens the image preview or plays the voice clip.
					holder.textImg.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							int height = Integer.parseInt(myContext.getResources().getString(R.string.picHeight));
							int width = Integer.parseInt(myContext.getResources().getString(R.string.picWidth));	
							if(data.get(position).getType().equals(ConstValues.Chat_MsgType.IMG)){
								
								// Closes any dialog that is open before the preview activity
								// starts.
								if(CommonMethod.IsDialogShowing())CommonMethod.CloseDialog();
								ImageHelper mImageHelper = new ImageHelper();
								String url = data.get(position).getContent();
								if(url.contains("http")){
									List<String> urls = new ArrayList<String>();
									urls.add(url);
									Intent intent = new Intent(myContext, ImagePreviewActivity.class);
									intent.putExtra("Urls", (Serializable) urls.toArray(new String[urls.size()]));
									myContext.startActivity(intent);
								}else{	
									mImageHelper.getBitmapFromFileMax(url,width, height);
									List<String> urls = new ArrayList<String>();
									urls.add(url);
									Intent intent = new Intent(myContext, ImagePreviewActivity.class);
									intent.putExtra("Urls", (Serializable) urls.toArray(new String[urls.size()]));
									myContext.startActivity(intent);
								}
							}else{
								// play the voice message
								textImg = holder.textImg;
								// The view and message are stored in fields before playback,
								// because the new playListener reads them and holds nothing of its
								// own. The manager is given the app files directory and the clip's
								// content as its URL.
								mModelChatMsg = data.get(position);
								AudioPlayManager audioPlayManager = AudioPlayManager.getInstance(new playListener(), v.getContext().getFilesDir().getPath());
								audioPlayManager.setURL(data.get(position).getContent());
								audioPlayManager.startStopPlay();
							}
						}
					});
				}
			}	
		} catch (Exception e) {
		
			// Any exception while building the row is passed to ExceptionHelper. The view is still
			// returned, possibly only partly filled.
			ExceptionHelper.DealException(myContext, e);
		}	
		return convertView;
	}
	
	/**
	 * Holds the three views of a row that getView fills.
	 */
	private class Holder {
		public TextView text;
		public TextView time;
		public ImageView textImg;
	}
	private FileOutputStream out;  
	
	/**
	 * Playback callbacks from AudioPlayManager. isPlaying stops playStart from restarting the
	 * animation until playFail or playCompletion sets it back to false. playStoped only restores
	 * the still icon. Each voice tap creates a new listener, so isPlaying starts out false for
	 * every play.
	 */
	private class playListener implements VoiceBubbleListener{
		private boolean isPlaying = false;
		@Override
		public void playStoped(View messageBubble) {
			try {
				if (mModelChatMsg.isComMsg()) {
					textImg.setImageResource(R.drawable.chatfrom_voice_playing_f3);
				} else {
					textImg.setImageResource(R.drawable.chatto_voice_playing_f3);
				}
			} catch (Exception e) {
				ExceptionHelper.DealException(myContext, e);
			}
		}
		
		@Override
		public void playStart(View messageBubble) {
			try {
				if (!isPlaying) {
					isPlaying = true;
					if (mModelChatMsg.isComMsg()) {
						// The anim resource is expected to be a frame animation. If getDrawable
						// returns anything else, the cast throws and the catch passes the
						// exception to ExceptionHelper.
						textImg.setImageResource(R.anim.receiver_voice_node_playing);
						AnimationDrawable animationDrawable = (AnimationDrawable) textImg.getDrawable();
						animationDrawable.start();
					} else {
						textImg.setImageResource(R.anim.sender_voice_node_playing);
						AnimationDrawable animationDrawable = (AnimationDrawable) textImg.getDrawable();
						animationDrawable.start();
					}
				}
			} catch (Exception e) {
				ExceptionHelper.DealException(myContext, e);
			}
		}
		
		@Override
		public void playFail(View messageBubble) {
			try {
				isPlaying = false;
				if (mModelChatMsg.isComMsg()) {
					textImg.setImageResource(R.drawable.chatfrom_voice_playing_f3);
				} else {
					textImg.setImageResource(R.drawable.chatto_voice_playing_f3);
				}
			} catch (Exception e) {
				ExceptionHelper.DealException(myContext, e);
			}
		}
		
		@Override
		public void playDownload(View messageBubble) {
		}
		
		@Override
		public void playCompletion(View messageBubble) {
			try {
				isPlaying = false;
				if (mModelChatMsg.isComMsg()) {
					textImg.setImageResource(R.drawable.chatfrom_voice_playing_f3);
				} else {
					textImg.setImageResource(R.drawable.chatto_voice_playing_f3);
				}
			} catch (Exception e) {
				ExceptionHelper.DealException(myContext, e);
			}
		}
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
	
	/**
	 * Posted to by the worker threads above. It runs on the Looper of the thread that constructs
	 * the adapter, closes any open dialog and then shows the generic failure toast. msg.what is
	 * ignored.
	 */
	private Handler showErrorHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(CommonMethod.IsDialogShowing()){
				CommonMethod.CloseDialog();
			}
			
			CommonMethod.ShowMyToast(myContext, "操作失败，请重试");		
		}
	};
	
	/** Like showErrorHandler, shows the received-ticket toast for the worker thread below. */
	private Handler showSuccessHandler = new Handler(){
		// Ignores msg.what and, unlike showErrorHandler, leaves any open dialog alone.
		public void handleMessage(Message msg) {
			CommonMethod.ShowMyToast(myContext, "接收成功");
		}
	};
	
	private String sharedPhotoUrl;
	
}
