/*
 * Shows the signed-in user's profile from the shared GloableParams.userSimpleInfo object (avatar,
 * nickname, signature, region, gender and account email) and lets the user edit each field.
 * Tapping a row opens an editor screen for a result, and onActivityResult writes the returned
 * value into the shared user object, refreshes the row and broadcasts the change. A region change
 * is posted to the server first, and the label is applied only when the response status is true.
 * For the avatar, a popup offers the album or the camera; both write into one temp file in the
 * cache directory, and a camera shot goes through the crop screen before upload. The upload runs
 * in an AsyncTask whose listener posts messages to myHandler, and stopTask cancels both background
 * tasks.
 */
package com.selbemex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selbemex.GloableParams;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.RegionItem;
import com.selbemex.pbean.User;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.BroadcastUtils;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.ImageUploader;
import com.selbemex.util.LogUtil;
import com.selbemex.util.StorageUtils;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.io.File;
import java.util.HashMap;

/**
 * 用户信息
 */
public class ActivityEditUserInfo extends BaseActivity {
    private static String TAG = "ActivityEditUserInfo";
    private ImageView iv_back, iv_next;
    private RelativeLayout rl_header;
    private RelativeLayout rl_nickName;
    private RelativeLayout rl_address, rl_signature, rl_gender;
    private SmartImageView siv_userHeader;
    private TextView tv_userName;
    private TextView tv_userAddress;
    private TextView tv_userSignature;
    private TextView tv_userGender, tv_userinfo_account, top_title;
    private Intent intent;
    /**
     * Request codes for the editor screens; the region picker uses the literal 101 instead. All of
     * them differ from the IMAGE_* codes, so the switch in onActivityResult can tell every result
     * apart.
     */
    private final int REQUEST_CODE_NICKNAME = 0;
    private final int REQUEST_CODE_BRIEF = 1;
    private final int REQUEST_CODE_HEADER = 2;
    private final int REQUEST_CODE_GENDER = 3;
    private PopupWindow mPopupWindow;
    private boolean isGuidance;// 是否为新手引导
    /**
     * Used as the single target for camera output, album output, crop input and output, and the
     * upload source. It stays null until initData runs.
     */
    public File sdcardTempFile = null;
    private static final String TEMP_FILE = "tempFile";
    /**
     * Request codes for the photo flows, kept apart from the message codes that myHandler switches
     * on.
     */
    private final int IMAGE_CAMERA = 1001;
    private final int IMAGE_ALBUM = 1002;
    private final int IMAGE_CROP = 1003;
    private final int HEADER_UPLOAD_SUCCESS = 1004;
    private final int HEADER_UPLOAD_FIAL = 1005;
    /**
     * Held in a field so stopTask can cancel it when the screen stops.
     */
    private AsyncTask<Void, Void, Void> uploadHeaderTask = null;
    private Context mContext;
    /**
     * Region-save request, also cancelled by stopTask.
     */
    private MyHttpTask<String, Boolean> runningTask;

    @Override
    protected void mySetContentView() {
        setContentView(R.layout.crafter_userinfo);
    }

    @Override
    protected void initData() {
        // Fills every row from the shared user object, so the views bound in initView must exist
        // before this runs.
        siv_userHeader.setImageUrl(GloableParams.userSimpleInfo.getFace_pic(), ImageLoaderUtil.getCircleHeaderOption(100));
        tv_userName.setText(GloableParams.userSimpleInfo.getUsername());
        // The signature view is set only for a non-empty value, so the text from the layout stays
        // when none is stored.
        if (!TextUtils.isEmpty(GloableParams.userSimpleInfo.getDes())) {
            tv_userSignature.setText(GloableParams.userSimpleInfo.getDes());
        }
        tv_userAddress.setText(GloableParams.userSimpleInfo.getRegion_name());
        tv_userinfo_account.setText(GloableParams.userSimpleInfo.getEmail());
        // 判断性别,并显示
        if (GloableParams.userSimpleInfo != null && GloableParams.userSimpleInfo.getGender() != null
                && !"".equals(GloableParams.userSimpleInfo.getGender())) {
            // A stored "0" shows the female label and "1" the male label; any other number leaves
            // the gender view unchanged.
            switch (Integer.parseInt(GloableParams.userSimpleInfo.getGender())) {
                case 0:
                    tv_userGender.setText(R.string.gender_female);
                    break;
                case 1:
                    tv_userGender.setText(R.string.gender_male);
                    break;
                default:
                    break;
            }
        }

        // The path is the same on every run, so each new photo overwrites the previous one.
        sdcardTempFile = new File(StorageUtils.getCacheDirectory(this), TEMP_FILE);
        mContext = this;
    }

