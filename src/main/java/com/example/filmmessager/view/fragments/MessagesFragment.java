/*
 * Lists new notifications for the current user, and the type set before the view is created
 * chooses their source. Type 2 builds friend-request rows from NotifyDao, type 3 builds
 * announcement rows from AnnouncementDao, and any other value leaves the list empty. The rows are
 * ModelChatMsg objects in mData, which is shared with MessageAdapter2; the adapter also gets the
 * dialog handler and, for type 3, the tickets from TicketDao. For each future ticket found in an
 * announcement, initData schedules an automatic return on PushService.ticketScheduler five minutes
 * later. When the view is destroyed, the unread counts of recent contacts of the same type are
 * reset to zero.
 */
package com.example.filmmessager.view.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.VoIP.PushService;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.DateHelper;
import com.example.filmmessager.common.MyApplication;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.SQLite.AnnouncementDao;
import com.example.filmmessager.logic.SQLite.MessageDao;
import com.example.filmmessager.logic.SQLite.NotifyDao;
import com.example.filmmessager.logic.SQLite.RecentContactsDao;
import com.example.filmmessager.logic.SQLite.TicketDao;
import com.example.filmmessager.logic.model.ChatModel;
import com.example.filmmessager.logic.model.ModelAnnouncement;
import com.example.filmmessager.logic.model.ModelChatMsg;
import com.example.filmmessager.logic.model.ModelContacts;
import com.example.filmmessager.logic.model.ModelNotify;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.adapters.MessageAdapter2;
import com.example.filmmessager.view.models.TicketModel;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新留言fragment
 * 
 */
