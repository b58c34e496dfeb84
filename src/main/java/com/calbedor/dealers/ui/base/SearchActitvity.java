/*
 * Searches customers by keyword in two local stores, pending follow-ups and contacts, and shows
 * the matches in two collapsible lists under header bars. Each text change reruns both fuzzy
 * queries and builds new adapters. Each header shows only when its list has matches, and a tip
 * shows when neither list does. Tapping a result either returns the customer to the caller, when
 * the screen was launched with CustomerFromInvoice true, or opens the customer detail screen. Both
 * paths finish with a custom exit animation, and tapping a header toggles its list.
 */
package com.calbedor.dealers.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.widget.TextChangedListener;

import java.util.List;

public class SearchActitvity extends Activity implements View.OnClickListener{
	
	private RelativeLayout rlContact, rlPending;// 联系人列表和待跟进有的头容器
	private ImageView imgContact, imgPending;// 箭头图标
	private Animation anim;
	private List<Customer> searchPendingList,searchContactList;
	private String keywords;
	private EditText etkeywords;
	private SearchAdapter pendingAdapter, contactAdapter;
	private ListView searchPendingView, searchContactView;
	/**
	 * Expanded state of each list, toggled by the header taps. Typing forces both lists open
	 * without resetting these flags, so the next header tap toggles from the stored value.
	 */
	private boolean flagContact = true, flagPending = true;
	
	private Context ctx;
	
	private View pedingline, contactline;//头容器下边的线
	
	private TextView tvtip;
	
	private Customer customer;
	
