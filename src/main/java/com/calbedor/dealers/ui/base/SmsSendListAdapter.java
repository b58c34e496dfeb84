/*
 * Supplies list rows that each show a one-based template label and the content of one
 * MsgMemoEntity from mList. getView inflates a row only when no recycled view is passed, stores
 * its two text views in a ViewHolder tag, and refills them on every call. The type field, 1 by
 * default, decides the background of newly inflated rows.
 */
package com.calbedor.dealers.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.ui.login.entity.MsgMemoEntity;
import com.calbedor.dealers.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SmsSendListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Row style: 2 gives newly inflated rows the dialog_down_bg background, while 1 and any other
	 * value keep the layout's own background.
	 */
	private int type;
	public Context context;
	public List<MsgMemoEntity> mList = new ArrayList<>();

	public SmsSendListAdapter(Context context) {
		type = 1;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public SmsSendListAdapter(Context context, List<MsgMemoEntity> list) {
		type = 1;
		this.context = context;
		inflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setType(int types) {
		type = types;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final MsgMemoEntity item = mList.get(position);
		Logger.i(this, item.getContent());
		if (convertView == null) {
			view = inflater.inflate(R.layout.base_smstemplate_list_item, null);
			// The background is applied only at inflation, so changing type through setType leaves
			// already recycled rows with their old background.
			if (type != 1) {
				if (type == 2) {
					view.setBackgroundResource(R.drawable.dialog_down_bg);
				}
			}
			ViewHolder holder = new ViewHolder();
			holder.tv_position = (TextView) view.findViewById(R.id.template_position);
			holder.tv_content = (TextView) view.findViewById(R.id.template_content);
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		// The label counts from one, so position 0 shows 模板1.
		holder.tv_position.setText("模板" + (position + 1));
		holder.tv_content.setText(item.getContent());
		return view;
	}

	static class ViewHolder {
		TextView tv_position, tv_content;
	}
}
