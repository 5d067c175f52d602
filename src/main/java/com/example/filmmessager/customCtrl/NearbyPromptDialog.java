/*
 * Dialog showing the dialog_nearby_prompt layout, inflated in the constructor from the context's
 * inflater and set as content in onCreate. It has one image button, whose listener callers set
 * through setOneButtonClickEvent.
 */
package com.example.filmmessager.customCtrl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.example.filmmessager.R;

public class NearbyPromptDialog extends Dialog {
	private LayoutInflater mInflater;
	private View mView;
	
	private ImageButton mBtnInvite;
	
	
	public NearbyPromptDialog(Context context, int theme) {
		super(context, theme);
		
		mInflater = LayoutInflater.from(context);
		
		// Null parent: the view gets its layout params from setContentView in onCreate.
		mView = mInflater.inflate(R.layout.dialog_nearby_prompt, null);
		
		mBtnInvite = (ImageButton)mView.findViewById(R.id.alert_dialog_Btn);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public void setOneButtonClickEvent(View.OnClickListener l) {
		mBtnInvite.setOnClickListener(l);
	}

	
	
}
