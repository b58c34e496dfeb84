/*
 * Feeds a pinned-header sectioned list with customer groups: each group is a section whose header
 * shows the group name, and each row shows one customer. setList copies groups into the adapter,
 * and the list then asks for section counts, row counts and views by section and position. Each
 * row is bound from the group's Customer, a second lookup through ContactDb for phone attribute
 * and spec, and ScheduleDB's latest schedule, which drives a tappable reminder icon opening
 * AddSchedule. The fields group, customer and temp are rewritten on every call, so they only hold
 * the most recent lookup.
 */
package com.calbedor.dealers.ui.tabs.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.ui.tabs.calendar.activity.AddSchedule;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomersGroup;
import com.calbedor.dealers.widget.pinnedheaderlistview.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends SectionedBaseAdapter {
	/**
	 * Owned list refilled in place by setList; getList hands out this same live list.
	 */
	private List<CustomersGroup> customersGroups;

	private LayoutInflater mInflater;
	private CustomersGroup group;
	private Customer customer;
	private Customer temp;
	private Context context;

	/**
	 * Clears, then copies, and doesn't notify the list, so the caller refreshes it. Passing the
	 * list from getList empties it, because it is cleared before being copied from.
	 */
	public void setList(List<CustomersGroup> glist) {
		customersGroups.clear();
		customersGroups.addAll(glist);
	}

	public List<CustomersGroup> getList() {
		return customersGroups;
	}

	public ContactsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		customersGroups = new ArrayList<CustomersGroup>();
		this.context = context;
	}

	/**
	 * Null for a negative index, a missing section, or a position past the group's end; e.g. with
	 * three customers in section 1, position 3 is null, since only 0 to 2 are valid.
	 */
	public Customer getCustomer(int section, int position) {
		if (section < 0 || section >= customersGroups.size() || position < 0) {
			return null;
		}
		group = customersGroups.get(section);
		if (position < group.getCustomers().size()) {
			return group.getCustomers().get(position);
		}
		return null;
	}

	@Override
	public int getSectionCount() {
		return customersGroups.size();
	}

	@Override
	public int getCountForSection(int section) {
		return customersGroups.get(section).getCustomers().size();
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		ItemHolder holder = null;
		// A new row inflates once, caches its views, fixes the level label's style and decodes
		// both sex bitmaps; recycled rows reach all of this through the view tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.customer_contact_item,
					parent, false);
			holder = new ItemHolder();
			holder.sexlayout = convertView.findViewById(R.id.sexlayout);
			holder.imgsex = ((ImageView) convertView.findViewById(R.id.imgsex));
			holder.tvname = ((TextView) convertView.findViewById(R.id.tvname));
			holder.tvlevel = ((TextView) convertView
					.findViewById(R.id.tvlevel));
			holder.tvstate = ((TextView) convertView
					.findViewById(R.id.tvstate));
			holder.tvphoneattribute = ((TextView) convertView
					.findViewById(R.id.tvphoneattribute));
			holder.imgremind = ((ImageView) convertView.findViewById(R.id.imgremind));
			holder.tvspec = ((TextView) convertView.findViewById(R.id.tvspec));

			holder.tvlevel.setBackgroundResource(R.drawable.level_bg);

			holder.tvlevel.setTextColor(context.getResources().getColor(
					R.color.white_txt));
			
			holder.male = BitmapFactory.decodeResource(context.getResources(), R.drawable.male_bg);
			holder.famale = BitmapFactory.decodeResource(context.getResources(), R.drawable.famale_bg);
			
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		customer = customersGroups.get(section).getCustomers()
				.get(position);
		if (customer != null) {
			// Sex 0 picks the male bitmap, every other value the female one.
			if(customer.getSex()==0)
				holder.imgsex.setImageBitmap(holder.male);
			else
				holder.imgsex.setImageBitmap(holder.famale);
			holder.tvname.setText(customer.getShowName());
			holder.tvlevel.setText(customer.getShowLevel());
			// Only states above 1 show a label, and each of the three known labels gets a red,
			// green or blue background with white text; states 0 and 1 collapse it with GONE.
			if (customer.getState() > 1) {
				holder.tvstate.setText(customer.getShowState());
				if ("战败".equals(customer.getShowState())) {
					holder.tvstate.setBackgroundResource(R.drawable.state_zb_red_bg);
					holder.tvstate.setTextColor(context.getResources().getColor(R.color.white_txt));
				} else if("成交".equals(customer.getShowState())){
					holder.tvstate.setBackgroundResource(R.drawable.state_cj_green_bg);
					holder.tvstate.setTextColor(context.getResources().getColor(R.color.white_txt));
				 } else if("到店".equals(customer.getShowState())){
						holder.tvstate.setBackgroundResource(R.drawable.state_dd_blue_bg);
						holder.tvstate.setTextColor(context.getResources().getColor(R.color.white_txt));
					 }
				holder.tvstate.setVisibility(View.VISIBLE);
			} else {
				holder.tvstate.setVisibility(View.GONE);
			}
			

			// The fresh lookup by id, not the grouped Customer, supplies phone attribute and spec.
			temp = ContactDb.getInstance().getCustomerById(
					customer.getCustomerId());
			holder.tvphoneattribute.setText(temp.getPhoneAttribute());
			
			// 获取有效的日程
			final List<Schedule> list = ScheduleDB.getInstance()
					.getLastestScheduleByCid(customer.getCustomerId());
			// the customer of this row, not the last one bound
			final Customer rowCustomer = customer;
			// Only the first returned schedule is checked, and it must have an event for the icon
			// to show; INVISIBLE rather than GONE keeps the icon's space so the row doesn't shift.
			if (list != null && list.size() > 0
					&& list.get(0).getEvent() != null) {
				holder.imgremind.setVisibility(View.VISIBLE);
				holder.imgremind.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("_Schedule", list.get(0));
						intent.putExtra("_Customer", rowCustomer);
						intent.setClass(context, AddSchedule.class);
						context.startActivity(intent);
					}
				});
			} else {
				holder.imgremind.setVisibility(View.INVISIBLE);
			}
			holder.tvspec.setText(temp.getSpec());
		}
		return convertView;

	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		HeaderHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.section_header_layout,
					parent, false);
			holder = new HeaderHolder();
			holder.tvHeader = (TextView) convertView
					.findViewById(R.id.tvheader);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}
		// A null group name leaves whatever text a recycled header already had.
		String gName = customersGroups.get(section).getGroupName();
		if (gName != null) {
			holder.tvHeader.setText(gName);
		}
		return convertView;
	}

	/**
	 * Per-row view cache that also keeps the two bitmaps, so each inflated row decodes them once
	 * rather than on every bind.
	 */
	private class ItemHolder {
		View sexlayout;
		ImageView imgsex;
		TextView tvname;
		TextView tvlevel;
		TextView tvstate;
		TextView tvphoneattribute;
		ImageView imgremind;
		TextView tvspec;
		Bitmap male;
		Bitmap famale;
	}

	private class HeaderHolder {
		TextView tvHeader;
	}

}
