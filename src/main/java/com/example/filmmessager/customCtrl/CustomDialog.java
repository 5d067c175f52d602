/*
 * Dialog built from the view_common_dialog layout. The constructor inflates the layout and looks
 * up the title, the content area, two buttons and the divider between them, and onCreate later
 * installs that view as the content. Because these views exist from construction, callers can set
 * the title, content, listeners and one-button mode before show.
 */
package com.example.filmmessager.customCtrl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.filmmessager.R;

public class CustomDialog extends Dialog {
	private LinearLayout mLlytBtnDivider;
	private TextView mTxtTitle;
	private LinearLayout mContent;
	private Button mBtnLeft;
	private Button mBtnRight;
	private LayoutInflater mInflater;
	private View mView;
	
	
	public CustomDialog(Context context, int theme, LayoutInflater inflater) {
		super(context, theme);
		mInflater = inflater;
		
		// Inflated with no parent so it can be handed to setContentView in onCreate.
		mView = mInflater.inflate(R.layout.view_common_dialog, null);
		
		mLlytBtnDivider = (LinearLayout)mView.findViewById(R.id.alert_dialog_btn_divider);
		mTxtTitle = (TextView)mView.findViewById(R.id.alert_dialog_title);
		mContent = (LinearLayout)mView.findViewById(R.id.alert_dioalog_content);
		mBtnLeft = (Button)mView.findViewById(R.id.alert_dialog_left);
		mBtnRight = (Button)mView.findViewById(R.id.alert_dialog_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public void setLeftBtnClickEvent(View.OnClickListener l) {
		mBtnLeft.setOnClickListener(l);
	}
	
	public void setRightBtnClickEvent(View.OnClickListener l) {
		mBtnRight.setOnClickListener(l);
	}
	
	/**
	 * Passing true hides the left button and its divider, leaving the right button, which is the
	 * one setOneButtonClickEvent targets.
	 */
	public void hasOnlyOneButton(boolean hasOnlyOneButton) {
		mBtnLeft.setVisibility(hasOnlyOneButton ? View.GONE : View.VISIBLE);
		mLlytBtnDivider.setVisibility(hasOnlyOneButton ? View.GONE : View.VISIBLE);
	}
	
	public void setOneButtonClickEvent(View.OnClickListener l) {
		mBtnRight.setOnClickListener(l);
	}
	
	

	@Override
	public void setTitle(int titleId) {
		mTxtTitle.setText(titleId);
	}

	public void setTitle(String title) {
		mTxtTitle.setText(title);
	}

	/**
	 * Appends rather than replaces: each call adds another child to the content area.
	 */
	public void setContent(View view) {
		mContent.addView(view);
	}
	
	
	
	
}
