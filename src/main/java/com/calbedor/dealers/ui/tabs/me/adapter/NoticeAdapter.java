/*
 * Renders notice rows through a recycled view with a NoticeHolder tag. Each row shows the notice
 * title and its time formatted by TimeUtil.toFormatMonthDate, with the title coloured by read
 * state.
 */
package com.calbedor.dealers.ui.tabs.me.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.base.ArrayListAdapter;
import com.calbedor.dealers.ui.tabs.me.entity.NoticeEntity;
import com.calbedor.dealers.util.TimeUtil;

public class NoticeAdapter extends ArrayListAdapter<NoticeEntity> {

	public NoticeAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeHolder holder = null;
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.me_notice_item, null);
			holder = new NoticeHolder();
			holder.tvtitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvtime = (TextView) convertView.findViewById(R.id.tvtime);
			convertView.setTag(holder);
		} else {
			holder = (NoticeHolder) convertView.getTag();
		}

		// Rows are filled only when the list has entries; otherwise the row keeps whatever text it
		// already has.
		if (mList.size() > 0) {
			NoticeEntity entity = mList.get(position);
			holder.tvtitle.setText(entity.getnTitle());
			holder.tvtime.setText(TimeUtil.toFormatMonthDate(entity.getnTime()));
			// Both branches set a colour because a recycled row would otherwise keep the colour of
			// the notice it showed before.
			if (entity.isRead()) {
				holder.tvtitle.setTextColor(mActivity.getResources().getColor(R.color.grey));
			}else{
				holder.tvtitle.setTextColor(mActivity.getResources().getColor(R.color.pblue_txt));
			}
		}
		return convertView;
	}

	class NoticeHolder {
		private TextView tvtitle;
		private TextView tvtime;
	}

}
