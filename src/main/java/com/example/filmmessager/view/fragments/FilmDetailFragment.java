/*
 * Shows one film's details and its comments. setmFilmId must be called before the view is created,
 * because onCreateView calls initData, which fetches the film on a worker thread behind a wait
 * dialog. On success mHandler fills the text views, comment list and poster on the main thread; on
 * failure showErrorHandler closes the dialog and toasts. The comment adapter is given
 * refreshHandler so it can append a newly posted comment. mComments holds a single null
 * placeholder when there are no comments.
 */
package com.example.filmmessager.view.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.ImageHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.webapi.FilmWebapi;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.adapters.FilmCommentAdapter;
import com.example.filmmessager.view.models.FilmCommentModel;
import com.example.filmmessager.view.models.FilmModel;

import java.util.ArrayList;
import java.util.List;

public class FilmDetailFragment extends Fragment implements OnClickListener {

	/**
	 * Stays 0 if setmFilmId is never called.
	 */
	private int mFilmId;// 要显示的影片Id，在initData()中使用
	private FilmModel mModel;
	private FilmCommentAdapter mCommentAdapter;
	/**
	 * This same list object is shared with the adapter, which is refreshed with
	 * notifyDataSetChanged, so it is changed in place and never reassigned.
	 */
	private List<FilmCommentModel> mComments = new ArrayList<FilmCommentModel>();
	private ImageView mMovieImageView;
	private TextView mDirectorView;
	private TextView mActorView;
	private TextView mTimeDurView;
	private TextView mLanguareView;
	private ListView mCommentListView;
	private Button mPurchageBtn;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		 
		View view = inflater.inflate(R.layout.fragment_main_film_detail, container, false);
		try
		{
			FrameLayout tabcontent = (FrameLayout)((MainActivity)getActivity()).findViewById(R.id.realtabcontent);
			tabcontent.removeAllViews();
			
			//清楚上级容器的中的“上个“内容
			ViewGroup parent = (ViewGroup)view.getParent();
			if(parent!=null)
				parent.removeAllViewsInLayout();
			
			// 弹出输入法时平移窗口
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			view.setBackgroundColor(Color.TRANSPARENT);
			mCommentListView = (ListView) view.findViewById(R.id.commentList);// 点评信息。
			mCommentAdapter = new FilmCommentAdapter(getActivity(), mComments);
			mCommentListView.setAdapter(mCommentAdapter);
			// The adapter passes a new FilmCommentModel in msg.obj to refreshHandler, which
			// appends it.
			mCommentAdapter.setOuterRefreshHandler(refreshHandler);// 开启外部刷新接口。
			
			mMovieImageView = (ImageView) view.findViewById(R.id.mFilmImage);
			mDirectorView = (TextView) view.findViewById(R.id.mDirectorName);//导演姓名
			mActorView = (TextView) view.findViewById(R.id.mActorName);// 演员姓名
			mTimeDurView = (TextView) view.findViewById(R.id.mFilmLength);//播放时间
			mLanguareView = (TextView) view.findViewById(R.id.mLangNType);//语言和类型
			mPurchageBtn = (Button) view.findViewById(R.id.ticketPurchase);//影票购买

			((MainActivity)getActivity()).showHideLeftBtn(Button.GONE, "返回",null);
			((MainActivity)getActivity()).showHideLeftImage(ImageView.VISIBLE ,R.drawable.icon_header_back, this);
			((MainActivity)getActivity()).showHideRightBtn(Button.GONE, "保存", null);
			((MainActivity)getActivity()).showHideRightImage(ImageView.INVISIBLE, 0, null);
			((MainActivity)getActivity()).setTitle("影讯");
			mPurchageBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// 先限制其不可点击
					mPurchageBtn.setClickable(false);
					// The button was made unclickable just before this, so repeated taps do not
					// push several WebViewFragments; onResume makes it clickable again.
					WebViewFragment newFragment = new WebViewFragment();
					((MainActivity) getActivity())
							.replaceFragment(newFragment);							
				}

			});
			initData();
		}
		catch(Exception ex)
		{
			ExceptionHelper.DealException(getActivity(), ex);
		}
	             
	        return view;
	}
	
	private void initData() {
		final FilmWebapi webapi = new FilmWebapi();
		if(CommonMethod.IsDialogShowing())
			CommonMethod.CloseDialog();
		CommonMethod.ShowMyDialog(getActivity(), ConstValues.DialogType.wait);
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Gives this worker thread a Looper so that code called from it can create a
				// Handler.
				Looper.prepare();
				try
				{
					// mModel is written on this thread and read by mHandler on the main thread,
					// which also fills mComments from it.
					mModel = webapi.GetModel(mFilmId);
					mHandler.sendEmptyMessage(0);
				}catch(Exception ex){
					showErrorHandler.sendEmptyMessage(0);												
				}
				

			}}).start();
	
	}
	
	private Handler mHandler = new Handler(){
		@Override  
        public void handleMessage(Message msg) {
			try
			{
				super.handleMessage(msg);
				// A null model leaves all views untouched.
				if(mModel!=null)
				{
					CommonMethod.CloseDialog();
					//将数据填充进去
					mDirectorView.setText(mModel.getDirector());
					mActorView.setText(mModel.getAction());
					// 电影时长格式转换化
					int dur = mModel.getDuration();
					
					String timeresult = "";
					// Values whose tenths are at most 1 (up to 19) are shown as whole hours.
					// Larger values are read as minutes; for example, 90 gives 90/10=9, which
					// becomes "1小时30分钟".
					if(dur/10<=1)
					{
						timeresult = dur+"小时";
					}else
					{
						timeresult=dur/60+"小时"+dur%60+"分钟";
					}
					mTimeDurView.setText(timeresult);
					mLanguareView.setText(mModel.getLanguage());
					mComments.clear();
					mComments.addAll(mModel.getListfdisview());
					// An empty list becomes [null] so the adapter has one row. A leading null is
					// dropped once real comments follow it.
					if(mComments.size()==0)
				    {
						mComments.add(null);
					}else
					{
						if(mComments.get(0)==null&&mComments.size()>1)
						{
							mComments.remove(0);
						}
					}
					// The adapter is given the film id, presumably for the comments it handles.
					mCommentAdapter.setFilmId(mModel.getId());
					mCommentAdapter.notifyDataSetChanged();

					ImageHelper imgHelper = new ImageHelper();
					imgHelper.SetImgToView2(mModel.getPictures(), mMovieImageView, false);
				}								
			}catch(Exception ex){
				ExceptionHelper.DealException(getActivity(), ex);	
			}
		}
		};
		
		private Handler refreshHandler = new Handler(){
			@Override  
	        public void handleMessage(Message msg) {
				try
				{
					super.handleMessage(msg);
					// Adding to the [null] placeholder gives [null, c], and the check below then
					// drops the null, leaving [c].
					FilmCommentModel fcm = (FilmCommentModel) msg.obj;
					mComments.add(fcm);
					if(mComments.size()==0)
				    {
						mComments.add(null);
					 }else
					 {
						if(mComments.get(0) == null&&mComments.size()>1)
						{
							mComments.remove(0);
						}
					 }
					mCommentAdapter.notifyDataSetChanged();

				}catch(Exception ex){
					ExceptionHelper.DealException(getActivity(), ex);	
				}
			}
			};
		
		private Handler showErrorHandler = new Handler(){
		@Override  
        public void handleMessage(Message msg) {
			try
			{
				super.handleMessage(msg);
				
				if(CommonMethod.IsDialogShowing())
					CommonMethod.CloseDialog();
				CommonMethod.ShowMyToast(getActivity(), "操作失败，请重试");
												
			}catch(Exception ex){
				ExceptionHelper.DealException(getActivity(), ex);	
			}
		}
	};

	@Override
	public void onClick(View arg0) {
		try
		{
			switch (arg0.getId()) 
			{
				// The back image in the header, registered with this listener in onCreateView,
				// returns to the previous fragment.
				case R.id.btnImageLeft:
					getActivity().getSupportFragmentManager().popBackStack();
					break;
			default:
				break;
			}
		}
		catch(Exception ex)
		{
			ExceptionHelper.DealException(getActivity(), ex);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// 确保返回时购票按钮可以点击
			mPurchageBtn.setClickable(true);
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);	
		}
		
	}
	
	public void setmFilmId(int mFilmId) {
		this.mFilmId = mFilmId;
		
	}
	

}
