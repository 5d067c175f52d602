/*
 * Builds the message notification list for the logged-in user from local SQLite data.
 * loadRedPoints reads the recent contacts and turns each one into a row. Depending on the
 * contact's type, the row's description comes from the announcement, friend notify or chat tables,
 * and system and friend rows are placed at the top. The adapter reports deletions back through
 * dataHandler, and the right header image puts the adapter into delete mode.
 */
package com.example.filmmessager.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.SQLite.AnnouncementDao;
import com.example.filmmessager.logic.SQLite.MessageDao;
import com.example.filmmessager.logic.SQLite.NotifyDao;
import com.example.filmmessager.logic.SQLite.RecentContactsDao;
import com.example.filmmessager.logic.model.ModelChatMsg;
import com.example.filmmessager.logic.model.ModelContacts;
import com.example.filmmessager.logic.model.ModelNotify;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.adapters.MessageAdapter;
import com.example.filmmessager.view.models.TicketModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class NewMessagesFragment extends Fragment implements View.OnClickListener {
    private ListView mListView;
    private List<ModelContacts> mData = new ArrayList<ModelContacts>();
    private MessageAdapter mMessageAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_self_newmessage, container, false);
        try {
            ((FrameLayout) ((MainActivity) getActivity()).findViewById(R.id.realtabcontent)).removeAllViews();
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeAllViewsInLayout();
            }
            mListView = (ListView) view.findViewById(R.id.contentListView);
            mMessageAdapter = new MessageAdapter(mData, getActivity());
            mMessageAdapter.setmHandler(dataHandler);
            loadRedPoints();
            ((MainActivity) getActivity()).showHideLeftBtn(View.GONE, "返回", null);
            ((MainActivity) getActivity()).showHideLeftImage(View.VISIBLE, R.drawable.icon_header_back, this);
            ((MainActivity) getActivity()).showHideRightBtn(View.GONE, "删除", null);
            ((MainActivity) getActivity()).showHideRightImage(View.VISIBLE, R.drawable.icon_header_edit, this);
            ((MainActivity) getActivity()).setTitle("新消息通知");
        } catch (Exception ex) {
            ExceptionHelper.DealException(getActivity(), ex);
        }
        return view;
    }

    /**
     * msg.obj must be an Integer position. Unboxing it into an int selects List.remove(int), so
     * the row is removed by position, not by value; a position outside the list throws.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = (Integer) msg.obj;
            mData.remove(index);
            mMessageAdapter.notifyDataSetChanged();
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnImageLeft:
            getActivity().getSupportFragmentManager().popBackStack();
            break;
        case R.id.btnImageRight:
            // Switches the adapter into delete mode and redraws the rows so they show it.
            mMessageAdapter.setDelete(true);
            mMessageAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    public void loadRedPoints() {
        RecentContactsDao rcdao = new RecentContactsDao(getActivity());
        MessageDao messageDao = new MessageDao(getActivity());
        AnnouncementDao annDao = new AnnouncementDao(getActivity());
        NotifyDao friendsDao = new NotifyDao(getActivity());
        ModelContacts modelFriends = null,modelSystem = null;
        List<ModelContacts> list = rcdao.getAllPersons(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getId()+"");
        // Clears old rows so a repeated call rebuilds the list instead of appending to it.
        if(mData.size() !=0){
            mData.clear();
        }
        for (ModelContacts mc : list) {
        	if(mc.getType().equals("3")){//系统通知
        		// Requires at least one announcement; the first entry returned by find supplies
        		// the text.
        		String lastMsg = annDao.find(((BaseActivity) getActivity()).getMyApplication().GetUserInfo()
                        .getId()+"").get(0).getContent();
        		
        		 // Content that starts with { and ends with } is parsed as a JSON ticket, so the
        		 // row names the sender instead of showing raw JSON.
        		 if(lastMsg.startsWith("{")&&lastMsg.endsWith("}")){
                     TicketModel tm = new Gson().fromJson(lastMsg, TicketModel.class);
                     lastMsg = "您收到了来自"+tm.getSendUserName()+"的影票";
        		 }
                
                mc.setDescribe(lastMsg);
                // Only the last system contact seen in the loop is kept, and it is added after the
                // loop rather than here.
                modelSystem = mc;
        	}else if(mc.getType().equals("2")){//好友
        		List<ModelNotify> mlist = friendsDao.getAllPersons(((BaseActivity) getActivity()).getMyApplication()
                        .GetUserInfo().getId()+"", "1");
        		// Uses the last notify entry returned; an empty result throws
        		// IndexOutOfBoundsException.
        		mc.setDescribe(mlist.get(mlist.size()-1).getName()+"请求加您为好友");
        		modelFriends = mc;
        	}
        	else{
        		List<ModelChatMsg> chatData = messageDao.getMsgList(((BaseActivity) getActivity()).getMyApplication()
                        .GetUserInfo().getId(), Integer.parseInt(mc.getPersonid()));
        		// A last text message is shown as the row's description (pictures and voice keep the
        		// stored [图片]/[语音]); the chat must hold at least one message.
        		if (chatData.get(chatData.size()-1).getType() == ConstValues.Chat_MsgType.TEXT)
        		mc.setDescribe(chatData.get(chatData.size()-1).getContent());
        		mData.add(mc);
        	}

        }
        // Inserting friends at 0 first and system at 0 second leaves system first and friends
        // second: contacts [chat A, system, friend, chat B] give rows [system, friend, A, B].
        if(modelFriends!=null){
        	mData.add(0,modelFriends);
        }
        if(modelSystem!=null){
        	mData.add(0,modelSystem);
        }
        // The adapter is attached only after mData is fully built.
        mListView.setAdapter(mMessageAdapter);
        mMessageAdapter.notifyDataSetChanged();
    }

    /**
     * Marks this fragment as current and refreshes the red point before the base onResume runs.
     */
    @Override
    public void onResume() {
        ((MainActivity) getActivity()).setCurrentFrament(this);
        ((MainActivity) getActivity()).updateRedPoint();
        super.onResume();
    }
}
