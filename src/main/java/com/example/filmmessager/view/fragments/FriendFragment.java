/*
 * Lists the signed-in user's friends. onCreateView attaches a FriendAdapter to mData and calls
 * init, which opens a wait dialog and fetches the friends on a worker thread. mHandler then
 * appends them on the main thread and closes the dialog, or showErrorHandler closes it and shows a
 * failure toast. The header's back image opens FilmFragment, and onResume registers the fragment
 * with MainActivity.
 */
package com.example.filmmessager.view.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.webapi.MemberWebapi;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.adapters.FriendAdapter;
import com.example.filmmessager.view.models.NearByModel;

import java.util.ArrayList;
import java.util.List;

public class FriendFragment extends Fragment implements View.OnClickListener {

	/**
	 * view
	 */
	private ListView mListView;
	private FriendAdapter mAdapter;

	/**
	 * parms
	 */
	private List<NearByModel> mData = new ArrayList<NearByModel>();

	/**
	 * Adds the fetched friends (msg.obj), redraws the list and closes the wait dialog opened in init.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);

				mData.addAll((List<NearByModel>) msg.obj);
				mAdapter.notifyDataSetChanged();
				CommonMethod.CloseDialog();
			} catch (Exception e) {
				ExceptionHelper.DealException(getActivity(), e);
			}
		}
	};

	/**
	 * Closes the wait dialog if shown and shows a retry toast.
	 */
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

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_nearby, container,
				false);
		try {
			// The view was inflated with attachToRoot false, so its parent is normally null here.
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}

			mListView = (ListView) view.findViewById(R.id.contentListView);
			mAdapter = new FriendAdapter(getActivity(), mData);
			mListView.setAdapter(mAdapter);
			// mData outlives the view, so clearing it before init keeps a rebuilt view from
			// listing friends twice.
			mData.clear();

			((MainActivity) getActivity()).showHideLeftBtn(View.GONE, "返回",
					null);
			((MainActivity) getActivity()).showHideLeftImage(View.VISIBLE,
					R.drawable.icon_header_back, this);
			((MainActivity) this.getActivity()).showHideRightBtn(View.GONE,
					"保存", null);
			((MainActivity) this.getActivity()).showHideRightImage(
					View.INVISIBLE, 0, null);
			((MainActivity) this.getActivity()).setTitle("好友");

			init();
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);
		}
		return view;
	}

	private void init() {
		// The wait dialog replaces any open one and stays until mHandler or showErrorHandler
		// closes it.
		final MemberWebapi webapi = new MemberWebapi();
		if (CommonMethod.IsDialogShowing())
			CommonMethod.CloseDialog();
		CommonMethod.ShowMyDialog(getActivity(), ConstValues.DialogType.wait);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();

				try {
					List<NearByModel> mc;
					List<NearByModel> friends = new ArrayList<NearByModel>();
					// An empty search string with the user's own id and true is the request used
					// for the friend list.
					mc = webapi.GetSearchFriends(
							"",
							((MainActivity) getActivity()).getMyApplication()
									.GetUserInfo().getId(), true);

					// Drops the signed-in user's own entry from the results.
					for (NearByModel nbm : mc)
						if (nbm.getFilmUserId() != ((MainActivity) getActivity())
								.getMyApplication().GetUserInfo().getId())
							friends.add(nbm);

					// Passes the filtered list as msg.obj to mHandler on the main thread.
					mHandler.obtainMessage(0, friends).sendToTarget();
				} catch (Exception e) {
					// On failure the wait dialog closes and the error is shown.
					showErrorHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View arg0) {
		try {
			switch (arg0.getId()) {
			// The header's left image replaces this fragment with FilmFragment.
			case R.id.btnImageLeft:
				FilmFragment newFragment = new FilmFragment();

				((MainActivity) getActivity()).replaceFragment(newFragment);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registers this fragment as MainActivity's current one each time it resumes.
		try {
			((MainActivity) getActivity()).setCurrentFrament(this);
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);
		}
	}

}