	/**
	 * True means a tapped customer is returned as this activity's result instead of opening the
	 * detail screen.
	 */
	private boolean frominvoiceflag=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_search_activity);
		ctx=this;
		anim=getRotateAnimation();
		rlContact = (RelativeLayout)findViewById(R.id.rl_contact);
		rlPending = (RelativeLayout)findViewById(R.id.rl_pending);
		rlContact.setOnClickListener(this);
		rlPending.setOnClickListener(this);
		imgContact = (ImageView)findViewById(R.id.img_contact);
		imgPending = (ImageView)findViewById(R.id.img_pending);
		pedingline=findViewById(R.id.pending_line);
		contactline=findViewById(R.id.contact_line);
		findViewById(R.id.btncancel).setOnClickListener(this);
		tvtip=(TextView)findViewById(R.id.tvtip);
		
		etkeywords=(EditText)this.findViewById(R.id.etkeywords);
		etkeywords.addTextChangedListener(new TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				// Every text change expands both lists before the results are updated.
				showList(true,true);
				// Clearing the text empties both result lists in place, refreshes the adapters,
				// and hides the headers, lines and tip.
				if (s.length() < 1) {
					searchContactList.clear();
					searchPendingList.clear();
					pendingAdapter.notifyDataSetChanged();
					contactAdapter.notifyDataSetChanged();
					rlPending.setVisibility(View.INVISIBLE);
					pedingline.setVisibility(View.INVISIBLE);
					rlContact.setVisibility(View.INVISIBLE);
					contactline.setVisibility(View.INVISIBLE);
					tvtip.setVisibility(View.GONE);
				} else {
					keywords = s.toString();
					// 关键字变化后清空数据
					if (searchContactList != null)
						searchContactList.clear();
					if (searchPendingList != null)
						searchPendingList.clear();
					// 查询联系人和待跟进上的这个关键字的客户
					searchPendingList = PendingCacheDB.getInstance()
							.fuzzyQuery(keywords);
					searchContactList = ContactDb.getInstance()
							.fuzzyQuery(keywords);
					pendingAdapter = new SearchAdapter(ctx, searchPendingList);// 待跟进数据适配器
					pendingAdapter.setKeywods(keywords);
					searchPendingView.setAdapter(pendingAdapter);// 待跟进视图设置数据适配器
					contactAdapter = new SearchAdapter(ctx, searchContactList);// 联系人数据适配器
					contactAdapter.setKeywods(keywords);
					searchContactView.setAdapter(contactAdapter);// 联系人视图设置数据适配器
					pendingAdapter.notifyDataSetChanged();
					contactAdapter.notifyDataSetChanged();//刷新适配器
                    
					// 如果没有搜到客户
					if (searchPendingList.size()<=0&&searchContactList.size()<=0) {
						tvtip.setText("未找到匹配的客户");
						tvtip.setVisibility(View.VISIBLE);
						
					} 
					// Example: 2 pending matches and 0 contact matches leave the pending header
					// and line visible, the contact header and line gone, and the tip hidden.
					if(searchPendingList.size()>0){//待跟进长度大于0的话
						tvtip.setVisibility(View.GONE);
						rlPending.setVisibility(View.VISIBLE);
						pedingline.setVisibility(View.VISIBLE);
					}else{
						rlPending.setVisibility(View.GONE);
						pedingline.setVisibility(View.GONE);
					}if(searchContactList.size()>0){//联系人长度大于0
						tvtip.setVisibility(View.GONE);
						rlContact.setVisibility(View.VISIBLE);
						contactline.setVisibility(View.VISIBLE);
					}else{
						contactline.setVisibility(View.GONE);
						rlContact.setVisibility(View.GONE);
					}
				}
			}
		});
		Intent data= getIntent();
		 // Without the extra the flag stays false, the same as an explicit false.
		 if(data.hasExtra("CustomerFromInvoice"))//来自开票分俩个情况
	        {
            if(data.getBooleanExtra("CustomerFromInvoice",false)){//从开单跳转过来的话
           	 frominvoiceflag=true;
            }else{//从客户篇
           	 frominvoiceflag=false;
            }
	        }
		// The views are looked up after the text listener is registered; that listener reads them
		// only when the text later changes.
		searchPendingView=(ListView)findViewById(R.id.searchpendinglist);
		searchContactView=(ListView)findViewById(R.id.searchcontactlist);
		
		searchPendingView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the list the adapter was built on, so it matches the tapped
				// row.
				customer = searchPendingList.get(position);
				
				if(frominvoiceflag){
					 Intent data=new Intent();
					 data.putExtra("_Customer",customer);
					 // setResult followed by finish hands the customer back under "_Customer".
					 setResult(RESULT_OK,data);
				}else{
					Intent intent = new Intent(SearchActitvity.this,
							CustomerDetailActivity.class);
					intent.putExtra("_Customer", customer);
					startActivity(intent);
				}
				SearchActitvity.this.finish();
			}
		});
		searchContactView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				customer = searchContactList
						.get(position);
				
				if(frominvoiceflag){
					 Intent data=new Intent();
					 data.putExtra("_Customer",customer);
					 setResult(RESULT_OK,data);
				}else{
					Intent intent = new Intent(SearchActitvity.this,
							CustomerDetailActivity.class);

					intent.putExtra("_Customer", customer);
					startActivity(intent);
				}
				SearchActitvity.this.finish();
			}
		});

	}
	
	
	@Override
	public void finish() {
		super.finish();
		// Every finish call, including the cancel button and result taps, plays the search exit
		// animation.
		overridePendingTransition(R.anim.search_activity_none_anim, R.anim.search_activity_hide);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btncancel:
			 InputMethodManager imm =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);    
             // Hides the soft keyboard before leaving so it does not stay on screen.
             if(imm.isActive()){    
            	 imm.hideSoftInputFromWindow(etkeywords.getWindowToken(), 0); 
                     }    
			finish();
			break;
		case R.id.rl_pending:
			flagPending = !flagPending;
			showList(flagContact, flagPending);
			break;
		case R.id.rl_contact:
			flagContact = !flagContact;
			showList(flagContact, flagPending);
			break;
		default:
			break;
		}
	}
	/**
	 * 包装列表显示
	 * @param contact
	 * @param pending
	 */
	private void showList(boolean contact, boolean pending) {
		// True shows the list with the up arrow; false hides the list and shows the down arrow.
		if (contact) {
			searchContactView.setVisibility(View.VISIBLE);
			imgContact.setImageResource(R.drawable.follow_up);
		} else {
			searchContactView.setVisibility(View.GONE);
			imgContact.setImageResource(R.drawable.follow_down);
		}

		if (pending) {
			searchPendingView.setVisibility(View.VISIBLE);
			imgPending.setImageResource(R.drawable.follow_up);
			
		} else {
			searchPendingView.setVisibility(View.GONE);
			imgPending.setImageResource(R.drawable.follow_down);
		}
		
	}
	
	private Animation getRotateAnimation() {
		// A 180 degree turn about the view's center over 500 ms, slowing toward the end.
		RotateAnimation animation = new RotateAnimation(0, 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(500);
		return animation;
	}

}
