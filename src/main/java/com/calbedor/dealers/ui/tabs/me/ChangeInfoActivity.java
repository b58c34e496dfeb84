/*
 * Lets the signed-in user edit their name, sex and photo, then posts the changes and stores the
 * result locally. fillStaticUI loads the saved Account into the views. Tapping the photo opens a
 * chooser for the camera or the gallery. onActivityResult sends either result on to a crop
 * request, then writes the cropped bitmap as a JPEG to the file at takephotoUri and sets
 * isCropSucceed. saveAccount Base64-encodes that file and posts it with the sex and name.
 * onRequestSucceed copies the accepted values into AccountDB and finishes with RESULT_OK.
 * createPhoto must run before any photo result arrives, because it is what sets takephotoUri.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.ui.tabs.me.entity.ChangeInfoParser;
import com.calbedor.dealers.util.AppHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.RollImageView;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.dealers.widget.VerticalDialog;
import com.calbedor.dealers.widget.WaitingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 编辑个人资料
 *
 */
public class ChangeInfoActivity extends BaseActivity implements View.OnClickListener {

    private View imgBack;
    private TextView txtSave;
    private RollImageView imgMyPhoto;//遮罩
    private RelativeLayout llMyPhoto;//点击选择图片
    private EditText edtName;
    private Button btnMale;
    private Button btnFemale;

    private Account account;

    /**
     * Holds the Chinese label for male or female, set by setSex and by the two buttons;
     * AppHelper.getSex converts it to the stored code both when posting and when saving locally.
     */
    private String sex;
    private WaitingDialog loadingDialog;

    private final static int EDIT_INFO_REQUEST = 500;

    private VerticalDialog vertiacalDialog;

    /**
     * Request codes for the camera, gallery and crop screens; onActivityResult tells their results
     * apart by these values.
     */
    private static final int TakePhoto = 0xAABB;
    private static final int PickPhoto = 0xAACC;
    private static final int CROP = 0xEEFF;