    @Override
    protected void initTitleView() {
        // 获取是否新手引导指令
        isGuidance = getIntent().getBooleanExtra("isGuidance", false);
        // In new-user guidance the back arrow is hidden and a next arrow is shown; otherwise the
        // reverse. Both branches bind iv_back and iv_next, because setListener attaches click
        // listeners to both.
        if (isGuidance) {
            iv_back = (ImageView) findViewById(R.id.top_image_left);
            iv_back.setVisibility(View.INVISIBLE);
            iv_next = (ImageView) findViewById(R.id.top_image_right);
            iv_next.setVisibility(View.VISIBLE);
            iv_next.setImageResource(R.drawable.crafter_nextarrow_selector);
        } else {
            iv_next = (ImageView) findViewById(R.id.top_image_right);
            iv_next.setVisibility(View.INVISIBLE);
            iv_back = (ImageView) findViewById(R.id.top_image_left);
            iv_back.setVisibility(View.VISIBLE);
        }
        top_title = (TextView) findViewById(R.id.tv_top_common_title);
        top_title.setText(R.string.personal_information);
    }

    @Override
    protected void initView() {
        // Also bound in initTitleView to the same id, so either order of the two calls leaves it
        // set.
        iv_back = (ImageView) findViewById(R.id.top_image_left);
        rl_header = (RelativeLayout) findViewById(R.id.rl_userinfo_header);
        // Each value view is looked up inside its own row container.
        siv_userHeader = (SmartImageView) rl_header.findViewById(R.id.siv_userinfo_header);

        rl_nickName = (RelativeLayout) findViewById(R.id.rl_userinfo_nickname);
        tv_userName = (TextView) rl_nickName.findViewById(R.id.tv_userinfo_nickname);

        rl_address = (RelativeLayout) findViewById(R.id.rl_userinfo_area);
        tv_userAddress = (TextView) rl_address.findViewById(R.id.tv_userinfo_area);

        rl_signature = (RelativeLayout) findViewById(R.id.rl_userinfo_signature);
        tv_userSignature = (TextView) rl_signature.findViewById(R.id.tv_userinfo_personalized_signature);

        rl_gender = (RelativeLayout) findViewById(R.id.rl_userinfo_gender);
        tv_userGender = (TextView) rl_gender.findViewById(R.id.tv_userinfo_gender);

        tv_userinfo_account = (TextView) findViewById(R.id.tv_userinfo_account);
    }

