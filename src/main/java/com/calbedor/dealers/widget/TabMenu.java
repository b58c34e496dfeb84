/*
 * Popup menu with three entries, each of which logs an analytics event through UMHelper and then
 * starts its own activity from the host Activity. The constructor inflates the layout and routes
 * every entry to this popup's click handler. show() places the menu at the right edge just below
 * the header bar, and any click closes it. The Activity serves both as the window used for
 * positioning and as the context that starts the activities.
 */
package com.calbedor.dealers.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calbedor.dealers.R;
import com.calbedor.dealers.ui.tabs.calendar.activity.AddSchedule;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerBaseInfoActivity;
import com.calbedor.dealers.ui.tabs.me.CheckCodeActivity;
import com.calbedor.dealers.util.UMHelper;

/**
 * 待处理、客户页头部"更多"菜单
 */
public class TabMenu extends PopupWindow implements View.OnClickListener {

	private Activity context;

	public TabMenu(Activity context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.pending_menu, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background, with outside touch and focus turned on, lets a tap outside the
		// popup or the back key close it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setFocusable(true);
		view.findViewById(R.id.addnewcustomer).setOnClickListener(this);
		view.findViewById(R.id.llremind).setOnClickListener(this);
		view.findViewById(R.id.llcode).setOnClickListener(this);
	}

	/**
	 * 显示在头部下方右侧
	 */
	public void show() {
		View content = context.findViewById(android.R.id.content);
		int[] location = new int[2];
		content.getLocationOnScreen(location);
		// The screen y of the content area plus the header height. For example, a content top of
		// 75 px and a header of 48 px give y = 123, so the menu opens right under the header.
		int y = location[1] + context.getResources().getDimensionPixelSize(R.dimen.head_height);
		showAtLocation(content, Gravity.RIGHT | Gravity.TOP, 0, y);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.addnewcustomer:
			// 新增客户
			UMHelper.onEvent(context, UMHelper.Click_TabMenu_AddCustomer);
			intent.setClass(context, CustomerBaseInfoActivity.class);
			context.startActivity(intent);
			break;
		case R.id.llremind:
			// 添加提醒
			UMHelper.onEvent(context, UMHelper.Click_Add_Alert);
			intent.setClass(context, AddSchedule.class);
			context.startActivity(intent);
			break;
		case R.id.llcode:
			// 到店验证
			UMHelper.onEvent(context, UMHelper.Click_Add_Code);
			intent.setClass(context, CheckCodeActivity.class);
			context.startActivity(intent);
			break;
		}
		// Runs after every click, even one whose id matches no case above.
		dismiss();
	}
}
