/*
 * Thin FragmentTabHost subclass that exposes the two standard constructors and adds no behavior.
 */
package com.example.filmmessager.customCtrl;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class CustomTabHost extends FragmentTabHost {

	public CustomTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CustomTabHost(Context context) {
		super(context);
	}
}
