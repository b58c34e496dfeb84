/*
 * Single-choice dialog over a list of InsuranceEntity rows. setDataList stores the category, the
 * current amount and the rows, then refreshes the inner adapter. The adapter puts a check mark on
 * each row whose value equals that amount. Tapping a row sends the stored category with the row's
 * name and value to the listener, if one is set, and closes the dialog. show() widens the window
 * to 80% of the display width.
 */
package com.calbedor.dealers.widget.insurance;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.R;

import java.util.ArrayList;

/**
 * 保险/税费选项单选框
 */
public class InsuranceView extends Dialog implements AdapterView.OnItemClickListener {

	private Context context;
	private ListView lvinsurance;
	private InsuranceAdapter adapter;
	/**
	 * Starts empty, so the list shows no rows until setDataList is called.
	 */
	private ArrayList<InsuranceEntity> dataList = new ArrayList<InsuranceEntity>();
	/**
	 * Never read here except to pass back to the listener, so callers can tell which category a
	 * choice belongs to.
	 */
	private int type;
	private int selectedValue;
	private OnInsuranceSelectListener selectListener;

	public InsuranceView(Context context, int theme) {
		super(context, theme);
		this.context = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.me_insurance_view, null);
		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		lvinsurance = (ListView) view.findViewById(R.id.lvinsurance);
		adapter = new InsuranceAdapter();
		lvinsurance.setAdapter(adapter);
		lvinsurance.setOnItemClickListener(this);
	}

	public void setOnInsuranceSelectListener(OnInsuranceSelectListener l) {
		selectListener = l;
	}

	/**
	 * @param type
	 *            选项类别
	 * @param selectedValue
	 *            当前选中的金额
	 * @param list
	 *            选项
	 */
	public void setDataList(int type, int selectedValue, ArrayList<InsuranceEntity> list) {
		this.type = type;
		this.selectedValue = selectedValue;
		this.dataList = list;
		// Redraws the rows, so a new selectedValue takes effect even when the list is the same.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position is used directly as the data index, because the list has no header
		// views.
		InsuranceEntity entity = dataList.get(position);
		if (selectListener != null) {
			selectListener.onInsuranceSelect(type, entity.getName(), entity.getValue());
		}
		this.dismiss();
	}

	@Override
	public void show() {
		super.show();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		// Set after super.show(). A display 720 px wide gives a dialog 576 px wide.
		int with = (int) (d.getWidth() * 0.8);

		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = with;
		getWindow().setAttributes(p);
	}

	private class InsuranceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a new row inflates the layout and looks up its views. A recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.me_insuranceview_item, parent, false);
				holder = new ViewHolder();
				holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
				holder.ivcheck = (ImageView) convertView.findViewById(R.id.ivcheck);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			InsuranceEntity entity = dataList.get(position);
			holder.tvname.setText(entity.getName());
			if (entity.getValue() == selectedValue) {
				holder.ivcheck.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the check mark's space, so rows keep the same layout whether or
				// not they are selected.
				holder.ivcheck.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView tvname;
			ImageView ivcheck;
		}
	}

	public interface OnInsuranceSelectListener {
		public void onInsuranceSelect(int type, String selectName, int selectValue);
	}
}
