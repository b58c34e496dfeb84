/*
 * Lists a customer's activity records in one flat list, with a date heading above the first record
 * of each day. setData stores the records and builds dateFlagList, a parallel list of booleans
 * marking where a new day begins, and getView reads both at the same position. Each record's type
 * range picks which of four sub-layouts is shown: intended order, incoming or outgoing contact,
 * follow-up, or deal. Ids and names equal to the signed-in account from AccountDB are blanked or
 * replaced, and FollowupDB decides whether a follow-up shows its tip icon.
 */
package com.calbedor.dealers.ui.tabs.customer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Followup;
import com.calbedor.dealers.util.StringHelper;
import com.calbedor.dealers.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户动态列表
 *
 */
public class FollowupAdapter extends BaseAdapter{
	
	private CustomerDetailActivity context;
	/**
	 * Held by reference, not copied; dateFlagList is only rebuilt in setData, so changes to this
	 * list need another setData call to keep the flags aligned by index.
	 */
	private List<Followup> datas;

	private List<Boolean> dateFlagList;
	
	/**
	 * Milliseconds in a day, used to turn a timestamp into a whole-day index.
	 */
	private static long Day = 86400000;
	
	public FollowupAdapter(CustomerDetailActivity context){
		this.context = context;
		dateFlagList = new ArrayList<Boolean>();
	}
	
