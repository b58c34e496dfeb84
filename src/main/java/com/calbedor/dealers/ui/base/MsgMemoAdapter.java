/*
 * Shows a list of memo entities in a list view, one row per entity with a numbered template label
 * and the entity's content. Rows are inflated once and then reused, with a view holder kept in
 * each row's tag. The type value is only read when a row is first inflated, so setType should be
 * called before rows are built.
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

import java.util.ArrayList;
import java.util.List;

public class MsgMemoAdapter extends BaseAdapter {
	public Context context;
	public List<MsgMemoEntity> mList = new ArrayList<>();
	private LayoutInflater inflater;
	/**
	 * 1：普通样式布局，2：备忘录对话框样式布局
	 */
	private int type = 1;

	public MsgMemoAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the passed list itself rather than a copy of it.
	 */
	public MsgMemoAdapter(Context context, List<MsgMemoEntity> mList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.mList = mList;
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
		// The position doubles as the id, so ids move when items are inserted or removed.
		return position;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		MsgMemoEntity item = mList.get(position);
		ViewHolder holder;
		if (row == null) {
			row = inflater.inflate(R.layout.base_msgtemplate_list_item, null);
			// Type 1 keeps the layout's own background. Recycled rows keep the background they
			// were given when first inflated.
			if (type == 1) {
			} else if (type == 2) {
				row.setBackgroundResource(R.drawable.dialog_down_bg);
			}
			holder = new ViewHolder();
			holder.tv_position = (TextView) row
					.findViewById(R.id.template_position);
			holder.tv_content = (TextView) row
					.findViewById(R.id.template_content);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		// Labels count from 1, so position 0 shows as 模板1.
		holder.tv_position.setText("模板" + (position + 1));
		holder.tv_content.setText(item.getContent());
		return row;
	}

	static class ViewHolder {
		TextView tv_position;
		TextView tv_content;
	}
}
