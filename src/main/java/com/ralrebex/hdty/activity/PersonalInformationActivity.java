/*
 * Builds the screen where a user views and edits their profile, changes their avatar and binds or
 * unbinds a phone number. onCreate starts a GetAccountRunnable thread, and its result comes back
 * to the main-thread handler as message 11 (success) or 12 (failure); on success mAccount is
 * filled and init() copies it into the views. Until that message arrives mAccount is null and the
 * submit button stays disabled. Dialogs and child activities write their choices straight into
 * mAccount, and submit copies the text fields in before a PersonalSettingUpdateRunnable thread
 * sends the whole object. Avatar changes arrive as EventBus string commands, open the gallery or
 * camera, and come back through onActivityResult, where the image is decoded, shown and uploaded
 * on its own thread.
 */
package com.ralrebex.hdty.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrebex.hdty.RalreBexApplication;
import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;
import com.ralrebex.hdty.model.Account;
import com.ralrebex.hdty.model.CityAddress;
import com.ralrebex.hdty.runnable.GetAccountRunnable;
import com.ralrebex.hdty.runnable.PersonalSettingUpdateRunnable;
import com.ralrebex.hdty.runnable.UnBindPhoneRunnable;
import com.ralrebex.hdty.runnable.UploadUserPortraitRunnable;
import com.ralrebex.hdty.util.DensityUtil;
import com.ralrebex.hdty.util.ImageUtil;
import com.ralrebex.hdty.util.PreferenceUtil;
import com.ralrebex.hdty.widget.ChangePortraitDialog;
import com.ralrebex.hdty.widget.RalrebexToast;
import com.ralrebex.hdty.widget.RoundButton;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * 个人信息设置
 */
