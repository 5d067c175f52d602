/*
 * Shows help questions from three string-array resources, each entry written as
 * "question||answer". Set 0 fills the list when the view is created, and mBtn1 and mBtn2 swap the
 * list to sets 1 and 2. currentIndex records which set is showing, so a tapped question's answer
 * is looked up in the matching map and shown in a confirm dialog.
 */
package com.example.filmmessager.view.fragments;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.view.activities.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupportFragment extends Fragment implements View.OnClickListener {
	/**
	 * Backing list of the adapter; it is changed in place and then notifyDataSetChanged is called.
	 */
	private List<String> mQuestionData = new ArrayList<String>();
	private Map QuestionMap0 = new HashMap();
	private Map QuestionMap1 = new HashMap();
	private Map QuestionMap2 = new HashMap();
	private ListView mQuestionListView;
	private Button mBtn1;
	private Button mBtn2;
	/**
	 * Selects the map used for answers: 1 and 2 from the buttons, any other value uses set 0.
	 */
	private int currentIndex = 0;
	String answer = "无";
	ArrayAdapter aad;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_self_support, container,
				false);
		try {
			// Empties the shared tab container before this fragment's view is added to it.
			FrameLayout fl = (FrameLayout) ((MainActivity) getActivity())
					.findViewById(R.id.realtabcontent);
			fl.removeAllViews();
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}
			((MainActivity) getActivity()).showHideLeftBtn(View.GONE, "返回",
					null);
			((MainActivity) getActivity()).showHideLeftImage(View.VISIBLE,
					R.drawable.icon_header_back, this);
			((MainActivity) getActivity()).showHideRightBtn(View.INVISIBLE,
					"意见反馈", this);
			((MainActivity) getActivity()).showHideRightImage(View.GONE, 0,
					null);
			((MainActivity) getActivity()).setTitle("帮助与反馈");
			mBtn1 = (Button) view.findViewById(R.id.mBtn1);
			mBtn2 = (Button) view.findViewById(R.id.mBtn2);
			mBtn1.setOnClickListener(this);
			mBtn2.setOnClickListener(this);
			mQuestionListView = (ListView) view
					.findViewById(R.id.mQuestionListView);
			aad = new ArrayAdapter(getActivity(),
					R.layout.item_self_support_questions, mQuestionData);
			mQuestionListView.setAdapter(aad);
			initQuestionContents();
			aad.notifyDataSetChanged();
			mQuestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The answer is looked up by question text. If two entries in a set share a
					// question, both rows show the answer that was put last.
					if (currentIndex == 1) {
						answer = (String) QuestionMap1.get(mQuestionData
								.get(position));
					} else if (currentIndex == 2) {
						answer = (String) QuestionMap2.get(mQuestionData
								.get(position));
					} else {
						answer = (String) QuestionMap0.get(mQuestionData
								.get(position));
					}
					CommonMethod.ShowMyDialog(getActivity(),
							ConstValues.DialogType.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									CommonMethod.CloseDialog();
								}
							}, answer);

				}

			});

		} catch (Exception ex) {
			ExceptionHelper.DealException(getActivity(), ex);
		}
		return view;
	}

	// 初始化列表内容
	private void initQuestionContents() {
		try {
			Resources res = getResources();
			String[] ques0 = res.getStringArray(R.array.supportQuestions_0);
			String[] ques1 = res.getStringArray(R.array.supportQuestions_1);
			String[] ques2 = res.getStringArray(R.array.supportQuestions_2);
			for (String s0 : ques0) {
				// The "||" separator is escaped because | is a regex operator. For example, "Q||A"
				// puts key "Q" with value "A". An entry without the separator throws
				// ArrayIndexOutOfBoundsException, and the catch stops loading the remaining
				// entries.
				QuestionMap0.put(s0.split("\\|\\|")[0], s0.split("\\|\\|")[1]);
				mQuestionData.add(s0.split("\\|\\|")[0]);
			}

			// Sets 1 and 2 only fill their maps; their questions are listed when the matching
			// button is pressed.
			for (String s1 : ques1) {
				QuestionMap1.put(s1.split("\\|\\|")[0], s1.split("\\|\\|")[1]);
			}

			for (String s2 : ques2) {
				QuestionMap2.put(s2.split("\\|\\|")[0], s2.split("\\|\\|")[1]);
			}
		} catch (Exception ex) {
			ExceptionHelper.DealException(getActivity(), ex);
		}
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.btnImageLeft:
				// The header back image pops the back stack.
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.mBtn1:
				currentIndex = 1;
				mQuestionData.clear();
				// HashMap key order is unspecified, so sets 1 and 2 may not appear in resource
				// order, while set 0 keeps array order.
				for (Object s1 : QuestionMap1.keySet()) {
					mQuestionData.add((String) s1);
				}
				aad.notifyDataSetChanged();
				break;
			case R.id.mBtn2:
				currentIndex = 2;
				mQuestionData.clear();
				for (Object s2 : QuestionMap2.keySet()) {
					mQuestionData.add((String) s2);
				}
				aad.notifyDataSetChanged();
				break;
			}
		} catch (Exception ex) {
			ExceptionHelper.DealException(getActivity(), ex);
		}
	}
}
