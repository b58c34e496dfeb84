/*
 * Tab that shows one of two child screens, the code check screen or the deal record screen, in a
 * single container, switched by a two-part button pair, plus a history button that opens the
 * invoice list. getInstance keeps one shared instance, which onDestroy clears. initUI builds both
 * children and adds the check screen under tag "1". Each later switch replaces the container with
 * the child for the chosen index and records the change on the back stack.
 */
package com.calbedor.dealers.ui.tabs.fast;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.ui.base.BaseFragment;
import com.calbedor.dealers.ui.base.TabFragment;
import com.calbedor.dealers.ui.tabs.me.InvoiceActivity;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;

public class FastFragment extends TabFragment
{
	private TextView txt_code;
	private TextView txt_record;
	private LinearLayout llhistory;

	/**
	 * Shared by getInstance; cleared in onDestroy so the next call builds a fresh tab.
	 */
	private static FastFragment instance = null;

	private CheckCodeFragment checkCodeFrgt;
	private InvoiceAddFragment invoiceAddFrgt;

	public static FastFragment getInstance()
	{
		if (instance == null)
		{
			instance = new FastFragment();
		}
		return instance;
	}

	@Override
	protected View loadRootView(LayoutInflater inflater, ViewGroup container)
	{
		return inflater.inflate(R.layout.main_fast_frgt, container, false);
	}

	@Override
	protected void initUI(View rootView)
	{
		txt_code = (TextView) rootView.findViewById(R.id.tvcheckcode);
		txt_record = (TextView) rootView.findViewById(R.id.tvrecord);
		llhistory = (LinearLayout) rootView.findViewById(R.id.btnhistory);
		txt_code.setOnClickListener(this);
		txt_record.setOnClickListener(this);
		llhistory.setOnClickListener(this);
		// Fresh child instances are made on each initUI; placeView falls back to them when no
		// fragment with the index's tag is attached.
		checkCodeFrgt = new CheckCodeFragment();
		invoiceAddFrgt = new InvoiceAddFragment();
		init(1);
	}

	private void init(int index)
	{
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// Tagged "1" so that placeView(1) finds this same instance by tag instead of using the
		// stored field.
		ft.add(R.id.frgt_contaniner, checkCodeFrgt, String.valueOf(index));
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

	public void placeView(int index)
	{
		// Lookup is by the index as a tag; on the first placeView(2) nothing is found, so
		// invoiceAddFrgt is used.
		BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(String.valueOf(index));
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (fragment == null)
		{
			switch (index)
			{
			case 1:
				fragment = checkCodeFrgt;
				break;
			case 2:
				fragment = invoiceAddFrgt;
				break;
			}
		}
		ft.replace(R.id.frgt_contaniner, fragment, String.valueOf(index));
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Each switch pushes a back stack entry, so Back returns to the previous child screen.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] args)
	{

	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String errorInfo, Object[] args)
	{

	}

	@Override
	public void doNetworkInitRequest()
	{

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		instance = null;
		Logger.i(getClass(), "FastFragment DestroyView");
	}

	@Override
	public void onClick(View v)
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		switch (v.getId())
		{
		case R.id.btnhistory:
			UMHelper.onEvent(getActivity(), UMHelper.Click_Add_History);
			Intent intent = new Intent();
			intent.setClass(getActivity(), InvoiceActivity.class);
			startActivity(intent);
			break;
		case R.id.tvcheckcode:
			// The selected half gets the orange background with white text and the other half
			// turns white with black text; tvrecord swaps them the other way.
			txt_code.setBackgroundResource(R.drawable.left_roll_orange);
			txt_code.setTextColor(getResources().getColor(R.color.white_txt));
			txt_record.setBackgroundResource(R.drawable.right_roll_white);
			txt_record.setTextColor(getResources().getColor(R.color.black_txt));
			// The keyboard opened from the code or phone field is hidden before the child is
			// replaced, so it does not stay open over the new screen.
			if (imm.isActive())
				imm.hideSoftInputFromWindow(txt_code.getWindowToken(), 0);
			placeView(1);
			break;
		case R.id.tvrecord:
			UMHelper.onEvent(getActivity(), UMHelper.Click_Add_RecordDeal);
			txt_code.setBackgroundResource(R.drawable.left_roll_white);
			txt_code.setTextColor(getResources().getColor(R.color.black_txt));
			txt_record.setBackgroundResource(R.drawable.right_roll_orange);
			txt_record.setTextColor(getResources().getColor(R.color.white_txt));
			if (imm.isActive())
				imm.hideSoftInputFromWindow(txt_record.getWindowToken(), 0);
			placeView(2);
			break;
		}
	}

}