    /**
     * Assigned in createPhoto and used as the camera output, the crop output and the file that
     * saveAccount reads.
     */
    private Uri takephotoUri;
    /**
     * Set true only after a cropped bitmap has been written to disk; without it saveAccount sends
     * an empty photo string.
     */
    private boolean isCropSucceed;
    private static final int SaveInfo = 0x1111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_info_activity);
    }

    @Override
    protected void fillStaticUI() {
        initView();

        account = AccountDB.getInstance().getAccount();

        edtName.setText(account.getSname());
        // The watcher is added after setText, so the initial name does not trigger it; the
        // empty-name check in saveAccount covers a stored name that is too short.
        edtName.addTextChangedListener(new TextChangedListener() {

            @Override
            public void afterTextChanged(Editable edit) {
                // A name shorter than two characters turns the field red and disables saving: "A"
                // disables the button, "Al" enables it again.
                if (edit.length() < 2) {
                    edtName.setBackgroundResource(R.drawable.round_prompt_red);
                    txtSave.setEnabled(false);
                } else {
                    edtName.setBackgroundDrawable(null);
                    txtSave.setEnabled(true);
                }
            }
        });

        setSex(account);

        imgMyPhoto.setTag(account.getSphoto());
        imgMyPhoto.setImageUrl(account.getSphoto());
        registeListner();
        // Created once here; saveAccount shows it, and both request callbacks dismiss it.
        loadingDialog = new WaitingDialog(this);
        loadingDialog.setMessage("修改中");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_save:
                saveAccount();
                break;
            case R.id.rela_my_photo:
                createPhoto();
                break;
            // The photo container and the image itself open the same chooser.
            case R.id.my_photo:
                createPhoto();
                break;
            case R.id.edt_name:
                edtName.setSelection(edtName.getText().toString().length());
                edtName.setCursorVisible(true);
                break;
            case R.id.btn_female:
                btnMale.setBackgroundResource(R.drawable.round_bg_white);
                btnFemale.setBackgroundResource(R.drawable.round_bg_orange);
                sex = "女";
                break;
            case R.id.btn_male:
                btnMale.setBackgroundResource(R.drawable.round_bg_orange);
                btnFemale.setBackgroundResource(R.drawable.round_bg_white);
                sex = "男";
                break;
        }
    }

    @Override
    protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
        // Dismissed before checking the code, so the dialog closes on both success and rejection.
        loadingDialog.dismiss();
        switch (requestCode) {
            case EDIT_INFO_REQUEST:
                // A return code of 0 is treated as success. The new sex and name are copied into
                // the cached account, and the photo URL is replaced only when the result string is
                // non-empty. A non-zero code only shows a toast, and the break skips setResult and
                // finish so the user can retry.
                if (response.getReturnCode() == 0) {
                    account.setSsex(AppHelper.getSex(sex));
                    account.setSname(edtName.getText().toString());
                    if (response.getResult().toString().length() > 0) {
                        account.setSphoto(response.getResult().toString());
                    }
                    AccountDB.getInstance().writeAccount(account);
                } else {
                    toast(response.getMessage());
                    break;
                }
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
        loadingDialog.dismiss();
        toast(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera was told to write the full image to takephotoUri, so that same URI is
        // cropped.
        if (requestCode == TakePhoto) {
            if (resultCode != RESULT_OK) {
                return;

            }
            //拍照
            cropPic(takephotoUri);


        } else if (requestCode == PickPhoto) {
            if (resultCode != RESULT_OK) {
                return;
            }
            //相册选取
            Uri photouri = data.getData();
            cropPic(photouri);


        } else if (requestCode == CROP) {
            // The crop was asked to return its bitmap under the "data" extra. It is shown at once
            // and then re-compressed at JPEG quality 100 into the temp file, replacing the camera
            // image. If the write throws, isCropSucceed keeps its previous value.
            if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                Bitmap bitmap = extras.getParcelable("data");
                imgMyPhoto.setImageBitmap(bitmap);
                try {
                    FileOutputStream fos = new FileOutputStream(new File(takephotoUri.getEncodedPath()));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    isCropSucceed = true;
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                // As with a cancelled camera or gallery result, this returns before
                // super.onActivityResult is reached.
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setSex(Account account) {
        // A code of 1 selects male; any other value falls to female. The photo placeholder
        // background follows the same choice.
        if (account.getSsex() == 1) {
            btnMale.setBackgroundResource(R.drawable.round_bg_orange);
            sex = "男";
            imgMyPhoto.setBackgroundResource(R.drawable.imgmale);
        } else {
            btnFemale.setBackgroundResource(R.drawable.round_bg_orange);
            sex = "女";
            imgMyPhoto.setBackgroundResource(R.drawable.imgfemale);
        }
    }

    private void initView() {
        this.imgBack = findViewById(R.id.img_back);
        this.txtSave = (TextView) findViewById(R.id.txt_save);
        this.imgMyPhoto = (RollImageView) findViewById(R.id.my_photo);
        this.llMyPhoto = (RelativeLayout) findViewById(R.id.rela_my_photo);
        this.edtName = (EditText) findViewById(R.id.edt_name);
        this.btnMale = (Button) findViewById(R.id.btn_male);
        this.btnFemale = (Button) findViewById(R.id.btn_female);
    }

    private void registeListner() {
        this.imgBack.setOnClickListener(this);
        this.txtSave.setOnClickListener(this);
        this.imgMyPhoto.setOnClickListener(this);
        this.llMyPhoto.setOnClickListener(this);
        this.edtName.setOnClickListener(this);
        this.btnMale.setOnClickListener(this);
        this.btnFemale.setOnClickListener(this);
    }

    /**
     * 保存修改
     */
    private void saveAccount() {
        String name = edtName.getText().toString();
        // Only an empty name is rejected here; length is otherwise policed by the text watcher.
        if ("".equals(name)) {
            toast("姓名不能为空");
            return;
        } else {
            loadingDialog.show();
            //图片转二进制
            String photoBase64 = "";

            if (isCropSucceed) {
                File file = new File(takephotoUri.getEncodedPath());
                FileInputStream in;
                try {
                    in = new FileInputStream(file);
                    // The buffer is the file length plus 100 bytes and is filled by one read. Only
                    // the len bytes returned are encoded; for a 20,000-byte file the buffer is
                    // 20,100 bytes and at most 20,000 are sent. NO_WRAP keeps line breaks out of
                    // the post parameter.
                    byte[] buffer = new byte[(int) file.length() + 100];
                    int len = in.read(buffer);
                    in.close();
                    photoBase64 = Base64.encodeToString(buffer, 0, len, Base64.NO_WRAP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // The reply is parsed by ChangeInfoParser and comes back to onRequestSucceed or
            // onRequestError under EDIT_INFO_REQUEST.
            doPostRequest(EDIT_INFO_REQUEST, UrlHelper.makeEditSalesInfoUrl(), PostParamsHelper.makeEditSalerParam(AppHelper.getSex(sex), name, photoBase64), ChangeInfoParser.class);
        }
    }

    private void createPhoto() {
        // Every selection reuses the same temp.jpg in the app image folder, so each new photo
        // overwrites the last.
        File dir = new File(Constants.APP_PATH_IMG);
        takephotoUri = Uri.fromFile(new File(dir, "temp.jpg"));

        vertiacalDialog = new VerticalDialog.Builder(ChangeInfoActivity.this)
                .addButton("拍照", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // EXTRA_OUTPUT makes the camera save to takephotoUri rather than return a
                        // thumbnail.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, takephotoUri);
                        startActivityForResult(intent, TakePhoto);
                        vertiacalDialog.dismiss();
                    }
                })
                .addButton("从手机相册选择", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker is wrapped in a chooser; if starting it throws, the dialog
                        // stays open.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        try {
                            startActivityForResult(Intent.createChooser(intent, "选择图片"), PickPhoto);
                            vertiacalDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                })
                .create();
        vertiacalDialog.show();
    }

    private void cropPic(Uri uri) {
        // Asks the system crop screen for a 1:1 crop scaled to 300×300. It names takephotoUri as
        // the output and also asks for the bitmap back in the result, so gallery picks end up in
        // the temp file too.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        intent.putExtra("output", takephotoUri);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, CROP);
    }

}
