/*
 * Binds customers into list rows inside a fragment, and reuses each inflated row through a holder
 * stored in the row's tag. The caller supplies the list with setData. getView then reads one
 * customer per row and fills in the sex image, name, level, state badge, contact time, spec, phone
 * location and last follow-up. It also asks the schedule database for the customer's latest
 * schedule to decide whether a reminder icon shows. Tapping that icon opens the schedule editor
 * with the schedule and the customer.
 */
package com.calbedor.dealers.ui.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.ui.tabs.calendar.activity.AddSchedule;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.util.TimeUtil;
import com.calbedor.dealers.util.ZhixiashiCheckUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 客户列表适配器
 * 
 */
public class CustomerListAdapter extends BaseAdapter {
	private Fragment frgt;
	private List<Customer> data;
	/**
	 * Holds the customer of the row bound most recently; every getView call overwrites it, so a
	 * click listener must capture its own copy.
	 */
	private Customer pending;
	/**
	 * Decoded on first bind and shared by every row afterward, like the female image below.
	 */
	private Bitmap male;

	private Bitmap famale;
	
	private String stemSource;

	public CustomerListAdapter(Fragment frgt,String stemSourceview) {
		this.frgt = frgt;
		this.stemSource=stemSourceview;
	}
	/**
	 * Keeps a reference to the caller's list, so clear() empties that same list; the caller must
	 * call notifyDataSetChanged itself.
	 */
	public void setData(List<Customer> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setData is called.
		return this.data == null ? 0 : this.data.size();
	}

	@Override
	public Object getItem(int index) {
		return this.data == null ? null : this.data.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row position is the id, so ids shift whenever the list changes order or size.
		return index;
	}

	/**
	 * Empties the list in place and does not notify the view.
	 */
	public void clear() {
		if (data != null)
			this.data.clear();
	}

	@Override
	public View getView(int index, View contentView, ViewGroup arg2) {
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; a recycled row reuses the holder
		// saved in its tag.
		if (contentView == null) {
			// 重绘View
			contentView = LayoutInflater.from(this.frgt.getActivity()).inflate(
					R.layout.customer_list_item, null);
			holder = new ViewHolder();
			holder.imgremind = (ImageView) contentView
					.findViewById(R.id.imgremind);
			holder.sexlayout = contentView.findViewById(R.id.sexlayout);
			holder.imgsex = (ImageView) contentView
					.findViewById(R.id.imgsex);
			holder.txtdatetime = (TextView) contentView
					.findViewById(R.id.txtdatetime);
			holder.txtlastfollowup = (TextView) contentView
					.findViewById(R.id.txtlastfolowup);
			holder.txtlevel = (TextView) contentView.findViewById(R.id.txtlevel);
			holder.txtstate = (TextView) contentView.findViewById(R.id.txtstate);
			// The level badge style does not depend on the customer, so it is set once at
			// inflation.
			holder.txtlevel.setBackgroundResource(R.drawable.level_bg);
            holder.txtlevel.setTextColor(this.frgt.getResources().getColor(R.color.white_txt));
			holder.txtname = (TextView) contentView.findViewById(R.id.txtname);
			holder.txtphoneattribute = (TextView) contentView
					.findViewById(R.id.txtphoneattribute);
			holder.txtspec = (TextView) contentView.findViewById(R.id.txtspec);
			holder.imgnew=(ImageView) contentView.findViewById(R.id.imgnew);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		pending = (Customer) this.getItem(index);
		if (male == null) {
			male = BitmapFactory.decodeResource(this.frgt.getResources(),
					R.drawable.male_bg);
		}
		if (famale == null) {
			famale = BitmapFactory.decodeResource(this.frgt.getResources(),
					R.drawable.famale_bg);
		}
		// Sex 0 shows the male image; any other value shows the female image.
		if (pending.getSex() == 0) {
			holder.imgsex.setImageBitmap(male);
		} else {
			holder.imgsex.setImageBitmap(famale);
		}
		holder.txtname.setText(pending.getShowName());
		holder.txtlevel.setText(pending.getShowLevel());
		// States 0 and 1 hide the badge. Higher states show their label, and only three labels set
		// a background and text color. Any other label keeps the styling the recycled row last
		// had.
		if(pending.getState()>1)
		{
			holder.txtstate.setText(pending.getShowState());
			if("战败".equals(pending.getShowState())){
				
			holder.txtstate.setBackgroundResource(R.drawable.state_zb_red_bg);
			holder.txtstate.setTextColor(this.frgt.getResources().getColor(R.color.white_txt));
			}else if("成交".equals(pending.getShowState())){
				
			holder.txtstate.setBackgroundResource(R.drawable.state_cj_green_bg);
			holder.txtstate.setTextColor(this.frgt.getResources().getColor(R.color.white_txt));
				
			}else if("到店".equals(pending.getShowState())){
				holder.txtstate.setBackgroundResource(R.drawable.state_dd_blue_bg);
				holder.txtstate.setTextColor(this.frgt.getResources().getColor(R.color.white_txt));
			}
			
			
			
			holder.txtstate.setVisibility(View.VISIBLE);
		}
		else{
			holder.txtstate.setVisibility(View.GONE);
		}
		
		
		

		holder.txtdatetime.setText(TimeUtil.toFormatItemDateTime(
				pending.getContacttime()));
		// Queried on every bind; only the first schedule in the result is used.
		final List<Schedule> list = ScheduleDB.getInstance()
				.getLastestScheduleByCid(pending.getCustomerId());
		if (list != null && list.size() > 0) {
			// The icon shows only when the first schedule has an event. Otherwise INVISIBLE hides
			// it but keeps its space in the row layout.
			if (list.get(0).getEvent() != null) {
				// 记住本行的客户，点击时不受后续行绑定的影响
				final Customer rowCustomer = pending;
				holder.imgremind.setVisibility(View.VISIBLE);
				holder.imgremind.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						// The list is captured as final, so the click sends the schedule found at
						// bind time, not at click time.
						intent.putExtra("_Schedule", (Serializable) list.get(0));

						intent.putExtra("_Customer", rowCustomer);

						intent.setClass(frgt.getActivity(), AddSchedule.class);
						frgt.getActivity().startActivity(intent);
					}

				});
			}
			else{
				
				holder.imgremind.setVisibility(View.INVISIBLE);
				
			}

		} else {
			holder.imgremind.setVisibility(View.INVISIBLE);
		}
		holder.txtspec.setText(pending.getSpec());
		// A null attribute also takes this branch, because "".equals(null) is false. The empty
		// case clears the text explicitly, because the row may be recycled.
		if(!"".equals(pending.getPhoneAttribute()))
		{
			holder.txtphoneattribute.setText(ZhixiashiCheckUtil.addressZhixiashi(pending.getPhoneAttribute()));
		}
		else
		{
			holder.txtphoneattribute.setText("");
		}
		holder.txtlastfollowup.setText(pending.getLastFollowup());
		
		// Customer type 1 shows the new marker; any other type hides it.
		if(pending.getCustomerType()==1)
		{
			holder.imgnew.setVisibility(View.VISIBLE);
		}else
		{
			holder.imgnew.setVisibility(View.GONE);
		}
		return contentView;
	}

	class ViewHolder {
		ImageView imgnew;
		ImageView imgsex;
		TextView txtname;
		TextView txtdatetime;
		TextView txtlevel;
		TextView txtphoneattribute;
		TextView txtspec;
		TextView txtlastfollowup;
		TextView txtstate;
		View sexlayout;
		ImageView imgremind;
	}

}
