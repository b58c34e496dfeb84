/*
 * Builds one list row per invoice summary, inflating me_invoice_item only when there is no
 * recycled view and caching its four text views in an InvoiceHolder stored as the view's tag. Each
 * call fills those views with the entity's customer name, upload time, spec and deal time.
 */
package com.calbedor.dealers.ui.tabs.me.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.base.ArrayListAdapter;
import com.calbedor.dealers.ui.tabs.me.entity.InvoiceSimpleEntity;

public class InvoiceAdapter extends ArrayListAdapter<InvoiceSimpleEntity> {

	/**
	 * The Activity also passed to the superclass; here it is only used to look up the orange text
	 * colour.
	 */
	private Activity context;

	public InvoiceAdapter(Activity act) {
		super(act);
		this.context = act;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final InvoiceSimpleEntity model = mList.get(position);
		InvoiceHolder holder = null;
		// A null convertView means there is no row to reuse, so the views are found once and
		// tagged. Otherwise the tag from that earlier pass is read back.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.me_invoice_item, null);
			holder = new InvoiceHolder();
			holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
			holder.tvtime = (TextView) convertView.findViewById(R.id.tvtime);
			holder.tvspec = (TextView) convertView.findViewById(R.id.tvspec);
			holder.tvcjtime = (TextView) convertView.findViewById(R.id.tvcjtime);
			convertView.setTag(holder);
		} else {
			holder = (InvoiceHolder) convertView.getTag();
		}
		holder.tvname.setText(model.getCustomerName());
		holder.tvtime.setText(model.getUploadTime());
		holder.tvspec.setText(model.getSpec());
		holder.tvcjtime.setText(model.getCjTime());
		// The spans cover the count between the two-character prefix and the one-character suffix:
		// a sum of 12 gives a five-character string, so indices 2 to 4 hold "12".
		SpannableString ss = new SpannableString("上传" + model.getInvoiceSum() + "张");
		ss.setSpan(new RelativeSizeSpan(1.5f), 2, ss.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_txt)), 2, ss.length() - 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return convertView;
	}

	static class InvoiceHolder {
		TextView tvname;
		TextView tvtime;
		TextView tvspec;
		TextView tvcjtime;
	}
}
