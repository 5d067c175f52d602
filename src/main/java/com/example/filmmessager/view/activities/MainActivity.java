/*
 * Runs the main screen once a user is logged in: a bottom bar of four tabs swaps fragments into
 * one container, and fragments can reconfigure the shared header buttons and title. When the
 * activity starts, it connects voice and instant messaging on a background thread, registering a
 * sub-account first if the user has none. Incoming chat messages are routed by type (announcement,
 * ticket, friend request, plain chat) into local DAO rows, followed by a notification and a
 * refresh of the unread badge. currentFrament is shared state: updateRedPoint uses it to pick
 * which fragment to refresh, and onBackPressed uses it to choose between popping and the exit
 * dialog.
 */
package com.example.filmmessager.view.activities;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.VoIP.CCPHelper;
import com.example.filmmessager.VoIP.IMListener;
import com.example.filmmessager.VoIP.PushService;
import com.example.filmmessager.VoIP.RecieveManager;
import com.example.filmmessager.VoIP.SubVoIPIdMgr;
import com.example.filmmessager.VoIP.VoIPConfig;
import com.example.filmmessager.VoIP.VoIPListener;
import com.example.filmmessager.chatface.FaceConversionUtil;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.DateHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.MemberLogic;
import com.example.filmmessager.logic.MemberRelationshioLogic;
import com.example.filmmessager.logic.SQLite.AnnouncementDao;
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
import com.example.filmmessager.logic.webapi.MemberWebapi;
import com.example.filmmessager.view.fragments.FilmFragment;
import com.example.filmmessager.view.fragments.FriendFragment;
import com.example.filmmessager.view.fragments.MessagesFragment;
import com.example.filmmessager.view.fragments.NearByFragment;
import com.example.filmmessager.view.fragments.NewMessagesFragment;
import com.example.filmmessager.view.fragments.SelfFragment;
import com.example.filmmessager.view.models.TicketModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hisun.phone.core.voice.CCPCall;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*******************************************************************************
 * Description
 *
 *		主控制台.
 ******************************************************************************/
public class MainActivity extends BaseActivity {
	/** 导航条 */
	private LinearLayout mTabHost;
	/** fragments数组 */
	private Class[] fragmentArray = {
			FilmFragment.class,
			NearByFragment.class,
			FriendFragment.class,
			SelfFragment.class
	};

	/** 导航图片数组 */
	private int[] mImageViewArray = {
			R.drawable.icon_tab_films,
			R.drawable.icon_tab_nearby,
			R.drawable.icon_tab_friends,
			R.drawable.icon_tab_self };

	/** 导航文本数组 */
	private String[] mTextviewArray = {
			"影讯",
			"附近",
			"好友",
			"自己"
			};

	/** 布局扩展器 */
	private LayoutInflater layoutInflater;

