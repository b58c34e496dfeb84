/*
 * Collects a car-sale record (customer, VIN, deal date, brand/series/spec and an optional invoice
 * photo) and posts it to the server. If the host activity's intent carries a customer, the
 * fragment runs inside FollowupMoreActivity: it hides its own save button, and the activity
 * triggers saving through a registered listener. If the intent carries a Followup, the fragment
 * first fetches the existing invoice and fills the form for editing. Camera, gallery, VIN scanner
 * and customer search are launched from the outermost parent fragment, and their results arrive in
 * onActivityResult. There, images are compressed into one shared temp file, which the save step
 * reads back as Base64.
 */
package com.calbedor.dealers.ui.tabs.fast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.handler.SyncContactsHandler;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseFragment;
import com.calbedor.dealers.ui.base.SearchActitvity;
import com.calbedor.dealers.ui.tabs.customer.activity.FollowupMoreActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomerDetailJsonLoader;
import com.calbedor.dealers.ui.tabs.customer.entity.Followup;
import com.calbedor.dealers.ui.tabs.me.BigImageActivity;
import com.calbedor.dealers.ui.tabs.me.entity.InvoiceDetailJsonParser;
import com.calbedor.dealers.ui.tabs.me.entity.InvoiceEntity;
import com.calbedor.dealers.util.BitMapUtil;
import com.calbedor.dealers.util.InputLowerToUpper;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.NumberCheckUtils;
import com.calbedor.dealers.util.PinyinUtil;
import com.calbedor.dealers.util.TimeUtil;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.DatePickerPopup;
import com.calbedor.dealers.widget.RemoteImageView;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.dealers.widget.VerticalDialog;
import com.calbedor.dealers.widget.WaitingDialog;
import com.calbedor.dealers.widget.carpicker.BrandSeriesPicker;
import com.calbedor.dealers.widget.carpicker.Car;
import com.ocr.activity.CaptureActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Map;

public class InvoiceAddFragment extends BaseFragment {

