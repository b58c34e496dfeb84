/*
 * Adapts a list of SalesGroup objects for a pinned-header list, with one section per group and one
 * row per Sales entry in that group. setList replaces the held groups, and the section and row
 * callbacks then read from that one list by index. Header and row views are recycled by keeping a
 * small holder object in each view's tag, so the views are looked up only when a view is first
 * inflated. getSales offers a bounds-checked lookup that returns null instead of throwing.
 */
package com.calbedor.dealers.ui.tabs.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.ui.tabs.customer.entity.Sales;
import com.calbedor.dealers.ui.tabs.customer.entity.SalesGroup;
import com.calbedor.dealers.widget.RollImageView;
import com.calbedor.dealers.widget.pinnedheaderlistview.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SalesListAdapter extends SectionedBaseAdapter {
	private LayoutInflater mInflater;
	private List<SalesGroup> salesGroups;

	public SalesListAdapter(Context context) {

		mInflater = LayoutInflater.from(context);

		salesGroups = new ArrayList<SalesGroup>();

	}

	/**
	 * Copies the elements into the adapter's own list, so later changes to the caller's list do
	 * not reach the adapter; passing null makes ArrayList.addAll throw.
	 */
	public void setList(List<SalesGroup> saleses) {
		salesGroups.clear();
		salesGroups.addAll(saleses);
	}

	/**
	 * Returns the live internal list, not a copy, so edits made through it change what the adapter
	 * shows.
	 */
	public List<SalesGroup> getList() {
		return salesGroups;
	}

	@Override
	public int getSectionCount() {
		return salesGroups.size();
	}

	@Override
	public int getCountForSection(int section) {
		// A null group counts as an empty section; a non-null group must return a non-null sales
		// list or this throws.
		return salesGroups.get(section) != null ? salesGroups.get(section).getSalesList().size() : 0;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// A null convertView means nothing is being recycled: inflate the row and attach a new
		// holder. Otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sales_list_item, parent, false);
			holder = new ItemHolder();
			holder.imgPhoto = (RollImageView) convertView.findViewById(R.id.imgphoto);
			holder.tvsalesname = (TextView) convertView.findViewById(R.id.tvsalename);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		Sales sales = salesGroups.get(section).getSalesList().get(position);
		// Only a sex value of 1 selects the male background; every other value, including 0, falls
		// through to the female one.
		if (sales.getSex() == 1) {
			holder.imgPhoto.setBackgroundResource(R.drawable.imgmale);
		} else {
			holder.imgPhoto.setBackgroundResource(R.drawable.imgfemale);
		}

		// The background set above stays visible behind the image until the URL image replaces it.
		holder.imgPhoto.setImageUrl(sales.getSphoto());
		holder.imgPhoto.setTag(sales.getSphoto());
		holder.tvsalesname.setText(sales.getSname());

		return convertView;
	}

	private class ItemHolder {
		RollImageView imgPhoto;
		TextView tvsalesname;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		HeaderHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pending_header, parent, false);
			holder = new HeaderHolder();
			holder.tvHeader = (TextView) convertView.findViewById(R.id.tvheader);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}
		String groupName = salesGroups.get(section).getGroupName();
		// Text and background are set only for a non-null name; otherwise the view keeps whatever
		// a recycled header already held.
		if (groupName != null) {
			holder.tvHeader.setText(groupName);
			holder.tvHeader.setBackgroundResource(R.color.backgroundgrey);
		}

		return convertView;
	}

	public Sales getSales(int groupPosition, int childPosition) {
		// Rejects negative indexes and a group index past the end, then checks the row index
		// against that group's size. For example, (2, 0) with two groups returns null rather than
		// throwing.
		if (groupPosition >= 0 & childPosition >= 0 & groupPosition < salesGroups.size()) {
			SalesGroup saleGroup = salesGroups.get(groupPosition);
			if (childPosition < saleGroup.getSalesList().size()) {
				return saleGroup.getSalesList().get(childPosition);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	private class HeaderHolder {
		TextView tvHeader;
	}

}