public class MessagesFragment extends Fragment implements View.OnClickListener
{
    /**
     * Holds the dialog last reported through mDialogHandler or passed to setmDialog. If it is not
     * showing when the fragment resumes, onResume shows it again.
     */
    private Dialog mDialog;
    /**
     * Given to the adapter in onCreateView. Each message sets mDialog to its obj when that is
     * non-null and clears it otherwise, so a message with a null obj stops onResume from showing a
     * dialog again. The handler runs on the looper of the thread that constructs the fragment.
     */
    private Handler mDialogHandler = new Handler()
                                   {
                                       @Override
                                       public void handleMessage(Message msg)
                                       {
                                           super.handleMessage(msg);
                                           if (msg.obj != null)
                                           {
                                               mDialog = (Dialog) msg.obj;
                                           }
                                           else
                                           {
                                               mDialog = null;
                                           }
                                       }

                                   };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_self_newmessage, container, false);

        try
        {
            FrameLayout frameLayout = (FrameLayout) ((MainActivity) getActivity()).findViewById(R.id.realtabcontent);
            // Clears the activity's realtabcontent frame before this view is returned.
            frameLayout.removeAllViews();

            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
            {
                parent.removeAllViewsInLayout();
            }
            mListView = (ListView) view.findViewById(R.id.contentListView);
            // The adapter must exist and have its type before initData runs. initData ends with
            // notifyDataSetChanged and, for type 3, calls setMtickets, so a null adapter would
            // throw and the exception would go to ExceptionHelper.
            mMessageAdapter = new MessageAdapter2(mData, getActivity());
            mMessageAdapter.setmDialogHanlder(mDialogHandler);
            mListView.setAdapter(mMessageAdapter);
            mMessageAdapter.setType(type);

            // Reads type, so setType has to be called before the view is created; otherwise type
            // stays 0 and no rows load.
            initData();

            ((MainActivity) getActivity()).showHideLeftBtn(View.GONE, "返回", null);
            ((MainActivity) getActivity()).showHideLeftImage(View.VISIBLE, R.drawable.icon_header_back, this);
            ((MainActivity) getActivity()).showHideRightBtn(View.INVISIBLE, "删除", null);
            ((MainActivity) getActivity()).showHideRightImage(View.GONE, 0, null);
            ((MainActivity) getActivity()).setTitle("新消息通知");

            // For type 3, a notice about accepting tickets is shown in a custom dialog, but only
            // while the promptReceive preference is not the string "true"; a null value counts as
            // not set.
            if (type == 3)
            {
                String mText = "以下内容比较重要，请您仔细阅读：\n（1）您有5分钟时间选择是否接受该影票，5分钟未操作系统将自动退票。若您接受该影票，则无法再接受其他相同时段的影票。例：若您接受了当日晚8时的影票，则系统默认您无法再接受当日晚6时至10时的影票（前后各延迟2小时），请您自己合理安排时间。\n（2）建议您查看对方资料，加“V”的头像更具真实性，详实的个人资料可以帮助您更好地作出正确选择。\n（3）您在接受影票之后，系统将默认您添加对方为好友。请及时与对方进行联系，以免造成不必要的误会。若有其他情况导致不能及时赴约，也请告知对方，以免耽误双方的宝贵时间。\n（4）对于频繁违约的用户，我们在进行核查后将严肃处理。\n（以上具体内容请查看“自己”-“关于影约”-“帮助与反馈”）。";
                View mView = ((MainActivity) getActivity()).getLayoutInflater().inflate(
                        R.layout.dialog_infomation_prompt, null);
                TextView mTextView = (TextView) mView.findViewById(R.id.mContent);
                mTextView.setText(mText);
                final CheckBox mCheck = (CheckBox) mView.findViewById(R.id.mCheck);
                String ifPrompt = CommonMethod.GetSharepreferenceValue(getActivity(),
                        ConstValues.SharepreferenceKey.promptReceive);

                if (ifPrompt == null || !ifPrompt.equals("true"))
                {
                    CommonMethod.ShowMyDialogList2(getActivity(), mView, new android.content.DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Ticking the box and then confirming stores "true", so later openings
                            // skip the notice. Cancelling closes the dialog without saving
                            // anything, even when the box is ticked.
                            if (mCheck.isChecked())
                            {
                                CommonMethod.SetSharepreferenceValue(getActivity(),
                                        ConstValues.SharepreferenceKey.promptReceive, "true");
                            }

                            CommonMethod.CloseDialog();
                        }
                    }, new android.content.DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            CommonMethod.CloseDialog();
                        }
                    }, "信息", "确定", "取消");
                }
            }
        }
        catch (Exception e)
        {
            ExceptionHelper.DealException(getActivity(), e);
        }
        return view;
    }

    private ListView mListView;
    /**
     * This list is shared with the adapter by reference. initData clears and refills it in place
     * and never replaces it, so the adapter keeps seeing the same list.
     */
    private List<ModelChatMsg> mData = new ArrayList<ModelChatMsg>();
    private MessageAdapter2 mMessageAdapter;

    /**
     * Rebuilds mData from the local database for the current type, keyed by the current user's id
     * from the application, and then refreshes the adapter.
     */
    public void initData()
    {
        // Clearing first means that repeated calls rebuild the rows instead of adding duplicates.
        mData.clear();
        switch (type)
        {
            case 2:
                NotifyDao friendsDao = new NotifyDao(getActivity());
                // Loads the user's notifications with the filter "1". Each one becomes an incoming
                // ADD row: the content is the requester's name followed by the add-friend text,
                // the host id is the change id, and the description is kept as the friend image.
                List<ModelNotify> mlist = friendsDao.getAllPersons(((BaseActivity) getActivity()).getMyApplication()
                        .GetUserInfo().getId()
                        + "", "1");
                for (ModelNotify mn : mlist)
                {
                    ModelChatMsg msg = new ModelChatMsg();
                    msg.setRecieveid(mn.getPersonid() + "");
                    msg.setComMsg(true);
                    msg.setRemark2(mn.getFriends());
                    msg.setType(ConstValues.Chat_MsgType.ADD);
                    msg.setContent(mn.getName() + "请求添加您为好友");
                    msg.setHostid(mn.getChangeid());
                    msg.setRemark(mn.getName());
                    msg.setImgurlfriends(mn.getDescribe());
                    mData.add(msg);
                }

                break;
            case 3:
                final AnnouncementDao annDao = new AnnouncementDao(getActivity());
                // Each announcement row is marked incoming, with the current user as receiver, and
                // takes its id and time from the announcement.
                List<ModelAnnouncement> lan = annDao.find(((BaseActivity) getActivity()).getMyApplication().GetUserInfo()
                        .getId()
                        + "");

                // The pattern matches the ticket's date and time joined by one space. currentDate
                // is taken once, so every ticket in this pass is compared with the same moment.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date currentDate = new Date();
                for (final ModelAnnouncement mn : lan)
                {
                    ModelChatMsg msg = new ModelChatMsg();
                    msg.setRecieveid(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getId() + "");
                    msg.setComMsg(true);
                    msg.setType(ConstValues.Chat_MsgType.ANN);
                    msg.setHostid(mn.getId());
                    msg.setTime(mn.getTime());
                    // Content that starts with { and ends with } is read as a JSON TicketModel.
                    // The row then carries the sender id as content, the sender name as remark and
                    // the announcement's message id in remark2. Any other content is shown as it
                    // is.
                    if (mn.getContent().startsWith("{") && mn.getContent().endsWith("}"))
                    {
                        final TicketModel tm = new Gson().fromJson(mn.getContent(), TicketModel.class);
                        msg.setContent(tm.getSendUserId() + "");
                        msg.setRemark(tm.getSendUserName());
                        msg.setImgurlfriends(mn.getTitlePic());
                        msg.setRemark2(mn.getMessageid() + "");
                        Date d = null;
                        try
                        {
                            // A value that does not fit the pattern throws ParseException and
                            // leaves d null. That ticket then gets no automatic return, but its
                            // row is still added.
                            d = formatter.parse(tm.getDate() + " " + tm.getTime());
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                        // Only tickets whose showing is still in the future get a scheduled
                        // return; past ones only appear in the list.
                        if (d != null && d.after(currentDate))
                        {
                            // The return runs after this list may have been left, so it uses the
                            // application, not the fragment's activity.
                            final MyApplication app = ((BaseActivity) getActivity()).getMyApplication();
                            final Handler refuseTicketHandler = new Handler()
                            {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    // what 0 reports a send failure. what 1 saves a local record
                                    // that the ticket was returned, stores the ticket as returned
                                    // (type 4, as the other return paths do) and marks the
                                    // announcement type "1".
                                    switch (msg.what)
                                    {
                                        case 0:
                                            CommonMethod.ShowMyToast(
                                                    app,
                                                    app.getResources().getString(
                                                            R.string.chat_send_fail));
                                            break;
                                        case 1:

                                            ModelChatMsg mModelChatMsg = new ModelChatMsg();
                                            mModelChatMsg.setHostid(String.valueOf(app.GetUserInfo().getId()));
                                            mModelChatMsg.setRecieveid(String.valueOf(tm.getSendUserId()));
                                            mModelChatMsg.setContent("已退还" + tm.getSendUserName() + "赠与的" + tm.getMovie() + "影票");
                                            mModelChatMsg.setComMsg(false);
                                            mModelChatMsg.setTime(DateHelper.date());
                                            mModelChatMsg.setType(ConstValues.Chat_MsgType.SEND);
                                            mModelChatMsg.setImgurl(app.GetUserInfo().getHeadImageUrl());
                                            MessageDao mMessageDB = new MessageDao(app);
                                            mMessageDB.saveMsg(mModelChatMsg);
                                            new TicketDao(app).Add(tm);
                                            mn.setType("1");
                                            annDao.update(mn);
                                            break;
                                    }
                                }
                            };

                            Runnable mTicketRejectRunnable = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    TicketDao td = new TicketDao(app);
                                    List<TicketModel> tickets = td.queryAll(tm.getId() + "");
                                    // The return is sent only when queryAll for this ticket id
                                    // gives an empty list; a null result also sends nothing.
                                    if (tickets != null && tickets.size() <= 0)
                                    {
                                        // tm is the same object that the handler later stores, so
                                        // setting type 4 here is what makes the stored record a
                                        // returned one.
                                        tm.setType(4);
                                        String content = new Gson().toJson(tm);
                                        // Sends the ticket JSON to the sender as a SEND chat from
                                        // the current user. refuseTicketHandler gets the result as
                                        // what 0 or what 1.
                                        PushService.SendMsg(
                                                tm.getSendUserId(),
                                                new ChatModel(app.GetUserInfo().getId(),
                                                        ConstValues.Chat_MsgType.SEND, content,
                                                        app.GetUserInfo().getNickName(),
                                                        app.GetUserInfo().getHeadImageUrl()), refuseTicketHandler);

                                    }
                                }
                            };
                            // 5分钟内未接受则自动退票. One return per ticket: one still pending from
                            // an earlier opening of this list stands (a posted task is message 0
                            // whose obj is its token, so the token is one object per ticket id).
                            String token = String.valueOf(tm.getId()).intern();
                            if (!PushService.ticketScheduler.hasMessages(0, token))
                            {
                                // The delay is 1000 × 60 × 5 = 300000 ms on the uptime clock. That
                                // clock does not advance in deep sleep, so the return can fire
                                // later than five wall-clock minutes.
                                PushService.ticketScheduler.postAtTime(mTicketRejectRunnable,
                                        token, SystemClock.uptimeMillis()
                                                + 1000 * 60 * 5);
                            }
                        }
                    }
                    else
                    {
                        msg.setContent(mn.getContent());
                        msg.setImgurlfriends(mn.getTitlePic());
                    }
                    mData.add(msg);
                }
                // After the loop, the tickets from TicketDao.queryAll are passed to the adapter
                // along with the rows.
                TicketDao td = new TicketDao(getActivity());
                List<TicketModel> tms = td.queryAll();
                mMessageAdapter.setMtickets(tms);
                break;
        }
        // Runs for every type, including types with no case, so the adapter is told about the
        // cleared or rebuilt mData.
        mMessageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The header's left image button is set up as the back control in onCreateView; a
            // click on it pops the back stack.
            case R.id.btnImageLeft:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Chooses the data source: 2 for friend requests, 3 for announcements. It must be set before
     * onCreateView.
     */
    private int type;

    public void setType(int type)
    {
        this.type = type;
    }

    @Override
    public void onDestroyView()
    {
        // Leaving a friend-request or announcement list counts as reading it. Each recent contact
        // whose type string equals this type, for example "3" for type 3, gets its message count
        // set to "0" and saved.
        if (type == 2 || type == 3)
        {
            RecentContactsDao rcdao = new RecentContactsDao(getActivity());
            List<ModelContacts> list = rcdao.getAllPersons(((BaseActivity) getActivity()).getMyApplication()
                    .GetUserInfo().getId()
                    + "");
            if (list != null && list.size() != 0)
            {
                for (ModelContacts mc : list)
                {
                    if (mc.getType().equals(type + ""))
                    {
                        mc.setMessageNum("0");
                        rcdao.update(mc);
                    }
                }
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Shows the stored dialog again only when one is held and it is not already on screen, so
        // a visible dialog is not shown twice.
        if (mDialog != null && !mDialog.isShowing())
        {
            mDialog.show();
        }
    }

    /**
     * Sets the dialog directly; onResume treats it the same as one reported by a handler message.
     */
    public void setmDialog(Dialog mDialog)
    {
        this.mDialog = mDialog;
    }
}