	private TextView tvcjinfo;
	private LinearLayout llcustomer;
	private TextView tvcname;
	private EditText etcarnum;
	private ImageView imgcamera;
	private TextView tvtime;
	private TextView tvspec;
	private TextView tvinvoicetip;
	private RemoteImageView imginvoice;
	private RelativeLayout rlinvoice;
	private TextView tvsave;
	private WaitingDialog loadingDialog;
	/**
	 * Distinct codes that route results: two network calls (upload and invoice detail) and four
	 * activity results (camera, gallery, VIN scanner, customer search).
	 */
	private static final int UPLOAD_TRACERECORD = 43690;
    private static final int TAKE_PHOTO = 43707;
    private static final int INVOICE_REQUEST = 43741;
    private static final int PICK_PHOTO = 43724;
    private static final int VIN_CARMERA = 43775;
    private static final int CUSTOMER_SELECT = 48076;
    /**
     * Set once in onCreate to temp.jpg in the app image directory; every capture, pick, preview
     * and save uses this same file, so each new photo overwrites the previous one.
     */
    private Uri photoUri = null;
    private String invoiceNetUrl = "";
    /**
     * True once a compressed local image or a remote invoice is present; it decides whether
     * tapping the image opens the viewer and whether saving attaches Base64 image data.
     */
    private boolean isCropSucceed = false;
    private VerticalDialog dialog;
    private Customer customer;
    private Followup followup;
    /**
     * Stays 0 for a new record and takes the fetched entity's id when editing; traceid likewise
     * stays -1 unless editing, when it holds the followup's remote id.
     */
    private int id = 0;
    private int traceid = -1;
    private boolean isFromFollowup = false;
    private boolean isModify = false;
    private int brandid;// 品牌Id
    private int seriesid;// 车系Id
    private int specid;// 车型Id
    private String brandname;
    private String seriersname;
    private String specname;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before the view exists, because initUI can call initInvoice, which shows
		// this dialog immediately.
		loadingDialog = new WaitingDialog(getActivity());
		initPotoUri();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The listener is registered only while the fragment is resumed; the cast assumes the host
		// is FollowupMoreActivity whenever a customer extra was passed.
		if(isFromFollowup) {
			((FollowupMoreActivity)getActivity()).setInviceListener(listener);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if(isFromFollowup) {
			((FollowupMoreActivity)getActivity()).clearInviceListener();
		}
	}
	@Override
	protected View loadRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.invoice_add_fragment, container, false);
	}

	@Override
	protected void initUI(View rootView) {
		tvcjinfo = (TextView) rootView.findViewById(R.id.tvcjinfo);
		llcustomer = (LinearLayout) rootView.findViewById(R.id.llcustomer);
		tvcname = (TextView) rootView.findViewById(R.id.tvcname);
		etcarnum = (EditText) rootView.findViewById(R.id.etcarnum);
		// A TransformationMethod changes only what is displayed, so getText still returns the
		// characters as typed.
		etcarnum.setTransformationMethod(new InputLowerToUpper());
		etcarnum.addTextChangedListener(new TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				InputMethodManager im = 
						(InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				if(s.length() == 17 && im.isActive()) {
					//隐藏输入法，免得车架号输入完后光标跑到“更多”
					im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		imgcamera = (ImageView) rootView.findViewById(R.id.imgcamera);
		tvtime = (TextView) rootView.findViewById(R.id.tvtime);
		tvspec = (TextView) rootView.findViewById(R.id.tvspec);
		tvinvoicetip = (TextView) rootView.findViewById(R.id.tvinvoicetip);
		imginvoice = (RemoteImageView) rootView.findViewById(R.id.imginvoice);
		rlinvoice = (RelativeLayout) rootView.findViewById(R.id.rlinvoice);
		tvsave = (TextView) rootView.findViewById(R.id.tvsave);

		imgcamera.setOnClickListener(this);
		llcustomer.setOnClickListener(this);
		rootView.findViewById(R.id.lltime).setOnClickListener(this);
		rootView.findViewById(R.id.llspec).setOnClickListener(this);
		rlinvoice.setOnClickListener(this);
		imginvoice.setOnClickListener(this);
		tvsave.setOnClickListener(this);

		// Runs after all views are bound, because it changes their visibility and may start a
		// fetch whose result fills them.
		getActivityIntentDate();
	}
	
	/**
	 * Reads the two optional extras independently, so an intent may carry a customer, a followup,
	 * both or neither; each extra sets its own mode flag.
	 */
	private void getActivityIntentDate() {
		Intent intent = getActivity().getIntent();
		if(intent.hasExtra("_Customer")) {
			// 获取跟进的客户
			customer = (Customer)intent.getSerializableExtra("_Customer") ;
			isFromFollowup = true;
			setViewVisable();
		} else {
			isFromFollowup = false;
		}
		if(intent.hasExtra("Followup")) {
			// 获取跟进的数据
			followup = (Followup)intent.getSerializableExtra("Followup");
			isModify = true;
			initInvoice(followup.getRemoteid());
		} else {
			isModify = false;
		}
	}
	
	private void setViewVisable() {
		tvcjinfo.setVisibility(View.VISIBLE);
		llcustomer.setVisibility(View.GONE);
		tvsave.setVisibility(View.GONE);
	}
	// 初始化修改数据
	private void initInvoice(int remoteid) {
		loadingDialog.show();
		// 获取进来的数据
		traceid = remoteid;
		doGetRequest(INVOICE_REQUEST, UrlHelper.makeInvoiceDetailUrl(remoteid), InvoiceDetailJsonParser.class);
	}
	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		InputMethodManager imm = 
				(InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.lltime:
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(tvtime.getWindowToken(), 0);
			}
			/* 日期 */
			DatePickerPopup datePicker = new DatePickerPopup(getActivity());
			datePicker.setDateListener(new DatePickerPopup.GetDateListener() {
				@Override
				public void onGetDate(Calendar mCalendar) {
					// 格式化时间
					tvtime.setText(TimeUtil.toFormatDay(mCalendar.getTimeInMillis()));
				}
			});
			datePicker.show();
			break;
		case R.id.tvsave:
			UMHelper.onEvent(getActivity(), UMHelper.Click_Add_RecordDeal_Done);
			// 保存接待记录
			saveTracerecord();
			break;
		case R.id.llcustomer:
			/* 选择客户进行跟进 */
			UMHelper.onEvent(getActivity(), UMHelper.Click_Search);
			Intent intent = new Intent();
			intent.putExtra("CustomerFromInvoice", true);
			intent.setClass(getActivity(), SearchActitvity.class);
			getActivity().overridePendingTransition(R.anim.search_activity_show,
					R.anim.search_activity_none_anim);
			getRootFragment().startActivityForResult(intent, CUSTOMER_SELECT);
			break;
		case R.id.imgcamera:
			/* 摄像拍照车架号 */
			Intent cintent = new Intent(getActivity(), CaptureActivity.class);
			getRootFragment().startActivityForResult(cintent, VIN_CARMERA);
			break;
		case R.id.llspec:
			/* 车辆类型 */
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(tvtime.getWindowToken(), 0);
			}
			// Dims the whole window to 40% opacity while the car picker is shown.
			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
			lp.alpha = 0.4f;
			getActivity().getWindow().setAttributes(lp);
			BrandSeriesPicker brandSeriesPicker = new BrandSeriesPicker(getActivity());
			// A ColorDrawable with color 0 is fully transparent, so the picker has no default
			// popup background.
			ColorDrawable cd = new ColorDrawable(0); 
			brandSeriesPicker.setBackgroundDrawable(cd);
			BrandSeriesPicker.CarSelectBack listener = new BrandSeriesPicker.CarSelectBack() {
				@Override
				public void onGetCar(Car brand, Car series, Car spec) {
					// All six ids and names are kept because the upload sends each of them, though
					// only the spec name is displayed.
					brandid = brand.getId();
					seriesid = series.getId();
					specid = spec.getId();
					brandname = brand.getName();
					seriersname = series.getName();
					specname = spec.getName();
					tvspec.setText(spec.getName());
				}
			};
			brandSeriesPicker.setCarSelectBack(listener);
			brandSeriesPicker.show();
			break;
		case R.id.imginvoice:
			// With an image present, a tap opens the full-size viewer; otherwise the break is
			// skipped and the case falls through to the photo-source dialog below.
			if(isCropSucceed) {
				setShowImageView(imginvoice);
				break;
			}
		case R.id.rlinvoice:
		case R.id.imginvoicerightgo:
			/* 拍摄发票 */
			dialog = new VerticalDialog.Builder(getActivity())
					.addButton("拍照", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// EXTRA_OUTPUT makes the camera write the full-size picture into the
							// temp file, which the TAKE_PHOTO result then compresses in place.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							getRootFragment().startActivityForResult(intent, TAKE_PHOTO);
							dialog.dismiss();
						}
					})
					.addButton("图库", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							try {
								getRootFragment().startActivityForResult(Intent.createChooser(intent, "选择图片"),
										PICK_PHOTO);
								dialog.dismiss();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					})
					.create();
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void doNetworkInitRequest() {

	}
	/**
	 * 设置ImageView的显示
	 */
	private void setShowImageView(RemoteImageView imageView){
		// The viewer gets the local temp-file path plus the thumbnail's on-screen position and
		// size.
		Intent intent = new Intent(getActivity() , BigImageActivity.class);
		intent.putExtra("images_url", photoUri.getEncodedPath());
		int[] location = new int[2] ; 
		imageView.getLocationOnScreen(location);
		intent.putExtra("locationX", location[0]);
		intent.putExtra("locationY", location[1]);
		intent.putExtra("width", imageView.getWidth());
		intent.putExtra("height", imageView.getHeight());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.search_activity_show,
				R.anim.search_activity_none_anim);
	}
	/**
	 * Checks run in order and only the first failure is toasted; e.g. no customer gives "select a
	 * customer", a 16-character VIN gives the 17-character message, and a 17-character VIN for
	 * which vinCheck returns false goes on to the date and spec checks.
	 */
	private boolean validateData(String carnum) {
		boolean success = false;
		if(customer == null){
			toast("请选择客户");
		}else if (carnum.equals("")) {
			toast("车架号内容不能为空");
		}else if(carnum.length() == 17 && !NumberCheckUtils.vinCheck(carnum)){
			if(tvtime.getText().toString().equals("")){
				toast("成交日期不能为空");
			}else if(tvspec.getText().toString().equals("")){
				toast("购买车型不能为空");
			}else{
				success = true;
			}
		}else{
			toast("车架号应为17位数字及字母");
		}
		return success;
	}
	// 保存接待记录
	private void saveTracerecord() {
		// The VIN passes through PinyinUtil before validation, and the converted string is what
		// gets validated and uploaded.
		String carnum = etcarnum.getText().toString();
		carnum = PinyinUtil.toPinyinAll(carnum);
		if (validateData(carnum)) {
			if(loadingDialog!=null){
				loadingDialog.show();
			}
			// 接口调用
			String data = "";
			// data stays empty when no image is present or when reading the file throws; the
			// upload is still sent in both cases.
			if(isCropSucceed) {
				File file = new File(photoUri.getEncodedPath());
				try {
					FileInputStream in = new FileInputStream(file);
					// The buffer is the file length plus 100 bytes, and only the count returned by
					// read is encoded.
					byte[] buffer = new byte[(int) file.length() + 100];
					int length = in.read(buffer);
					data = Base64.encodeToString(buffer, 0, length,
							Base64.NO_WRAP);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// id and traceid separate the two modes: 0 and -1 for a new record, or the fetched
			// values when editing.
			Map<String, Object> params = PostParamsHelper.makeUpLoadCarInvoiceParam(
					id,
					traceid,
					customer.getCustomerPhone(), 
					carnum,  // vin
					tvtime.getText().toString(), // 订单日期
					brandid, // 品牌id
					brandname, // 品牌名称
					seriesid, // 车系id
					seriersname,  // 车系名称
					specid, // 车型id
					specname, // 车型名称
					data); // 图片Base64
			doPostRequest(UPLOAD_TRACERECORD,
					UrlHelper.makeUpLoadCarInvoiceUrl(),
					params, NoResultParser.class);
		}
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		// Dismissed before the switch so it closes for every request code, including the code-0
		// customer detail request, which matches no case.
		loadingDialog.dismiss();
		switch (requestCode) {
		case UPLOAD_TRACERECORD:
			toast(response.getMessage());
			if(response.getReturnCode() == 0) {
				try {
					// 上传成功后删除待提交表中该客户的记录
					// 当修改的时候并且修改的跟进为该客户最后一条跟进的时候才删除待提交表的记录
					if (!isModify || FollowupDB.getInstance().getLastContactTimeByCid(customer.getCustomerId()) <= followup.getDatetime()) {
						PendingCacheDB.getInstance().remove(customer.getCustomerId());
					}
					// After a successful upload, contacts are resynced and the customer's detail
					// is re-requested; that request's result only reaches the dismiss above.
					SyncContactsHandler.getInstance().start();
					doGetRequest(0,
							UrlHelper.makeGetCPSDetailUrl(customer.getCustomerId()),
							CustomerDetailJsonLoader.class);
					// When embedded, the host is finished with RESULT_OK; when standalone, the
					// form is cleared for the next entry.
					if(isFromFollowup) {
						getActivity().setResult(getActivity().RESULT_OK);
						getActivity().finish();
					} else {
						refresh();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case INVOICE_REQUEST:
			if(response.getReturnCode() == 0){
				final InvoiceEntity entity = (InvoiceEntity) response.getResult();
				id = entity.getId();
				// The customer is looked up in the local contact table by the entity's cid,
				// because validation requires a non-null customer and the upload sends its phone.
				customer = ContactDb.getInstance().getCustomerById(entity.getCid());
				tvcname.setText(entity.getCustomerName());
				etcarnum.setText(entity.getVin());
				tvtime.setText(entity.getCjTime());
				tvspec.setText(entity.getSpec());
				// A remote invoice image counts as present, so tapping it opens the viewer and
				// saving attaches image data as it would for a new photo.
				if(!entity.getInvoiceUrl().isEmpty()) {
					isCropSucceed = true;
					invoiceNetUrl = entity.getInvoiceUrl();
					imginvoice.saveTempImg(entity.getInvoiceUrl());
					imginvoice.setImageUrl(entity.getInvoiceUrl());
					imginvoice.setTag(entity.getInvoiceUrl());
					tvinvoicetip.setVisibility(View.GONE);
				}
				brandid = entity.getBrandid();
				seriesid = entity.getSeriesid();
				specid = entity.getSpecid();
				brandname = entity.getBrandname();
				seriersname = entity.getSeriersname();
				// specname takes the same value as the displayed spec text.
				specname = entity.getSpec();
			}else{
				toast(response.getMessage());
			}
			break;
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		// Every failed request dismisses the loading dialog and toasts the server message; no
		// request code is handled separately.
		loadingDialog.dismiss();
		toast(message);
		switch (requestCode) {

		}
	}

	private void initPotoUri() {
		// Creates the image directory on first use so the camera and the compressor have a place
		// to write temp.jpg.
		File directory = new File(Constants.APP_PATH_IMG);
		if (!directory.isDirectory()) {
			directory.mkdirs();
		}
		photoUri = Uri.fromFile(new File(directory, "temp.jpg"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, so a cancelled camera or picker leaves the
		// previous image and flag unchanged.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case TAKE_PHOTO:
			if (resultCode == Activity.RESULT_OK)
				mapCompress(photoUri.getEncodedPath(), photoUri.getEncodedPath());
			break;
		case PICK_PHOTO:

			if (resultCode == Activity.RESULT_OK) {
				// The gallery content URI is resolved to a file path through the DATA column, then
				// compressed into the temp file, so the original picture is not overwritten.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualCursor = getActivity().managedQuery(data.getData(), proj, null, null,
						null);
				int actualPhotoColumnIndex = actualCursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualCursor.moveToFirst();
				String path = actualCursor.getString(actualPhotoColumnIndex);
				mapCompress(path, photoUri.getEncodedPath());

			}
			break;
		case VIN_CARMERA:
			// The scanner returns its text in the "result" extra, which replaces whatever VIN was
			// typed.
			Bundle bundle = data.getExtras();
			if(bundle != null){
				String ocrResult = bundle.getString("result");
				etcarnum.setText(ocrResult);
			}
			break;
		case CUSTOMER_SELECT:
			if(resultCode == Activity.RESULT_OK && data.hasExtra("_Customer")){
				// The selected customer replaces any previous one, and its display name is shown.
				customer = (Customer) data.getSerializableExtra("_Customer");
				tvcname.setText(customer.getShowName());
			}
			break;
		}
	}

	/**
	 * On a non-null bitmap, shows it, sets the image flag and hides the tip; on null or an
	 * exception, all state stays as it was.
	 */
	private void mapCompress(String path, String toSavePath) {
		Logger.i(this, "票据图片的路径：" + path + "\n" + toSavePath);
		try {
			Bitmap mpBitmap = BitMapUtil.compressImageByPixel(path, toSavePath); 
			if (null != mpBitmap) {
				imginvoice.setImageBitmap(mpBitmap);
				isCropSucceed = true;
				tvinvoicetip.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 获取最外层的父Fragment，没有父Fragment时返回自身
	private Fragment getRootFragment() {
		// For example, if this fragment sits inside A, which sits inside B, the walk returns B,
		// and results for requests started there come back through B.
		Fragment fragment = this;
		Fragment parent = getParentFragment();
		if (null != parent) {
			while (null != parent.getParentFragment()) {
				parent = parent.getParentFragment();
			}
			fragment = parent;
		}
		return fragment;
	}
	
	/**
	 * Lets FollowupMoreActivity trigger the same save path, since the fragment's own save button
	 * is hidden in that mode.
	 */
	private FollowupMoreActivity.InvoiceListener listener = new FollowupMoreActivity.InvoiceListener() {
		@Override
		public void saveInvoice() {
			saveTracerecord();
		}
	};
	// 重置参数
	private void refresh(){
		// Clears the customer and the image flag so the next save must pick a customer again and
		// sends no image unless a new photo is taken.
		customer = null;
		isCropSucceed = false;
		
		tvcname.setText("");
		etcarnum.setText("");
		tvtime.setText("");
		tvspec.setText("");
		tvinvoicetip.setVisibility(View.VISIBLE);
		// Restores the placeholder background and shows the tip text again.
		imginvoice.setBackgroundDrawable(getResources().getDrawable(R.drawable.invoice));
	}
}
