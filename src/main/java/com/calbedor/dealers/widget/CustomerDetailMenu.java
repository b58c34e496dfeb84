/*
 * Drop-down action menu for the customer detail screen. Each item logs an analytics event, except
 * the invoice item, then calls the matching method on the hosting CustomerDetailActivity. Every
 * click dismisses the menu, even when the view id matches no case.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.calbedor.dealers.R;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivity;
import com.calbedor.dealers.util.UMHelper;

/**
 * 客户详情页的更多菜单
 */
public class CustomerDetailMenu extends PopupWindow implements View.OnClickListener {

	private CustomerDetailActivity context;

	/**
	 * @param type
	 *            "pending":来自线索库，不能转发和删除；"customer":客户
	 */
	public CustomerDetailMenu(Context context, String type) {
		super(context);
		// The cast means the menu can only be created from a CustomerDetailActivity; any other
		// Context throws ClassCastException.
		this.context = (CustomerDetailActivity) context;
		View view = View.inflate(context, R.layout.custormer_detail_menu, null);
		setContentView(view);
		view.findViewById(R.id.llsetschedule).setOnClickListener(this);
		view.findViewById(R.id.llcustomercode).setOnClickListener(this);
		view.findViewById(R.id.llinvoiceadd).setOnClickListener(this);
		view.findViewById(R.id.llforwardcustomer).setOnClickListener(this);
		view.findViewById(R.id.lldeletecustomer).setOnClickListener(this);
		// For "pending" the forward and delete rows and their divider lines are hidden, so those
		// actions cannot be reached.
		if ("pending".equals(type)) {
			view.findViewById(R.id.line1).setVisibility(View.GONE);
			view.findViewById(R.id.llforwardcustomer).setVisibility(View.GONE);
			view.findViewById(R.id.line2).setVisibility(View.GONE);
			view.findViewById(R.id.lldeletecustomer).setVisibility(View.GONE);
		}
	}

	public void show() {
		this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.update();
		// Anchors below the activity's llmore view; outside touches and focus let a tap elsewhere
		// or back close it.
		this.showAsDropDown(context.findViewById(R.id.llmore));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llsetschedule:
			UMHelper.onEvent(context, UMHelper.click_customerdetailpage_alert);
			context.setSchedule();
			break;
		case R.id.llcustomercode:
			UMHelper.onEvent(context, UMHelper.click_customerdetailpage_add_code);
			context.checkCode();
			break;
		case R.id.llinvoiceadd:
			context.checkInvoice();
			break;
		case R.id.llforwardcustomer:
			UMHelper.onEvent(context, UMHelper.Click_CustomerDetailPage_FWD);
			context.forwardCustomer();
			break;
		case R.id.lldeletecustomer:
			UMHelper.onEvent(context, UMHelper.Click_TabMenu_DEL);
			context.deleteCustomer();
			break;
		default:
			break;
		}
		// Dismissal follows the activity call, so the menu is still showing while that call runs.
		dismiss();
	}
}
