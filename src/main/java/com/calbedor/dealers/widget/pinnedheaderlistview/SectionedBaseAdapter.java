/*
 * Base adapter that lays out sections as one flat list. Each section takes one header row followed
 * by its items. Subclasses give the section count, the item count per section and the two kinds of
 * view. getCount and the position helpers walk the sections from the start to turn a flat position
 * into a section and an index. getView and getItemViewType use those helpers to choose between the
 * header and the item view.
 */
package com.calbedor.dealers.widget.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表适配器：每组一行组头，后接该组各项
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 1;

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public final int getCount() {
		int count = 0;
		int sectionCount = getSectionCount();
		for (int i = 0; i < sectionCount; i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public final int getItemViewType(int position) {
		// Two view types keep recycled header rows from being passed to getItemView as
		// convertView, and the reverse.
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	/**
	 * 列表位置所在的组
	 */
	public final int getSectionForPosition(int position) {
		// With sections of 2 and 3 items, positions 0–2 are section 0 and 3–6 are section 1, so
		// position 5 gives 1. A position past the end gives 0.
		int sectionStart = 0;
		int sectionCount = getSectionCount();
		for (int i = 0; i < sectionCount; i++) {
			int sectionEnd = sectionStart + getCountForSection(i) + 1;
			if (position >= sectionStart && position < sectionEnd) {
				return i;
			}
			sectionStart = sectionEnd;
		}
		return 0;
	}

	/**
	 * 列表位置在组内的序号，组头为-1
	 */
	public int getPositionInSectionForPosition(int position) {
		int sectionStart = 0;
		int sectionCount = getSectionCount();
		for (int i = 0; i < sectionCount; i++) {
			int sectionEnd = sectionStart + getCountForSection(i) + 1;
			if (position >= sectionStart && position < sectionEnd) {
				// Subtracts the section start and the header row. Position 5 in sections of 2 and
				// 3 gives 5 − 3 − 1 = 1, and a header gives −1.
				return position - sectionStart - 1;
			}
			sectionStart = sectionEnd;
		}
		return 0;
	}

	/**
	 * True only at each section's start position. For sections of 2 and 3 items, that is positions
	 * 0 and 3. The loop stops early once the position lies before the next start.
	 */
	public final boolean isSectionHeader(int position) {
		int sectionStart = 0;
		int sectionCount = getSectionCount();
		for (int i = 0; i < sectionCount; i++) {
			if (position == sectionStart) {
				return true;
			} else if (position < sectionStart) {
				return false;
			}
			sectionStart += getCountForSection(i) + 1;
		}
		return false;
	}
}
