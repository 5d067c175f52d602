/*
 * Lets the user type feedback and send it to the server. onCreateView clears the tab content
 * frame, sets up a back image and a send text button that both route to onClick, and keeps the
 * EditText in tv. Sending shows a wait dialog and posts the text from a worker thread. The worker
 * then signals mHandler, which closes the dialog and shows the success toast on the thread that
 * built the fragment.
 */
package com.example.filmmessager.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.model.ModelFeedback;
import com.example.filmmessager.logic.webapi.SettingsWebapi;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.MainActivity;

public class FeedbackFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onCreateView and read by onClick and by the worker thread; it stays null if that
	 * setup threw before the lookup.
	 */
	EditText tv;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_self_common_infoinput, container,
				false);
		try {
			// 清除所有界面
			((FrameLayout)((MainActivity)getActivity()).findViewById(R.id.realtabcontent)).removeAllViews();
			// 清除所有界面
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}
			
			// 初始化标题栏
			((MainActivity)getActivity()).showHideLeftBtn(View.GONE,
					"返回", null);
			((MainActivity)getActivity()).showHideLeftImage(View.VISIBLE,
					0, this);
			((MainActivity)getActivity()).showHideRightBtn(View.VISIBLE,
					"发送", this);
			((MainActivity)getActivity()).showHideRightImage(View.GONE,
					0, null);
			((MainActivity)getActivity()).setTitle("意见反馈");

			//内容
			tv = (EditText)view.findViewById(R.id.mContent);
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(),e);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnImageLeft:
			getActivity().getSupportFragmentManager()
			.popBackStack();
			break;
		case R.id.btnTextRight:
			// Only zero-length input is rejected here with a toast and nothing sent; text made
			// only of spaces still passes.
			if(TextUtils.isEmpty(tv.getText().toString())){
				CommonMethod.ShowMyToast(getActivity(),
						"请不要提交空白反馈信息");
				return;
			}
			// The check avoids opening a second wait dialog when one is already visible.
			if (!CommonMethod.IsDialogShowing()) {
				CommonMethod.ShowMyDialog(getActivity(),ConstValues.DialogType.wait);
			}
			
			final SettingsWebapi mapi = new SettingsWebapi();
			
			Thread feedbackThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The title field carries the current user's id as a string, and the content
					// field carries the typed text.
					ModelFeedback mModel = new ModelFeedback();
					mModel.setContent(tv.getText().toString());
					mModel.setTitle(((BaseActivity) getActivity()).getMyApplication()
							.GetUserInfo().getId() + "");
					mapi.postFeedBack(mModel);
					// Sent only after postFeedBack returns, so the wait dialog stays up until the
					// request finishes.
					mHandler.sendEmptyMessage(0);
				}
			});
			feedbackThread.start();
			break;
		}
	
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (CommonMethod.IsDialogShowing()) {
					CommonMethod.CloseDialog();
				}
				CommonMethod.ShowMyToast(getActivity(), "操作成功");
			} catch (Exception e) {
				ExceptionHelper.DealException(getActivity(),e);
			}
		}
	};
}
