/*
 * Binds a list of customers to list rows and, when a search keyword is set, highlights the part of
 * a row that matched it. getView fills a cached holder of row views from a Customer, looks up that
 * customer's latest schedule for the reminder icon, and finally calls showKeywords. Digit-only
 * keywords highlight the phone number; any other keyword is matched against the note name and then
 * the real name, each as text, as initials and as full pinyin. The keyword is kept in a field, so
 * setKeywods must be called before the list redraws for the highlight to change.
 */
package com.calbedor.dealers.ui.base;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.calbedor.dealers.util.PinyinUtil;
import com.calbedor.dealers.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {

	private Context ctx;
	private List<Customer> customerList;
	private String keywords;
	/**
	 * Reassigned on every getView call, so it holds whichever row was bound last.
	 */
	private Customer customer;
	private Intent intent;

	public SearchAdapter(Context ctx, List<Customer> customerList) {
		super();
		this.ctx = ctx;
		this.customerList = customerList;
	}

	@Override
	public int getCount() {
		return customerList.size();
	}

	@Override
	public Object getItem(int position) {
		return customerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Stores the keyword used by showKeywords; null or "" turns highlighting off, leaving the
	 * plain text that getView set.
	 */
	public void setKeywods(String key) {
		keywords = key;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created once per inflated row and stored as the view's tag, so recycled
		// rows skip the findViewById lookups.
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.customer_list_item, null);
			holder.sexlayout = convertView.findViewById(R.id.sexlayout);
			holder.tvname = (TextView) convertView.findViewById(R.id.txtname);
			holder.tvlevel = (TextView) convertView.findViewById(R.id.txtlevel);
			holder.tvstate = (TextView) convertView.findViewById(R.id.txtstate);
			holder.imgremind = (ImageView) convertView
					.findViewById(R.id.imgremind);
			holder.tvspec = (TextView) convertView.findViewById(R.id.txtspec);
			holder.tvphonenum = (TextView) convertView
					.findViewById(R.id.txtphonenum);
			holder.txtphoneattribute = (TextView) convertView
					.findViewById(R.id.txtphoneattribute);
			holder.txtlastfollowup = (TextView) convertView
					.findViewById(R.id.txtlastfolowup);
			holder.imgnew = (ImageView) convertView.findViewById(R.id.imgnew);
			holder.tvtime = (TextView) convertView
					.findViewById(R.id.txtdatetime);

			// Level badge styling is fixed for all rows, so it is applied only when the row is
			// first inflated.
			holder.tvlevel.setBackgroundResource(R.drawable.level_bg);
			holder.tvlevel.setTextColor(ctx.getResources().getColor(
					R.color.white_txt));
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		customer = (Customer) getItem(position);
		if (customer != null) {
			if (customer.getSex() == 0) {
				holder.sexlayout.setBackgroundResource(R.drawable.male_bg);
			} else {
				holder.sexlayout.setBackgroundResource(R.drawable.famale_bg);
			}
			holder.tvname.setText(customer.getShowName());
			holder.tvlevel.setText(customer.getShowLevel());
			// Only states above 1 show the state label; its background and text colour change only
			// for the three matching labels, and any other label keeps whatever styling the view
			// already had.
			if (customer.getState() > 1) {
				holder.tvstate.setText(customer.getShowState());
				if ("战败".equals(customer.getShowState())) {
					holder.tvstate.setBackgroundResource(R.drawable.state_zb_red_bg);
					holder.tvstate.setTextColor(ctx.getResources().getColor(
							R.color.white_txt));
				} else if ("成交".equals(customer.getShowState())) {
					holder.tvstate.setBackgroundResource(R.drawable.state_cj_green_bg);
					holder.tvstate.setTextColor(ctx.getResources().getColor(
							R.color.white_txt));
				} else if ("到店".equals(customer.getShowState())) {
					holder.tvstate.setBackgroundResource(R.drawable.state_dd_blue_bg);
					holder.tvstate.setTextColor(ctx.getResources().getColor(
							R.color.white_txt));
				}
				holder.tvstate.setVisibility(View.VISIBLE);
			} else {
				holder.tvstate.setVisibility(View.GONE);
			}
			holder.tvtime.setText(TimeUtil.toFormatItemDateTime(customer
					.getContacttime()));
			// Runs a schedule lookup for each row bound; only the first entry of the result
			// decides the reminder icon and is what the click opens.
			final List<Schedule> list = ScheduleDB.getInstance()
					.getLastestScheduleByCid(customer.getCustomerId());
			if (list != null && list.size() > 0) {
				if (list.get(0).getEvent() != null) {
					holder.imgremind.setVisibility(View.VISIBLE);
					// the row's own customer, not whichever row was bound last
					final Customer rowCustomer = customer;
					holder.imgremind
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									intent = new Intent();
									intent.putExtra("_Schedule",
											(Serializable) list.get(0));
									intent.putExtra("_Customer", rowCustomer);
									intent.setClass(ctx, AddSchedule.class);
									ctx.startActivity(intent);
								}
							});
				} else {
					// INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned
					// whether or not a reminder exists.
					holder.imgremind.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.imgremind.setVisibility(View.INVISIBLE);
			}

			holder.tvspec.setText(customer.getSpec());
			holder.tvphonenum.setText(customer.getCustomerPhone());
			holder.txtphoneattribute.setText(customer.getPhoneAttribute());
			holder.txtlastfollowup.setText(customer.getLastFollowup());
			if (customer.getCustomerType() == 1) {
				holder.imgnew.setVisibility(View.VISIBLE);
			} else {
				holder.imgnew.setVisibility(View.GONE);
			}
			// Runs last so that its highlighted text replaces the plain name or phone set above.
			showKeywords(holder, customer);
		}

		return convertView;
	}

	private void showKeywords(ItemHolder holder, Customer c) {
		if (keywords == null || keywords.equals("")) {
			return;
		}
		SpannableString sp;
		// A digit-only keyword is treated as a phone search: the name is shown plainly, preferring
		// the note name, and the keyword is coloured inside the labelled phone string.
		if (TextUtils.isDigitsOnly(keywords)) {
			holder.tvname.setText(isTextValid(c.getCustomerNoteName()) ? c
					.getCustomerNoteName() : c.getCustomerName());
			String mobile = "手机号： " + c.getCustomerPhone();
			int start = mobile.indexOf(keywords);
			int end = start + keywords.length();
			sp = new SpannableString(mobile);
			sp.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(
					R.color.baseblue)), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvphonenum.setText(sp);
			holder.tvphonenum.setVisibility(View.VISIBLE);
		} else {
			// The note name is tried before the real name; the first match returns, so at most one
			// highlight is applied.
			if (isTextValid(c.getCustomerNoteName())) {
				if (c.getCustomerNoteName().contains(keywords)) {
					int start = c.getCustomerNoteName().indexOf(keywords);
					int end = start + keywords.length();
					matchNoteName(holder, c, start, end);
					return;
				} else if (c.getNotepinyinad()
						.contains(keywords.toUpperCase())) {
					// The index found in the uppercase initials string is used directly as a
					// character index in the note name.
					int start = c.getNotepinyinad().indexOf(
							keywords.toUpperCase());
					int end = start + keywords.length();
					matchNoteName(holder, c, start, end);
					return;
				} else if (c.getNotepinyinall().contains(
						keywords.toUpperCase())) {
					String name = c.getCustomerNoteName();
					int start = c.getNotepinyinall().indexOf(
							keywords.toUpperCase());
					// Here end is inclusive, the index of the last matched pinyin letter, unlike
					// the exclusive ends in the branches above.
					int end = keywords.length() + start - 1;
					ArrayList<String> pinyinList = new ArrayList<String>();
					for (int j = 0; j < name.length(); j++) {
						String s = PinyinUtil.toPinyinAll(name.charAt(j));
						pinyinList.add(s);
					}

					// Maps pinyin letter positions back to characters: with per-character pinyin
					// lengths 5 and 3, start 3 and a 3-letter keyword (end 5), j=0 gives curLength
					// 5 and 4>=3 so start char 0, j=1 gives curLength 8 and 7>=5 so end char 1,
					// and the increment below makes it exclusive, highlighting chars 0 to 2.
					int foundStartIndex = -1;
					int foundEndIndex = -1;
					int curLength = 0;
					for (int j = 0; j < pinyinList.size(); j++) {
						String s = pinyinList.get(j);
						curLength += s.length();

						if (foundStartIndex < 0 && curLength - 1 >= start) {
							foundStartIndex = j;
						}
						if (foundStartIndex >= 0 && curLength - 1 >= end) {
							foundEndIndex = j;
							break;
						}
					}
					foundEndIndex++;
					matchNoteName(holder, c, foundStartIndex, foundEndIndex);
					return;
				}
			}

			// The same three-step match as for the note name, applied to the real name.
			if (c.getCustomerName().contains(keywords)) {
				int start = c.getCustomerName().indexOf(keywords);
				int end = start + keywords.length();
				matchName(holder, c, start, end);
				return;
			} else if (c.getPinyinad().contains(keywords.toUpperCase())) {
				int start = c.getPinyinad().indexOf(keywords.toUpperCase());
				int end = start + keywords.length();
				matchName(holder, c, start, end);
				return;
			} else if (c.getPinyinall().contains(keywords.toUpperCase())) {
				String name = c.getCustomerName();
				int start = c.getPinyinall().indexOf(keywords.toUpperCase());
				int end = keywords.length() + start - 1;

				ArrayList<String> pinyinList = new ArrayList<String>();
				for (int j = 0; j < name.length(); j++) {
					String s = PinyinUtil.toPinyinAll(name.charAt(j));
					pinyinList.add(s);
				}

				int foundStartIndex = -1;
				int foundEndIndex = -1;
				int curLength = 0;
				for (int j = 0; j < pinyinList.size(); j++) {
					String s = pinyinList.get(j);
					curLength += s.length();
					if (foundStartIndex < 0 && curLength - 1 >= start) {
						foundStartIndex = j;
					}
					if (foundStartIndex >= 0 && curLength - 1 >= end) {
						foundEndIndex = j;
						break;
					}
				}
				foundEndIndex++;
				matchName(holder, c, foundStartIndex, foundEndIndex);
				return;
			}
		}
	}

	private boolean isTextValid(String str) {
		if (str == null || str.length() <= 0) {
			return false;
		}
		return true;
	}

	private class ItemHolder {
		View sexlayout;
		TextView tvname;
		TextView tvlevel;
		TextView tvstate;
		TextView tvspec;
		TextView tvphonenum;
		TextView txtphoneattribute;
		TextView txtlastfollowup;
		TextView tvtime;
		ImageView imgremind;
		ImageView imgnew;
	}

	/**
	 * With a note name present the row reads noteName followed by "(name)"; only the bracketed
	 * part is coloured, so offsets shift by 1 for the opening bracket.
	 */
	private void matchName(ItemHolder holder, Customer c, int start, int end) {
		String name = c.getCustomerName();
		if (isTextValid(c.getCustomerNoteName())) {
			SpannableString sp = new SpannableString("(" + name + ")");
			sp.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(
					R.color.baseblue)), start + 1, end + 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvname.setText(c.getCustomerNoteName());
			holder.tvname.append(sp);
		} else {
			SpannableString sp = new SpannableString(name);
			sp.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(
					R.color.baseblue)), start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvname.setText(sp);
		}

	}

	/**
	 * Replaces the name text with the note name, coloured over the character range [start, end).
	 */
	private void matchNoteName(ItemHolder holder, Customer c, int start, int end) {
		String notename = c.getCustomerNoteName();
		SpannableString sp = new SpannableString(notename);
		sp.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(
				R.color.baseblue)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tvname.setText(sp);
	}
}
