/*
 * Shows customer contacts grouped by first letter in a pinned-header list with an A–Z plus # side
 * index, and returns the chosen customer to the caller. onCreate loads groups from ContactDb into
 * the adapter, builds the index letters and wires the listeners. When launched with
 * CustomerFromInvoice set to true, it also shows a search bar that opens SearchActitvity for a
 * result. A selection, made in the list or forwarded from the search, finishes with RESULT_OK and
 * a "_Customer" extra; the back key and back button finish with RESULT_CANCELED.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.handler.GroupsHandler;
import com.calbedor.dealers.ui.base.SearchActitvity;
import com.calbedor.dealers.ui.tabs.customer.adapter.ContactsAdapter;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomersGroup;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.widget.LetterIndexLayout;
import com.calbedor.dealers.widget.pinnedheaderlistview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人
 */
public class ContactsActivity extends Activity implements View.OnClickListener
{

	/**
	 * Request code used to match the search screen's result in onActivityResult.
	 */
	private static final int CUSTOMER_SELECT = 0xBBCC;

	private LetterIndexLayout letterindex;

	private List<String> letters;

	private PinnedHeaderListView listview;

	private View nodata;

	private ContactsAdapter contactsAdapter;

	/**
	 * Set only when the launching intent asks for invoice mode; it is passed on to the search
	 * screen under the same extra name.
	 */
	private boolean frominvoiceflag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The adapter must exist before loadContacts, which only fills the list when the adapter
		// is non-null.
		contactsAdapter = new ContactsAdapter(this);

		setContentView(R.layout.calendar_contacts_activtiy);

		// 加载联系人
		loadContacts();

		nodata = findViewById(R.id.nodata);

		fillLetters();

		// 字母引索布局

		letterindex = (LetterIndexLayout) findViewById(R.id.letter_listview);

		letterindex.setLetterList(letters);

		letterindex.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);

		listview = (PinnedHeaderListView) findViewById(R.id.lvcustomer);

		listview.setAdapter(contactsAdapter);

		listview.setOnItemClickListener(itemClick);

		findViewById(R.id.btnback).setOnClickListener(this);

		Intent intent = getIntent();

		// A missing extra and a false value both hide the search bar, so only an explicit true
		// enables search.
		if (intent.hasExtra("CustomerFromInvoice") && intent.getBooleanExtra("CustomerFromInvoice", false))
		{
			findViewById(R.id.searchbar).setVisibility(View.VISIBLE);

			findViewById(R.id.searchbar).setOnClickListener(this);

			frominvoiceflag = true;
		}
		else
		{

			findViewById(R.id.searchbar).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// 拦截返回键
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key returns RESULT_CANCELED and consumes the event instead of using the
			// default back handling.
			setResult(RESULT_CANCELED);
			finish();

			result = true;

		}

		else
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void loadContacts()
	{
		List<CustomersGroup> list = ContactDb.getInstance().getContactByLetter();

		GroupsHandler.reversePound(list);

		if (this.contactsAdapter != null)
		{
			contactsAdapter.setList(list);

			contactsAdapter.notifyDataSetChanged();
		}

		checkData();
	}

	/**
	 * Produces 27 entries, "A" through "Z" followed by "#", in the order the side index shows
	 * them.
	 */
	private void fillLetters()
	{
		letters = new ArrayList<String>();
		// 首先按照字母，分类
		for (char c = 'A'; c <= 'Z'; c++)
		{
			letters.add(new String(new char[]
			{ c }));
		}

		// 非字母归入#
		letters.add("#");
	}

	/***
	 *检查数据
	 */
	private void checkData()
	{

		// loadContacts runs from onCreate before nodata and letterindex are assigned, so these
		// null checks skip the views on that call.
		if (nodata != null)
			nodata.setVisibility(contactsAdapter.getCount() < 1 ? View.VISIBLE : View.GONE);

		if (letterindex != null)
			letterindex.setVisibility(contactsAdapter.getCount() < 1 ? View.GONE : View.VISIBLE);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnback:
			setResult(RESULT_CANCELED);
			finish();

			break;

		case R.id.searchbar:

			UMHelper.onEvent(ContactsActivity.this, UMHelper.Click_Search);

			Intent intent = new Intent();

			intent.putExtra("CustomerFromInvoice", frominvoiceflag);

			intent.setClass(ContactsActivity.this, SearchActitvity.class);

			startActivityForResult(intent, CUSTOMER_SELECT);

			// 显示动画
			overridePendingTransition(R.anim.search_activity_show, R.anim.search_activity_none_anim);

			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		case CUSTOMER_SELECT:
			// Only a successful search result carrying "_Customer" is passed back unchanged to
			// this screen's caller, closing both screens.
			if (resultCode == RESULT_OK && data.hasExtra("_Customer"))
			{
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		}

	}

	/**
	 * listview点击事件
	 */
	private PinnedHeaderListView.OnItemClickListener itemClick = new PinnedHeaderListView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id)
		{
			Intent data = new Intent();

			// The section picks the letter group and the position picks the customer within that
			// group.
			data.putExtra("_Customer", contactsAdapter.getCustomer(section, position));

			setResult(RESULT_OK, data);

			finish();
		}

	};

	/***
	 * 字母滑动的监听事件
	 */
	private LetterIndexLayout.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new LetterIndexLayout.OnTouchingLetterChangedListener()
	{

		@Override
		public void onTouchingLetterChanged(final String s)
		{

			List<CustomersGroup> data = contactsAdapter.getList();

			// A negative index means no group matches the touched letter, so the list stays where
			// it is.
			int pos = GroupsHandler.searchIndexByGroupName(s, data);

			if (pos >= 0)
			{
				listview.setSelection(pos);
			}

		}
	};

}
