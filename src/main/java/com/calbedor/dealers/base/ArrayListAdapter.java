/*
 * Base list adapter over a replaceable List; subclasses draw rows while count, item lookup and ids
 * come from the held list.
 */
package com.calbedor.dealers.base;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Activity mActivity;
	protected List<T> mList;

	public ArrayListAdapter(Activity activity) {
		this.mActivity = activity;
	}

	public void setList(List<T> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the view is empty before setList is called.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
