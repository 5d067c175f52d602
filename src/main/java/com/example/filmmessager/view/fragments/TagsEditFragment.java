/*
 * Edits the signed-in user's tags as one text field. onCreateView sets up the header with this
 * fragment as click listener and calls initData, which shows a wait dialog and fetches the tags on
 * a worker thread; initHandler then joins their titles into the edit box. Saving sends the whole
 * edited string as a single ModelTag on another worker thread, and the result returns through
 * mHandler (toast and go back) or showErrorHandler (toast only). The handlers are built without a
 * looper argument, so they run on the thread that creates them, normally the main thread, which
 * lets them touch views.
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
import com.example.filmmessager.logic.webapi.SettingsWebapi;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.ModelTag;

import java.util.List;

/**
 * Description: 标签修改
 */
public class TagsEditFragment extends Fragment implements View.OnClickListener {
    private EditText mContent;
    /**
     * Written by the loading thread in initData and read afterwards by initHandler; the message is
     * sent only after the assignment, which orders the two.
     */
    private List<ModelTag> mData;
    /**
     * Success path for a save: closes any open dialog, shows a toast and pops this fragment off
     * the back stack.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (CommonMethod.IsDialogShowing()) {
                    CommonMethod.CloseDialog();
                }
                CommonMethod.ShowMyToast(getActivity(), "操作成功");
                getActivity().getSupportFragmentManager().popBackStack();//返回
            } catch (Exception e) {
                ExceptionHelper.DealException(getActivity(), e);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with TrendsEditFragment; only this screen makes the tag tips
        // visible below.
        View view = inflater.inflate(R.layout.fragment_self_common_infoinput, container, false);
        try {
            //移除UI
            ((FrameLayout) ((MainActivity) getActivity()).findViewById(R.id.realtabcontent)).removeAllViews();
            // With attachToRoot false above, the inflated view starts without a parent, so this
            // only acts if one is already set.
            ViewGroup v = (ViewGroup) view.getParent();
            if (v != null) {
                v.removeAllViewsInLayout();
            }
            ((MainActivity) getActivity()).showHideLeftBtn(View.VISIBLE, "返回", this);
            ((MainActivity) getActivity()).showHideLeftImage(View.GONE, 0, null);
            ((MainActivity) getActivity()).showHideRightBtn(View.VISIBLE, "保存", this);
            ((MainActivity) getActivity()).showHideRightImage(View.GONE, 0, null);
            ((MainActivity) getActivity()).setTitle("标签修改");
            view.findViewById(R.id.mTagTips).setVisibility(View.VISIBLE);
            // mContent must be assigned before initData runs, since initHandler writes the loaded
            // tags into it.
            mContent = (EditText) view.findViewById(R.id.mContent);
            this.initData();

        } catch (Exception e) {
            ExceptionHelper.DealException(getActivity(), e);
        }

        return view;
    }


    private void initData() {
        // Created on the calling thread so that handleMessage runs there and may update mContent.
        final Handler initHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each title is followed by a semicolon and the last one is cut off: titles a and
                // b give "a;b;" and then "a;b". The size check keeps an empty list away from
                // substring(0, -1).
                StringBuffer sb = new StringBuffer();
                for (ModelTag mt : mData) {
                    sb.append(mt.getTitle()).append(";");
                }
                if (mData.size() > 0) {
                    mContent.setText(sb.substring(0, sb.length() - 1));
                }
                // Closes the wait dialog from initData whether or not any tags were found.
                CommonMethod.CloseDialog();
            }
        };
        final SettingsWebapi apis = new SettingsWebapi();
        // Closing any earlier dialog first keeps a single wait dialog on screen.
        if (CommonMethod.IsDialogShowing()) {
            CommonMethod.CloseDialog();
        }
        CommonMethod.ShowMyDialog(getActivity(), ConstValues.DialogType.wait);
        new Thread(new Runnable() {
            public void run() {
                try {
                    mData = apis.getUserTags(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getId());
                    initHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    // A failed load leaves mData unchanged and reports through showErrorHandler,
                    // which also closes the wait dialog.
                    showErrorHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    // 接受错误信息
    private Handler showErrorHandler = new Handler() {
        // Shared failure path for loading and saving: closes a dialog if one is showing and asks
        // the user to retry; the screen stays open.
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (CommonMethod.IsDialogShowing()) {
                    CommonMethod.CloseDialog();
                }
                CommonMethod.ShowMyToast(getActivity(), "操作失败，请重试");
            } catch (Exception e) {
                ExceptionHelper.DealException(getActivity(), e);
            }
        }
    };

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnTextLeft:
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case R.id.btnTextRight:
                    String s = mContent.getText().toString();
                    // An empty field sends nothing and shows no message.
                    if (!TextUtils.isEmpty(s)) {
                        final ModelTag ms = new ModelTag();
                        // Full-width semicolons become ASCII ones so the list uses one separator:
                        // "a；b;c" is sent as "a;b;c".
                        ms.setTitle(s.replaceAll("；", ";"));
                        ms.setUserId(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getId());
                        final SettingsWebapi apis = new SettingsWebapi();
                        // No wait dialog is opened for the save, so the handlers close one only if
                        // another is still showing.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Runs on the worker thread. Success goes through mHandler, and
                                    // a refused add or any exception through showErrorHandler.
                                    if (apis.commonAddMethod(ms, ModelTag.class, "FilmTags")) {
                                        mHandler.sendEmptyMessage(0);
                                    } else {
                                        showErrorHandler.sendEmptyMessage(0);
                                    }
                                } catch (Exception e) {
                                    showErrorHandler.sendEmptyMessage(0);
                                }
                            }
                        }).start();

                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            ExceptionHelper.DealException(getActivity(), e);
        }

    }
}