	public void setData(List<Followup> datas){
		this.datas=datas;

		dateFlagList.clear();
		// Each timestamp is divided by Day and compared with the previous record's index, and a
		// change marks a new day; e.g. times 90,000,000, 100,000,000 and 180,000,000 give indices
		// 1, 1 and 2 and flags true, false, true. Records in the same day only group when they are
		// adjacent, so the list is expected in time order.
		long day = 0;
		if(datas.size() > 0){
			for(Followup f: datas){
				long temp = f.getDatetime() / Day;
				if(temp != day){
					day = temp;
					dateFlagList.add(true);
				}else{
					dateFlagList.add(false);
				}
			}
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return datas==null?0:datas.size();
	}
	
	/**
	 * Rows are read through this rather than getItem; an index outside 0 to count minus 1 gives
	 * null.
	 */
	public Followup getEntity(int index){
		return index>=0&&index<getCount()?datas.get(index):null;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int possition, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView  = LayoutInflater.from(context).inflate(R.layout.customer_detail_followup_item,null);
			holder = new ViewHolder();
			holder.tvdate = (TextView) convertView.findViewById(R.id.tvdate);

			//意向订单
			holder.orderview.layout = convertView.findViewById(R.id.orderlayout);
			holder.orderview.tvtime = (TextView) convertView.findViewById(R.id.tvtime);
			holder.orderview.tvspec = (TextView) convertView.findViewById(R.id.tvspec);
			holder.orderview.tvordertype = (TextView) convertView.findViewById(R.id.txordertype);

			//拨入拨出
			holder.contactview.layout = convertView.findViewById(R.id.contactlayout);
			holder.contactview.tvcontactname = (TextView) convertView.findViewById(R.id.tvcontactname);
			holder.contactview.tvcontacttime = (TextView) convertView.findViewById(R.id.tvcontacttime);
			holder.contactview.txcontacttype = (TextView) convertView.findViewById(R.id.txcontacttype);
			holder.contactview.tvtname = (TextView) convertView.findViewById(R.id.tvtname);
			
			//跟进
			holder.followupview.imgtip = (ImageView) convertView.findViewById(R.id.img_tip);
			holder.followupview.layout = convertView.findViewById(R.id.followuplayout);
			holder.followupview.tvfollowuptime = (TextView) convertView.findViewById(R.id.tvfollowuptime);
			holder.followupview.tvfollowupname = (TextView) convertView.findViewById(R.id.tvfollowupname);
			holder.followupview.tvfollowup = (TextView) convertView.findViewById(R.id.tvfollowup);
			holder.followupview.tvlevel = (TextView) convertView.findViewById(R.id.tvlevel);
			holder.followupview.tvstate = (TextView) convertView.findViewById(R.id.tvstate);
			
			//成交
			holder.followupcjview.layout = convertView.findViewById(R.id.llchengjiao);
			holder.followupcjview.tvtime = (TextView) convertView.findViewById(R.id.tvcjtime);
			holder.followupcjview.tvcjspec = (TextView) convertView.findViewById(R.id.tvcjspec);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Hides the date heading and all four sections first, so a recycled row shows only what
		// this record turns back on.
		holder.setVisibility(View.GONE);
		
		Followup followup = datas.get(possition);
		
		// The heading shows only on a record flagged as the first of its day, formatted by
		// TimeUtil.toFormatDay.
		if(dateFlagList.get(possition)){
			String date = TimeUtil.toFormatDay(followup.getDatetime());
			holder.tvdate.setVisibility(View.VISIBLE);
			holder.tvdate.setText(date);
		}
		
		// Type ranges pick the section: below 2000 order, 2000 to 2999 contact, 3000 to 3999
		// follow-up, 4000 and up deal. imgtip is outside FollowupView.setVisibility, so the order
		// and contact branches hide it themselves.
		if(followup.getType() < 2000){
			//意向订单
			holder.followupview.imgtip.setVisibility(View.GONE);
			holder.orderview.setVisibility(View.VISIBLE);
			// An empty data string shows a fixed unknown-model label instead.
			holder.orderview.tvspec.setText(followup.getData().equals("")?"意向车型未知":followup.getData());
			holder.orderview.tvtime.setText(TimeUtil.toFormatTime(followup.getDatetime()));
			holder.orderview.tvordertype.setText(followup.getShowType());
			
		}else if(followup.getType() < 3000){
			//拔入拔出
			holder.followupview.imgtip.setVisibility(View.GONE);
			holder.contactview.setVisibility(View.VISIBLE);
			String contactname = "";
			// The subtype is type minus 2000, e.g. 2006 gives 6, which always shows the operator;
			// 3, 5 and 10 show no caller name; every other subtype shows the operator only when
			// the source id is positive and differs from the current user's id.
			if(followup.getType() - 2000 == 6){				
				contactname = followup.getOperator();
			}else if((followup.getType() - 2000 == 3) 
					|| (followup.getType() - 2000 == 5) 
					|| (followup.getType() - 2000 == 10)){
				contactname = "";
			}else{
				if(followup.getSourcesid() > 0){
					if(followup.getSourcesid() == AccountDB.getInstance().getUserID()){
						contactname = "";
					}else{
						contactname = followup.getOperator();
					}
				}
			}
			holder.contactview.tvcontactname.setText(contactname);
			
			String tname = "";
			// Blank unless the target id is positive; subtypes 3, 5 and 10 stay blank, the current
			// user gets the fixed self label, and anyone else their tname.
			if(followup.getTargetsid() > 0){
				if((followup.getType() - 2000 == 3) || followup.getType() - 2000 == 5
						|| (followup.getType() - 2000 == 10)){
					tname = "";
				}else{
					if(followup.getTargetsid() == AccountDB.getInstance().getUserID()){
						tname = "我";
					}else{
						tname = followup.getTname();
					}
				}
			}
			holder.contactview.tvtname.setText(tname);
			
			holder.contactview.tvcontacttime.setText(TimeUtil.toFormatTime(followup.getDatetime()));
			holder.contactview.txcontacttype.setText(followup.getShowType());
		}else if(followup.getType() < 4000){
			//跟进
			holder.followupview.setVisibility(View.VISIBLE);
			// The tip icon follows FollowupDB's answer for this record's id.
			if(FollowupDB.getInstance().hasFollowupBack(followup.getId()))
				holder.followupview.imgtip.setVisibility(View.VISIBLE);
			else
				holder.followupview.imgtip.setVisibility(View.GONE);
			// StringHelper.isValid decides whether the note line is shown at all.
			if(StringHelper.isValid(followup.getData())){
				holder.followupview.tvfollowup.setVisibility(View.VISIBLE);
				holder.followupview.tvfollowup.setText(followup.getData());
			}else{
				holder.followupview.tvfollowup.setVisibility(View.GONE);
			}
			holder.followupview.tvfollowuptime.setText(TimeUtil.toFormatTime(followup.getDatetime()));
			String operator;
			// Records by the signed-in account, matched on its sname, show no operator name.
			if(followup.getOperator().equals(AccountDB.getInstance().getAccount().getSname())){
				operator = "";
			}else{
				operator = followup.getOperator();
			}
			holder.followupview.tvfollowupname.setText(operator);
			holder.followupview.tvlevel.setText(followup.getShowLevel());
			holder.followupview.tvstate.setText(followup.getShowState());
			// Labels other than the three known ones get background 0, clearing any background
			// left by a recycled row.
			if("战败".equals(followup.getShowState())){
				holder.followupview.tvstate.setBackgroundResource(R.drawable.state_zb_red_bg);
			}else if("成交".equals(followup.getShowState())){
				holder.followupview.tvstate.setBackgroundResource(R.drawable.state_cj_green_bg);
			 }else if("到店".equals(followup.getShowState())){
				 holder.followupview.tvstate.setBackgroundResource(R.drawable.state_dd_blue_bg);
			 }else{
				 holder.followupview.tvstate.setBackgroundResource(0);
			 }
		}else{
			//成交车型
			holder.followupcjview.setVisibility(View.VISIBLE);
			holder.followupcjview.tvtime.setText(TimeUtil.toFormatTime(followup.getDatetime()));
			if(StringHelper.isValid(followup.getData())){
				holder.followupcjview.tvcjspec.setVisibility(View.VISIBLE);
				holder.followupcjview.tvcjspec.setText(followup.getData());
			}else{
				holder.followupcjview.tvcjspec.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Groups the four sections' views; setVisibility applies one value to the date heading and
	 * every section at once.
	 */
	class ViewHolder{
		TextView tvdate;
		OrderView orderview = new OrderView();
		ContactView contactview = new ContactView();
		FollowupView followupview = new FollowupView();
		FollowupCJView followupcjview = new FollowupCJView();
		
		void setVisibility(int visibility){
			tvdate.setVisibility(visibility);
			orderview.setVisibility(visibility);
			contactview.setVisibility(visibility);
			followupview.setVisibility(visibility);
			followupcjview.setVisibility(visibility);
		}
	     
	}
	
	class OrderView{
		View layout;
		TextView tvtime;
		TextView tvspec;
		TextView tvordertype;
		
		void setVisibility(int visibility){
			layout.setVisibility(visibility);
			tvordertype.setVisibility(visibility);
			tvtime.setVisibility(visibility);
			tvordertype.setVisibility(visibility);
		}
	}
	class ContactView{
		View layout;
		TextView tvcontacttime;
		TextView txcontacttype;
		TextView tvcontactname;
		TextView tvtname;
		
		void setVisibility(int visibility){
			layout.setVisibility(visibility);
			tvcontacttime.setVisibility(visibility);
			txcontacttype.setVisibility(visibility);
			tvcontactname.setVisibility(visibility);
			tvtname.setVisibility(visibility);
		}
	}
	/**
	 * imgtip and tvfollowup are not in setVisibility; getView sets them itself in the follow-up
	 * branch.
	 */
	class FollowupView{
		ImageView imgtip;
		View layout;
		TextView tvfollowuptime;
		TextView tvfollowupname;
		TextView tvfollowup;
		TextView tvlevel;
		TextView tvstate;
		
		void setVisibility(int visibility){
			layout.setVisibility(visibility);
			tvfollowuptime.setVisibility(visibility);
			tvfollowupname.setVisibility(visibility);
			tvlevel.setVisibility(visibility);
			tvstate.setVisibility(visibility);
		}
	}
	/**
	 * Deal section; its spec line is shown only when the record's data is valid.
	 */
	class FollowupCJView{
		View layout;
		TextView tvtime;
		TextView tvcjspec;
		
		void setVisibility(int visibility){
			layout.setVisibility(visibility);
			tvtime.setVisibility(visibility);
			tvcjspec.setVisibility(visibility);
		}
	}
}
