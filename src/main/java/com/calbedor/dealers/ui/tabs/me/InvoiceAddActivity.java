/*
 * Collects a car purchase invoice (customer, a 17-character VIN, deal date, car model and an
 * invoice photo) and posts it to the server, either as a new record or as an edit of one loaded by
 * remote id. onCreate prepares a fixed temp photo file and reads the intent extras; in edit mode
 * it requests the invoice detail, and onRequestSucceed fills the form. Camera, gallery, OCR,
 * contact-picker and model-picker results write into shared fields: the car ids and names,
 * customer, photoUri and isCropSucceed. saveTracerecord reads those fields back, so each must be
 * set before saving. A successful upload clears the customer's pending cache entry, starts a
 * contact sync and requests the customer detail.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.handler.SyncContactsHandler;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.ContactsActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomerDetailJsonLoader;
import com.calbedor.dealers.ui.tabs.customer.entity.Followup;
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

/**
 * 上传购车发票
 * 
 */
public class InvoiceAddActivity extends BaseActivity {
    private ImageView imgline, imgcamera;
    private LinearLayout llcustomer;
    private TextView tvinvoicetip, btnQuery, tvtime, tvspec, tvcname, tvsave;
    private RemoteImageView imginvoice;
    private RelativeLayout rlinvoice, rlheader;
    private VerticalDialog dialog;
    private EditText etcarnum;
    private WaitingDialog loadingDialog;
    private Customer customer;
    private Followup followup;

    /**
     * Request codes for startActivityForResult and the doGetRequest/doPostRequest helpers;
     * onActivityResult and onRequestSucceed switch on them, so values within each group must stay
     * distinct.
     */
    private static final int TAKE_PHOTO = 43707;
    private static final int PICK_PHOTO = 43724;
    private static final int UPLOAD_TRACERECORD = 43690;
    private static final int INVOICE_REQUEST = 43741;
    private static final int VIN_CARMERA = 43775;
    private static final int CUSTOMER_SELECT = 48076;

    /**
     * Fixed temp.jpg under Constants.APP_PATH_IMG; it is the camera output, the compression target
     * for both camera and gallery images, and the file read on save, so each new photo overwrites
     * the last.
     */
    private Uri photoUri = null;
    /**
     * Becomes true once an invoice image is shown, either compressed locally or loaded from a
     * remote url; it decides whether tapping the image opens the full view and whether save
     * encodes the photo file.
     */
    private boolean isCropSucceed = false;

    /**
     * Sent as the first upload parameter; stays 0 unless a loaded invoice supplies its id. traceid
     * stays -1 unless initInvoice stores a remote id.
     */
    private int id = 0;
    private int traceid = -1;
    private boolean isFromFollowup = false;
    private boolean isModify = false;

    /**
     * Filled either by the model picker callback or by a loaded invoice, then sent by
     * saveTracerecord; they stay 0 or null if neither happened.
     */
    private int brandid, seriesid, specid;
    private String brandname, seriersname, specname;

    @Override
    protected void fillStaticUI() {
        super.fillStaticUI();
        rlheader = (RelativeLayout) findViewById(R.id.rlheader);
        llcustomer = (LinearLayout) findViewById(R.id.llcustomer);
        imgline = (ImageView) findViewById(R.id.imgline);
        tvcname = (TextView) findViewById(R.id.tvcname);

        etcarnum = (EditText) findViewById(R.id.etcarnum);
        // A TransformationMethod only changes what is displayed, so getText still returns the
        // typed case; saveTracerecord passes that text through PinyinUtil before validating.
        etcarnum.setTransformationMethod(new InputLowerToUpper());
        etcarnum.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // At 17 characters, the full VIN length, toggleSoftInput flips the keyboard's
                // current state, so an open keyboard closes once the VIN is complete.
                if (s.length() == 17) {
                    if (imm.isActive()) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });

        tvtime = (TextView) findViewById(R.id.tvtime);
        tvspec = (TextView) findViewById(R.id.tvspec);
        imginvoice = (RemoteImageView) findViewById(R.id.imginvoice);
        rlinvoice = (RelativeLayout) findViewById(R.id.rlinvoice);
        tvinvoicetip = (TextView) findViewById(R.id.tvinvoicetip);
        btnQuery = (TextView) findViewById(R.id.btn_query);
        btnQuery.setVisibility(View.GONE);
        tvsave = (TextView) findViewById(R.id.tvsave);
        imgcamera = (ImageView) findViewById(R.id.imgcamera);
        imgcamera.setOnClickListener(this);

