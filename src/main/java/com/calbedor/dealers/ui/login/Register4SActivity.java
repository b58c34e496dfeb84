/*
 * Lets the user search for a dealer by name and pick one before going on to RegisterInfoActivity.
 * Each typed change clears the old results, disables the next button and sends a search request
 * when the text is not empty. A successful response replaces the result list that SearchAdapter
 * draws. Tapping a row copies the dealer's name into the field, keeps its id and enables next. The
 * id is passed on as the "DealerID" extra. A doSelected flag tells the text listener whether a
 * change came from typing or from that tap.
 */
package com.calbedor.dealers.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.login.entity.Dealer;
import com.calbedor.dealers.ui.login.entity.DealersParser;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.TextChangedListener;

import java.util.ArrayList;

public class Register4SActivity extends BaseActivity
{
    private ImageView img4sSearch;
    
    /**
     * Request code passed to doGetRequest and matched in onRequestSucceed to route the search
     * response.
     */
    private static final int Search4S = 255;
    
    private EditText et4s = null;
    /**
     * Stays 0 until a row is tapped, but next is disabled until then, so 0 is not sent by a normal
     * tap on next.
     */
    private int mDeaderID = 0;
    private ListView mSearchListView = null;
    private SearchAdapter mAdapter = null;
    /**
     * SearchAdapter reads this field on every call, so replacing the reference in onRequestSucceed
     * is enough for the list to show the new results.
     */
    private ArrayList<Dealer> mSearchReslut = new ArrayList<Dealer>();
    
    private ProgressBar loading = null;
    /**
     * True only while onItemClick writes the chosen name, so afterTextChanged can skip the search
     * for that change.
     */
    private boolean doSelected = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.login_register_4s_activity);
        
    }
    @Override
    protected void onResume()
    {
        super.onResume();
    	UMHelper.onEvent(this, UMHelper.view_regpage_step1);
    }
    
    @Override
    protected void fillStaticUI()
    {
        super.fillStaticUI();
        
        et4s = (EditText) findViewById(R.id.et4s);
        mSearchListView = (ListView) findViewById(R.id.listsearch);
        loading = (ProgressBar) findViewById(R.id.loading);
        img4sSearch=(ImageView)findViewById(R.id.img_4s_search);
        
        findViewById(R.id.et4s).setOnClickListener(this);
        findViewById(R.id.btnback).setOnClickListener(this);
        findViewById(R.id.btnnext).setOnClickListener(this);
        // Next stays disabled, with grey text, until a result row is picked.
        findViewById(R.id.btnnext).setEnabled(false);
        ((TextView) findViewById(R.id.btnnext)).setTextColor(getResources().getColor(R.color.grey_txt));
        mAdapter = new SearchAdapter();
        mSearchListView.setAdapter(mAdapter);
        
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // setText fires afterTextChanged synchronously, so the flag must be set around it.
                // Without it, picking a row would clear the results, disable next and start a new
                // search for the chosen name.
                doSelected = true;
                et4s.setText(mSearchReslut.get(position).getName());
                doSelected = false;
                // getItemId returns the dealer's getId as a long, narrowed to int here; a dealer
                // id of 42 becomes 42.
                mDeaderID = (int) mAdapter.getItemId(position);
                findViewById(R.id.btnnext).setEnabled(true);
                ((TextView) findViewById(R.id.btnnext)).setTextColor(getResources().getColor(R.color.white_txt));
                // Emptying the list hides the results once a choice is made.
                mSearchReslut.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
        
        et4s.addTextChangedListener(new TextChangedListener()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Any typed change undoes the earlier choice, so next is disabled again and the
                // old results are dropped before a new search.
                if (!doSelected)
                {
                    findViewById(R.id.btnnext).setEnabled(false);
                    ((TextView) findViewById(R.id.btnnext)).setTextColor(getResources().getColor(R.color.grey_txt));
                    mSearchReslut.clear();
                    mAdapter.notifyDataSetChanged();
                    
                    // Deleting the last character sends no request and leaves the list empty.
                    if (s.length() >= 1)
                    {
                       
                        img4sSearch.setVisibility(View.GONE);
                    	loading.setVisibility(View.VISIBLE);
                        doGetRequest(Search4S, UrlHelper.makeSearch4SUrl(et4s.getEditableText().toString()), DealersParser.class);
                    }
                    doSelected = false;
                }
                else
                {
                    // For the tapped name, only the cursor moves to the end of the new text.
                    et4s.setSelection(s.length());
                }
            }
        });
        
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnback:
                finish();
                break;
            case R.id.btnnext:
                Intent it = new Intent();
                it.setClass(this, RegisterInfoActivity.class);
                // Carries the id set in onItemClick.
                it.putExtra("DealerID", mDeaderID);
                startActivity(it);
                MyApplication.getInstance().addActivity(this);
                break;
        }
    }
    
    @Override
    protected void onRequestError(int requestCode, int returnCode, String errorMsg, Object[] data)
    {
        
        // Every request error is reported as a network problem, the spinner is hidden and the list
        // is emptied.
        toastNoneNetwork();
        loading.setVisibility(View.GONE);
        mSearchReslut.clear();
        mAdapter.notifyDataSetChanged();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onRequestSucceed(int requestCode, Response resp, Object[] data)
    {
        switch (requestCode)
        {
            case Search4S:
                loading.setVisibility(View.GONE);
                // Only return code 0 is read as a result list; any other code shows the server's
                // message, and the list stays as the typing left it.
                if (resp.getReturnCode() == 0)
                {
                    // The cast relies on DealersParser producing an ArrayList of Dealer.
                    mSearchReslut = (ArrayList<Dealer>) resp.getResult();
                    if (mSearchReslut.size() == 0)
                    {
                        
                        // Tells the user nothing matched; notifyDataSetChanged still runs, so the
                        // list redraws empty.
                        toast("未找到商家");
                    }
                    mAdapter.notifyDataSetChanged();
                }
                else
                {
                    toast(resp.getMessage());
                }
                break;
        }
    }
    
    private class SearchAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mSearchReslut.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return mSearchReslut.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            // onItemClick reads this as the chosen dealer's id.
            return mSearchReslut.get(position).getId();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView txt = null;
            // A row is inflated and styled only when no recycled view is given; its TextView is
            // kept in the tag so reused rows skip findViewById and restyling.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.login_register_4s_item, null);
                txt = (TextView) convertView.findViewById(R.id.txt_4s_name);
                txt.setBackgroundColor(Color.WHITE);
                txt.setTextSize(18.0f);
                int pdt = getResources().getDimensionPixelSize(R.dimen.padding);
                txt.setPadding(pdt, pdt, pdt, pdt);
                txt.setGravity(Gravity.LEFT);
                txt.setTextColor(getResources().getColor(R.color.textcolor));
                convertView.setTag(txt);
            }
            else
            {
                txt = (TextView) convertView.getTag();
            }
            txt.setText(mSearchReslut.get(position).getName());
            // Brings back the search icon hidden when the search started. With zero results
            // getView is never called, so the icon stays hidden.
            img4sSearch.setVisibility(View.VISIBLE);
            return convertView;
        }
    }
}
