/*
 * Sectioned adapter for the pinned-header list. Each CarGroup is a section: its header shows the
 * group name and its rows show its cars' names. Both pickers fill it through setList and resolve
 * clicks back into data through getCar and getCarGroupInfo.
 */
package com.calbedor.dealers.widget.carpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.widget.pinnedheaderlistview.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarPickerAdapter extends SectionedBaseAdapter {

	private List<CarGroup> data = new ArrayList<CarGroup>();
	private LayoutInflater inflater;
	@SuppressWarnings("unused")
	private Context context;

	public CarPickerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setList(List<CarGroup> cars) {
		// Stores the given list itself, not a copy. Callers must call notifyDataSetChanged
		// afterwards for the list view to redraw.
		this.data = cars;
	}
	public List<CarGroup> getList(){
		return data;
	}

	@Override
	public int getSectionCount() {
		return data.size();
	}

	@Override
	public int getCountForSection(int section) {
		return data.get(section).getList().size();
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		CarHolder holder = null;
		// Row views are reused. A new one is inflated only when none is offered, and its holder is
		// kept in the view's tag.
		if (convertView == null) {
			holder = new CarHolder();
			convertView = inflater.inflate(
					R.layout.car_picker_item, null);
			holder.txtCar = (TextView) convertView.findViewById(R.id.txt_car);
			convertView.setTag(holder);
		} else {
			holder = (CarHolder) convertView.getTag();
		}

		String carName = getCar(section, position).getName();
		holder.txtCar.setText(carName);
		

		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		HeaderHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.section_headercar_layout, parent,
					false);
			holder = new HeaderHolder();
			holder.tvHeader = (TextView) convertView.findViewById(R.id.tvheader);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}

		String gName = data.get(section).getName();
		// A null name skips setText, so a reused header keeps its earlier text.
		if (gName != null) {
			holder.tvHeader.setText(gName);
		}

		return convertView;
	}

	private class HeaderHolder {
		TextView tvHeader;
	}

	private class CarHolder {
		TextView txtCar;
	}
	/**
	 * Returns null when the section or position is out of range, e.g. position 3 in a section
	 * holding 3 cars.
	 */
	public Car getCar(int section,int position){
		if(section>=0 && section<data.size() && position>=0){
			CarGroup carSeries=data.get(section);
			if(position<carSeries.getList().size()){
				return carSeries.getList().get(position);
			}
		}
		return null;
	}
	/**
	 * Copies a group's id and name into a new Car so the brand can be reported like a series or
	 * spec. For an out-of-range section, the Car is returned unfilled.
	 */
	public Car getCarGroupInfo(int section){
		Car group=new Car();
		if(section>=0 && section<data.size()){
			CarGroup carSeries=data.get(section);
			group.setId(carSeries.getId());
			group.setName(carSeries.getName());
		}
		return group;
	}
	

}
