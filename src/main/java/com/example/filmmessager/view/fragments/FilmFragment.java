/*
 * Shows a pull-to-refresh list of films in one of two categories, now showing or upcoming, picked
 * with two image buttons. init and the pull-up branch of onRefresh fetch films from FilmWebapi on
 * a background thread and post the result to mHandler. mHandler swaps the list contents in and
 * clears the refresh and dialog state. Failures post to showErrorHandler, which shows a toast.
 * Each fetch asks for pageIndex*pageSize films, so a load returns every page so far, not just the
 * newest one.
 */
package com.example.filmmessager.view.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.webapi.FilmWebapi;
import com.example.filmmessager.view.activities.LoginActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.adapters.FilmAdapter;
import com.example.filmmessager.view.models.FilmModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 影讯Fragment
 */
public class FilmFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

    private PullToRefreshListView mListView;
    private FilmAdapter mFilmAdapter;
    /**
     * The adapter holds this same list object, so it is only ever cleared and refilled in place,
     * never reassigned.
     */
    private List<FilmModel> mFilmDatas = new ArrayList<>();
    /**
     * Blocks overlapping pulls. onRefresh sets it and only mHandler clears it, so every path
     * through onRefresh must end in a message to mHandler, or later pulls are ignored.
     */
    private boolean isRefreshing;

    // 分页数据
    private int pageIndex = 1;
    /**
     * Together with pageIndex this sets the fetch size. For example, page 3 asks for 3*10 = 30
     * films.
     */
    private int pageSize = 10;
    private ImageButton onlineBtn;
    private ImageButton willshowBtn;

    /**
     * Gets either a film list in msg.obj or an empty message. An empty message only ends the
     * refresh state and closes the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                isRefreshing = false;
                CommonMethod.CloseDialog();
                mListView.onRefreshComplete();
                if (msg.obj != null) {
                    // The list replaces the old contents rather than being appended, because each
                    // fetch already holds every page up to pageIndex.
                    List<FilmModel> fms = (List<FilmModel>) msg.obj;
                    mFilmDatas.clear();
                    mFilmDatas.addAll(fms);
                    mFilmAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                ExceptionHelper.DealException(getActivity(), e);
            }
        }
    };
    /**
     * Error path for the fetch threads: closes any open dialog and shows a retry toast.
     */
    private Handler showErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
    /**
     * True for the now-showing category and false for upcoming. It is passed as the first argument
     * of GetSearchFilms.
     */
    private boolean isHot=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_film, container,
                false);
        try {

            // The alpha byte of 0x000000 is zero, so this sets a fully transparent background.
            view.setBackgroundColor(0x000000);
            mListView = (PullToRefreshListView) view
                    .findViewById(R.id.sharedListView);
            mListView.getLoadingLayoutProxy().setLastUpdatedLabel("lastUpdateLabel");
            mListView.getLoadingLayoutProxy().setPullLabel("PULLLABLE");
            mListView.getLoadingLayoutProxy().setRefreshingLabel("refreshingLabel");
            mListView.getLoadingLayoutProxy().setReleaseLabel("releaseLabel");
            // Only a pull past the end of the list starts onRefresh, so the footer branch is the
            // one normally reached.
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            mFilmAdapter = new FilmAdapter(getActivity(), mFilmDatas, this);
            mListView.setAdapter(mFilmAdapter);
            mListView.setOnRefreshListener(this);
            onlineBtn = (ImageButton) view.findViewById(R.id.mFilmOnShowing);
            willshowBtn= (ImageButton)view.findViewById(R.id.mFilmNoShowing);
            onlineBtn.setOnClickListener(this);
            willshowBtn.setOnClickListener(this);
            ((MainActivity) getActivity()).showHideLeftBtn(View.GONE, "返回",
                    null);
            ((MainActivity) getActivity()).showHideLeftImage(View.INVISIBLE,
                    R.drawable.icon_header_back, null);
            ((MainActivity) getActivity()).showHideRightBtn(View.GONE, "保存",
                    this);
            ((MainActivity) getActivity()).showHideRightImage(View.INVISIBLE, 0,
                    null);
            ((MainActivity) getActivity()).setTitle("影讯");
            // Matches the starting value isHot = true.
            onlineBtn.setSelected(true);
            init();
        } catch (Exception ex) {
            ExceptionHelper.DealException(getActivity(), ex);
        }
        return view;
    }

    /**
     * Closes any open dialog before showing the wait dialog. It then empties the list at once, so
     * the old category is not shown while the new one loads.
     */
    private void init() {
        final FilmWebapi webapi = new FilmWebapi();
        if (CommonMethod.IsDialogShowing()) {
            CommonMethod.CloseDialog();
        }
        CommonMethod.ShowMyDialog(getActivity(), ConstValues.DialogType.wait);
        mFilmDatas.clear();
        mFilmAdapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                try {
                    // On first load pageIndex is 1, so this asks for 10 films.
                    List<FilmModel> fms= webapi.GetSearchFilms(isHot,true,0,pageIndex*pageSize);
                    Message msg = new Message();
                    msg.obj = fms;
                    mHandler.sendMessage(msg);
                } catch (Exception ex) {
                    // Only the dialog and toast are handled here. isRefreshing is untouched, since
                    // init never sets it.
                    showErrorHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        try {
            // A pull that arrives while a fetch is still pending does nothing.
            if (!isRefreshing) {
                isRefreshing = true;
                if (mListView.isHeaderShown()) {
                    // 下拉刷新
                    mHandler.sendEmptyMessage(0);
                } else if (mListView.isFooterShown()) {
                    // 上拉加载
                    if (mFilmDatas.size() % pageSize == 0) {// 有剩余数据
                        pageIndex++;
                        final FilmWebapi webapi = new FilmWebapi();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                try {
                                    List<FilmModel> mResult = webapi.GetSearchFilms(isHot, true, 0, pageSize*pageIndex);
                                    Message msg = new Message();
                                    msg.obj = mResult;
                                    mHandler.sendMessage(msg);
                                } catch (Exception ex) {
                                    // The page was not loaded: the next pull asks for it again.
                                    pageIndex--;
                                    // This empty message clears isRefreshing and stops the footer
                                    // animation, so the list is not stuck after a failure.
                                    mHandler.sendEmptyMessage(0);
                                    showErrorHandler.sendEmptyMessage(0);
                                }
                            }
                        }).start();
                    } else {// 没有剩余数据
                        // No more films, so the pull only ends the refresh animation.
                        mHandler.sendEmptyMessage(0);
                    }
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }

        } catch (Exception ex) {
            ExceptionHelper.DealException(getActivity(), ex);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                // After the user confirms, opens LoginActivity. With CLEAR_TOP, any activities
                // above an existing LoginActivity in the task are finished.
                case R.id.btnImageLeft:
                    CommonMethod.ShowMyDialog(getActivity(),
                            ConstValues.DialogType.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getActivity(),
                                            LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            }, "确认退出？");
                    break;
                // Switching category resets paging to page 1 before reloading.
                case R.id.mFilmOnShowing:
                    onlineBtn.setSelected(true);
                    willshowBtn.setSelected(false);
                    isHot=true;
                    pageIndex=1;
                    init();
                    break;
                case R.id.mFilmNoShowing:
                    onlineBtn.setSelected(false);
                    willshowBtn.setSelected(true);
                    isHot=false;
                    pageIndex=1;
                    init();
                    break;

            }
        } catch (Exception ex) {
            ExceptionHelper.DealException(getActivity(), ex);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ((MainActivity) getActivity()).setCurrentFrament(this);
            // Runs the now-showing case on every resume. Returning to this fragment therefore
            // always reloads now-showing from page 1, and an earlier upcoming selection is lost.
            onlineBtn.performClick();
        } catch (Exception ex) {
            ExceptionHelper.DealException(getActivity(), ex);
        }
    }
}