    @Override
    protected void layout() {

    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        rl_header.setOnClickListener(this);
        rl_nickName.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_gender.setOnClickListener(this);
        rl_signature.setOnClickListener(this);
        iv_next.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_image_left:
                finish();
                break;
            case R.id.top_image_right:
                // Next closes the screen only when the trimmed nickname is non-empty; a name of
                // only spaces keeps the screen open and shows a toast.
                String userNickName = tv_userName.getText().toString().trim();
                if (userNickName != null && !"".equals(userNickName)) {
                    finish();
                } else {
                    Utils.showToastReal(context, "必须填写昵称", 0);
                }
                break;
            case R.id.rl_userinfo_header:
                showPopWindow();
                break;
            case R.id.rl_userinfo_nickname:
                intent = new Intent(context, ActivityEditUNickName.class);
                intent.putExtra("username", GloableParams.userSimpleInfo.getUsername());
                ActivityHandover.startActivityForResult(this, intent, REQUEST_CODE_NICKNAME);
                break;
            case R.id.rl_userinfo_gender:
                intent = new Intent(context, ActivitySettingEditGender.class);
                // Falls back to 0 when the stored gender is null or not a number, because the
                // parse exception is swallowed.
                int theGender = 0;
                try {
                    theGender = Integer.parseInt(GloableParams.userSimpleInfo.getGender());
                } catch (Exception e) {
                }
                intent.putExtra("gender", theGender);
                ActivityHandover.startActivityForResult(this, intent, REQUEST_CODE_GENDER);
                break;
            case R.id.rl_userinfo_area:
                intent = new Intent(context, ActivitySettingRegionCountry.class);
                // The literal 101 must stay equal to the case in onActivityResult that reads the
                // picked region.
                ActivityHandover.startActivityForResult(this, intent, 101);
                break;
            case R.id.rl_userinfo_signature:
                intent = new Intent(context, ActivityEditUSignature.class);
                // The key "signatrue" must match the key read back from the editor's result in
                // onActivityResult.
                intent.putExtra("signatrue", GloableParams.userSimpleInfo.getDes());
                ActivityHandover.startActivityForResult(this, intent, REQUEST_CODE_BRIEF);
                break;
            default:
                break;
        }
    }

    @Override
    protected void stopTask() {
        // Each task is cancelled and its field cleared, so a later stop does not cancel it twice.
        if (uploadHeaderTask != null) {
            uploadHeaderTask.cancel(true);
            uploadHeaderTask = null;
        }
        if (runningTask != null) {
            runningTask.cancel(true);
            runningTask = null;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are applied, so an editor closed without saving changes nothing;
        // the superclass is called in every case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_BRIEF:
                    String signature = data.getStringExtra("signatrue");
                    GloableParams.userSimpleInfo.setDes(signature);
                    // A null or empty signature is still stored, but the view shows the
                    // placeholder text instead of a blank.
                    if (!TextUtils.isEmpty(signature)) {
                        tv_userSignature.setText(signature);
                    } else {
                        tv_userSignature.setText("未填写");
                    }
                    BroadcastUtils.sendUpdateUserInfoBroad(context, GloableParams.userSimpleInfo, false);
                    break;
                case REQUEST_CODE_GENDER:
                    int currentGender = 0;
                    try {
                        currentGender = Integer.parseInt(GloableParams.userSimpleInfo.getGender());
                    } catch (Exception e) {
                        // 性别未设置时使用默认值
                    }
                    // Without a "gender" extra, the current value is kept; a number other than 0
                    // or 1 is stored, but the label is left as it was.
                    int gender = data.getIntExtra("gender", currentGender);
                    GloableParams.userSimpleInfo.setGender("" + gender);
                    if (gender == 0) {
                        tv_userGender.setText(R.string.gender_female);
                    } else if (gender == 1) {
                        tv_userGender.setText(R.string.gender_male);
                    }
                    BroadcastUtils.sendUpdateUserInfoBroad(context, GloableParams.userSimpleInfo, false);
                    break;
                case REQUEST_CODE_NICKNAME:
                    String name = data.getStringExtra("username");
                    tv_userName.setText(name);
                    GloableParams.userSimpleInfo.setUsername(name);
                    BroadcastUtils.sendUpdateUserInfoBroad(context, GloableParams.userSimpleInfo, false);
                    break;
                case 101:
                    // The picker returns up to three levels; country is dereferenced without a
                    // check, while province and city may be null.
                    RegionItem country = (RegionItem) data.getSerializableExtra("country");
                    RegionItem province = (RegionItem) data.getSerializableExtra("province");
                    RegionItem city = (RegionItem) data.getSerializableExtra("city");
                    String region_id = "";
                    String tmpRegionId = country.getRegion_id();
                    // -1 marks a country id that did not parse; in that case nothing is sent and
                    // the row is not changed.
                    int theRegion_id = -1;
                    try {
                        theRegion_id = Integer.parseInt(tmpRegionId);
                    } catch (Exception e) {
                    }
                    if (-1 != theRegion_id) {
                        // For country id 480, the label leaves out the country name and is the
                        // province, or province plus city. For every other country, the country
                        // name leads.
                        if (theRegion_id == 480) {
                            // 如果市信息为空
                            if (city == null && province != null) {
                                region = province.getRegion_name();
                                region_id = province.getRegion_id();
                            } else {
                                // Reached when a city is present; region_id is always the id of
                                // the most specific level that was picked.
                                region = province.getRegion_name() + " " + city.getRegion_name();
                                region_id = city.getRegion_id();
                            }
                        } else {
                            // 如果市信息为空
                            if (city == null && province != null) {
                                region = country.getRegion_name() + " " + province.getRegion_name();
                                region_id = province.getRegion_id();
                            } else if (province == null) {
                                region = country.getRegion_name();
                                region_id = country.getRegion_id();
                            } else {
                                // Example: country A, province B, city C gives the label "A B C"
                                // and sends C's id.
                                region = country.getRegion_name() + " " + province.getRegion_name() + " "
                                        + city.getRegion_name();
                                region_id = city.getRegion_id();
                            }
                        }
                        // The label is kept in the region field rather than applied here, so
                        // onPostExecute can show it only after the server accepts it.
                        HashMap<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("region_id", region_id);
                        paramMap.put("region_name", region);
                        AsynFillData("http://www.handcraft.example/index.php?m=Mobq_member&a=saveregion", paramMap);
                    }
                    break;
                // A camera shot is sent to the crop screen, which writes back into the same temp
                // file and returns IMAGE_CROP.
                case IMAGE_CAMERA:
                    if (sdcardTempFile.exists()) {
                        cropPhoto();
                    }
                    break;
                case IMAGE_ALBUM:
                // The album intent already asks for a cropped 320x320 output, so its result goes
                // straight to upload like a crop result. Existence of the temp file is the only
                // check, since the data Intent is not read.
                case IMAGE_CROP:
                    if (sdcardTempFile.exists()) {
                        // The dialog is closed by myHandler on both the success and the failure
                        // message.
                        PromptManager.showProgressDialog(mContext, "正在上传头像...", null);
                        AsynUpSingle(sdcardTempFile.getAbsolutePath(), "http://www.handcraft.example/index.php?m=Mobq_member&a=upload");
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there. This lets the upload listener, which runs in the background, update views through
     * messages.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HEADER_UPLOAD_SUCCESS:
                    PromptManager.closeProgressDialog();
                    User user = GloableParams.userSimpleInfo;
                    if (user != null) {
                        // The temp file has the same URL on every upload, so its loader entry is
                        // deleted before the header view is pointed at it again.
                        ImageLoaderUtil.deleteImage("file://" + sdcardTempFile.getAbsolutePath(), context);
                        BroadcastUtils.sendUpdateUserInfoBroad(context, user, false);
                        siv_userHeader.setImageUrl("file://" + sdcardTempFile.getAbsolutePath(), ImageLoaderUtil.getCircleHeaderOption(100));
                        // Shows the server message that the listener put in msg.obj.
                        Utils.showToastReal(mContext, (String) msg.obj, 0);
                    }
                    break;
                case HEADER_UPLOAD_FIAL:
                    PromptManager.closeProgressDialog();
                    Utils.showToastReal(context, "出错了亲~", 0);
                    LogUtil.i(TAG, "发生了错误");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 上传图片
     */
    private void AsynUpSingle(final String imagePath, final String url) {
        // doInBackground only starts the upload and returns null; the outcome reaches the UI only
        // through the listener's messages to myHandler.
        uploadHeaderTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ImageUploader imageUploader = ImageUploader.getInstance();
                imageUploader.uploadUserHeader(imagePath, url, new ImageUploader.UploadListener() {
                    @Override
                    public int onUploadResult(String result, int index) {
                        LogUtil.i(TAG, "上传图片得到服务器响应" + result);
                        // A response that parses and has a true status posts the success message.
                        // Any other response posts the failure message. Network failures reach
                        // onUploadError instead.
                        if (result != null) {
                            CommonResp commonResp = JSON.parseObject(result, CommonResp.class);
                            if (commonResp != null && commonResp.isStatus()) {
                                // On success, the image cached for the old face_pic URL is
                                // removed; face_pic itself is not changed here.
                                ImageLoaderUtil.deleteImage(GloableParams.userSimpleInfo.getFace_pic(), context);
                                Message msg = myHandler.obtainMessage();
                                msg.what = HEADER_UPLOAD_SUCCESS;
                                msg.obj = commonResp.getMsg();
                                myHandler.sendMessage(msg);
                                LogUtil.i(TAG, "上传图片得到服务器响应发送handler消息" + result);
                                return 0;
                            }
                        }
                        // Reached for a null result, a null parse result or a false status, and
                        // all of these show the same error toast.
                        myHandler.sendEmptyMessage(HEADER_UPLOAD_FIAL);
                        return 0;
                    }

                    @Override
                    public void onUpadteProgress(double percent) {
                    }

                    @Override
                    public void onUploadError(String imagePath, int index) {
                        myHandler.sendEmptyMessage(HEADER_UPLOAD_FIAL);
                    }

                    @Override
                    public void onCompleted(int finishNumber) {
                    }
                });
                return null;
            }
        };
        uploadHeaderTask.execute();
    }

    @SuppressWarnings("deprecation")
    public void showPopWindow() {
        // The popup and its listeners are built only on the first call and then reused. The button
        // listeners read mPopupWindow, which is already set when they run.
        if (mPopupWindow == null) {
            View popupView = LayoutInflater.from(context).inflate(
                    R.layout.crafter_cguide_steps_selectdialog, null);
            // Full window width and half of it as height; the last argument makes the popup
            // focusable.
            mPopupWindow = new PopupWindow(popupView, winWidth, winWidth * 1 / 2, true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            // A background drawable, even an empty one, is set so that outside touches can dismiss
            // the popup.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            mPopupWindow.setAnimationStyle(R.style.crafter_cguide_pop);
            popupView.setFocusableInTouchMode(true);

            Button bt_gallery = (Button) popupView.findViewById(R.id.bt_cguide_gallery);
            Button bt_camera = (Button) popupView.findViewById(R.id.bt_cguide_camera);
            Button bt_cancle = (Button) popupView.findViewById(R.id.bt_cguide_cancle);

            bt_gallery.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    getPhotoFromLocalAlbum();
                }
            });
            bt_camera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    getPhotoFromCamera();
                }
            });
            bt_cancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });
            mPopupWindow.update();
        }
        // 设置显示位置
        mPopupWindow.showAtLocation(top_title, Gravity.BOTTOM, 0, 0);
    }

    // 本地上传
    public void getPhotoFromLocalAlbum() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Asks the picker to crop to a 1:1, 320x320 image and write it into the temp file that the
        // IMAGE_ALBUM case checks.
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
        i.putExtra("crop", "true");
        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);
        i.putExtra("outputX", 320);
        i.putExtra("outputY", 320);
        startActivityForResult(i, IMAGE_ALBUM);
    }

    // 拍照上传
    public void getPhotoFromCamera() {
        // 跳转到调用系统相机
        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
        // The camera writes the full photo into the temp file; onActivityResult checks that file,
        // not the returned Intent.
        startActivityForResult(cameraintent, IMAGE_CAMERA);
    }

    // 剪切图片
    private void cropPhoto() {
        // Reads and writes the same temp file, with a square frame and a 320x320 output, then
        // returns IMAGE_CROP for the upload.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(sdcardTempFile), "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后图片大小
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
        startActivityForResult(intent, IMAGE_CROP);// 发送一个请求，并回调
    }

    /**
     * Holds the region label built in onActivityResult until the save request confirms it in
     * onPostExecute.
     */
    private String region;

    /**
     * AsyncTask 异步填充数据
     */
    private void AsynFillData(final String url, final HashMap<String, String> paramMap) {
        runningTask = new MyHttpTask<String, Boolean>() {
            private UserEngine userEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                // The engine is kept in a field so onPostExecute can read the response parsed
                // during the request.
                userEngine = BeanFactory.getImpl(UserEngine.class);
                return userEngine.requestUser(url, paramMap);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A false result or a null response shows "修改失败". A parsed response shows its own
                // message, and only a true status applies the new region to the shared user and
                // the row.
                if (result) {
                    CommonResp commonResp = userEngine.getUserInfoUpdateResp();
                    if (commonResp != null) {
                        if (commonResp.isStatus()) {
                            GloableParams.userSimpleInfo.setRegion_name(region);
                            tv_userAddress.setText(region);
                            BroadcastUtils.sendUpdateUserInfoBroad(context, GloableParams.userSimpleInfo, false);
                        }
                        Utils.showToastReal(ActivityEditUserInfo.this, commonResp.getMsg(), Toast.LENGTH_LONG);
                    } else {
                        Utils.showToastReal(ActivityEditUserInfo.this, "修改失败", Toast.LENGTH_LONG);
                    }
                } else {
                    Utils.showToastReal(ActivityEditUserInfo.this, "修改失败", Toast.LENGTH_LONG);
                }
                PromptManager.closeProgressDialog();
                super.onPostExecute(result);
            }


        };
        // The URL passed here is unused by doInBackground, which uses the captured url parameter
        // instead.
        runningTask.executeProxy(url);
    }

}
