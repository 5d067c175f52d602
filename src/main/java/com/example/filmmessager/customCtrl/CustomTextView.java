package com.example.filmmessager.customCtrl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Swipe-reveal button (the friend row's remark button). Only the right-hand currentWidth pixels
 * are drawn: 0 hides it, the view's width shows all of it.
 */
public class CustomTextView extends TextView {

	private int currentWidth = 0;

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextView(Context context) {
		super(context);
	}

	public int getCurrentWidth() {
		return currentWidth;
	}

	public void setCurrentWidth(int currentWidth) {
		this.currentWidth = currentWidth;
	}

	@Override
	public void draw(Canvas canvas) {
		int w = Math.min(Math.max(currentWidth, 0), getWidth());
		if (w == 0) {
			return;
		}
		canvas.save();
		canvas.clipRect(getWidth() - w, 0, getWidth(), getHeight());
		super.draw(canvas);
		canvas.restore();
	}
}
