/*
 * Lets the user create a customer or edit an existing one's basic details: name, sex, phone
 * numbers, QQ, WeChat, budget and four car-related choices. With a "_Customer" extra, showCustomer
 * loads the stored copy, fills the form and locks the phone field; without one, the screen starts
 * empty in create mode. Each selection button group writes an int state field, and save copies the
 * form and those fields into a Customer and posts it under the SaveCustomer task. isPress blocks a
 * second save until onRequestSucceed or onRequestError clears it.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.EditCustomerJsonParser;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.NumberCheckUtils;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.TextChangedListener;

import java.util.Map;

/**
 * 客户基本信息
 */
public class CustomerBaseInfoActivity extends BaseActivity
{

	// 请求控件
	private TextView tvsave;// 保存
	private Button btn_male, btn_female;

	// 客户基本数据
	private Customer customer;
	// 姓名
	private EditText etname;
	// 性别
	private int sex;
	// 手机号
	private EditText etphone;
	private TextView tvphone;
	// 住宅电话
	private EditText ethometel;
	// QQ
	private EditText etqq;
	// 微信
	private EditText etweixin;
	// 预算金额
	private EditText etbudget;
	// 汽车状态
	private Button btn_frist, btn_add, btn_replace, btn_have, btn_no, btn_manual, btn_auto, btn_driving_less3,
			btn_driving_mid36, btn_driving_more6;

	private int carhavestate;// 0首购 1增购 2换购

	private int carnumstate;// 0有 1无

	/**
	 * 0 for manual, 1 for automatic; changed only through setCarTypeState.
	 */
	private int cartypestate;// 车辆类型变速模式

	/**
	 * 0 for under three years, 1 for three to six years, 2 for over six; changed only through
	 * setDrivingState.
	 */
	private int drivingstate;// 驾龄

	/**
	 * True while a save request is in flight, so further taps on save only show a toast.
	 */
	private boolean isPress = false;

	/**
	 * Sent with the save request; stays 0 when editing and becomes 1 in create mode in
	 * showCustomer.
	 */
	private int operationtype = 0;

	/**
	 * Task id passed to doPostRequest and matched in both request callbacks to route the save
	 * response.
	 */
	private static final int SaveCustomer = 0xaabb;

	/**
	 * Loading overlay shown while saving and hidden again in either callback.
	 */
	private View waiting;

