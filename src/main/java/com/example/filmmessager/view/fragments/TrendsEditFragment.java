/*
 * Edits the signed-in user's current signature text. onCreateView sets up the header with this
 * fragment as click listener, then initData shows a wait dialog and loads the signature on a
 * worker thread, and initHandler puts its title into the edit box. Saving posts the edited text as
 * a new ModelSignature on another worker thread; mHandler then shows a toast and goes back, while
 * showErrorHandler shows a retry toast and keeps the screen. The handlers bind to the thread that
 * constructs them, normally the main thread, which is what lets them update views and dialogs.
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
import com.example.filmmessager.view.models.ModelSignature;

/**
 * Description: 动态修改
 */
public class TrendsEditFragment extends Fragment implements android.view.View.OnClickListener {
    private EditText mContent;
    /**
     * Assigned on the loading thread and read by initHandler only after that thread has sent its
     * message.
     */
    private ModelSignature mData;
    /**
     * Success path for a save: closes any open dialog, shows a toast and pops this fragment off
     * the back stack.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (CommonMethod.IsDialogShowing()) {
                    CommonMethod.CloseDialog();
                }
                CommonMethod.ShowMyToast(getActivity(), "分享成功");
                getActivity().getSupportFragmentManager().popBackStack();//返回
            } catch (Exception e) {
                ExceptionHelper.DealException(getActivity(), e);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout as the tag screen, but the tag tips stay hidden here.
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
            ((MainActivity) getActivity()).setTitle("动态修改");
            // Must be assigned before initData, because initHandler writes into it.
            mContent = (EditText) view.findViewById(R.id.mContent);
            this.initData();

        } catch (Exception e) {
            ExceptionHelper.DealException(getActivity(), e);
        }
        return view;
    }


    private void initData() {
        // Built on the calling thread so handleMessage may touch mContent.
        final Handler initHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);

                    // A null result or a null title leaves the field empty for a new signature.
                    if (mData != null && mData.getTitle() != null) {
                        mContent.setText(mData.getTitle());
                    }

                    // Closes the wait dialog in every case, including when nothing was loaded.
                    CommonMethod.CloseDialog();
                } catch (Exception e) {
                    ExceptionHelper.DealException(getActivity(), e);
                }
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
                    mData = apis.getUserSingature(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getId());
                    initHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    // The error handler closes the wait dialog and shows a toast; the exception is
                    // also passed to ExceptionHelper.
                    showErrorHandler.sendEmptyMessage(0);
                    ExceptionHelper.DealException(getActivity(), e);
                }
            }
        }).start();
    }

    // 接受错误信息
    private Handler showErrorHandler = new Handler() {
        // Shared failure path for loading and saving: closes a dialog if one is showing and asks
        // the user to retry.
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
                        final ModelSignature ms = new ModelSignature();
                        // The text is sent as typed; unlike the tag screen, no separators are
                        // rewritten.
                        ms.setTitle(s);
                        ms.setUserId(((BaseActivity) getActivity()).getMyApplication().GetUserInfo().getId());
                        final SettingsWebapi apis = new SettingsWebapi();
                        // No wait dialog is opened for the save, so the handlers close one only if
                        // another is still showing.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // A false result and a thrown exception both end in the retry
                                    // toast.
                                    if (apis.commonAddMethod(ms, ModelSignature.class, "FilmSignatures")) {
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
