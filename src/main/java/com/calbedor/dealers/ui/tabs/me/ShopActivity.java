/*
 * Fetches a list of dealers once when the screen is created, shows each one by name in a plain
 * list, and returns the tapped Dealer to the calling activity as the Dealer extra with RESULT_OK.
 * The response handler swaps shopList for the server's list, and the inner adapter reads that
 * field on every call, so notifyDataSetChanged is enough to show the new data. A failed request
 * shows its message and closes the screen.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.login.entity.Dealer;
import com.calbedor.dealers.ui.tabs.me.entity.ShopJsonParser;
import com.calbedor.dealers.volley.entry.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 请选择店面
 *
 */
public class ShopActivity extends BaseActivity {

	private ListView lvshop = null;
	/**
	 * Starts empty, so the adapter reports zero rows until the response replaces this reference.
	 */
	private List<Dealer> shopList = new ArrayList<Dealer>();

	private ShopAdapter adapter;
	private static final int SHOP_REQUEST = 0xAAEE;
	private View waitView;
	private View btnBack;
	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		lvshop = (ListView) findViewById(R.id.lvshop);
		lvshop.setOnItemClickListener(listener);
		waitView=findViewById(R.id.loading);
		btnBack=findViewById(R.id.btnback);
		btnBack.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list_activity);

		adapter = new ShopAdapter();
		// lvshop is assigned only in fillStaticUI, which therefore has to run before this line.
		lvshop.setAdapter(adapter);
		
		doGetRequest(SHOP_REQUEST, UrlHelper.makeShopListUrl(), ShopJsonParser.class);
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes shopList directly, which matches the rows because the adapter reads
			// the same field.
			Dealer dealer = shopList.get(position);
			Intent intent = new Intent();
			intent.putExtra("Dealer", dealer);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		switch (requestCode) {
		case SHOP_REQUEST:
			// Only a return code of 0 replaces the list; other codes show the server message, and
			// the spinner is hidden in both cases.
			if(response.getReturnCode()==0){
				@SuppressWarnings("unchecked")
				BaseDataResult<Dealer> data=(BaseDataResult<Dealer>)response.getResult();
				shopList=data.getResourceList();
				adapter.notifyDataSetChanged();
			}else{
				toast(response.getMessage());
			}
			waitView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		waitView.setVisibility(View.GONE);
		toast(message);
		// Unlike a non-zero return code, a transport error closes the screen without setting a
		// result.
		finish();
	}

	private class ShopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shopList.size();
		}

		@Override
		public Object getItem(int position) {
			return shopList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids come from the dealer's own id rather than the position.
			return shopList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView dnametxt;
			// A new row is a bare TextView styled once; it stores itself as its tag, so recycled
			// rows only need their text reset.
			if (convertView == null) {
				convertView = new TextView(ShopActivity.this);
				dnametxt = (TextView) convertView;
				int padding = getResources().getDimensionPixelSize(R.dimen.padding);
				dnametxt.setPadding(padding, padding, padding, padding);
				dnametxt.setGravity(Gravity.LEFT);
				dnametxt.setTextSize(16);
				dnametxt.setTextColor(getResources().getColor(R.color.textcolor));
				dnametxt.setEllipsize(TextUtils.TruncateAt.END);
				dnametxt.setSingleLine(true);
				convertView.setTag(dnametxt);
			} else {
				dnametxt = (TextView) convertView.getTag();
			}
			dnametxt.setText(shopList.get(position).getName());
			return convertView;
		}

	}
}