        findViewById(R.id.btnback).setOnClickListener(this);
        llcustomer.setOnClickListener(this);
        findViewById(R.id.lltime).setOnClickListener(this);
        findViewById(R.id.llspec).setOnClickListener(this);
        rlinvoice.setOnClickListener(this);
        imginvoice.setOnClickListener(this);
        tvsave.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_invoice_add_activity);
        loadingDialog = new WaitingDialog(this);
        // The photo Uri is set before handleIntentData, which may already start the invoice detail
        // request.
        initPotoUri();
        handleIntentData();
    }

    /**
     * 从跟进界面过来
     */
    private void handleIntentData() {
        Intent data = getIntent();
        // Three entry modes: follow-up with the modify flag loads an existing invoice; follow-up
        // without it builds a new Followup for this customer and hides the customer row because
        // the customer is fixed; without _Customer the user must pick one through llcustomer.
        if (data.hasExtra("_Customer")) {
            customer = (Customer) data.getSerializableExtra("_Customer");
            isFromFollowup = true;
            if (data.hasExtra("InvoiceModifyFlag")
                    && data.getBooleanExtra("InvoiceModifyFlag", false)) {
                isModify = true;
                followup = (Followup) data
                        .getSerializableExtra("Followup");
                // In edit mode the Followup passed in supplies the remote id that keys the detail
                // request.
                initInvoice(followup.getRemoteid());
            } else {
                followup = new Followup();
                followup.setCid(customer.getCustomerId());
                followup.setRemoteid(-1);
                followup.setType(3000);
                followup.setOperator(AccountDB.getInstance().getAccount()
                        .getSname());

                isModify = false;
                llcustomer.setVisibility(View.GONE);
            }
        } else {
            isFromFollowup = false;
        }
        // A phone extra also hides the customer row; if no customer came with the intent, an empty
        // Customer is created just to carry the phone, which is the value the upload sends.
        if (data.hasExtra("CustomerPhone")) {
            llcustomer.setVisibility(View.GONE);
            if (customer == null)
                customer = new Customer();
            customer.setCustomerPhone((String) data
                    .getSerializableExtra("CustomerPhone"));
        }
    }

    private void setViewVisable() {
        findViewById(R.id.tvtip).setVisibility(View.VISIBLE);
        rlheader.setVisibility(View.GONE);
        imgline.setVisibility(View.GONE);
        llcustomer.setVisibility(View.GONE);
        tvsave.setVisibility(View.GONE);
    }

    private void initInvoice(int remoteid) {
        // The dialog is dismissed in onRequestSucceed or onRequestError; storing remoteid in
        // traceid makes a later save send it with the upload.
        loadingDialog.show();
        traceid = remoteid;
        doGetRequest(INVOICE_REQUEST,
                UrlHelper.makeInvoiceDetailUrl(remoteid),
                InvoiceDetailJsonParser.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
        case R.id.btnback:
            finish();
            break;
        case R.id.lltime:
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(tvtime.getWindowToken(), 0);
            }
            // The chosen day is written to tvtime as formatted text, and validateData rejects a
            // save while it is empty.
            DatePickerPopup datePicker = new DatePickerPopup(this);
            datePicker.setDateListener(new DatePickerPopup.GetDateListener() {
                @Override
                public void onGetDate(Calendar mCalendar) {
                    tvtime.setText(TimeUtil.toFormatDay(mCalendar
                            .getTimeInMillis()));
                }
            });
            datePicker.show();
            break;
        case R.id.tvsave:
            saveTracerecord();
            break;
        case R.id.llcustomer:
            // The extra marks this pick as coming from the invoice screen; the chosen customer
            // returns under CUSTOMER_SELECT.
            Intent intent = new Intent(this, ContactsActivity.class);
            intent.putExtra("CustomerFromInvoice", true);
            startActivityForResult(intent, CUSTOMER_SELECT);
            break;
        case R.id.imgcamera:
            // OCR capture; its "result" extra is copied into the VIN field in onActivityResult.
            Intent cintent = new Intent(this, CaptureActivity.class);
            startActivityForResult(cintent, VIN_CARMERA);
            break;
        case R.id.llspec:
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(tvtime.getWindowToken(), 0);
            }
            // Dims this window to 40% opacity behind the model picker.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.4f;
            getWindow().setAttributes(lp);
            BrandSeriesPicker brandSeriesPicker = new BrandSeriesPicker(this);
            ColorDrawable cd = new ColorDrawable(0x000000);
            brandSeriesPicker.setBackgroundDrawable(cd);
            BrandSeriesPicker.CarSelectBack listener = new BrandSeriesPicker.CarSelectBack() {
                @Override
                public void onGetCar(Car brand, Car series, Car spec) {
                    // All three levels are kept for the upload, though only the spec name is
                    // displayed.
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
            // With an image already present, a tap opens the full view; otherwise control falls
            // through to the picker dialog.
            if (isCropSucceed) {
                setShowImageView(imginvoice);
                break;
            }
            // 尚无图片时与点击发票区域相同，弹出选图对话框
        case R.id.rlinvoice:
        case R.id.imginvoicerightgo:
            dialog = new VerticalDialog.Builder(this)
                    .addButton("拍照", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes the full-size image straight to photoUri;
                            // onActivityResult then compresses that file in place.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(intent, TAKE_PHOTO);
                            dialog.dismiss();
                        }
                    }).addButton("图库", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // If starting the chooser throws, the exception is printed and the
                            // dialog stays open.
                            try {
                                startActivityForResult(Intent.createChooser(
                                        intent, "选择图片"), PICK_PHOTO);
                                dialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).create();
            // Falls into default's break, so nothing further runs after the dialog opens.
            dialog.show();
        default:
            break;
        }
    }

    private void setShowImageView(RemoteImageView imageView) {
        Intent intent = new Intent(this, BigImageActivity.class);
        // Passes the local file path plus the thumbnail's on-screen position and size, so the
        // full-view screen opens with the image's current bounds.
        intent.putExtra("images_url", photoUri.getEncodedPath());
        int[] location = new int[2];
        imageView.getLocationOnScreen(location); // 获取在屏幕上的位置
        intent.putExtra("locationX", location[0]);// x坐标
        intent.putExtra("locationY", location[1]);
        intent.putExtra("width", imageView.getWidth());
        intent.putExtra("height", imageView.getHeight());
        startActivity(intent);
        // 取消 原有的界面跳转效果
        overridePendingTransition(R.anim.search_activity_show,
                R.anim.search_activity_none_anim);
    }

    /**
     * Checks run in a fixed order and only the first failure shows its toast: customer, non-empty
     * VIN, VIN form, then date, then model. Any length other than 17 ends in the VIN-format
     * message, and true is returned only when every check passes.
     */
    private boolean validateData(String carnum) {
        if (customer == null) {
            toast("请选择客户");
        } else if (carnum.equals("")) {
            toast("车架号内容不能为空");
        } else if (carnum.length() == 17 && !NumberCheckUtils.vinCheck(carnum)) {
            if (tvtime.getText().toString().equals("")) {
                toast("成交日期不能为空");
            } else if (tvspec.getText().toString().equals("")) {
                toast("购买车型不能为空");
            } else {
                return true;
            }
        } else {
            toast("车架号应为17位数字及字母");
        }
        return false;
    }

    /**
     * 跟进提交保存接口
     */
    private void saveTracerecord() {
        // The analytics event is logged on every save tap, even when validation then fails.
        UMHelper.onEvent(this, UMHelper.click_morepage_uploadinvoices_done);
        String carnum = etcarnum.getText().toString();
        carnum = PinyinUtil.toPinyinAll(carnum);
        if (validateData(carnum)) {
            loadingDialog.show();
            String data = "";
            // Without an image, data stays an empty string and the upload carries no picture; a
            // read exception also leaves it empty, and the upload still proceeds.
            if (isCropSucceed) {
                File file = new File(photoUri.getEncodedPath());
                FileInputStream in;
                try {
                    in = new FileInputStream(file);
                    // The buffer is sized past the file length, and only the byte count returned
                    // by read is Base64-encoded, with NO_WRAP keeping the result on one line.
                    byte[] buffer = new byte[(int) file.length() + 100];
                    int length = in.read(buffer);
                    data = Base64.encodeToString(buffer, 0, length,
                            Base64.NO_WRAP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Parameter order follows makeUpLoadCarInvoiceParam; tvtime text is sent exactly as
            // the date picker or the loaded invoice wrote it.
            Map<String, Object> params = PostParamsHelper
                    .makeUpLoadCarInvoiceParam(id, traceid,
                            customer.getCustomerPhone(), carnum, tvtime
                                    .getText().toString(), brandid, brandname,
                            seriesid, seriersname, specid, specname, data);
            doPostRequest(UPLOAD_TRACERECORD,
                    UrlHelper.makeUpLoadCarInvoiceUrl(), params,
                    NoResultParser.class);
        }
    }

    @Override
    protected void onRequestSucceed(int requestCode, Response response,
            Object[] objs) {
        // Dismissed for every completed request, including the customer-detail request this method
        // starts itself.
        loadingDialog.dismiss();
        switch (requestCode) {
        case UPLOAD_TRACERECORD:
            toast(response.getMessage());
            // Return code 0 triggers the side effects: the pending cache entry for this customer
            // id is removed, contact sync starts, and the detail is re-fetched under request code
            // 0, which lands in default below.
            if (response.getReturnCode() == 0) {
                PendingCacheDB.getInstance()
                        .remove(customer.getCustomerId());
                SyncContactsHandler.getInstance().start();
                doGetRequest(0,
                        UrlHelper.makeGetCPSDetailUrl(customer.getCustomerId()),
                        CustomerDetailJsonLoader.class);
            }
            if (isFromFollowup) {
                Message message = new Message();
                message.what = followup.getState();
            }
            // Whether the screen closes depends on the message text containing the success word,
            // not on the return code checked above.
            if (response.getMessage().contains("成功"))
                finish();
            break;
        case INVOICE_REQUEST:
            if (response.getReturnCode() == 0) {
                InvoiceEntity entity = (InvoiceEntity) response.getResult();
                id = entity.getId();
                // The customer is rebuilt from the local contact database by the invoice's cid, so
                // later saves use that record's phone and id.
                customer = ContactDb.getInstance().getCustomerById(entity.getCid());
                tvcname.setText(entity.getCustomerName());
                etcarnum.setText(entity.getVin());
                tvtime.setText(entity.getCjTime());
                tvspec.setText(entity.getSpec());
                brandid = entity.getBrandid();
                seriesid = entity.getSeriesid();
                specid = entity.getSpecid();
                brandname = entity.getBrandname();
                seriersname = entity.getSeriersname();
                // specname is taken from getSpec, the same value shown in tvspec.
                specname = entity.getSpec();
                // A remote image is shown and isCropSucceed is set, so tapping opens the full view
                // and saving encodes the file at photoUri's path.
                if (!entity.getInvoiceUrl().isEmpty()) {
                    imginvoice.saveTempImg(entity.getInvoiceUrl());
                    imginvoice.setTag(entity.getInvoiceUrl());
                    imginvoice.setImageUrl(entity.getInvoiceUrl());
                    tvinvoicetip.setVisibility(View.GONE);
                    isCropSucceed = true;
                }
            } else {
                // 显示错误消息
                toast(response.getMessage());
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onRequestError(int requestCode, int returnCode,
            String message, Object[] objs) {
        // Every failed request dismisses the dialog and shows the server message; no request code
        // gets special handling.
        loadingDialog.dismiss();
        this.toast(message);
        switch (requestCode) {

        default:
            break;
        }
    }

    /**
     * 配置拍照的Uri
     */
    private void initPotoUri() {
        // Creates the image directory if needed; Uri.fromFile gives a file Uri whose encoded path
        // is later used as a plain filesystem path.
        File dir = new File(Constants.APP_PATH_IMG);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        photoUri = Uri.fromFile(new File(dir, "temp.jpg"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so cancelled camera, gallery, OCR or contact screens
        // leave the form unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case VIN_CARMERA:
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String ocrResult = bundle.getString("result");
                    etcarnum.setText(ocrResult);
                }
                break;
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // Source and target are the same file, so the camera image is compressed in
                    // place.
                    mapCompress(photoUri.getEncodedPath(),
                            photoUri.getEncodedPath());
                }
                break;

            case PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    // Resolves the gallery content Uri to a file path through the DATA column;
                    // managedQuery ties the cursor to this activity's lifecycle.
                    String[] proj = { MediaStore.Images.Media.DATA };
                    Cursor cursor = managedQuery(data.getData(), proj, null,
                            null, null);
                    int photocolumn = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(photocolumn);

                    // The picked image is compressed into photoUri, so save always reads a single
                    // location whatever the image source.
                    mapCompress(path, photoUri.getEncodedPath());
                }
                break;
            case CUSTOMER_SELECT:
                if (resultCode == RESULT_OK && data.hasExtra("_Customer")) {
                    // Replaces any customer set earlier, including one created only to carry a
                    // phone number.
                    customer = (Customer) data.getSerializableExtra("_Customer");
                    tvcname.setText(customer.getShowName());
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * 压缩图片并显示
     * 
     * @param path
     */
    private void mapCompress(String path, String toSavePath) {
        Logger.i(this, "票据图片的路径：" + path + "\n" + toSavePath);
        try {

            // compressImageByPixel writes the result to toSavePath and returns the bitmap; on null
            // or an exception the previous image and isCropSucceed stay unchanged.
            Bitmap bitmap = BitMapUtil
                    .compressImageByPixel(path, toSavePath);
            if (bitmap != null) {
                imginvoice.setImageBitmap(bitmap);
                isCropSucceed = true;
                tvinvoicetip.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