	/** 左侧按钮 */
	private TextView mHeaderLeftBtn;
	/** 右侧按钮 */
	private TextView mHeaderRightBtn;
	/** 左侧图片按钮 */
	private ImageButton mHeaderLeftImage;
	/** 右侧图片按钮 */
	private ImageButton mHeaderRightImage;
	/** 标题文本 */
	private TextView mTitleTextView;
    /**
     * Last fragment given to replaceFragment or setCurrentFrament; initView sets it by clicking a
     * tab, so it is filled before onResume reads it.
     */
    private Fragment currentFrament;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_main);
			// Without an application object or a logged-in user, the stored login id and password
			// are blanked and the launcher is opened instead.
			if(this.getMyApplication()==null||this.getMyApplication().GetUserInfo()==null)
			{
				Intent intent=new Intent(this,LauncherActivity.class);
				CommonMethod.SetSharepreferenceValue(MainActivity.this, ConstValues.SharepreferenceKey.loginid, "");
				CommonMethod.SetSharepreferenceValue(MainActivity.this, ConstValues.SharepreferenceKey.loginpwd, "");
				startActivity(intent);
				finish();
				// The return keeps initView from running, so no view fields are set on this path.
				return;
			}
			// initView must finish before updateRedPoint runs, because that method reads the
			// fourth child of mTabHost.
			initView();
		} catch (Exception e) {
			// Any failure while building the layout is handed to ExceptionHelper rather than
			// crashing the activity.
			ExceptionHelper.DealException(this, e);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		layoutInflater = LayoutInflater.from(this);
		mTabHost = (LinearLayout) findViewById(R.id.tabhost);
		//屏幕宽度.
        int itemwidth=this.getWindowManager().getDefaultDisplay().getWidth()/4;
		int count = fragmentArray.length;

		mHeaderLeftBtn = (TextView) findViewById(R.id.btnTextLeft);

		mHeaderRightBtn = (TextView) findViewById(R.id.btnTextRight);

		mHeaderLeftImage = (ImageButton) findViewById(R.id.btnImageLeft);

		mHeaderRightImage = (ImageButton) findViewById(R.id.btnImageRight);

		mTitleTextView = (TextView) findViewById(R.id.textName);

		// Each tab gets a quarter of the display width and full height, e.g. 1080 px wide gives
		// four 270 px items, one per entry in fragmentArray.
		for (int i = 0; i < count; i++) {
			mTabHost.addView(getTabItemView(i), new ViewGroup.LayoutParams(itemwidth, ViewGroup.LayoutParams.FILL_PARENT));
		}

		String transferkey = getIntent().getStringExtra("transferExtra");
		// With extra "1", the fourth tab is clicked, which commits its fragment and highlights the
		// tab. NewMessagesFragment then replaces it, so currentFrament ends up as
		// NewMessagesFragment while the fourth tab stays selected.
		if (!TextUtils.isEmpty(transferkey) && transferkey.equals("1")) {
			mTabHost.getChildAt(3).performClick();
	        Fragment fragment=new NewMessagesFragment();
			replaceFragment(fragment);
		} else {
			// Clicking tab 0 runs the same listener a user tap would, which sets the first
			// fragment and the selection state.
			mTabHost.getChildAt(0).performClick();
		}
		// 后台加载表情文本
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Loads the face text in the background so the UI thread is not blocked; it uses
				// the application context, which does not depend on this activity.
				FaceConversionUtil.getInstace().getFileText(getApplication());
			}
		}).start();
	}

    @Override
    public void onStart() {

        // Runs on every start, and ConnectVoIP's own guard makes repeat calls return at once.
        ConnectVoIP();
        super.onStart();
    }

    /** 连接云通讯: 没有子账号时先注册, 再创建Device, 设置监听器, 启动PushService */
    private static boolean mVoIPConnecting = false;

    /**
     * Returns early when there is no user, when a connection is already in progress, or when
     * CCPHelper already has a device. The flag is static, so the guard holds across activity
     * instances, and it is cleared only on the UI thread after setup or in the catch.
     */
    private void ConnectVoIP() {
        final ModelMember m = getMyApplication().GetUserInfo();
        if (m == null || mVoIPConnecting || CCPHelper.getInstance().getDevice() != null) {
            return;
        }
        mVoIPConnecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With an empty VoIP id, a sub-account is registered on this background
                    // thread. Its four credentials are copied into the member model and saved
                    // through MemberWebapi before the device is created.
                    if (TextUtils.isEmpty(m.getVOIP_ID())) {
                        SubVoIPIdMgr mgr = new SubVoIPIdMgr();
                        SubVoIPIdMgr.SubAccountRequest request = mgr.new SubAccountRequest();
                        request.setAppId(VoIPConfig.APP_ID);
                        request.setFriendlyName(CCPHelper.getInstance().getFriendlyName(m.getId()));
                        SubVoIPIdMgr.SubAccountResponse sub = mgr.RegisterSubVoIP(request);
                        m.setVOIP_ID(sub.getVoipAccount());
                        m.setVoip_pwd(sub.getVoipPwd());
                        m.setSub_voip_id(sub.getSubAccountSid());
                        m.setSub_voip_pwd(sub.getSubToken());
                        new MemberWebapi().upDateModel(m.getId(), m);
                    }
                    // Device setup runs on the UI thread. The static CCPHelper credentials are
                    // assigned first, because createDevice runs after them.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CCPHelper.VOIP_ID = m.getVOIP_ID();
                            CCPHelper.VOIP_PSW = m.getVoip_pwd();
                            CCPHelper.SUB_ID = m.getSub_voip_id();
                            CCPHelper.SUB_PWD = m.getSub_voip_pwd();
                            CCPHelper helper = CCPHelper.getInstance();
                            helper.createDevice();
                            helper.setmIMListener(new IMListener(MainActivity.this, m));
                            helper.setmVoIPListener(new VoIPListener(MainActivity.this, m));
                            // This line must follow createDevice, since it calls getDevice().
                            helper.getDevice().setOnVoIPListener(helper.getmVoIPListener());
                            // PushService is started only after both listeners are set.
                            PushService.actionStart(MainActivity.this);
                            mVoIPConnecting = false;
                        }
                    });
                } catch (Exception e) {
                    // Clearing the flag lets the next onStart try again after a registration or
                    // network failure.
                    mVoIPConnecting = false;
                    ExceptionHelper.DealException(null, e);
                }
            }
        }).start();
    }

    /**
	 * 获取导航item.
	 * @param index 导航数组的index
	 * @return 项的View
	 */
	private View getTabItemView(final int index) {
		// Inflated with no parent; the width and height come from the LayoutParams passed to
		// addView in initView.
		final View view = layoutInflater.inflate(R.layout.item_tab_main_film, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.tabimage);
		imageView.setImageResource(mImageViewArray[index]);
		final TextView textView = (TextView) view.findViewById(R.id.tabtext);
		textView.setText(mTextviewArray[index]);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Fragment fragment = null;
                try {
                    // Every click builds a new instance of the tab's fragment class, so a tab's
                    // earlier fragment state is not reused.
                    fragment = (Fragment) fragmentArray[index].newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                replaceFragment(fragment);
	            // The clicked item is marked selected and its label unselected; the loop then
	            // clears the selection on every other tab.
	            view.setSelected(true);
	            textView.setSelected(false);
	            for (int i = 0; i < mTabHost.getChildCount(); i++) {
	                if(i != index){
	                    mTabHost.getChildAt(i).setSelected(false);
	                }
	            }
			}
		});

		return view;
	}

    /**
     * 替换Fragment
     * @param fragment 替换的Fragment对象
     */
	public void replaceFragment(Fragment fragment) {
        // The fragment goes into realtabcontent and is pushed on the back stack, so onBackPressed
        // on a non-tab fragment pops back. commitAllowingStateLoss lets the commit proceed after
        // the activity state is saved instead of throwing. currentFrament is updated even though
        // the commit runs later.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (fragment.isAdded()) { // 如果已经在Fragment列表，则直接移出
                transaction.remove(fragment);
            }
            transaction.replace(R.id.realtabcontent, fragment);

            currentFrament = fragment;
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }catch(Exception e){
            ExceptionHelper.DealException(this, e);
        }
	}


	@Override
	protected void onResume() {
        try {
            // Refreshes the badge each time the activity returns to the foreground, covering
            // messages stored while it was hidden.
            updateRedPoint();
        }catch(Exception e){
            ExceptionHelper.DealException(this, e);
        }
		super.onResume();


	}

    public void updateRedPoint(){
       // The counter view inside the fourth tab is shown when the summed unread count is nonzero
       // and hidden when it is zero.
       int totalCount= LoadData();
        TextView getXinXi = (TextView)mTabHost.getChildAt(3).findViewById(R.id.mCounter);
        if(totalCount!=0){
        	getXinXi.setVisibility(View.VISIBLE);
        }else {
        	getXinXi.setVisibility(View.GONE);
        }
        // Only these three fragment types get an extra refresh; with any other current fragment,
        // only the badge changes.
        if(currentFrament instanceof NewMessagesFragment){
            ((NewMessagesFragment) currentFrament).loadRedPoints();
        }else if(currentFrament instanceof SelfFragment){
            ((SelfFragment) currentFrament).updateRedPoint();
        }else if(currentFrament instanceof MessagesFragment){
            ((MessagesFragment) currentFrament).initData();
        }
    }
	
     public int LoadData()
    {

		// Cancels notification id 0, the id every ShowNotification call in this class uses.
		CommonMethod.CancelNotification(0, this);
		RecentContactsDao recenDao = new RecentContactsDao(this);
		List<ModelContacts> myData = recenDao.getAllPersons(""+getMyApplication().GetUserInfo().getId());
		int total = 0;
		// Sums messageNum over the user's recent-contact rows and skips empty values, e.g. "2", ""
		// and "3" give 5. A non-numeric value throws NumberFormatException.
		for (ModelContacts m : myData) {
			if (!TextUtils.isEmpty(m.getMessageNum())) {
				int count = Integer.valueOf(m.getMessageNum());
				total += count;
			}
		}
		return total;
    }

    @SuppressLint("HandlerLeak")
	@Override
	protected void reciveChatMsg(final ChatModel model) {
    	// Every branch below runs inside this try, so a parse or DAO failure goes to
    	// ExceptionHelper and the rest of that message is dropped.
    	try{
		final RecentContactsDao reDao = new RecentContactsDao(this.getBaseContext());
		ModelMember mModelMember = getMyApplication().GetUserInfo();
		final ModelContacts mModelContacts = new ModelContacts();
		// One millisecond timestamp serves as the sequence for every row written while handling
		// this message.
		final String sequence = System.currentTimeMillis()+"";
		int quantity = 0;
		String hostid = getMyApplication().GetUserInfo().getId() + "";
	
		// Announcement: the JSON content is parsed, and the running count is read from the host's
		// existing type-3 row, or 0 without one.
		if(model.getType().equals(ConstValues.Chat_MsgType.ANN)){
			boolean result = false;
			Gson gson = new GsonBuilder().create();
			ModelAnnouncement modelAnnouncement = gson.fromJson(model.getContent(),ModelAnnouncement.class);
			
		
			AnnouncementDao annDao = new AnnouncementDao(this);
			List<ModelAnnouncement> annList = annDao.findAnnoun(mModelMember.getId() + "",modelAnnouncement.getId());
			List<ModelContacts> ann = reDao.findType(mModelMember.getId() + "", "3");
			if(ann.size()>0&&ann.get(0).getMessageNum()!=null){
				quantity = Integer.parseInt(ann.get(0).getMessageNum());
			}else {
				quantity = 0;
			}
			// Only an announcement id not yet stored in AnnouncementDao is processed. The old
			// type-3 row is deleted and replaced with count plus one, e.g. "4" becomes "5". A
			// repeated id changes nothing, because announ stores the id on the first pass.
			if(annList.size()==0){
				reDao.deleteType(hostid,"3");
				result = true;
			}
			if(result==true){
				announ(modelAnnouncement);
				ShowNotification(0, this.getBaseContext());
				quantity++;
				mModelContacts.setType("3");
				mModelContacts.setMessageNum(quantity + "");
				mModelContacts.setDescribe(modelAnnouncement.getTitle());
				mModelContacts.setHostid(hostid);
				mModelContacts.setPersonid(modelAnnouncement.getId());
				mModelContacts.setName(getResources().getString(R.string.announcement));
				mModelContacts.setDate(date());
				mModelContacts.setSequence(sequence);
	
				
				reDao.Add(mModelContacts);
				getMyApplication().setNeedUpdateContact(true);
				updateRedPoint();
			}
		}
		else if(model.getType().equals(ConstValues.Chat_MsgType.SEND)){
			// Ticket message: the content is parsed as a TicketModel, and its date and time are
			// normalized before use.
			Gson gson = new GsonBuilder().create();
			final TicketModel ticket = gson.fromJson(model.getContent(),TicketModel.class);
			// For example, "3月15日" becomes "3-15" and is stored with the current year prefixed; a
			// date without "月" is left as it is.
			if(ticket.getDate().indexOf("月")!= -1){
				String sDate = ticket.getDate();
				int year = Calendar.getInstance().get(Calendar.YEAR);
				sDate = sDate.replace("月","-");
				sDate = sDate.replace("日","");
				ticket.setDate(year+"-"+sDate);
			}
			// For example, "14时30分" becomes "14:30".
			if(ticket.getTime().indexOf("时")!= -1){
				String sTime = ticket.getTime();
				sTime = sTime.replace("时",":");
				sTime = sTime.replace("分","");
				ticket.setTime(sTime);
			}
			// 发送者名为空时使用消息中的名称.
			if(TextUtils.isEmpty(ticket.getSendUserName()))
			{
				ticket.setSendUserName(model.getName());
			}
			// Types 3 and 4 continue the count of the existing type-3 row, which is replaced below.
			List<ModelContacts> annRows = reDao.findType(hostid, "3");
			if(annRows.size()>0&&annRows.get(0).getMessageNum()!=null){
				quantity = Integer.parseInt(annRows.get(0).getMessageNum());
			}
			// Type 3: an announcement is stored, and the notification gets the count before the
			// increment, e.g. "2", while the row stores "3".
			if(ticket.getType() == 3){ //影票赠送成功
	
				ModelAnnouncement mann1 = new ModelAnnouncement();
				mann1.setPublishTime(ticket.getDate()+ticket.getTime());
				mann1.setTitle("影票赠送成功");
				mann1.setCreaterUserName(ticket.getSendUserId() + "");
				mann1.setFrom(ticket.getSendUserId()+"");
				mann1.setContent(ticket.getSendUserName()+"接受了您赠送的影票");
				mann1.setId(ticket.getId() + "");
				mann1.setTitlePic(model.getHeadImgurl());
				announ(mann1);
				CommonMethod.ShowNotification(0, this, quantity+"");
				quantity++;
				mModelContacts.setType("3");
				mModelContacts.setMessageNum(quantity + "");
				mModelContacts.setDescribe(mann1.getTitle());
				mModelContacts.setHostid(getMyApplication().GetUserInfo().getId() + "");
				mModelContacts.setPersonid(mann1.getId());
				mModelContacts.setName(getResources().getString(R.string.announcement));
				mModelContacts.setDate(DateHelper.date());
				mModelContacts.setSequence(sequence);
				mModelContacts.setImgurl(model.getHeadImgurl());
				// Deleting before adding leaves a single type-3 summary row for the host.
				reDao.deleteType(hostid,"3");
				reDao.Add(mModelContacts);
				getMyApplication().setNeedUpdateContact(true);
				updateRedPoint();
			}else if(ticket.getType() == 4){ //赠送影票被退回
	
				ModelAnnouncement mann1 = new ModelAnnouncement();
				mann1.setPublishTime(ticket.getDate()+ticket.getTime());
				mann1.setTitle("赠送影票被退回");
				mann1.setCreaterUserName(ticket.getSendUserName());
				mann1.setFrom(ticket.getSendUserId()+"");
				mann1.setContent(model.getName()+"退回了您赠送的影票，片名:"+ticket.getMovie()+",兑换号码:"+ticket.getNO());
				mann1.setId(ticket.getId() + "");
				mann1.setTitlePic(model.getHeadImgurl());
				announ(mann1);
				CommonMethod.ShowNotification(0, this, quantity+"");
				quantity++;
				mModelContacts.setType("3");
				mModelContacts.setMessageNum(quantity + "");
				mModelContacts.setDescribe(mann1.getTitle());
				mModelContacts.setHostid(getMyApplication().GetUserInfo().getId() + "");
				mModelContacts.setPersonid(mann1.getId());
				mModelContacts.setName(getResources().getString(R.string.announcement));
				mModelContacts.setDate(DateHelper.date());
				mModelContacts.setSequence(sequence);
				reDao.deleteType(hostid,"3");
				reDao.Add(mModelContacts);
	
				ModelChatMsg mModelChatMsg = new ModelChatMsg();
				mModelChatMsg.setHostid(getMyApplication().GetUserInfo().getId() + "");
				mModelChatMsg.setRecieveid("");
				mModelChatMsg.setType(ConstValues.Chat_MsgType.ANN);
				mModelChatMsg.setContent(ticket.getSendUserName()+"退回了您赠送的影票，片名:"+ticket.getMovie()+",兑换号码:"+ticket.getNO());
				mModelChatMsg.setComMsg(true);
				mModelChatMsg.setTime(DateHelper.date());
				mModelChatMsg.setRemark(ticket.getSendUserName());
	
				getMyApplication().setNeedUpdateContact(true);
				updateRedPoint();
			}
			else{
				final AnnouncementDao annDao = new AnnouncementDao(this);
				List<ModelAnnouncement> annList = annDao.findAnnoun(getMyApplication().GetUserInfo().getId() + "",ticket.getId()+"");
				List<ModelContacts> ann = reDao.findType(getMyApplication().GetUserInfo().getId() + "", "3");
				if(ann.size()>0&&ann.get(0).getMessageNum()!=null){
					quantity = Integer.parseInt(ann.get(0).getMessageNum());
				}else {
					quantity = 0;
				}
				// The existing type-3 row is deleted only when this ticket id has no stored
				// announcement yet.
				if(annList.size()==0){
					reDao.deleteType(getMyApplication().GetUserInfo().getId()+"","3");
				}
				boolean	result = true;
				if(result==true){
					ModelAnnouncement mann1 = new ModelAnnouncement();
					mann1.setPublishTime(ticket.getDate()+" "+ticket.getTime());
					mann1.setTitle("您收到了新的影票");
					mann1.setCreaterUserName(ticket.getSendUserId() + "");
					mann1.setFrom(ticket.getSendUserName());
					mann1.setContent("您收到了来自"+ticket.getSendUserName()+"的新影票");
					mann1.setId(ticket.getId() + "");
					mann1.setTitlePic(model.getHeadImgurl());
					mann1.setHostId(getMyApplication().GetUserInfo().getId() + "");
					announ(mann1);
					CommonMethod.ShowNotification(0, this, quantity+"");
					quantity++;
					mModelContacts.setType("3");
					mModelContacts.setMessageNum(quantity + "");
					mModelContacts.setDescribe(mann1.getTitle());
					mModelContacts.setHostid(getMyApplication().GetUserInfo().getId() + "");
					mModelContacts.setPersonid(mann1.getId());
					mModelContacts.setName(getResources().getString(R.string.announcement));
					mModelContacts.setDate(DateHelper.date());
					mModelContacts.setSequence(sequence);
					mModelContacts.setImgurl(model.getHeadImgurl());
	
					reDao.Add(mModelContacts);
					getMyApplication().setNeedUpdateContact(true);
	
					final ModelAnnouncement announ1 = mann1;
					// Handles the result of the automatic return. With what 0, a failure toast is
					// shown. With what 1, the announcement is marked type "1", the ticket is
					// stored as type 4, and the host's type-1 announcements are replaced by a
					// returned-ticket notice.
					final Handler refuseTicketHandler = new Handler() {//退票
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
								case 0:
									CommonMethod.ShowMyToast(MainActivity.this, getResources().getString(R.string.chat_send_fail));
									break;
								case 1:
									announ1.setType("1");
									annDao.update(announ1);
									TicketDao td = new TicketDao(MainActivity.this);
									ticket.setType(4);
									td.Add(ticket);
									ModelAnnouncement announ = new ModelAnnouncement();
									announ.setPublishTime(ticket.getDate()+ticket.getTime());
									announ.setTitle("已退还影票");
									announ.setCreaterUserName(ticket.getSendUserId() + "");
									announ.setFrom(ticket.getSendUserId() + "");
									announ.setContent("由于超过5分钟未进行操纵，您已退还"+ticket.getSendUserName()+"赠与的"+ticket.getMovie()+"影票");
									announ.setId(ticket.getId() + "");
									announ.setTitlePic(model.getHeadImgurl());
									announ.setHostId(getMyApplication().GetUserInfo().getId() + "");
									announ.setType("0");
									announ.setCondition(Integer.parseInt(DateHelper.yyyyMMdd(0)));
									announ.setTime(DateHelper.date());
									annDao.deleteType(getMyApplication().GetUserInfo().getId() + "",1);
									annDao.Add(announ);
									updateRedPoint();
									break;
								default:
									break;
							}
	
						}
					};
					// Runs after the delay. If TicketDao has no record for this ticket id, the
					// ticket is set to type 4 and sent back to its sender as a SEND chat message.
					// A null query result sends nothing.
					Runnable mTicketRejectRunnable = new Runnable() {//退票线程
	
						public void run() {
							TicketDao td = new TicketDao(MainActivity.this);
							List<TicketModel> tickets = td.queryAll(ticket.getId()+"");
							if(tickets != null && tickets.size() <= 0){//影票未被处理时自动退回
								ticket.setType(4);
								String content = new Gson().toJson(ticket);
								PushService.SendMsg(ticket.getSendUserId(),
										 new ChatModel(getMyApplication().GetUserInfo().getId(),ConstValues.Chat_MsgType.SEND,content,getMyApplication().GetUserInfo().getNickName(),getMyApplication().GetUserInfo().getHeadImageUrl()), refuseTicketHandler);
							}
						}
					};
	
					// The delay is 5*60*1000 = 300000 ms past the current uptime. The numeric
					// ticket id is passed as the token, so a non-numeric id throws before anything
					// is scheduled.
					PushService.ticketScheduler.postAtTime(mTicketRejectRunnable, Integer.valueOf(ticket.getId()), SystemClock.uptimeMillis() + 5*60*1000);
					updateRedPoint();
				}
	
			}
		}
		//添加通讯录
		else if(model.getType().equals(ConstValues.Chat_MsgType.ADD)){
			MemberRelationshioLogic groupLogic = new MemberRelationshioLogic();

			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					List<ModelMemberRelationship> dataChild = (List<ModelMemberRelationship>) msg.obj;
					if (dataChild != null) {
						// Notify rows are written for the whole list before any contact rows are
						// built.
						newfriends(dataChild);

						for (int i = 0; i < dataChild.size(); i++) {
							String type = "2"; // 好友添加的类型
							int quantity = 0;
							boolean result = false;
							// The type-1 contact lookup always uses the last list entry, while the
							// type-2 count is read per entry i.
							List<ModelContacts> contacts = reDao.findFriends(
									dataChild.get(dataChild.size() - 1).getFilmUserId() + "",
									dataChild.get(dataChild.size() - 1).getAddUserId() + "",
									"1");// 添加好友的类型
							List<ModelContacts> friends = reDao.findType(dataChild.get(i).getFilmUserId() + "", type);
							if(friends.size()>0&&friends.get(0).getMessageNum()!=null){
								quantity = Integer.parseInt(friends.get(0).getMessageNum());
							}else {
								quantity = 0;
							}
							// Entries where user and adder are the same id are skipped.
							if(dataChild.get(i).getFilmUserId() != dataChild.get(i).getAddUserId()) {
								// A row is written when neither a type-2 row nor a type-1 contact
								// exists. When only the type-2 row exists, it is deleted first.
								// When the contact exists, nothing is written.
								if (friends.size() == 0 && contacts.size() == 0) {
									result = true;
								} else if (contacts.size() == 0 && friends.size() != 0) {
									reDao.deleteType(dataChild.get(dataChild.size() - 1).getFilmUserId() + "", "2");
									result = true;
								}
								if (result == true) {
									CommonMethod.ShowNotification(0, MainActivity.this, dataChild.size() + "");
									quantity++;
									mModelContacts.setMessageNum(quantity + "");
									mModelContacts.setChangeid("" + 1);
									mModelContacts.setType("2");
									mModelContacts.setHostid(dataChild.get(dataChild.size() - 1).getFilmUserId() + "");
									mModelContacts.setPersonid(dataChild.get(dataChild.size() - 1).getAddUserId() + "");
									// Runs when the adder's member info arrives. It fills in the
									// display fields, stores the row and refreshes the badge.
									Handler mHandler = new Handler() {//获取用户信息
										@Override
										public void handleMessage(Message msg) {
											ModelMember mData = (ModelMember) msg.obj;
											mModelContacts.setName(getResources().getString(R.string.friends_new));
											mModelContacts.setDescribe(mData.getNickName() + getResources().getString(R.string.friends_add));
											mModelContacts.setDate(DateHelper.date());
											mModelContacts.setImgurl(mData.getHeadImageUrl());

											mModelContacts.setIdentity(mData.getId() + "");

											mModelContacts.setSequence(sequence);
											reDao.Add(mModelContacts);
											getMyApplication().setNeedUpdateContact(true);
											updateRedPoint();
										}
									};
									MemberLogic memberLogic = new MemberLogic();

									memberLogic.SendGetModel(dataChild.get(dataChild.size() - 1).getAddUserId(), mHandler);
								}
							}
						}
					}
				}
			};


			// The user id and 0 are passed along with the handler that receives the list.
			groupLogic.sendGetAllFriends(handler, getMyApplication().GetUserInfo().getId(), 0);

		}
			//把一对一聊天的信息存入数据库
		else{
			// Plain chat is stored by RecieveManager with a count of 0 and the sender id, then the
			// badge and notification follow.
			RecieveManager rm = new RecieveManager(this,getMyApplication());
			rm.dealChatMsg(model,quantity,model.getMemberId()+"",hostid);
			updateRedPoint();
			ShowNotification(0, this.getBaseContext());
		}
	}catch(Exception e)
	{
		ExceptionHelper.DealException(this, e);
	}
	}

	/**
	 * Copies the display fields into a new type "0" record owned by the current user. The
	 * condition is the DateHelper.yyyyMMdd(0) string parsed as an int, so a non-numeric string
	 * throws NumberFormatException.
	 */
	private void announ( ModelAnnouncement modelAnnouncement) {
		String time = DateHelper.yyyyMMdd(0);
		int condition = Integer.parseInt(time);
		ModelAnnouncement announ=new ModelAnnouncement();
		AnnouncementDao announDao = new AnnouncementDao(
				this);
		announ.setHostId(getMyApplication().GetUserInfo().getId() + "");
		announ.setId(modelAnnouncement.getId());
		announ.setType("0");
		announ.setCondition(condition);
		announ.setContent(modelAnnouncement.getContent());
		announ.setCreaterUserName(modelAnnouncement.getCreaterUserName());
		announ.setFrom(modelAnnouncement.getFrom());
		announ.setPublishTime(modelAnnouncement.getPublishTime());
		announ.setTime(date());
		announ.setTitle(modelAnnouncement.getTitle());
		announ.setTitlePic(modelAnnouncement.getTitlePic());
		announDao.Add(announ);
	}

	/**
	 * Today's date as yyyy-MM-dd, using a new formatter on every call.
	 */
	public String date() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}
	/**
	 * Posts a notification with no content of its own: lights, auto-cancel and all default sound,
	 * vibration and lights. Reusing the same id replaces the earlier one, and LoadData cancels id
	 * 0.
	 */
	public static void ShowNotification(int notifyId, Context context)
	{
		Notification n = new Notification();
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults  = Notification.DEFAULT_ALL;
		n.when = System.currentTimeMillis();

		NotificationManager mNotifMan = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
		mNotifMan.notify(notifyId, n);
	}
	@SuppressLint("HandlerLeak")
	protected void newfriends(final List<ModelMemberRelationship> dataChild) {

		// For each relationship with no type-1 notify row, the adder's member info is requested.
		// The handler then stores the adder's head image URL as the describe field and the
		// nickname as the name.
		NotifyDao notifyDao = new NotifyDao(this);
		final ModelNotify modelNotify=new ModelNotify();
		for (int i = 0; i < dataChild.size(); i++) {
			List<ModelNotify> contacts = notifyDao.query(dataChild.get(i).getFilmUserId() + "",dataChild.get(i).getAddUserId() + "", "1");
			final int friendsId=dataChild.get(i).getAddUserId();
			final int changeId=dataChild.get(i).getId();
			final NotifyDao dao=notifyDao;
			if(contacts.size()==0){
				modelNotify.setHostid(dataChild.get(i).getFilmUserId()+"");
				modelNotify.setType("1");
				modelNotify.setFriends("1");
				Handler newHandler = new Handler() {
				@SuppressLint("HandlerLeak")
				@Override
				public void handleMessage(Message msg) {
					ModelMember modelMember = (ModelMember)msg.obj;
					modelNotify.setPersonid(friendsId+"");
					modelNotify.setChangeid(changeId+"");
					modelNotify.setDescribe(modelMember.getHeadImageUrl());
					modelNotify.setName(modelMember.getNickName());
					dao.Add(modelNotify);
				}
			};
				MemberLogic memberLogic = new MemberLogic();
				memberLogic.SendGetModel(friendsId,newHandler);
			}
		}
	}

	/**
	 * 设置左侧按钮
	 * @param visibility 按钮的可见性
	 * @param text 按钮的文本
	 * @param cl 按钮事件
	 */
	public void showHideLeftBtn(int visibility,String text,View.OnClickListener cl)
	{
		try {
			// A null text or listener keeps the button's current value; only the visibility is
			// always applied.
			if(text!=null)mHeaderLeftBtn.setText(text);

			mHeaderLeftBtn.setVisibility(visibility);

			if(cl!=null)mHeaderLeftBtn.setOnClickListener(cl);
		} catch (Exception e) {
			ExceptionHelper.DealException(this, e);
		}
	}

	/**
	 * 设置右侧按钮
	 * @param visibility 按钮的可见性
	 * @param text 按钮的文本
	 * @param cl 按钮事件
	 */
	public void showHideRightBtn(int visibility,String text,View.OnClickListener cl)
	{
		try {
			// Same rules as the left button: null text or listener leaves the current one in
			// place.
			if(text!=null)mHeaderRightBtn.setText(text);

			mHeaderRightBtn.setVisibility(visibility);

			if(cl!=null)mHeaderRightBtn.setOnClickListener(cl);
		} catch (Exception e) {
			ExceptionHelper.DealException(this, e);
		}
	}

	/**
	 * 设置左侧Image按钮
	 * @param visibility 图片按钮的可见性
	 * @param resourceId 图片按钮的资源ID
	 * @param cl 图片按钮事件
	 */
	public void showHideLeftImage(int visibility, int resourceId,
			View.OnClickListener cl) {
		try {
			// A resource id of 0 keeps the current image, while visibility is always set.
			if(resourceId !=0)
				mHeaderLeftImage.setImageResource(resourceId);
			mHeaderLeftImage.setVisibility(visibility);

			if(cl!=null)mHeaderLeftImage.setOnClickListener(cl);
		} catch (Exception e) {
			ExceptionHelper.DealException(this, e);
		}
	}


	/**
	 * 设置右侧Image按钮
	 * @param visibility 图片按钮的可见性
	 * @param resourceId 图片按钮的资源ID
	 * @param cl 图片按钮事件
	 */
	public void showHideRightImage(int visibility, int resourceId,
			View.OnClickListener cl) {
		try {
			// As for the left image, 0 means the image is kept.
			if(resourceId !=0)
				mHeaderRightImage.setImageResource(resourceId);
			mHeaderRightImage.setVisibility(visibility);

			if(cl!=null)mHeaderRightImage.setOnClickListener(cl);
		} catch (Exception e) {
			ExceptionHelper.DealException(this, e);
		}
	}

	/**
	 * 设置标题文字
	 * @param text 标题文字
	 */
	public void setTitle(String text) {
		try {
			// A String argument selects this overload, which sets the header text view rather than
			// the activity's own title.
			mTitleTextView.setText(text);
		} catch (Exception e) {
			ExceptionHelper.DealException(this, e);
		}
	}

    /*
     *
	 * 按下物理返回键.
	 *
	 */
	@Override
	public void onBackPressed() {
		try {
			// On any fragment other than the four tab fragments, back falls to the default
			// handling, which pops the back stack filled by replaceFragment. On a tab fragment,
			// the tab bar is shown again if hidden and an exit confirmation appears.
			if (!currentFrament.getClass().equals(FilmFragment.class)&&  !currentFrament.getClass().equals(FilmFragment.class) && !currentFrament.getClass().equals(NearByFragment.class) && !currentFrament.getClass().equals(FriendFragment.class) && !currentFrament.getClass().equals(SelfFragment.class)) {

				super.onBackPressed();
			} else {
				if (mTabHost.getVisibility()== View.GONE) {
					mTabHost.setVisibility(View.VISIBLE);
				}

				CommonMethod.ShowMyDialog(MainActivity.this,ConstValues.DialogType.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// CCPCall.shutdown runs only when listDevices reports no device; finish
						// follows either way.
						if(CCPCall.listDevices().size() <= 0){
							CCPCall.shutdown();
						}
						finish();
					}
				},"确认退出？");
			}
		} catch (Exception e) {
			ExceptionHelper.DealException(this, e);
		}
	}

    public void setCurrentFrament(Fragment currentFrament) {
        // Lets a fragment update the tracked fragment without a transaction, which changes what
        // updateRedPoint refreshes and how onBackPressed behaves.
        this.currentFrament = currentFrament;
    }

}
