/*
 * Shows a list of reminder choices and returns the one the user taps to the calling activity.
 * onCreate reads the current choice's label from the "Remind" intent extra. The adapter draws each
 * entry of Reminds and marks the one whose label matches that string. The item click handler puts
 * the chosen Remind back under the same extra key with RESULT_OK and finishes, while the back
 * button finishes without setting a result.
 */
package com.calbedor.dealers.ui.tabs.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.volley.entry.Response;

import java.io.Serializable;

public class RemindActivity extends BaseActivity {
	private ListView listremind;
	private DesireAdapter mAdapter;
	
	private String oldremind;
	
	/**
	 * Each entry pairs an offset in milliseconds with its display label, such as 900000 = 15 × 60
	 * × 1000, which is 15 minutes; the first entry uses -1 instead of an offset.
	 */
	public static final Remind[] Reminds = new Remind[]{
		new Remind(-1, "无"),
		new Remind(0, "正点提醒"),
		new Remind(900000, "提前15分钟"), 
		new Remind(1800000,"提前30分钟"),
		new Remind(3600000,"提前1小时"),
		new Remind(7200000,"提前2小时"),
		new Remind(86400000, "提前1天"),
		new Remind(604800000L, "提前1周")
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_remind_activity);
		oldremind = getIntent().getStringExtra("Remind");
		// A missing extra falls back to the first entry's label, so the equals call in getView is
		// never made on null.
		oldremind = oldremind == null ? "无" : oldremind;
	}
	
	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		listremind = (ListView) findViewById(R.id.listremind);
		mAdapter = new DesireAdapter();
		listremind.setAdapter(mAdapter);
		listremind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent data = new Intent();
				// The position indexes Reminds directly, since the adapter shows entries in array
				// order; Remind is Serializable so it can travel as an intent extra.
				data.putExtra("Remind", Reminds[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.btnback).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		}
	}
	
	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] orders) {
		
	}
	
	@Override
	protected void onRequestError(int requestCode, int responseCode, String error, Object[] orders) {
		
	}
	
	private class DesireAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return Reminds.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled row's cached views, so only a freshly inflated row looks its views
			// up.
			if(convertView == null){
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.customer_desire_item, null);
				holder = new ViewHolder();
				holder.tvitem = (TextView) convertView.findViewById(R.id.tvdesireitem);
				holder.ivcheck = (ImageView) convertView.findViewById(R.id.ivcheck);
				convertView.setTag(holder);
			}else
				holder = (ViewHolder) convertView.getTag();
			String item = Reminds[position].remindName;
			holder.tvitem.setText(item);
			// Matching is by label, so only the entry whose name equals the caller's string shows
			// the check, and a string matching no label checks nothing.
			if(!oldremind.equals(item))
				holder.ivcheck.setVisibility(View.INVISIBLE);
			else 
				holder.ivcheck.setVisibility(View.VISIBLE);
			return convertView;
		}
		
		private class ViewHolder{
			TextView tvitem;
			ImageView ivcheck;
		}
	}
	
	public static class Remind implements Serializable{
		public long remindTime;
		public String remindName;
		public Remind(long time,String name){
			remindName = name;
			remindTime = time;
		}
	}

}
