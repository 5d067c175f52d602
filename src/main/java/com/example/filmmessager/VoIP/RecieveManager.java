/*
 * Saves received push messages on the device and keeps the recent-contacts list, notifications and
 * announcement records in step with them. reciveChatMsg branches on the message type.
 * Announcements and ticket messages become announcement records under one shared type "3" contact
 * row. Friend additions are fetched from the server and become type "2" contact rows plus notify
 * rows. Any other type goes to dealChatMsg, which keeps one type "1" row per sender and stores the
 * message itself. Every path that writes a contact row also calls setNeedUpdateContact(true), and
 * several branches build Handlers with the no-argument constructor, so callers need a thread with
 * a Looper.
 */
package com.example.filmmessager.VoIP;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.DateHelper;
import com.example.filmmessager.common.FileHelper;
import com.example.filmmessager.common.MyApplication;
import com.example.filmmessager.logic.MemberLogic;
import com.example.filmmessager.logic.MemberRelationshioLogic;
import com.example.filmmessager.logic.SQLite.AnnouncementDao;
import com.example.filmmessager.logic.SQLite.MessageDao;
import com.example.filmmessager.logic.SQLite.NotifyDao;
import com.example.filmmessager.logic.SQLite.RecentContactsDao;
import com.example.filmmessager.logic.SQLite.TicketDao;
import com.example.filmmessager.logic.model.ChatModel;
import com.example.filmmessager.logic.model.ModelAnnouncement;
import com.example.filmmessager.logic.model.ModelChatMsg;
import com.example.filmmessager.logic.model.ModelContacts;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.model.ModelMemberRelationship;
import com.example.filmmessager.logic.model.ModelNotify;
import com.example.filmmessager.view.models.TicketModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.List;

/**
 * 此类用来保存接收到的消息
 */
@SuppressLint("SimpleDateFormat")
public class RecieveManager {
	public static boolean IsActivityRunning = false;
	private MyApplication myApplication;
	private Context context;

	/**
	 * The context supplies the DAOs, string resources and cache directory; the application object
	 * supplies the signed-in user, whose id is the host id for the announcement, ticket and chat
	 * rows.
	 */
	public RecieveManager(Context context,MyApplication applicationContext) {
		this.context = context;
		myApplication = applicationContext;
	}