public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PersonalInformationActivity";
    private ImageView ibBack;
    private TextView tvSubmit;
    private TextView txtSex;
    private TextView txtCardType;
    private TextView txtAdress;
    private TextView txtBirth;
    private TextView txtLocal;
    private TextView txtPhone;
    private EditText editTextNickname;
    private EditText editTextCardNum;
    private EditText editTextPostalcode;
    private EditText editTextRealName;
    private EditText editAutoGraph;
    private TextView txtId;
    private View viewErrorInfo;
    private View viewWaiting;
    private RoundButton layoutBirth;
    private RelativeLayout layoutLocal;
    private RoundButton layoutSex;
    private RoundButton layoutAddress;
    private RoundButton layoutCardType;
    private RoundButton layoutPhone;
    private ScrollView scrollview;
    private ProgressDialog progressDialog;
    private Button mBtnUnbindPhone;
    private TextView mTxtUserScore;
    private EditText mEdtShoe;
    private EditText mEdtClothes;

    /**
     * 性别
     */
    private String[] sexArray = { "男", "女", "未知" };
    /**
     * 证件类型
     */
    private String[] cardTypeArray = { "身份证", "护照" };

    /**
     * Shows the avatar. A click opens the change-portrait dialog, and after a gallery or camera
     * result it receives a rounded copy of the chosen image.
     */
    private ImageView avatarView;
    /**
     * Avatar display edge in pixels, 80dp converted in onCreate; both the downloaded avatar and
     * locally picked images are sized to it for display.
     */
    private int AVATAR_SIZE;
    /**
     * Decode threshold in pixels, 600dp converted in onCreate; getBitmapFromUri subsamples any
     * image wider or taller than this.
     */
    private int AVATAR_NORMAL_SIZE;

    /**
     * The single timeout thread started by startLoadingChecker; it is kept so stopLoadingChecker
     * can interrupt it and so a second checker is not started while one is alive.
     */
    private Thread loadingCheckerThread;

    /** 请求码 **/
    public static final int RESULT_ADDRESS = 0;
    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult; each
     * code selects which extra or image source is read back.
     */
    public static final int RESULT_PHONE = 1;
    public static final int RESULT_EMAIL = 2;
    /**
     * Request code for picking an image with ACTION_GET_CONTENT; the result Uri arrives in
     * data.getData().
     */
    public static final int RESULT_LOCAL_PHOTO = 3;
    /**
     * Request code for the camera; the image is read from mTempFileName rather than from the
     * returned intent.
     */
    public static final int RESLUT_TAKE_PHOTO = 4;
    /*************************/
    public static final String KEY_ADDRESS = "address";
    /**
     * KEY_ADDRESS and KEY_PHONE are bundle keys for the child activities' results, while the photo
     * and upload keys are the string commands matched in onEventMainThread.
     */
    public static final String KEY_PHONE = "phone";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_LOCAL_PHOTO = "local_photo";
    public static final String KEY_TAKE_PHOTO = "take_photo";
    public static final String KEY_UPLOAD_SUCCESS = "success";
    public static final String KEY_UPLOAD_FAILED = "failed";

    /**
     * Adapters for the province and city spinners, rebuilt each time changeCityAdd runs; adapter2
     * is replaced whenever the province changes.
     */
    private ArrayAdapter<String> adapter1;
    private ArrayAdapter<String> adapter2;
    /**
     * Set in init to the time the account loaded, and used only as the date the birthday picker
     * opens on, not the stored birthday.
     */
    private Calendar calendar;

    /** 信息是否已保存成功 **/
    private boolean isSaveSuccessful;
    /**
     * Holds the account-fetch thread; ErrorInfoListener replaces it on each retry.
     */
    private Thread mGetAccountRunnable;
    private RalrebexToast toast;
    /**
     * The profile being edited; null until handler message 11 delivers it, so every method that
     * dereferences it must run after that point.
     */
    private Account mAccount;
    private TextView mChangePortraitText;

    /**
     * Builds the views, disables submit, and posts message 1 so the handler shows the waiting view
     * and starts the 20-second timeout before the fetch thread begins. It also registers for
     * EventBus commands and prepares the camera temp file path and Uri.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.personal_info);

        AVATAR_SIZE = DensityUtil.dp2px(this, 80);
        AVATAR_NORMAL_SIZE = DensityUtil.dp2px(this, 600);
        toast = new RalrebexToast(this);
        findView();
        setListener();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在发送......");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Stays disabled until message 11 has set mAccount, so a submit cannot reach a null
        // account.
        tvSubmit.setEnabled(false);
        startLoading();
        // The fetch uses the userId of the account held by the application object; its result
        // returns through handler messages 11 or 12.
        mGetAccountRunnable = new Thread(new GetAccountRunnable(this, handler,
                ((RalreBexApplication) this.getApplication()).account.userId));
        mGetAccountRunnable.start();

        // Needed for onEventMainThread to receive the photo and upload commands; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        // Fixed file on external storage that the camera writes into; onActivityResult deletes it
        // after each capture result is handled.
        mTempFileName = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "SportsGo" + File.separator + "temp_take_photo" + ".jpg";
        File tempFile = new File(mTempFileName);
        mTempTakePhotoUri = Uri.fromFile(tempFile);
        Console.d(TAG, "oncreate");
    }

    @Override
    public void findView() {
        ibBack = (ImageView) findViewById(R.id.ib_back);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        txtLocal = (TextView) findViewById(R.id.txt_local);
        txtSex = (TextView) findViewById(R.id.txt_sex);
        txtBirth = (TextView) findViewById(R.id.txt_birth);
        txtPhone = (TextView) findViewById(R.id.txt_phone);
        txtCardType = (TextView) findViewById(R.id.txt_cardtype);
        txtAdress = (TextView) findViewById(R.id.txt_address);
        editTextNickname = (EditText) findViewById(R.id.edt_name);
        editAutoGraph = (EditText) findViewById(R.id.autograph);
        editTextCardNum = (EditText) findViewById(R.id.edt_cardnum);
        editTextRealName = (EditText) findViewById(R.id.edt_realname);
        editTextPostalcode = (EditText) findViewById(R.id.edt_postalcode);
        txtId = (TextView) findViewById(R.id.personal_info_userid_value);
        layoutBirth = (RoundButton) findViewById(R.id.personal_info_birth);
        layoutLocal = (RelativeLayout) findViewById(R.id.personal_info_local);
        layoutSex = (RoundButton) findViewById(R.id.personal_info_sex);
        layoutAddress = (RoundButton) findViewById(R.id.personal_info_address);
        layoutPhone = (RoundButton) findViewById(R.id.personal_info_phone);
        layoutCardType = (RoundButton) findViewById(R.id.personal_info_cardtype);
        viewWaiting = findViewById(R.id.view_personal_info_waiting);
        viewErrorInfo = findViewById(R.id.view_personal_info_error_info);
        scrollview = (ScrollView)findViewById(R.id.scrollview_personal_info);
        avatarView = (ImageView)findViewById(R.id.user_avatar);
        mBtnUnbindPhone = (Button)findViewById(R.id.btn_personal_unbind_phone);
        mTxtUserScore = (TextView)findViewById(R.id.personal_info_userscore_value);
        mEdtClothes = (EditText)findViewById(R.id.edt_clothes_size);
        mEdtShoe = (EditText)findViewById(R.id.edt_shoe_size);
        mChangePortraitText = (TextView)findViewById(R.id.change_portrait_hint);
    }

    /**
     * Every clickable view except the error view routes to onClick below; the error view gets
     * ErrorInfoListener so a tap retries the fetch.
     */
    @Override
    public void setListener() {
        ibBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        layoutBirth.setOnClickListener(this);
        layoutLocal.setOnClickListener(this);
        layoutSex.setOnClickListener(this);
        layoutAddress.setOnClickListener(this);
        layoutCardType.setOnClickListener(this);
        layoutPhone.setOnClickListener(this);
        mBtnUnbindPhone.setOnClickListener(this);
        viewErrorInfo.setOnClickListener(new ErrorInfoListener());
        avatarView.setOnClickListener(this);
    }

    /**
     * Copies the loaded mAccount into the views, and is called only from handler case 11. It also
     * resets the birthday picker's start date and schedules the portrait hint to disappear.
     */
    @Override
    public void init() {
        calendar = Calendar.getInstance();
        txtId.setText(mAccount.userId);
        editTextNickname.setText(mAccount.nickName);
        editAutoGraph.setText(mAccount.autograph);
        txtPhone.setText(mAccount.mobile);
        showBindPhone();
        txtBirth.setText(mAccount.birthday);
        // card_type indexes cardTypeArray directly, so it must be 0 or 1.
        txtCardType.setText(cardTypeArray[mAccount.card_type]);
        txtAdress.setText(mAccount.address);
        editTextCardNum.setText(mAccount.card_number);
        editTextPostalcode.setText(mAccount.postalcode);
        editTextRealName.setText(mAccount.real_name);
        editTextCardNum.setText(mAccount.card_number);
        mEdtClothes.setText(mAccount.clothesSize);
        mEdtShoe.setText(mAccount.shoeSize);
        mTxtUserScore.setText("" + mAccount.totalScoreText);

        // Stored sex codes map to array indices as 1 to 0, -1 to 1 and anything else to 2; the sex
        // dialog in onClick applies the reverse mapping.
        if (mAccount.sex == -1) {
            txtSex.setText(sexArray[1]);
        } else if (mAccount.sex == 1) {
            txtSex.setText(sexArray[0]);
        } else {
            txtSex.setText(sexArray[2]);
        }

        // A location is shown only when a province is stored and no spinner position has been
        // chosen yet, so a reload after the location dialog does not overwrite the text it set.
        if (!"".equals(mAccount.province) && provincePositon == 0) {
            txtLocal.setText(mAccount.province + " "
                    + mAccount.city);
        }

        // Loads the stored avatar into avatarView at AVATAR_SIZE on both sides, with
        // bg_default_head as the placeholder.
        ImageUtil.getInstance().setAvatar(6, R.drawable.bg_default_head, this, handler,
                avatarView, mAccount.avatar, AVATAR_SIZE, AVATAR_SIZE);
        // Hides the change-portrait hint five seconds (5000 ms) after the profile is shown,
        // through handler case 235.
        handler.sendEmptyMessageDelayed(235, 1000 * 5);
    }

    /**
     * resultCode is never checked, so each branch guards itself. The address and phone branches
     * need a non-null intent, and the camera branch depends on whether the temp file could be
     * decoded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Console.d(TAG, "requestCode = " + requestCode + ",resultCode " + resultCode);
        switch (requestCode) {

            // Writes the returned address into mAccount at once, so it is sent with the next
            // submit.
            case RESULT_ADDRESS:
                if (data != null) {
                    mAccount.address = data.getExtras().getString(KEY_ADDRESS);
                    txtAdress.setText(mAccount.address);
                }
                break;
            // A newly bound number is stored, and showBindPhone swaps the bind row for the unbind
            // button.
            case RESULT_PHONE:
                if (data != null) {
                    mAccount.mobile = data.getExtras().getString(KEY_PHONE);
                    txtPhone.setText(mAccount.mobile);
                    showBindPhone();
                }
                break;

            case RESULT_LOCAL_PHOTO:
                if (data != null) {
                    Uri uri = data.getData();
                    Bitmap bitmap = getBitmapFromUri(uri);
                    if (bitmap != null) {
                        Console.d(TAG, "bitmap size= " + bitmap.getWidth() + "," + bitmap.getHeight());
                        // The view gets a copy sized to AVATAR_SIZE with corner radius 6, while
                        // the upload thread receives the full decoded bitmap, which is at most
                        // about AVATAR_NORMAL_SIZE wide after sampling.
                        avatarView.setImageBitmap(ImageUtil.getRoundedCornerBitmap(ImageUtil.processImage(bitmap,
                                AVATAR_SIZE, AVATAR_SIZE), 6));
                        Thread uploadThread = new Thread(new UploadUserPortraitRunnable(bitmap,this));
                        uploadThread.start();
                    }
                }
                break;
            // The camera writes the full image to the temp file. Its EXIF orientation is read
            // first, because the pixels are decoded as stored and must be turned upright before
            // display and upload.
            case RESLUT_TAKE_PHOTO:
                // 根据照片的 EXIF 方向信息计算需要旋转的角度
                int degree = 0;
                try {

                    // If the file cannot be read, the IOException is caught and degree stays 0, so
                    // the image is used unrotated.
                    ExifInterface exif = new ExifInterface(mTempFileName);
                    int oritentation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Console.d(TAG, "orientation = " + oritentation);
                    switch (oritentation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                    }
                } catch (IOException e) {
                    Console.printStackTrace(e);
                }
                // When no photo was written, for example after a cancelled capture, the decode
                // finds no file, returns null and nothing is shown or uploaded.
                Bitmap bitmap = getBitmapFromUri(mTempTakePhotoUri);
                if (bitmap != null) {
                    if (degree != 0) {
                        Matrix m = new Matrix();
                        // Rotating about the centre and then copying the full bounds with
                        // filtering gives an upright bitmap. At 90 or 270 degrees the width and
                        // height swap, so a 4000x3000 photo becomes 3000x4000.
                        m.setRotate(degree, bitmap.getWidth()/2, bitmap.getHeight()/2);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m,true);
                    }
                    Console.d(TAG, "bitmap size= " + bitmap.getWidth() + "," + bitmap.getHeight());
                    avatarView.setImageBitmap(ImageUtil.getRoundedCornerBitmap(ImageUtil.processImage(bitmap,
                            AVATAR_SIZE, AVATAR_SIZE), 6));
                    Thread uploadThread = new Thread(new UploadUserPortraitRunnable(bitmap,this));
                    uploadThread.start();
                }

                // The temp file is deleted in every case, so a later capture never decodes an old
                // photo.
                File tempFile = new File(mTempFileName);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                break;
        }
    }

    /**
     * A non-empty mobile shows the unbind button and hides the bind row; a null or empty one does
     * the reverse. The two are never visible together.
     */
    private void showBindPhone() {
        if (mAccount.mobile!= null && mAccount.mobile.length() > 0) {
            mBtnUnbindPhone.setVisibility(View.VISIBLE);
            layoutPhone.setVisibility(View.GONE);
        } else {
            mBtnUnbindPhone.setVisibility(View.GONE);
            layoutPhone.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Values chosen through dialogs are already in mAccount. Only the free-text fields are
            // copied here before the whole object goes to the update thread, and handler cases 16
            // and 15 later dismiss the progress dialog.
            case R.id.tv_submit: {
                mAccount.card_number = editTextCardNum.getText().toString();
                mAccount.nickName = editTextNickname.getText().toString();
                mAccount.autograph = editAutoGraph.getText().toString();
                mAccount.real_name = editTextRealName.getText().toString();
                mAccount.postalcode = editTextPostalcode.getText().toString();
                mAccount.clothesSize = mEdtClothes.getText().toString();
                mAccount.shoeSize = mEdtShoe.getText().toString();
                Thread mRunnable = new Thread(new PersonalSettingUpdateRunnable(this,
                        mAccount));
                mRunnable.start();
                progressDialog.show();
                // 隐藏输入框
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextCardNum.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(editTextNickname.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(editAutoGraph.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(editTextRealName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(editTextPostalcode.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mEdtShoe.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mEdtClothes.getWindowToken(), 0);

            }
            break;

            // Result code 3009 is set only after handler case 16 has marked a successful save;
            // onBackPressed does the same.
            case R.id.ib_back: {
                if (isSaveSuccessful) {
                    setResult(3009);
                }
                this.finish();
            }
                break;

            case R.id.user_avatar: {
                createSelectDialog();
            }
                break;

            case R.id.personal_info_sex: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setItems(sexArray, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        txtSex.setText(sexArray[which]);
                        // which is first stored as the raw index and then replaced by the stored
                        // code: 0 becomes 1, 1 becomes -1 and 2 becomes 0, matching the mapping
                        // read in init.
                        mAccount.sex = which;
                        switch (which) {
                            case 0:// 男
                                mAccount.sex = 1;
                                break;
                            case 1:// 女
                                mAccount.sex = -1;
                                break;
                            case 2:// 未知
                                mAccount.sex = 0;
                                break;
                        }
                    }
                });
                builder.show();
            }
                break;
            // The picker opens on the date in calendar, set when the profile loaded, not on the
            // stored birthday.
            case R.id.personal_info_birth: {

                DatePickerDialog datePicker = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                StringBuffer sb = new StringBuffer();
                                // Calendar months are zero-based, so one is added. Parts are not
                                // zero-padded, so 5 March 2000 is stored as "2000-3-5".
                                sb.append(String.valueOf(year)).append("-")
                                        .append(String.valueOf(monthOfYear + 1))
                                        .append("-")
                                        .append(String.valueOf(dayOfMonth));

                                // A date later than the current moment is rejected with a toast
                                // and not stored; valid dates go into both the label and mAccount.
                                Calendar calendar1 = Calendar.getInstance();
                                calendar1.set(year, monthOfYear, dayOfMonth);
                                if (Calendar.getInstance().before(calendar1)) {
                                    RalrebexToast toast = new RalrebexToast(PersonalInformationActivity.this);
                                    toast.showToast(getResources().getString(R.string.birthday_alert));
                                } else {
                                    txtBirth.setText(sb.toString());
                                    mAccount.birthday = sb.toString();
                                }

                            }
                        }, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePicker.show();

            }
                break;
            case R.id.personal_info_local: {

                changeCityAdd();
            }
            break;

            // With a number already bound this click does nothing, because unbinding goes through
            // its own button. Otherwise the phone screen opens and its result returns as
            // RESULT_PHONE.
            case R.id.personal_info_phone:
                if (!"".equals(mAccount.mobile) && mAccount.mobile != null) {
                    // 已绑定手机号，不再进入绑定页面
                } else {
                    Intent it_phone = new Intent(this,
                            PersonSettingPhoneActivity.class);
                    Bundle bundle_phone = new Bundle();

                    bundle_phone.putString(KEY_PHONE, mAccount.mobile);
                    it_phone.putExtras(bundle_phone);
                    startActivityForResult(it_phone, RESULT_PHONE);
                }

                break;
            // The number is sent for unbinding on a worker thread; handler cases 317 and 318
            // report the outcome, and 317 clears mAccount.mobile.
            case R.id.btn_personal_unbind_phone:
                Thread mUnBindThread = new Thread(new UnBindPhoneRunnable(this, handler, mAccount.mobile));
                mUnBindThread.start();
                break;

            // which is used directly as the stored card type, so it always stays 0 or 1, the two
            // indices of cardTypeArray.
            case R.id.personal_info_cardtype: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setItems(cardTypeArray,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dalog, int which) {
                                txtCardType.setText(cardTypeArray[which]);
                                mAccount.card_type = which;
                                switch (which) {
                                    case 0:

                                        mAccount.card_type = 0;
                                        break;
                                    case 1:

                                        mAccount.card_type = 1;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                builder.show();
            }
                break;

            // The current address is passed under the key "address", and the edited one returns
            // through RESULT_ADDRESS in onActivityResult.
            case R.id.personal_info_address: {
                Intent it_address = new Intent(this,
                        PersonSettingAddressActivity.class);
                Bundle bundle_address = new Bundle();
                bundle_address.putString("address", mAccount.address);
                it_address.putExtras(bundle_address);
                startActivityForResult(it_address, RESULT_ADDRESS);
            }
                break;
        }
    }

    /**
     * Built once in onCreate from mTempFileName; takePhoto gives it to the camera as EXTRA_OUTPUT,
     * and the camera branch of onActivityResult decodes from it.
     */
    private Uri mTempTakePhotoUri;
    private String mTempFileName;

    /**
     * Only shows the dialog. The user's choice comes back later as a KEY_LOCAL_PHOTO or
     * KEY_TAKE_PHOTO command in onEventMainThread.
     */
    private void createSelectDialog () {
        ChangePortraitDialog dialog = new ChangePortraitDialog(this ,R.style.identify_dialog);
        dialog.show();
    }

    /**
     * Asks any image-providing app for content; the chosen Uri comes back under
     * RESULT_LOCAL_PHOTO.
     */
    public void getPhotoFromLocal() {
        Console.d(TAG, "getPhotoFromLocal");
        Intent localIntent = new Intent();
        localIntent.setAction(Intent.ACTION_GET_CONTENT);
        localIntent.setType("image/*");
        startActivityForResult(localIntent, RESULT_LOCAL_PHOTO);
        Console.d(TAG, "get photo from local");
    }

    /**
     * Starts the camera with the temp file as its output target, so onActivityResult can read the
     * full-size image from mTempTakePhotoUri.
     */
    public void takePhoto() {
        Console.d(TAG, "takePhoto");
        Intent takePhotoIntent = new Intent();
        takePhotoIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The full image is taken from the temp file, not from the returned intent. Its folder
        // must exist for the camera to write it.
        new File(mTempFileName).getParentFile().mkdirs();
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTempTakePhotoUri);
        startActivityForResult(takePhotoIntent, RESLUT_TAKE_PHOTO);
    }

    /**
     * EventBus delivers posted String commands here on the main thread. Two commands start the
     * photo flows, the other two show the upload outcome as a toast, and unknown strings are
     * ignored.
     */
    public void onEventMainThread(String cmd) {
        if (KEY_LOCAL_PHOTO.equals(cmd)) {
            getPhotoFromLocal();
        } else if (KEY_TAKE_PHOTO.equals(cmd)) {
            takePhoto();
        } else if (KEY_UPLOAD_FAILED.equals(cmd)) {
            toast.showToast(getString(R.string.change_photo_failed));
        } else if (KEY_UPLOAD_SUCCESS.equals(cmd)) {
            toast.showToast(getString(R.string.change_photo_success));
        }
    }

    /**
     * Decodes a content Uri in two passes: the first reads only the dimensions, the second decodes
     * with a sample size chosen from them. It returns null when the Uri cannot be opened or
     * decoded.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        Console.d(TAG,"uri = " + uri.toString());
        Bitmap bitmap = null;
        ContentResolver cr = getContentResolver();
        try {
            // 先只读取尺寸，再按比例采样解码
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are returned; the bitmap is overwritten by the second decode.
            bitmap = decodeStream(cr, uri, op);
            int width = op.outWidth;
            int height = op.outHeight;
            int size = 1;
            Console.d(TAG,"bitmap size = " + width + "," + height);
            // Only the width enters the ratio. With AVATAR_NORMAL_SIZE at 1200px, a 4000x3000
            // image gives round(3.33) = 3, while a 1000x5000 image gives round(0.83) = 1 and is
            // decoded at full size.
            if (width > AVATAR_NORMAL_SIZE || height > AVATAR_NORMAL_SIZE) {
                size = Math.round((float)width/AVATAR_NORMAL_SIZE);
            }
            op.inJustDecodeBounds = false;
            op.inSampleSize = size;
            // Each pass opens a new stream through decodeStream, because the first pass has
            // already consumed its stream.
            bitmap = decodeStream(cr, uri, op);
        } catch (FileNotFoundException e) {
            Console.printStackTrace(e);
        }
        return bitmap;
    }

    /**
     * Opens the Uri, decodes it with the given options, and closes the stream in finally even if
     * decoding throws. A close failure is only logged; a missing file propagates as
     * FileNotFoundException.
     */
    private Bitmap decodeStream(ContentResolver cr, Uri uri, BitmapFactory.Options op)
            throws FileNotFoundException {
        InputStream in = cr.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, op);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Console.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Spinner indices shared by the lookup in changeCityAdd, both spinner listeners and the
     * confirm button. They persist between openings, and a province position of 0 also means no
     * stored province has been looked up yet.
     */
    private int provincePositon = 0;
    private int cityPositon = 0;

    /**
     * Shows a two-spinner province and city dialog. Only the confirm button writes the choice into
     * txtLocal and mAccount; the spinners just move the shared positions.
     */
    private void changeCityAdd() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vipView = layoutInflater.inflate(R.layout.person_city, null);
        // The stored province and city are searched for only while provincePositon is 0. A
        // province that matches no entry leaves it at 0, so the search runs again on the next
        // opening.
        if (!"".equals(mAccount.province)  && provincePositon == 0) {
            int length = CityAddress.Province.length;
            for (int i = 0; i < length; i++) {
                if (mAccount.province
                        .equals(CityAddress.Province[i])) {
                    provincePositon = i;
                    break;
                }
            }

            // A city is looked up only after a province has matched, because CityAddress.city is
            // indexed by province position.
            if (provincePositon != 0) {
                int len = CityAddress.city[provincePositon]
                        .length;
                for (int i = 0; i < len; i++) {
                    if (mAccount.city != null && mAccount.city
                            .equals(CityAddress.city[provincePositon][i])) {
                        cityPositon = i;
                        break;
                    }
                }
            }
        }
        final Spinner spinner1 = (Spinner) vipView.findViewById(R.id.spinner1);
        final Spinner spinner2 = (Spinner) vipView.findViewById(R.id.spinner2);

        adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, CityAddress.Province);
        spinner1.setAdapter(adapter1);
        // Selections are restored from the shared positions, so reopening the dialog after a
        // cancel starts from the last spinner choice even though mAccount was not changed.
        spinner1.setSelection(provincePositon);
        adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                CityAddress.city[provincePositon]);
        spinner2.setAdapter(adapter2);
        spinner2.setSelection(cityPositon);
        // Changing the province swaps in that province's city list and keeps the city index only
        // if it still fits.
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int i, long l) {
                provincePositon = i;
                adapter2 = new ArrayAdapter<String>(
                        PersonalInformationActivity.this,
                        android.R.layout.simple_spinner_item,
                        CityAddress.city[provincePositon]);
                spinner2.setAdapter(adapter2);
                // A city index past the end of the new list resets to 0. For example, index 12
                // with a province of 10 cities falls back to the first city.
                if (cityPositon >
                        CityAddress.city[provincePositon].length - 1) {
                    cityPositon = 0;
                }
                spinner2.setSelection(cityPositon);
            }
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int i, long l) {
                cityPositon = i;
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Confirm reads both shared positions into the label and mAccount; cancel only closes the
        // dialog and leaves mAccount as it was.
        new AlertDialog.Builder(this)
                .setView(vipView)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                txtLocal.setText(CityAddress.Province[provincePositon]+ " " + CityAddress.city[provincePositon][cityPositon]);
                                mAccount.province = CityAddress.Province[provincePositon];
                                mAccount.city = CityAddress.city[provincePositon][cityPositon];
                            }
                        }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Dismisses any showing progress dialog and unregisters from EventBus, so no further commands
     * reach this activity.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Console.d(TAG, "onDestroy");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Created on the main thread, so worker threads post message codes here and all view updates
     * run on the UI thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 12: // 获取账户信息失败
                    stopLoadingChecker();
                    viewWaiting.setVisibility(View.GONE);
                    viewErrorInfo.setVisibility(View.VISIBLE);
                    break;
                // Receives the loaded Account in msg.obj. mAccount must be assigned before init()
                // runs, and stopLoading then ends the waiting view and the timeout thread.
                case 11: // 获取账户信息成功
                    scrollview.setVisibility(View.VISIBLE);
                    tvSubmit.setEnabled(true);
                    mAccount = (Account) msg.obj;
                    init();
                    stopLoading();
                    break;
                // Copies the saved nickname into the application's account and preferences under
                // "key_nickname", and sets the flag that makes back navigation return 3009.
                case 16: // 信息保存成功
                    isSaveSuccessful = true;
                    ((RalreBexApplication) PersonalInformationActivity.this
                            .getApplication()).account.nickName = mAccount.nickName;
                    PreferenceUtil
                            .getInstance(PersonalInformationActivity.this)
                            .putString(
                                    "key_nickname",
                                    mAccount.nickName);
                    progressDialog.dismiss();
                    toast.showToast("信息保存成功");
                    break;

                case 15: // 信息保存失败

                    progressDialog.dismiss();
                    toast.showToast("信息保存失败");
                    break;
                // Sent by startLoading: shows the waiting view and starts a 20000 ms timeout. If
                // the fetch has not succeeded by then, the checker posts 2 and then 12.
                case 1: // 开始加载
                    viewErrorInfo.setVisibility(View.GONE);
                    viewWaiting.setVisibility(View.VISIBLE);
                    startLoadingChecker(20000);
                    break;

                // Sent by stopLoading, including from the checker itself: interrupts a running
                // checker so its timeout never posts 12, and hides the waiting view.
                case 2: // 结束加载
                    stopLoadingChecker();
                    viewWaiting.setVisibility(View.GONE);
                    break;
                // After a successful unbind the mobile becomes an empty string, so showBindPhone
                // shows the bind row again.
                case 317: // 解绑成功
                    mAccount.mobile = "";
                    txtPhone.setText(mAccount.mobile);
                    showBindPhone();
                    toast.showToast("解绑成功");
                    break;
                case 318: // 解绑失败
                    toast.showToast("解绑失败");
                    break;
                case 235: // 隐藏更换头像提示
                    mChangePortraitText.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Retries the account fetch when the error view is tapped, restarting the waiting view and
     * timeout through startLoading.
     */
    class ErrorInfoListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            startLoading();
            mGetAccountRunnable = new Thread(new GetAccountRunnable(PersonalInformationActivity.this, handler, ((RalreBexApplication) PersonalInformationActivity.this
                    .getApplication()).account.userId));
            mGetAccountRunnable.start();
            // The tapped view is the error view itself, hidden so it does not cover the waiting
            // view during the retry.
            v.setVisibility(View.GONE);
        }
    }

    protected void showErrorInfo() {
        handler.sendEmptyMessage(40);
    }

    protected void hideErrorInfo() {
        handler.sendEmptyMessage(41);
    }

    protected void startLoading() {
        handler.sendEmptyMessage(1);
    }

    protected void stopLoading() {
        handler.sendEmptyMessage(2);
    }

    /**
     * Sleeps on its own thread for the given time, then posts 2 and 12 so the error view replaces
     * the waiting view. If it is interrupted, it posts only 2.
     */
    private void startLoadingChecker(final long time) {
        // 超时后仍未加载完成则显示加载失败
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(time);
                    stopLoading();
                    Message msg = new Message();
                    msg.what = 12;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    stopLoading();
                }
            }
        };
        // Only one checker runs at a time. A call while one is alive does not reset its timer, so
        // the first deadline still applies.
        if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
            loadingCheckerThread = new Thread(runnable);
            loadingCheckerThread.start();
        }
    }

    /**
     * Interrupting makes the sleep throw InterruptedException, so the checker ends without posting
     * the failure message 12.
     */
    private void stopLoadingChecker() {
        if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
            loadingCheckerThread.interrupt();
        }
    }

    /**
     * Like the back icon, system back returns 3009 only when a save has succeeded in this session.
     */
    @Override
    public void onBackPressed() {
        if (isSaveSuccessful) {
            setResult(3009);
        }
        super.onBackPressed();
    }
}