	// 电话号码的校验 不能包含字母
	private TextChangedListener phoneTextChanged = new TextChangedListener()
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			// Non-digits are flagged once the text is longer than one character, e.g. "13a" turns
			// red; a single "a" falls through to the plain colour. Digit-only text of 11 or more
			// characters is then checked as a cellphone number, and anything shorter keeps the
			// normal colour. This listener is attached only in create mode.
			if (s.length() > 1 && !TextUtils.isDigitsOnly(s.toString()))
			{
				etphone.setTextColor(Color.RED);
				etphone.requestFocus();
				toast("请输入正确手机号");
			}
			else if (s.length() > 10)
			{
				if (NumberCheckUtils.isCellphoneNoCorrect(s.toString()) && TextUtils.isDigitsOnly(s.toString()))
				{
					etphone.setTextColor(getResources().getColor(R.color.textcolor));
				}
				else
				{
					etphone.setTextColor(Color.RED);
					etphone.requestFocus();
					toast("请输入正确手机号");
				}
			}
			else
			{
				etphone.setTextColor(getResources().getColor(R.color.textcolor));
			}
		}
	};

	// 住宅电话的校验
	private TextChangedListener hometelTextChanged = new TextChangedListener()
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			if (s.length() > 1 && TextUtils.isDigitsOnly(s.toString()))
			{
				etphone.setTextColor(Color.RED);
				etphone.requestFocus();
				toast("请输入正确的座机号");
			}
			else if (s.length() > 10)
			{
				if (NumberCheckUtils.isCellphoneNoCorrect(s.toString()) && TextUtils.isDigitsOnly(s.toString()))
				{
					etphone.setTextColor(getResources().getColor(R.color.textcolor));
				}
				else
				{
					etphone.setTextColor(Color.RED);
					etphone.requestFocus();
					toast("请输入正确座机号");
				}
			}
			else
			{
				etphone.setTextColor(getResources().getColor(R.color.textcolor));
			}
		}
	};

	/**
	 * showCustomer reads views assigned in fillStaticUI, so those fields must already be set by
	 * the time it runs; the WeChat hint is attached in both modes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_baseinfo_activity);

		showCustomer();

		validateWeiXin();
	}

	private void showCustomer()
	{

		Intent intent = getIntent();

		if (intent.hasExtra("_Customer"))
		{
			customer = (Customer) intent.getSerializableExtra("_Customer");

			// Prefers the locally stored copy, trying ContactDb first and then PendingCacheDB, and
			// otherwise keeps the copy from the intent.
			if (ContactDb.getInstance().isExist(customer.getCustomerId()))
			{
				customer = ContactDb.getInstance().getCustomerById(customer.getCustomerId());
			}
			else if (PendingCacheDB.getInstance().isExit(customer.getCustomerId()))
			{
				customer = PendingCacheDB.getInstance().getCustomerById(customer.getCustomerId());
			}

			tvsave.setText("完成");
			String notename = customer.getCustomerNoteName();
			// 客户备注为空，显示客户原姓名
			if (notename.length() > 0)
			{
				etname.setText(customer.getCustomerNoteName());
			}
			else
			{
				etname.setText(customer.getCustomerName());
			}

			// Moves the cursor to the end of the prefilled name.
			etname.setSelection(etname.getText().length());

			etphone.setText(customer.getCustomerPhone());

			// In edit mode the phone cannot be changed, and the phone listener is never attached.
			etphone.setEnabled(false);

			// A stored literal "null" string is shown as an empty field; QQ and WeChat below get
			// the same treatment.
			if (customer.getCustomerHomeTel() != null && customer.getCustomerHomeTel().equals("null"))
			{
				ethometel.setText("");
			}
			else
			{
				ethometel.setText(customer.getCustomerHomeTel());
			}

			etqq.setText(customer.getCustomerQQ() != null && customer.getCustomerQQ().equals("null") ? "" : customer
					.getCustomerQQ());
			etweixin.setText(customer.getCustomerwenxin() != null && customer.getCustomerwenxin().equals("null") ? ""
					: customer.getCustomerwenxin());

			if (customer.getBudget() != null)
			{
				// An empty budget becomes "0", and the value is truncated to a whole number for
				// display, so "12.7" shows as 12.
				String budget_str = customer.getBudget().equals("") ? "0" : customer.getBudget();
				int budget_num = (int) Float.parseFloat(budget_str);
				Logger.i(this.getClass(), "budget:" + budget_num);
				etbudget.setText(String.valueOf(budget_num));
			}

			// Each setter also stores the value in its state field, so saving without touching a
			// button resends the loaded values.
			setSexState(customer.getSex());

			setCarHaveState(customer.getCarhavestate());

			setCarNumState(customer.getCarnumstate());

			setCarTypeState(customer.getCartypesate());

			setDrivingState(customer.getDrivingstate());

		}
		else
		{
			// Create mode: no customer yet, so save later builds a new one with id 0.
			etphone.addTextChangedListener(phoneTextChanged);

			tvsave.setText("保存");

			operationtype = 1;
		}
	}

	@Override
	protected void fillStaticUI()
	{
		super.fillStaticUI();

		findViewById(R.id.btnback).setOnClickListener(this);

		tvsave = (TextView) findViewById(R.id.tvsave);
		tvsave.setOnClickListener(this);

		etname = (EditText) findViewById(R.id.etname);

		btn_male = (Button) findViewById(R.id.btn_male);
		btn_male.setOnClickListener(this);

		btn_female = (Button) findViewById(R.id.btn_female);
		btn_female.setOnClickListener(this);

		etphone = (EditText) findViewById(R.id.etphone);

		tvphone = (TextView) findViewById(R.id.tvphone);

		ethometel = (EditText) findViewById(R.id.ethometel);

		etqq = (EditText) findViewById(R.id.etqq);

		etweixin = (EditText) findViewById(R.id.etweixin);

		etbudget = (EditText) findViewById(R.id.etbudget);

		btn_frist = (Button) findViewById(R.id.btn_frist);
		btn_frist.setOnClickListener(this);

		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);

		btn_replace = (Button) findViewById(R.id.btn_replace);
		btn_replace.setOnClickListener(this);

		btn_have = (Button) findViewById(R.id.btn_have);
		btn_have.setOnClickListener(this);

		btn_no = (Button) findViewById(R.id.btn_no);
		btn_no.setOnClickListener(this);

		btn_manual = (Button) findViewById(R.id.btn_manual);
		btn_manual.setOnClickListener(this);

		btn_auto = (Button) findViewById(R.id.btn_auto);
		btn_auto.setOnClickListener(this);

		btn_driving_less3 = (Button) findViewById(R.id.btn_driving_less3);
		btn_driving_less3.setOnClickListener(this);

		btn_driving_mid36 = (Button) findViewById(R.id.btn_driving_mid36);
		btn_driving_mid36.setOnClickListener(this);

		btn_driving_more6 = (Button) findViewById(R.id.btn_driving_more6);
		btn_driving_more6.setOnClickListener(this);

		waiting = findViewById(R.id.loading);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		UMHelper.onEvent(CustomerBaseInfoActivity.this, UMHelper.View_CustomerDataPage);
	}

	// 设置性别按钮状态
	private void setSexState(int sex)
	{
		// Both buttons are cleared first so exactly one stays selected; any value other than 0
		// counts as female.
		btn_male.setSelected(false);
		btn_female.setSelected(false);
		if (sex == 0)
		{
			btn_male.setSelected(true);
			this.sex = 0;
		}
		else
		{
			btn_female.setSelected(true);
			this.sex = 1;
		}
	}

	// 设置汽车状态按钮状态
	private void setCarHaveState(int flag)
	{
		// Values outside 0 to 2 fall back to first purchase, e.g. a stored 5 selects btn_frist and
		// sets carhavestate to 0.
		btn_frist.setSelected(false);
		btn_add.setSelected(false);
		btn_replace.setSelected(false);
		switch (flag)
		{
		case 0:
			btn_frist.setSelected(true);
			carhavestate = 0;
			break;
		case 1:
			btn_add.setSelected(true);
			carhavestate = 1;
			break;
		case 2:
			btn_replace.setSelected(true);
			carhavestate = 2;
			break;
		default:
			btn_frist.setSelected(true);
			carhavestate = 0;
			break;
		}
	}

	// 设置有/无按钮状态
	private void setCarNumState(int num)
	{
		// Any value other than 0 selects "none".
		btn_have.setSelected(false);
		btn_no.setSelected(false);
		if (num == 0)
		{
			btn_have.setSelected(true);
			carnumstate = 0;
		}
		else
		{
			btn_no.setSelected(true);
			carnumstate = 1;
		}
	}

	// 设置车型状态
	private void setCarTypeState(int flag)
	{
		// Any value other than 0 selects automatic.
		btn_manual.setSelected(false);
		btn_auto.setSelected(false);

		if (flag == 0)
		{
			btn_manual.setSelected(true);
			cartypestate = 0;
		}
		else
		{
			btn_auto.setSelected(true);
			cartypestate = 1;
		}
	}

	// 设置驾龄状态
	private void setDrivingState(int flag)
	{
		// Values outside 0 to 2 fall back to under three years.
		btn_driving_less3.setSelected(false);
		btn_driving_mid36.setSelected(false);
		btn_driving_more6.setSelected(false);

		switch (flag)
		{
		case 0:
			btn_driving_less3.setSelected(true);
			drivingstate = 0;
			break;
		case 1:
			btn_driving_mid36.setSelected(true);
			drivingstate = 1;
			break;
		case 2:
			btn_driving_more6.setSelected(true);
			drivingstate = 2;
			break;
		default:
			btn_driving_less3.setSelected(true);
			drivingstate = 0;
			break;
		}

	}

	/**
	 * Routes back, save and every selection button; each selection case delegates to its
	 * set...State method, which keeps the buttons and the state field in step.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnback:

			finish();

			break;

		case R.id.btn_female:

			// 女
			setSexState(1);

			break;
		case R.id.btn_male:

			// 男
			setSexState(0);

			break;

		case R.id.tvsave:

			// 点击完成,保存客户信息
			UMHelper.onEvent(CustomerBaseInfoActivity.this, UMHelper.Click_CustomerDataPage_Done);

			// Guards against double submission while the previous save has not answered.
			if (isPress)
			{
				toast("正在保存请稍等");
				return;
			}

			if (validateInputText())
			{
				// When editing, the loaded customer object is changed in place with the form
				// values.
				if (customer != null)
				{
					customer.setCustomerId(customer.getCustomerId());
					customer.setCustomerPhone(etphone.getText().toString());
				}
				else
				{
					// Id 0 marks a new customer; the success handler uses it to skip the local
					// database update.
					customer = new Customer();
					customer.setCustomerId(0);
					customer.setCustomerPhone(etphone.getText().toString());
				}

				customer.setCustomerNoteName(etname.getText().toString().isEmpty() ? "" : etname.getText().toString());

				customer.setSex(sex);

				customer.setCustomerHomeTel(ethometel.getText().toString());

				customer.setCustomerQQ(etqq.getText().toString());

				customer.setCustomerwenxin(etweixin.getText().toString());

				customer.setBudget(etbudget.getText().toString());

				customer.setCarhavestate(carhavestate);

				customer.setCarnumstate(carnumstate);

				customer.setCartypesate(cartypestate);

				customer.setDrivingstate(drivingstate);

				// An empty budget field is sent as 0; otherwise the typed text is parsed as a
				// float.
				float budget = 0;
				if (!etbudget.getText().toString().equals(""))
					budget = Float.parseFloat(etbudget.getText().toString());

				// The four car states are taken from the fields rather than read back from the
				// customer.
				Map<String, Object> map = PostParamsHelper.makeBuildCustomerParam(customer.getCustomerId(),
						customer.getCustomerNoteName(), customer.getSex(), customer.getCustomerPhone(),
						customer.getCustomerHomeTel(), customer.getCustomerQQ(), customer.getCustomerwenxin(), budget,
						carhavestate, carnumstate, cartypestate, drivingstate, operationtype);

				// The customer is passed with the request, and the success handler casts params[0]
				// back to Customer. Disabling the button and setting isPress stop repeat saves
				// until a callback resets them.
				doPostRequest(SaveCustomer, UrlHelper.makeEditCustomerUrl(), map, EditCustomerJsonParser.class, customer);
				tvsave.setEnabled(false);
				waiting.setVisibility(View.VISIBLE);
				isPress = true;
			}
			break;

		case R.id.btn_frist:

			// 汽车首购

			setCarHaveState(0);

			break;
		case R.id.btn_add:

			// 汽车增购

			setCarHaveState(1);

			break;
		case R.id.btn_replace:
			// 汽车换购

			setCarHaveState(2);

			break;

		case R.id.btn_have:

			setCarNumState(0);

			break;
		case R.id.btn_no:

			setCarNumState(1);

			break;

		case R.id.btn_manual:

			// 变速手动

			setCarTypeState(0);

			break;

		case R.id.btn_auto:

			// 变速自动

			setCarTypeState(1);

			break;

		case R.id.btn_driving_less3:

			// 驾龄3年以内

			setDrivingState(0);

			break;

		case R.id.btn_driving_mid36:

			// 驾龄3至6年

			setDrivingState(1);

			break;

		case R.id.btn_driving_more6:

			setDrivingState(2);

			// 驾龄6年以上

			break;
		}
	}

	/***
	 * 微信号的校验
	 * 
	 */
	private void validateWeiXin()
	{
		// Only gives a hint for six or more characters that fail weixinCheck; it never blocks
		// input, and save repeats the check.
		etweixin.addTextChangedListener(new TextChangedListener()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.length() >= 6)
				{
					if (!NumberCheckUtils.weixinCheck(s.toString()))
						toast("请输入正确的微信号码");
				}

			}
		});
	}

	/***
	 * 输入内容的校验
	 * 
	 * @return
	 */
	private boolean validateInputText()
	{

		// 姓名长度
		if (etname.getText().length() < 2)
		{
			// Reached for names shorter than two characters; save stops here.
			toast("姓名为2-15个字符");

			return false;
		}

		// 微信号的校验
		if (etweixin.getText().length() > 0 && etweixin.getText().length() < 6)
		{
			// An empty WeChat field is allowed, but one to five characters is rejected, e.g.
			// "abc".
			toast("请输入正确的微信号码");

			return false;
		}
		else if (etweixin.getText().length() >= 6)
		{
			// Six or more characters must pass weixinCheck.
			if (!NumberCheckUtils.weixinCheck(etweixin.getText().toString()))
			{
				toast("请输入正确的微信号码");

				return false;
			}
		}

		// Returning true lets onClick build and send the save request.
		return true;
	}

	/**
	 * A non-zero return code keeps the user on the screen with the server's message; zero finishes
	 * the screen.
	 */
	@Override
	protected void onRequestSucceed(int taskId, Response response, Object[] params)
	{
		switch (taskId)
		{
		case SaveCustomer:

			// 返回保存结果
			if (response.getReturnCode() != 0)
			{
				toast(response.getMessage());
			}
			else
			{
				// 取返回的客户信息
				Customer custombackinfo = (Customer) params[0];

				// 如果编辑，返回消息
				if (custombackinfo.getCustomerId() != 0)
				{

					// 更新联系人数据库
					PendingCacheDB.getInstance().updateBaseInfo(custombackinfo);

					// Only edits (non-zero id) update both local stores, so whichever one
					// showCustomer reads next has the saved values. New customers finish without
					// setting a result.
					ContactDb.getInstance().updateBaseInfo(custombackinfo);

					// 返回备注名
					Intent data = new Intent();

					// The note name is read from the field, so the caller gets exactly what was
					// typed.
					data.putExtra("CustomerNoteName", etname.getEditableText().toString());

					setResult(RESULT_OK, data);
				}

				finish();
			}

			// Resets the save guard for both outcomes, so a failed server result can be retried.
			isPress = false;
			tvsave.setEnabled(true);

			break;

		}

		// Hidden for any task id, not only SaveCustomer.
		waiting.setVisibility(View.GONE);
	}

	/**
	 * Transport errors show the message and re-enable save; the screen stays open and the form
	 * keeps its input.
	 */
	@Override
	protected void onRequestError(int taskId, int errorStatusCode, String errorMsg, Object[] params)
	{
		switch (taskId)
		{
		case SaveCustomer:

			toast(errorMsg);

			isPress = false;
			tvsave.setEnabled(true);
			break;

		}

		waiting.setVisibility(View.GONE);

	}

}