	/**
	 * Dispatches one ChatModel by its type string. The announcement branch and the new-ticket
	 * branch change storage only when the id is not stored yet. The friend branch completes its
	 * work later in Handler callbacks, after this method has returned.
	 */
	@SuppressLint("HandlerLeak")
	public void reciveChatMsg(final ChatModel model) {
		final RecentContactsDao reDao = new RecentContactsDao(context);
		final ModelMember mModelMember = myApplication.GetUserInfo();
		final ModelContacts mModelContacts = new ModelContacts();
		int quantity = 0;
		// One millisecond timestamp serves as the sequence of whatever contact row this call
		// writes.
		final String sequence = System.currentTimeMillis() + "";
		final String hostid;
		hostid = myApplication.GetUserInfo().getId() + "";
		// 收到广播
		if (model.getType().equals(ConstValues.Chat_MsgType.ANN)) {
			// 收到公告
			boolean result = false;
			final Gson gson = new GsonBuilder().create();
			final ModelAnnouncement modelAnnouncement = gson.fromJson(
					model.getContent(), ModelAnnouncement.class);

			AnnouncementDao annDao = new AnnouncementDao(context);
			List<ModelAnnouncement> annList = annDao.findAnnoun(mModelMember
					.getId() + "", modelAnnouncement.getId());// 查询是否已经存在
			// Each insert of a type "3" row below is preceded by deleteType for the same host, so
			// the first row found carries the running unread count; for example, a stored "2"
			// becomes a new row with "3".
			List<ModelContacts> ann = reDao.findType(mModelMember.getId() + "",
					"3");
			if (ann.size() > 0 && ann.get(0).getMessageNum() != null) {
				quantity = Integer.parseInt(ann.get(0).getMessageNum());
			} else {
				quantity = 0;
			}

			// A duplicate delivery of an announcement id already stored for this host leaves the
			// row, the count and the notification untouched.
			if (annList.size() == 0) {
				reDao.deleteType(hostid, "3");
				result = true;
			}
			if (result) {
				// 没有数据
				announ(modelAnnouncement);
				// This runs only when annList is empty, so the notification always receives "0"
				// here.
				CommonMethod.ShowNotification(0, context,
						annList.size() + "");

				quantity += 1;

				mModelContacts.setType("3");
				mModelContacts.setMessageNum(quantity + "");
				mModelContacts.setDescribe(modelAnnouncement.getTitle());
				mModelContacts.setHostid(hostid);
				mModelContacts.setPersonid(modelAnnouncement.getId());
				mModelContacts.setName(context.getResources().getString(
						R.string.announcement));
				mModelContacts.setDate(DateHelper.date());
				mModelContacts.setSequence(sequence);
				reDao.Add(mModelContacts);
				myApplication.setNeedUpdateContact(true);
			}

		}
		// 收到门票
		else if (model.getType().equals(ConstValues.Chat_MsgType.SEND)) {

			Gson gson = new GsonBuilder().create();
			final TicketModel ticket = gson.fromJson(
					model.getContent(), TicketModel.class);

			
			// Example: "3月15日" becomes "3-15" after both replacements and is then prefixed with
			// the current year; single digits are not zero-padded.
			if (ticket.getDate().indexOf("月") != -1) {
				String sDate = ticket.getDate();

				// "xx月xx日" 转换为 "yyyy-xx-xx"
				int year = Calendar.getInstance().get(Calendar.YEAR);

				sDate = sDate.replace("月", "-");
				sDate = sDate.replace("日", "");
				sDate = year + "-" + sDate;

				ticket.setDate(sDate);
			}

			// Example: "19时30分" becomes "19:30".
			if (ticket.getTime().indexOf("时") != -1) {
				String sTime = ticket.getTime();
				sTime = sTime.replace("时", ":");
				sTime = sTime.replace("分", "");
				ticket.setTime(sTime);
			}

			// If the ticket carries no sender name, the chat envelope's name is used instead.
			if (TextUtils.isEmpty(ticket.getSendUserName())) {
				ticket.setSendUserName(model.getName());
			}

			// In this branch and the type 4 branch the notice replaces the single type "3" row, whose
			// count it carries over plus one, as for announcements.
			List<ModelContacts> annRows = reDao.findType(hostid, "3");
			if (annRows.size() > 0 && annRows.get(0).getMessageNum() != null) {
				quantity = Integer.parseInt(annRows.get(0).getMessageNum());
			}
			if (ticket.getType() == 3) {
				// 接收过发送的门票
				final ModelAnnouncement mann1 = new ModelAnnouncement();
				mann1.setPublishTime(ticket.getDate()
						+ ticket.getTime());
				mann1.setTitle("影票赠送成功");
				mann1.setCreaterUserName(ticket.getSendUserId()
						+ "");
				mann1.setFrom(ticket.getSendUserId() + "");
				mann1.setContent(ticket.getSendUserName() + "接受了您赠送的影票");
				mann1.setId(ticket.getId() + "");
				mann1.setTitlePic(model.getHeadImgurl());

				announ(mann1);

				// This branch has no duplicate check, so every delivery of an accepted ticket adds
				// an announcement and raises the count.
				reDao.deleteType(hostid, "3");
				CommonMethod.ShowNotification(0, context,
						quantity + "");

				quantity += 1;

				mModelContacts.setType("3");
				mModelContacts.setMessageNum(quantity + "");
				mModelContacts.setDescribe(mann1.getTitle());
				mModelContacts.setHostid(myApplication.GetUserInfo().getId()
						+ "");
				mModelContacts.setPersonid(mann1.getId());
				mModelContacts.setName(context.getResources().getString(
						R.string.announcement));
				mModelContacts.setDate(DateHelper.date());
				mModelContacts.setSequence(sequence);
				reDao.Add(mModelContacts);
				myApplication.setNeedUpdateContact(true);
			} else if (ticket.getType() == 4) {
				// 赠送影票被退回
				final ModelAnnouncement mann1 = new ModelAnnouncement();
				mann1.setPublishTime(ticket.getDate()
						+ ticket.getTime());
				mann1.setTitle("赠送影票被退回");
				mann1.setCreaterUserName(ticket.getSendUserName());
				mann1.setFrom(ticket.getSendUserId() + "");
				mann1.setContent(ticket.getSendUserName() + "退回了您赠送的影票，片名:"
						+ ticket.getMovie() + ",兑换号码:"
						+ ticket.getNO());
				mann1.setId(ticket.getId() + "");
				mann1.setTitlePic(model.getHeadImgurl());

				announ(mann1);

				reDao.deleteType(hostid, "3");
				CommonMethod.ShowNotification(0, context,
						quantity + "");

				quantity += 1;

				mModelContacts.setType("3");
				mModelContacts.setMessageNum(quantity + "");
				mModelContacts.setDescribe(mann1.getTitle());
				mModelContacts.setHostid(myApplication.GetUserInfo().getId()
						+ "");
				mModelContacts.setPersonid(mann1.getId());
				mModelContacts.setName(context.getResources().getString(
						R.string.announcement));
				mModelContacts.setDate(DateHelper.date());
				mModelContacts.setSequence(sequence);
				reDao.Add(mModelContacts);

				final ModelChatMsg mModelChatMsg = new ModelChatMsg();
				mModelChatMsg.setHostid(String.valueOf(myApplication
						.GetUserInfo().getId()));
				mModelChatMsg.setRecieveid("");
				mModelChatMsg.setType(ConstValues.Chat_MsgType.ANN);
				mModelChatMsg.setContent(ticket.getSendUserName()
						+ "退回了您赠送的影票，片名:" + ticket.getMovie()
						+ ",兑换号码:" + ticket.getNO());
				mModelChatMsg.setComMsg(true);
				mModelChatMsg.setTime(DateHelper.date());
				mModelChatMsg.setRemark(ticket.getSendUserName());

				myApplication.setNeedUpdateContact(true);

			} else {
				AnnouncementDao annDao = new AnnouncementDao(context);
				List<ModelAnnouncement> annList = annDao.findAnnoun(myApplication
						.GetUserInfo().getId()+ "", ticket.getId() + "");// 查询是否已经存在
				List<ModelContacts> ann = reDao.findType(myApplication
						.GetUserInfo().getId()
						+ "", "3");
				// Same count handling as for announcements: a ticket id already stored leaves
				// everything unchanged, so a repeated delivery schedules no second return.
				if (ann.size() > 0 && ann.get(0).getMessageNum() != null) {
					quantity = Integer.parseInt(ann.get(0).getMessageNum());
				} else {
					quantity = 0;
				}

				if (annList.size() == 0) {
					reDao.deleteType(myApplication.GetUserInfo().getId() + "",
							"3");

				}
				if (annList.size() == 0) {
					// mann1 is captured by the return handler below, which later marks it type "1"
					// and updates it through the same annDao.
					final ModelAnnouncement mann1 = new ModelAnnouncement();
					mann1.setPublishTime(ticket.getDate()
							+ ticket.getTime());
					mann1.setTitle("您收到了新的影票");
					mann1.setCreaterUserName(ticket.getSendUserId()
							+ "");
					mann1.setFrom(ticket.getSendUserId() + "");
					mann1.setContent("您收到了来自" + ticket.getSendUserName()
							+ "的新影票");
					mann1.setId(ticket.getId() + "");
					mann1.setTitlePic(model.getHeadImgurl());
					mann1.setHostId(myApplication.GetUserInfo().getId() + "");

					announ(mann1);

					CommonMethod.ShowNotification(0, context,
							quantity + "");

					quantity += 1;

					mModelContacts.setType("3");
					mModelContacts.setMessageNum(quantity + "");
					mModelContacts.setDescribe(mann1.getTitle());
					mModelContacts.setHostid(myApplication.GetUserInfo()
							.getId() + "");
					mModelContacts.setPersonid(mann1.getId());
					mModelContacts.setName(context.getResources().getString(
							R.string.announcement));
					mModelContacts.setDate(DateHelper.date());
					mModelContacts.setSequence(sequence);
					reDao.Add(mModelContacts);
					myApplication.setNeedUpdateContact(true);

					// 收到门票需要进行确认，如果5分钟内没有回应，则将门票退回
					final Handler refuseTicketHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 0: {
								CommonMethod.ShowMyToast(context,
										context.getResources().getString(R.string.chat_send_fail));
								break;
							}
							case 1: {
								mann1.setType("1");
								annDao.update(mann1);

								TicketDao td = new TicketDao(context);
								ticket.setType(4);
								// Once stored, the ticket id appears in TicketDao.queryAll, which
								// is the check the timed return runs.
								td.Add(ticket);

								ModelAnnouncement announ = new ModelAnnouncement();
								announ.setPublishTime(ticket
										.getDate() + ticket.getTime());
								announ.setTitle("已退还影票");
								announ.setCreaterUserName(ticket
										.getSendUserId() + "");
								announ.setFrom(ticket.getSendUserId()
										+ "");
								announ.setContent("由于超过5分钟未进行操纵，您已退还"
										+ ticket.getSendUserName()
										+ "赠与的"
										+ ticket.getMovie() + "影票");
								announ.setId(ticket.getId() + "");
								announ.setTitlePic(model.getHeadImgurl());
								announ.setHostId(myApplication.GetUserInfo()
										.getId() + "");
								announ.setType("0");
								// Same date condition that announ computes: today's date string
								// parsed as an int.
								announ.setCondition(Integer.parseInt(DateHelper
										.yyyyMMdd(0)));
								announ.setTime(DateHelper.date());

								annDao.Add(announ);
								break;
							}
							}
						}
					};
					//以下RUNNABLE用来处理退回门票信息，如果超过5分钟无响应，则退回门票
					Runnable mTicketRejectRunnable = new Runnable() {

						@Override
						public void run() {
							// 超过5分钟无响应，退回门票
							// 门票未保存在本地时才退回

							TicketDao td = new TicketDao(context);
							// The ticket counts as handled when any local row exists for its id.
							// The return is sent only for a non-null empty result; a null list
							// sends nothing.
							List<TicketModel> tickets = td
									.queryAll(ticket.getId() + "");
							if (tickets != null && tickets.size() <= 0) {
								// Type 4 marks it as returned; when the sender's device receives
								// it, the type 4 branch above files it as a returned ticket.
								ticket.setType(4);
								String content = new Gson().toJson(ticket);
								PushService.SendMsg(ticket.getSendUserId(), new ChatModel(myApplication.GetUserInfo().getId(), 
										ConstValues.Chat_MsgType.SEND, content,
										myApplication.GetUserInfo().getNickName(),
										myApplication.GetUserInfo().getHeadImageUrl()) , refuseTicketHandler);
							}
						}
					};
					//开启TICKET SCHEDULER，5分钟后执行运行MTICKETREJECTRUNNABLE
					PushService.ticketScheduler.postAtTime(mTicketRejectRunnable, ticket.getId(), SystemClock.uptimeMillis() + 60 * 1000 * 5);
					
				}
			}
		} else if (model.getType().equals(ConstValues.Chat_MsgType.ADD)) {
			// 添加好友
			MemberRelationshioLogic groupLogic = new MemberRelationshioLogic();
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Unchecked cast of the list delivered by sendGetAllFriends; a null list skips
					// all work.
					List<ModelMemberRelationship> dataChild = (List<ModelMemberRelationship>) msg.obj;
					if (dataChild != null) {
						// Notify rows are written for every relation before any contact row is
						// considered.
						newfriends(dataChild);//被添加用户插入通知单数据
						for (int i = 0; i < dataChild.size(); i++) {
							boolean result = false;
							String type = "2";
							// This lookup, the delete below and the row written all use the last
							// element of the list, whatever i is; only the type "2" lookup and the
							// self check use element i.
							List<ModelContacts> contacts = reDao.findFriends(
									dataChild.get(dataChild.size() - 1).getFilmUserId()
											+ "",
									dataChild.get(dataChild.size() - 1).getAddUserId()
											+ "", "1");
							List<ModelContacts> friends = reDao.findType(
									dataChild.get(i).getFilmUserId() + "", type);
							int quantity;
							if (friends.size() > 0
									&& friends.get(0).getMessageNum() != null) {
								quantity = Integer.parseInt(friends.get(0).getMessageNum());
							} else {
								quantity = 0;
							}
							// Relations where a user added themselves are skipped.
							if (dataChild.get(i).getFilmUserId() != dataChild
									.get(i).getAddUserId()) {
								
								// If neither a type "2" row nor a type "1" row exists, a new row
								// is added. If only the type "2" row exists, it is replaced with
								// the count plus one; for example, "1" becomes "2". If a type "1"
								// row exists, nothing is written.
								if (friends.size() == 0 && contacts.size() == 0) {
									result = true;
								} else if (contacts.size() == 0
										&& friends.size() != 0) {
									reDao.deleteType(dataChild.get(dataChild.size() - 1).getFilmUserId()
											+ "", "2");
									result = true;
								}
								
								if (result) {
									// 没有数据
									CommonMethod.ShowNotification(0, context,
											dataChild.size() + "");
									quantity += 1;

									mModelContacts.setMessageNum(quantity + "");
									mModelContacts.setChangeid("1");
									mModelContacts.setType("2");
									mModelContacts.setHostid(dataChild.get(dataChild.size() - 1).getFilmUserId()
											+ "");
									mModelContacts.setPersonid(dataChild.get(dataChild.size() - 1).getAddUserId()
											+ "");
									// The row is finished and inserted only when the member lookup
									// answers, so the write happens asynchronously on this
									// thread's Looper.
									Handler mHandler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											ModelMember mData = (ModelMember) msg.obj;
											mModelContacts
													.setName(context
															.getResources()
															.getString(
																	R.string.friends_new));
											mModelContacts.setDescribe(mData.getNickName()
													+ context
															.getResources()
															.getString(
																	R.string.friends_add));
											mModelContacts.setDate(DateHelper
													.date());
											mModelContacts.setImgurl("");
											mModelContacts.setIdentity(mData.getId()
													+ "");
											mModelContacts
													.setSequence(sequence);
											reDao.Add(mModelContacts);
											myApplication
													.setNeedUpdateContact(true);
										}
									};
									MemberLogic memberLogic = new MemberLogic();
									memberLogic.SendGetModel(dataChild.get(dataChild.size() - 1).getAddUserId(), mHandler);
									break;// 每条消息只写一行新朋友
								}

							}
						}
					}
				}
			};
			groupLogic.sendGetAllFriends(handler, myApplication.GetUserInfo().getId(), 0);
		} else {
			// 普通聊天,此处存在不同类型
			RecieveManager rm = new RecieveManager(context,myApplication);
			// A second instance with the same context and application does the work. The int is
			// passed by value, so the count dealChatMsg computes is not returned, and the
			// notification below still receives "0".
			rm.dealChatMsg(model, quantity, model.getMemberId() + "", hostid);
			CommonMethod.ShowNotification(0, context,
					quantity + "");
		}

	}

	/**
	 * 保存收到的聊天消息，并更新最近联系人
	 */
	@SuppressLint("HandlerLeak")
	public void dealChatMsg(ChatModel model, int quantity, String userid,
			String hostid) {
		final String sequence = System.currentTimeMillis() + "";
		// Index 0 is the list preview text, and index 1 is what is stored as message content.
		String[] strs = getContent(model);
		String describe = strs[0];
		final String content = strs[1];
		final String type = "1";
		RecentContactsDao reDao = new RecentContactsDao(context);

		// One type "1" row is kept per host and sender pair.
		List<ModelContacts> contacts = reDao.find(hostid, userid, type);
		if (contacts.size() > 0 && contacts.get(0).getMessageNum() != null) {
			// The quantity argument is replaced by the stored count; for example, a stored "4" is
			// written back as "5", and a missing row starts at "1".
			quantity = Integer.parseInt(contacts.get(0).getMessageNum());
		} else {
			quantity = 0;
		}

		ModelContacts mModelContacts = new ModelContacts();
		// A new pair gets an inserted row; an existing pair gets the same fields written through
		// update, so the preview, name, date and avatar follow the latest message.
		if (contacts.size() == 0 || (contacts == null)) {
			quantity += 1;
			mModelContacts.setType(type);
			mModelContacts.setHostid(hostid);
			mModelContacts.setPersonid(userid);
			mModelContacts.setImgurl(model.getHeadImgurl());
			mModelContacts.setDescribe(describe);
			{
				String name = TextUtils.isEmpty("") ? model.getName() : "";
				mModelContacts.setName(name);
			}
			mModelContacts.setDate(DateHelper.date());
			mModelContacts.setMessageNum(quantity + "");
			mModelContacts.setSequence(sequence);
			reDao.Add(mModelContacts);
		} else {
			quantity += 1;
			mModelContacts.setType(type);
			mModelContacts.setHostid(hostid);
			mModelContacts.setMessageNum(quantity + "");
			mModelContacts.setPersonid(userid);
			mModelContacts.setDescribe(describe);
			mModelContacts.setName(model.getName());
			mModelContacts.setDate(DateHelper.date());
			mModelContacts.setSequence(sequence);
			mModelContacts.setImgurl(model.getHeadImgurl());
			reDao.update(mModelContacts);
		}
		myApplication.setNeedUpdateContact(true);

		// The message is saved after the contact row; for audio its content is the local file path
		// chosen in getContent.
		ModelChatMsg mModelChatMsg = new ModelChatMsg();
		mModelChatMsg.setHostid(hostid);
		mModelChatMsg.setRecieveid(model.getMemberId() + "");
		mModelChatMsg.setType(model.getType());
		mModelChatMsg.setContent(content);
		mModelChatMsg.setComMsg(true);
		mModelChatMsg.setTime(DateHelper.date());
		mModelChatMsg.setImgurlfriends(model.getHeadImgurl());

		MessageDao mMessageDB = new MessageDao(context);
		mMessageDB.saveMsg(mModelChatMsg);

	}

	/**
	 * 根据接收的消息类型返回保存的内容
	 * 
	 * @param model
	 * @return result[0]返回消息提示 [图片]，result[1]返回发送内容
	 */
	public String[] getContent(ChatModel model) {
		// Both entries start empty, and index 1 ends up holding the possibly rewritten content.
		String[] result = { "", "" };
		String content = model.getContent();

		if (model.getType().equals(ConstValues.Chat_MsgType.AUDIO)) {// 语音 AUDIO
			result[0] = "[" + context.getResources().getString(R.string.chat_btnaudio) + "]";// 语音
			// Example: member 42 gives "<cacheDir>/audio/42-<millis>.amr", and that path replaces
			// the download URL as the stored content.
			final String savePath = context.getCacheDir().getPath() + "/audio/";
			final String saveFileName = model.getMemberId() + "-"
					+ System.currentTimeMillis() + ".amr";
			Runnable run = new Runnable() {
				@Override
				public void run() {
					FileHelper.Download(model.getContent(), savePath,
							saveFileName);// 下载
				}
			};
			// The download runs on a new thread that is not awaited, so the returned path may name
			// a file that is not written yet.
			new Thread(run).start();
			content = savePath + saveFileName;
		} else if (model.getType().equals(ConstValues.Chat_MsgType.IMG)) {// 图片
			result[0] = "[" + context.getResources().getString(R.string.chat_img) + "]";// 图片
			content = model.getContent();
		} else {// 纯文本，图文混合
			// For any type other than audio and image, the preview is the full message text.
			result[0] = content;
		}
		result[1] = content;
		return result;
	}

	/**
	 * Copies an announcement into a fresh record for storage. The host id is always the signed-in
	 * user, the type is always "0", and the time is now, so the host id and type of m are not
	 * carried over.
	 */
	private void announ(ModelAnnouncement m) {
		String time = DateHelper.yyyyMMdd(0);
		// parseInt means the date string must be all digits, or a NumberFormatException ends the
		// call before anything is stored.
		int condition = Integer.parseInt(time);
		final ModelAnnouncement announ = new ModelAnnouncement();
		AnnouncementDao annDao = new AnnouncementDao(context);
		announ.setHostId(myApplication.GetUserInfo().getId() + "");
		announ.setId(m.getId());
		announ.setType("0");
		announ.setCondition(condition);
		announ.setContent(m.getContent());
		announ.setCreaterUserName(m.getCreaterUserName());
		announ.setFrom(m.getFrom());
		announ.setPublishTime(m.getPublishTime());
		announ.setTime(DateHelper.date());
		announ.setTitle(m.getTitle());
		announ.setTitlePic(m.getTitlePic());
		annDao.Add(announ);
	}

	/**
	 * For each relation that has no type "1" notify row for its host and adder, the method fetches
	 * the adder's profile and adds a notify row in the callback.
	 */
	@SuppressLint("HandlerLeak")
	protected void newfriends(List<ModelMemberRelationship> dataChild) {
		final NotifyDao notifyDao = new NotifyDao(context);
		// All iterations and their callbacks fill and add this one instance.
		final ModelNotify modelNotify = new ModelNotify();
		for (int i = 0; i < dataChild.size(); i++) {
			List<ModelNotify> contacts = notifyDao.query(
					dataChild.get(i).getFilmUserId() + "",
					dataChild.get(i).getAddUserId() + "", "1");
			// The adder id and relation id are copied per iteration so that each callback writes
			// its own relation's values.
			final int friendsId = dataChild.get(i).getAddUserId();
			final int changeId = dataChild.get(i).getId();
			if (contacts.size() == 0) {
				modelNotify.setHostid(dataChild.get(i).getFilmUserId() + "");
				modelNotify.setDescribe(context.getResources().getString(
						R.string.request));
				modelNotify.setType("1");
				modelNotify.setFriends("1");
				Handler newHandler = new Handler() {
					@Override
					@SuppressLint("HandlerLeak")
					public void handleMessage(Message msg) {
						ModelMember modelMember = (ModelMember) msg.obj;
						modelNotify.setPersonid(friendsId + "");
						modelNotify.setChangeid(changeId + "");
						// The describe text set before the lookup is overwritten here with the
						// adder's head image URL.
						modelNotify.setDescribe(modelMember.getHeadImageUrl());
						modelNotify.setName(modelMember.getNickName());
						notifyDao.Add(modelNotify);
					}
				};

				MemberLogic memberLogic = new MemberLogic();
				memberLogic.SendGetModel(friendsId, newHandler);
			}
		}
	}
}
