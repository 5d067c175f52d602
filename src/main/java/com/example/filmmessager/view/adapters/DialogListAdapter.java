/*
 * Feeds a popup menu list from rows of String arrays, showing only index 1, the display text, in
 * each row. getItem returns the whole row, so a click handler can read the other entries. A null
 * list gives zero rows.
 */
package com.example.filmmessager.view.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.common.exception.ExceptionHelper;

import java.util.List;

/**
 * 弹出菜单列表adapter, 每行为 {序号, 显示文本}
 */
public class DialogListAdapter extends BaseAdapter {

	private Activity mContext;
	private List<String[]> mData;

	public DialogListAdapter(List<String[]> mData, Activity context) {
		this.mData = mData;
		this.mContext = context;
	}

	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// Recycled rows are reused, and only their text is reset.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_menu_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.text);
			// Each row needs at least two entries. A shorter array throws, the exception goes to
			// ExceptionHelper, and the row is returned without new text.
			text.setText(mData.get(position)[1]);
		} catch (Exception e) {
			ExceptionHelper.DealException(mContext, e);
		}
		return convertView;
	}

}
