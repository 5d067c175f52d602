/*
 * Drives one account screen in four modes chosen by the type field: account settings (0), editable
 * basic profile (1), password change (2) and a read-only profile (3). The mode must be set through
 * setType, and for mode 3 the model through setmModel, before the view is created. onCreateView
 * reconfigures the host activity's header buttons, and initView fills the four rows, inserting a
 * value TextView at child index 1 of the rows. onClick edits those values in place by swapping an
 * inline edit panel in and out of index 1 or by opening a date picker. On save it validates the
 * values, calls MemberWebapi on a worker thread, and reports back on the main thread through
 * mHandler or showErrorHandler, which also update the application's cached user.
 */
package com.example.filmmessager.view.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.StringHelper;
import com.example.filmmessager.common.exception.ExceptionHelper;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.model.ModelMemberDetail;
import com.example.filmmessager.logic.webapi.MemberWebapi;
import com.example.filmmessager.view.activities.BaseActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.ModelPwdUpdate;
import com.example.filmmessager.view.models.ModelUserUpdate;
import com.hisun.phone.core.voice.CCPCall;

import java.util.Date;

/**
 * Acts as its own click listener for the rows, the header buttons and the bottom bar, so onClick
 * dispatches on the clicked view's id.
 */
public class AccountSettingsFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * In each row, index 1 holds the value view added by initView and, while editing, the inline
	 * edit panel, so every getChildAt(1) in onClick depends on that order.
	 */
	private LinearLayout mLayout1st, mLayout2nd, mLayout3rd, mLayout4th,
			mLayoutBottom, mSelfIntroduceLayout, mExtraLayout;// 基本信息第一，二，三，四行
	private EditText mSelfIntroInput;
	private ImageView mImage1st, mImage2nd, mImage3rd, mImage4th;
	/**
	 * tv2 to tv4 hold the current values of rows two to four, and save reads its input from them
	 * rather than from the edit panels, so an edit only counts once it has been copied into these
	 * views.
	 */
	private TextView mLabel1st, mLabel2nd, mLabel3rd, mLabel4th, mTextViewBottom,tv2,tv3,tv4;
	/**
	 * Read only by mode 3, and initView dereferences it there, so it must be set before
	 * onCreateView runs in that mode.
	 */
	private ModelMemberDetail mModel;
	// type：0 表示为账号设置，1表示基本资料,2表示 密码修改，3表示个人信息
	private int type = 0;

	// 更新操作成功后的处理
	private Handler mHandler = new Handler() {
		// Runs on the main thread after every successful save: it closes the wait dialog, shows a
		// toast and pops the back stack. Message what 2 carries the new hashed password in obj,
		// and that hash replaces the cached password so the next original-password check compares
		// against it. Messages with what 0 or 1 carry nothing extra.
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (CommonMethod.IsDialogShowing()) {
					CommonMethod.CloseDialog();
				}
				CommonMethod.ShowMyToast(getActivity(), "操作成功");
				// 如果是更新用户登录密码，则给登录密码变量赋新值
				if (msg.what == 2) {
					((BaseActivity) getActivity()).getMyApplication()
							.GetUserInfo().setUserPwd((String) msg.obj);
				}
				// Only the success path pops, so after a failure the form stays open with the
				// user's entries for a retry.
				getActivity().getSupportFragmentManager().popBackStack(); // 执行完操作，自动返回上一页
			} catch (Exception e) {
				ExceptionHelper.DealException(getActivity(), e);
			}
		}
	};

	/**
	 * Shared failure path for all background calls, whether they return false or throw. It only
	 * closes the wait dialog and shows a toast.
	 */
	private Handler showErrorHandler = new Handler() {
		@Override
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

	// 获取界面上所有的组件
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(
				R.layout.fragment_self_common_settings, container, false);
		// All setup runs in one try, so a failed activity cast or view lookup goes to
		// ExceptionHelper and the inflated view is still returned.
		try {
			// 清空自定义tabhost上面的所有内container和布局
			((FrameLayout) ((MainActivity) getActivity())
					.findViewById(R.id.realtabcontent)).removeAllViews();
			// A view inflated with attachToRoot false has no parent, so this branch only acts when
			// a parent already exists.
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout(); // 将把该viewgroup中的所有子视图清除
			}
			// 隐藏默认的左边按钮（文本）
			((MainActivity) getActivity()).showHideLeftBtn(View.GONE, "返回", null);
			// 显示左边按钮(图片)
			((MainActivity) getActivity()).showHideLeftImage(View.VISIBLE,R.drawable.icon_header_back, this);
			// 修改右边按钮(文本)
			((MainActivity) getActivity()).showHideRightBtn(View.VISIBLE, "保存", this);
			// 隐藏右边按钮(图片)
			((MainActivity) getActivity()).showHideRightImage(View.INVISIBLE,0, null);
			// 基本信息
			mLayout1st = (LinearLayout) view.findViewById(R.id.mCommonParent1);
			mLayout2nd = (LinearLayout) view.findViewById(R.id.mCommonParent2);
			mLayout3rd = (LinearLayout) view.findViewById(R.id.mCommonParent3);
			mLayout4th = (LinearLayout) view.findViewById(R.id.mCommonParent4);
			// 底部退出登录按钮
			mLayoutBottom = (LinearLayout) view.findViewById(R.id.mLayoutBottom);
			// 密码修改会用来到
			mExtraLayout = (LinearLayout) view.findViewById(R.id.mExtraTips);
			mLabel1st = (TextView) view.findViewById(R.id.mCommonLabel1);
			mLabel2nd = (TextView) view.findViewById(R.id.mCommonLabel2);
			mLabel3rd = (TextView) view.findViewById(R.id.mCommonLabel3);
			mLabel4th = (TextView) view.findViewById(R.id.mCommonLabel4);
			mTextViewBottom = (TextView) view.findViewById(R.id.mTextViewBottom);
			// 个人简介
			mSelfIntroduceLayout = (LinearLayout) view.findViewById(R.id.mSelfIntroduce);
			// In mode 1 the text of this field is sent as the BZ value when the user saves.
			mSelfIntroInput = (EditText) view.findViewById(R.id.mSelfIntroInput);
			// 右边的箭头
			mImage1st = (ImageView) view.findViewById(R.id.mCommonImage1);
			mImage2nd = (ImageView) view.findViewById(R.id.mCommonImage2);
			mImage3rd = (ImageView) view.findViewById(R.id.mCommonImage3);
			mImage4th = (ImageView) view.findViewById(R.id.mCommonImage4);
			
			//给第一，二，三，四行布局设置点击事件，根据不同的类型给点击事件赋不同的处理代码(基本信息分类)
			mLayout1st.setOnClickListener(this);
			mLayout2nd.setOnClickListener(this);
			mLayout3rd.setOnClickListener(this);
			mLayout4th.setOnClickListener(this);
			
			// type：0 表示为账号设置，1表示基本资料
			initView();
		} catch (Exception e) {
			ExceptionHelper.DealException(getActivity(), e);
		}
		return view;
	}

	//根据不同的类型，设置不同的界面信息和呈现效果
	@SuppressLint("ResourceAsColor")
	private void initView() {
		// Every case writes into the fields looked up just before, so initView must run after
		// them. Modes 0 to 2 read from the application's cached user, mode 3 reads from mModel,
		// and any other value falls to the account settings default.
		switch (type) {
		case 1: {// 基本资料：昵称、性别、生日、个人简介
				// 设置第1,2,3,4行信息
			mLabel1st.setText("影约账号："
					+ ((BaseActivity) getActivity()).getMyApplication()
							.GetUserInfo().getNickName());
			mLabel2nd.setText("昵称");
			mLabel3rd.setText("性别");
			mLabel4th.setText("生日");
			mImage1st.setVisibility(View.GONE);
			// Every value view is built the same way: wrap content, minimum width 60, right margin
			// 5 and white text. It is inserted at index 1 of its row.
			tv2 = new TextView(getActivity());
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv2.setMinWidth(60);
			lp2.rightMargin = 5;
			tv2.setLayoutParams(lp2);
			// The nickname is limited to one line of at most 300 px and ends in an ellipsis, so a
			// long name cannot stretch the row.
			tv2.setMaxWidth(300);
			tv2.setSingleLine(true);
			tv2.setEllipsize(TextUtils.TruncateAt.END);
			tv2.setText(((BaseActivity) getActivity()).getMyApplication()
					.GetUserInfo().getNickName());
			tv2.setTextColor(Color.WHITE);
			mLayout2nd.addView(tv2, 1);
			tv3 = new TextView(getActivity());
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv3.setMinWidth(60);
			lp3.rightMargin = 5;
			tv3.setLayoutParams(lp3);
			// A sex of 0 shows 女 and any other value shows 男. Save reverses this, sending "1" for
			// 男 and "0" otherwise.
			tv3.setText(((BaseActivity) getActivity()).getMyApplication()
					.GetUserInfo().getSex()==0?"女":"男");
			tv3.setTextColor(Color.WHITE);
			mLayout3rd.addView(tv3, 1);
			tv4 = new TextView(getActivity());
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv4.setMinWidth(60);
			lp4.rightMargin = 5;
			tv4.setLayoutParams(lp4);
			// The stored birthday is shown as it is. Save in mode 1 requires the yyyy-mm-dd form,
			// so a value stored in another form has to be picked again before saving.
			tv4.setText(((BaseActivity) getActivity()).getMyApplication()
					.GetUserInfo().getBirthday());
			tv4.setTextColor(Color.WHITE);
			mLayout4th.addView(tv4, 1);
			// 隐藏底部的布局容器
			mLayoutBottom.setVisibility(View.GONE);
			// 显示个人简介
			mSelfIntroduceLayout.setVisibility(View.VISIBLE);
			// The stored introduction is preloaded, so it is sent back unchanged unless the user
			// edits it.
			mSelfIntroInput.setText(((BaseActivity) getActivity())
					.getMyApplication().GetUserInfo().getBZ());
			// 设置标题栏文字内容
			((MainActivity) getActivity()).setTitle("基本资料");
			break; }
		case 2: {// 密码修改：原密码、新密码、确认密码、手机号码
				// 显示影约账号
			mLabel1st.setText("影约账号："
					+ ((BaseActivity) getActivity()).getMyApplication()
							.GetUserInfo().getNickName());
			// The bottom bar is hidden here and shown again below with the mobile number, so only
			// the later setting takes effect.
			mLayoutBottom.setVisibility(View.GONE);
			mLabel2nd.setText("原密码");
			mLabel3rd.setText("新密码");
			mLabel4th.setText("确认密码");
			mImage1st.setVisibility(View.GONE);
			mImage2nd.setVisibility(View.GONE);
			mImage3rd.setVisibility(View.GONE);
			mImage4th.setVisibility(View.GONE);
			// The password rows start empty. Text typed into the edit panel is copied here as
			// plain text and read on save.
			tv2 = new TextView(getActivity());
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv2.setMinWidth(60);
			lp2.rightMargin = 5;
			tv2.setLayoutParams(lp2);
			tv2.setTextColor(Color.WHITE);
			mLayout2nd.addView(tv2, 1);
			tv3 = new TextView(getActivity());
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv3.setMinWidth(60);
			lp3.rightMargin = 5;
			tv3.setLayoutParams(lp3);
			tv3.setTextColor(Color.WHITE);
			mLayout3rd.addView(tv3, 1);
			tv4 = new TextView(getActivity());
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv4.setMinWidth(60);
			lp4.rightMargin = 5;
			tv4.setLayoutParams(lp4);
			tv4.setTextColor(Color.WHITE);
			mLayout4th.addView(tv4, 1);
			// 显示密码修改界面下面的补充信息
			mLayoutBottom.setVisibility(View.VISIBLE);
			// Here the bottom bar only shows information. Its click listener is attached only in
			// mode 0.
			mTextViewBottom.setTextColor(Color.parseColor("#B2B2B4"));
			mTextViewBottom.setText("手机号码：\t"
					+ ((BaseActivity) getActivity()).getMyApplication()
							.GetUserInfo().getMobile());
			// The extra tips layout is made visible only in this mode.
			mExtraLayout.setVisibility(View.VISIBLE);
			// 设置标题
			((MainActivity) getActivity()).setTitle("密码修改");
			break; }
		case 3: {// 查看个人信息（只读）
				// 显示影约账号，昵称，性别，出生日期
			mLabel1st.setText("影约账号：" + mModel.getNickName());
			mLabel2nd.setText("昵称");
			mLabel3rd.setText("性别");
			mLabel4th.setText("生日");
			tv2 = new TextView(getActivity());
			// 隐藏图片箭头
			mImage1st.setVisibility(View.GONE);
			mImage2nd.setVisibility(View.GONE);
			mImage3rd.setVisibility(View.GONE);
			mImage4th.setVisibility(View.GONE);
			// 设置每个按钮不可用
			mLayout1st.setOnClickListener(null);
			mLayout2nd.setOnClickListener(null);
			mLayout3rd.setOnClickListener(null);
			mLayout4th.setOnClickListener(null);
			// 不显示保存按钮
			((MainActivity) getActivity()).showHideRightBtn(View.INVISIBLE,
					"保存", null);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv2.setMinWidth(60);
			lp2.rightMargin = 5;
			tv2.setLayoutParams(lp2);
			tv2.setMaxWidth(300);
			tv2.setSingleLine(true);
			tv2.setEllipsize(TextUtils.TruncateAt.END);
			tv2.setText(mModel.getNickName());
			tv2.setTextColor(Color.WHITE);
			mLayout2nd.addView(tv2, 1);
			tv3 = new TextView(getActivity());
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv3.setMinWidth(60);
			lp3.rightMargin = 5;
			tv3.setLayoutParams(lp3);
			tv3.setText(mModel.getSex()==0?"女":"男");
			tv3.setTextColor(Color.WHITE);
			mLayout3rd.addView(tv3, 1);
			tv4 = new TextView(getActivity());
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv4.setMinWidth(60);
			lp4.rightMargin = 5;
			tv4.setLayoutParams(lp4);
			tv4.setText(mModel.getBirthday());
			tv4.setTextColor(Color.WHITE);
			mLayout4th.addView(tv4, 1);
			// 隐藏 底部提示
			mLayoutBottom.setVisibility(View.GONE);
			// 设置标题
			((MainActivity) getActivity()).setTitle("基本资料");
			// 显示个人简介部分
			mSelfIntroduceLayout.setVisibility(View.VISIBLE);
			// Disabled so the introduction can be read but not changed.
			mSelfIntroInput.setEnabled(false);
			mSelfIntroInput.setText(mModel.getBZ());
			break; }
		default:// 账号设置
			((MainActivity) getActivity()).setTitle("账号设置");
			// 隐藏第3行布局容器
			mLayout3rd.setVisibility(View.GONE);
			// 显示底部的容器布局
			mLayoutBottom.setVisibility(View.VISIBLE);
			// Only in this mode does the bottom text become a centred, 18sp white logout label;
			// setTextSize with one argument uses sp.
			mTextViewBottom.setTextSize(18);
			mTextViewBottom.setTextColor(Color.WHITE);
			mTextViewBottom.setText("退出登录");
			mTextViewBottom.setGravity(Gravity.CENTER);
			// Only mode 0 listens on the bottom bar, so the logout case in onClick is reachable
			// only from this screen.
			mLayoutBottom.setOnClickListener(this);
			// In mode 0 row two gets an empty value view that save treats as the mobile number.
			// tv3 and tv4 stay unset here: row three is hidden, and row four opens the password
			// screen.
			tv2 = new TextView(getActivity());
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv2.setMinWidth(60);
			lp2.rightMargin = 5;
			tv2.setLayoutParams(lp2);
			tv2.setTextColor(Color.WHITE);
			mLayout2nd.addView(tv2, 1);
			break;
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {

		try {
			// Every click builds a fresh edit panel (a half-screen-wide EditText plus a confirm
			// button) and a pair of slide animations. Only the row cases that open a panel use
			// them.
			int targetwidth = getActivity().getWindowManager()
					.getDefaultDisplay().getWidth() / 2;
			// 创建一个线性布局，代码方式
			final LinearLayout etVal = new LinearLayout(getActivity());
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			etVal.setLayoutParams(llp);
			final EditText etEdit = new EditText(getActivity());
			final Button etBtn = new Button(getActivity());
			LinearLayout.LayoutParams llpbtn = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			etBtn.setLayoutParams(llpbtn);
			etBtn.setText("确认");
			etBtn.setPadding(10, 0, 10, 0);
			LinearLayout.LayoutParams etParam = new LinearLayout.LayoutParams(targetwidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			etEdit.setLayoutParams(etParam);
			etVal.addView(etEdit);
			etVal.addView(etBtn);
			// The hint is shrunk by an AbsoluteSizeSpan of 10 over the whole string; true means
			// the size is in dip.
			SpannableString ss = new SpannableString("点击数据框以外区域确认修改");
			AbsoluteSizeSpan ass = new AbsoluteSizeSpan(10, true);
			ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			etEdit.setHint(new SpannedString(ss));
			// 创建新显示效果动画
			TranslateAnimation slideIn = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			// slideIn starts one parent width to the right and moves into place in 300 ms, and
			// slideOut moves the other way.
			slideIn.setDuration(300);
			// 创建隐藏效果效果
			final TranslateAnimation slideOut = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			slideOut.setDuration(300);
			switch (v.getId()) {
			case R.id.btnImageLeft:// 左边返回按钮(包括基本资料，密码修改，账号设置)
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			// The save action depends on type. Mode 3 hides the save button, so in practice the
			// final else branch serves mode 2.
			case R.id.btnTextRight:// 基本信息/密码修改页面的保存按钮
				if (type == 0) {
					// 绑定手机号
					String mobile = tv2.getText().toString();
					String errorMsg = "";
					// 手机号必须为11位数字
					if (TextUtils.isEmpty(mobile)
							|| !mobile.matches("\\d{11}"))
						errorMsg = "请输入正确的手机号码信息";
					if (!errorMsg.equals("")) {
						CommonMethod.ShowMyDialog(getActivity(),
								ConstValues.DialogType.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										CommonMethod.CloseDialog();
									}
								}, errorMsg);
						return;
					}
					// The wait dialog opens only if no dialog is already up, and whichever handler
					// answers closes it.
					if (!CommonMethod.IsDialogShowing()) {
						CommonMethod.ShowMyDialog(getActivity(),
								ConstValues.DialogType.wait);
					}
					final ModelUserUpdate muu = new ModelUserUpdate();// 手机号码
					muu.setMobile(mobile);
					// 更新手机号码
					new Thread(new Runnable() {
						@Override
						public void run() {
							MemberWebapi apis = new MemberWebapi();
							try {
								boolean result = apis
										.upDateModel2(
												((BaseActivity) getActivity())
														.getMyApplication()
														.GetUserInfo().getId(),
												muu);
								// The cached mobile is updated before posting what 0, so the
								// cached user already matches the server when the screen pops.
								if (result) {
									// 手机绑定成功
									((BaseActivity) getActivity()).getMyApplication().GetUserInfo().setMobile(muu.getMobile());
									mHandler.sendEmptyMessage(0);
								} else {
									showErrorHandler.sendEmptyMessage(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
								showErrorHandler.sendEmptyMessage(0);
							}
						}
					}).start();
				} else if (type == 1) {// 基本信息
					final String mNickName = tv2.getText().toString();
					final String mGender = tv3.getText().toString();
					final String mBirth = tv4.getText().toString();
					String errorMsg = "";
					// Only the first error is kept. Gender must be exactly 男 or 女, and the
					// birthday is checked only if gender passed. For example, "2000-1-5" fails the
					// fixed-width pattern, while the picker's "2000-01-05" passes. The nickname is
					// not checked.
					if (!mGender.equals("男") && !mGender.equals("女"))
						errorMsg = "请输入正确的性别信息(男/女 )";
					if (!mBirth.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")
							&& errorMsg.equals(""))
						errorMsg = "请填写正确的生日信息(1987-02-24)";
					if (!errorMsg.equals("")) {
						CommonMethod.ShowMyDialog(getActivity(),
								ConstValues.DialogType.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										CommonMethod.CloseDialog();
									}
								}, errorMsg);
						return;
					}
					// 更新用户信息
					final ModelUserUpdate muu = new ModelUserUpdate();
					// The server receives sex as the string "1" or "0", while the cache below
					// stores it as the int 1 or 0.
					muu.setiSex(mGender.equals("男") ? "1" : "0");
					muu.setNickName(mNickName);
					muu.setBirthday(mBirth);
					muu.setBZ(mSelfIntroInput.getText().toString());
					if (!CommonMethod.IsDialogShowing()) {
						CommonMethod.ShowMyDialog(getActivity(),
								ConstValues.DialogType.wait);
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							MemberWebapi apis = new MemberWebapi();
							try {
								boolean result = apis
										.upDateModel2(
												((BaseActivity) getActivity())
														.getMyApplication()
														.GetUserInfo().getId(),
												muu);
								// The cached user is changed field by field, and only after the
								// server accepts the update.
								if (result) {
									((BaseActivity) getActivity())
											.getMyApplication().GetUserInfo()
											.setSex(mGender.equals("男") ? 1 : 0);
									((BaseActivity) getActivity())
											.getMyApplication().GetUserInfo()
											.setNickName(muu.getNickName());
									((BaseActivity) getActivity())
											.getMyApplication().GetUserInfo()
											.setBirthday(muu.getBirthday());
									((BaseActivity) getActivity())
											.getMyApplication().GetUserInfo()
											.setBZ(muu.getBZ());
									mHandler.sendEmptyMessage(1);
								} else {
									showErrorHandler.sendEmptyMessage(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
								showErrorHandler.sendEmptyMessage(0);
							}
						}
					}).start();
				} else {
					// 密码修改
					String mPwdOrigin = StringHelper.GetMd5String(
							tv2.getText().toString()).toUpperCase();
					// The original password is MD5-hashed and upper-cased before it is compared,
					// so the cached password must be held in the same upper-case hex form. The new
					// password stays plain until validation has passed.
					String mPwd = tv3.getText().toString();
					String mPwdConfirm = tv4.getText().toString();
						// 进行密码输入要求判断
						final ModelMember mm = ((BaseActivity) getActivity())
								.getMyApplication().GetUserInfo();
						// Checks run in order and the first error wins: the original password must
						// match, both new fields must be non-empty, and the two must be equal. A
						// wrong original password with empty new fields reports only the
						// original-password error.
						String errorMsg = "";
						// 原密码必须正确
						if (!mPwdOrigin.equals(mm.getUserPwd()))
							errorMsg = "请输入正确的用户密码";
						// 新密码不能为空
						if ((mPwd.equals("") || mPwdConfirm.equals(""))
								&& errorMsg.equals(""))
							errorMsg = "设置的密码不能为空";
						if (!mPwd.equals(mPwdConfirm) && errorMsg.equals(""))
							errorMsg = "两次输入的密码不同，请检查";
						if (!errorMsg.equals("")) {// 密码修改错误提示
							CommonMethod.ShowMyDialog(getActivity(),
									ConstValues.DialogType.confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											CommonMethod.CloseDialog();
										}
									}, errorMsg);
							return;
						}
						// 原密码、新密码进行修改
						final ModelPwdUpdate mpu = new ModelPwdUpdate();
						mpu.setOrgUserName(mm.getUserName());
						mpu.setOrgUserPwd(mPwdOrigin);
						// The new password is hashed the same way, MD5 then upper-case, so it can
						// replace the cached value directly.
						mpu.setUserPwd(StringHelper.GetMd5String(mPwd)
								.toUpperCase());
						// Unlike the other saves, this one opens no wait dialog before starting
						// its thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								MemberWebapi apis = new MemberWebapi();
								try {
									// Only the user name and the hashed new password are passed.
									// The original hash in mpu was used only for the local check.
									boolean result = apis.revisePassword(
											mm.getUserName(), mpu.getUserPwd());
									if (result) {
										// what 2 with the hash in obj tells mHandler to store the
										// new password in the cached user.
										Message msg = new Message();
										msg.obj = mpu.getUserPwd();
										msg.what = 2;
										mHandler.sendMessage(msg);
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
			case R.id.mCommonParent1:// 基本资料
				// Row one opens the basic profile (mode 1) only from account settings; in other
				// modes the click does nothing.
				if (type == 0) {
					AccountSettingsFragment newFragment = new AccountSettingsFragment();
					newFragment.setType(1);
					((MainActivity) getActivity())
							.replaceFragment(newFragment);
				}
				break;
			case R.id.mCommonParent2:// 第二行：已有输入框则收起并取值，否则展开输入框
				// The row toggles on what sits at index 1. If it is exactly a LinearLayout (the
				// edit panel), the panel is closed, its text is copied to tv2 if non-empty, and it
				// is removed. Otherwise the panel is inserted at index 1, pushing tv2 to index 2.
				// So tapping twice opens and then commits, and an empty entry keeps the old value.
				if (mLayout2nd.getChildAt(1).getClass()
						.equals(LinearLayout.class)) {
					mLayout2nd.getChildAt(1).startAnimation(slideOut);
					mLayout2nd.getChildAt(1).setVisibility(View.GONE);
					if (!TextUtils.isEmpty(((EditText) ((LinearLayout) (mLayout2nd
							.getChildAt(1))).getChildAt(0)).getText()
							.toString())) {
						tv2.setText(((EditText) ((LinearLayout) (mLayout2nd
								.getChildAt(1))).getChildAt(0)).getText()
								.toString());
					}
					mLayout2nd.removeViewAt(1);
				} else {
					mLayout2nd.addView(etVal, 1);
					etVal.startAnimation(slideIn);
					// The confirm button repeats the close-and-copy steps. The class check makes a
					// second tap after removal do nothing, because index 1 is then tv2 again.
					etBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mLayout2nd.getChildAt(1).getClass()
									.equals(LinearLayout.class)) {
								mLayout2nd.getChildAt(1).startAnimation(
										slideOut);
								mLayout2nd.getChildAt(1).setVisibility(
										View.GONE);
								if (!TextUtils
										.isEmpty(((EditText) ((LinearLayout) (mLayout2nd
												.getChildAt(1))).getChildAt(0))
												.getText().toString())) {
									tv2.setText(((EditText) ((LinearLayout) (mLayout2nd
											.getChildAt(1))).getChildAt(0))
											.getText().toString());
								}
								mLayout2nd.removeViewAt(1);
							}
						}
					});
				}
				break;
			// Same toggle as row two, feeding tv3: gender in mode 1, new password in mode 2. In
			// mode 0 this row is hidden.
			case R.id.mCommonParent3:

				if (mLayout3rd.getChildAt(1).getClass()
						.equals(LinearLayout.class)) {
					mLayout3rd.getChildAt(1).startAnimation(slideOut);
					mLayout3rd.getChildAt(1).setVisibility(View.GONE);
					if (!TextUtils.isEmpty(((EditText) ((LinearLayout) (mLayout3rd
							.getChildAt(1))).getChildAt(0)).getText()
							.toString())) {
						tv3.setText(((EditText) ((LinearLayout) (mLayout3rd
								.getChildAt(1))).getChildAt(0)).getText()
								.toString());
					}
					mLayout3rd.removeViewAt(1);
				} else {
					mLayout3rd.addView(etVal, 1);
					etVal.startAnimation(slideIn);
					etBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mLayout3rd.getChildAt(1).getClass()
									.equals(LinearLayout.class)) {
								mLayout3rd.getChildAt(1).startAnimation(
										slideOut);
								mLayout3rd.getChildAt(1).setVisibility(
										View.GONE);
								if (!TextUtils
										.isEmpty(((EditText) ((LinearLayout) (mLayout3rd
												.getChildAt(1))).getChildAt(0))
												.getText().toString())) {
									tv3.setText(((EditText) ((LinearLayout) (mLayout3rd
											.getChildAt(1))).getChildAt(0))
											.getText().toString());
								}
								mLayout3rd.removeViewAt(1);
							}
						}
					});
				}
				break;
			case R.id.mCommonParent4:
				// Row four opens the password screen (mode 2) from account settings and a date
				// picker in mode 1. Otherwise it uses the inline panel for the confirm password.
				if (type == 0) {
					AccountSettingsFragment newFragment = new AccountSettingsFragment();
					newFragment.setType(2);
					((MainActivity) getActivity())
							.replaceFragment(newFragment);
				} else if (type == 1) {// 基本信息中的生日

					Date date = new Date();
					// The picker always opens on 1 January 2000 (month 0), not on the current
					// birthday.
					DatePickerDialog pickerDialog = new DatePickerDialog(
							getActivity(), new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									// DatePicker months are zero-based, so 1 is added, and both
									// month and day are padded to two digits. For 5 March 2000 the
									// picker gives monthOfYear 2, so tv4 becomes "2000-03-05",
									// which matches the save pattern.
									String monthstring = String.valueOf(monthOfYear + 1);
									if (monthOfYear + 1 < 10) {
										monthstring = "0"
												+ (monthOfYear + 1);
									}
									String dayOfMonthString = String.valueOf(dayOfMonth);
									if(dayOfMonth<10){
										dayOfMonthString="0"+dayOfMonth;
									}
									tv4.setText(new StringBuilder(String
											.valueOf(year)).append("-")
											.append(monthstring).append("-")
											.append(dayOfMonthString)
											.toString());
								}
							}, 2000, 0, 1);
					pickerDialog.show();
				} else {
					if (mLayout4th.getChildAt(1).getClass()
							.equals(LinearLayout.class)) {
						mLayout4th.getChildAt(1).startAnimation(slideOut);
						mLayout4th.getChildAt(1).setVisibility(View.GONE);
						if (!TextUtils.isEmpty(((EditText) ((LinearLayout) (mLayout4th
								.getChildAt(1))).getChildAt(0)).getText()
								.toString())) {
							tv4.setText(((EditText) ((LinearLayout) (mLayout4th
									.getChildAt(1))).getChildAt(0)).getText()
									.toString());
						}
						mLayout4th.removeViewAt(1);
					} else {
						mLayout4th.addView(etVal, 1);
						etVal.startAnimation(slideIn);
						etBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mLayout4th.getChildAt(1).getClass()
										.equals(LinearLayout.class)) {
									mLayout4th.getChildAt(1).startAnimation(
											slideOut);
									mLayout4th.getChildAt(1).setVisibility(
											View.GONE);
									if (!TextUtils
											.isEmpty(((EditText) ((LinearLayout) (mLayout4th
													.getChildAt(1))).getChildAt(
													0)).getText().toString())) {
										tv4.setText(((EditText) ((LinearLayout) (mLayout4th
												.getChildAt(1))).getChildAt(0))
												.getText().toString());
									}
									mLayout4th.removeViewAt(1);
								}
							}
						});
					}
				}
				break;
			// Logout asks for confirmation, then waits for the server's logOut. Only on success
			// are the saved login id and password cleared, CCPCall shut down and the process
			// ended. A failed call leaves the stored login in place.
			case R.id.mLayoutBottom:// 点击退出按钮
				CommonMethod.ShowMyDialog(getActivity(),
						ConstValues.DialogType.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The handler is created inside the dialog callback on the main
								// thread, so its message is handled there, after the worker thread
								// reports success.
								final Handler logoutHandler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										if (CommonMethod.IsDialogShowing()) {
											CommonMethod.CloseDialog();
										}
										// 退出登录后清空用户登录系统信息
										CommonMethod
												.SetSharepreferenceValue(
														getActivity(),
														ConstValues.SharepreferenceKey.loginid,
														"");
										CommonMethod.SetSharepreferenceValue(
												getActivity(),
												ConstValues.SharepreferenceKey.loginpwd,
												"");
										CCPCall.shutdown();
										// Ends the app's own process right after the saved
										// credentials are cleared, so nothing runs after this
										// point.
										android.os.Process.killProcess(android.os.Process.myPid());
										System.exit(0);
									}
								};
								if (!CommonMethod.IsDialogShowing()) {
									CommonMethod.ShowMyDialog(getActivity(),
											ConstValues.DialogType.wait);
								}
								new Thread(new Runnable() {
									@Override
									public void run() {
										MemberWebapi memberapi = new MemberWebapi();
										try {
											boolean result = memberapi.logOut(
													((BaseActivity) getActivity())
															.getMyApplication()
															.GetUserInfo().getId(),
													new ModelMember());
											if (result) {
												logoutHandler.sendEmptyMessage(0);
											} else {
												showErrorHandler.sendEmptyMessage(0);
											}
										} catch (Exception e) {
											showErrorHandler.sendEmptyMessage(0);
										}
									}
								}).start();
							}
						}, "确认退出影约？");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Catches only failures on the main thread. Errors in the worker threads reach the
			// user through showErrorHandler instead.
			ExceptionHelper.DealException(getActivity(), e);
		}
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		// Must be called before the fragment's view is created, since initView reads type during
		// onCreateView. onClick reads it on every click.
		this.type = type;
	}

	/**
	 * Required before showing mode 3, the only mode that reads mModel.
	 */
	public void setmModel(ModelMemberDetail mModel) {
		this.mModel = mModel;
	}

}
