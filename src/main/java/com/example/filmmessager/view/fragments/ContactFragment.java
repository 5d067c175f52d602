/*
 * Inflates the chat dialogue layout with a transparent background. While building it, it queries
 * RecentContactsDao for the current user's entries of type "3" and then type "2".
 */
package com.example.filmmessager.view.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.filmmessager.R;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.SQLite.RecentContactsDao;
import com.example.filmmessager.view.activities.BaseActivity;

public class ContactFragment extends Fragment {
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_chat_dialogue, container, false);
		try {
			// 清除所有界面
			ViewGroup p = (ViewGroup) view.getParent();  
			if (p != null) {  
				p.removeAllViewsInLayout();  
			}	
			view.setBackgroundColor(Color.TRANSPARENT);
			
			// The user id is turned into a String by concatenation. If the host is not a
			// BaseActivity or the user info is missing, the code throws, DealException handles it,
			// and the view is still returned.
			RecentContactsDao reDao = new RecentContactsDao(getActivity());
			reDao.findType(((BaseActivity) getActivity()).getMyApplication()
					.GetUserInfo().getId() + "", "3");
			reDao.findType(((BaseActivity) getActivity()).getMyApplication()
					.GetUserInfo().getId() + "", "2");
			
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);
		}
		return view;
	}
	
	
}
