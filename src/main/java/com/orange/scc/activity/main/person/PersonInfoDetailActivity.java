/*
 * Lets the signed-in user edit profile fields and replace the avatar, keeping the values in
 * SharedPreferences through SPUtils and sending them to the server. init reads the stored values,
 * and initData shows them as hints, displays the avatar and calls initPic. initPic takes a newly
 * chosen picture path from the static Bimp.drr list, scales it and uploads it through
 * submitAvator. A camera shot reaches Bimp.drr through photo and onActivityResult, and Bimp.drr is
 * read again on every resume. saveUserInfo checks the edited fields and posts them with the
 * current avatar path; only a "true" reply writes them back to storage.
 */
package com.orange.scc.activity.main.person;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.CircularImage;
import com.orange.android.view.HandyTextView;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.common.pic.Bimp;
import com.orange.scc.activity.common.pic.FileUtils;
import com.orange.scc.activity.common.pic.ImageGridActivity;
import com.orange.scc.activity.common.pic.PicActivity;
import com.orange.scc.entity.CommentPicInfo;
import com.orange.scc.entity.ResultJson;
import com.orange.scc.entity.UploadPic;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息详情
 */
public class PersonInfoDetailActivity extends BaseActivity {

    /**
     * Picture limit given to ImageGridActivity.maxPicCount in initData; initPic only ever takes
     * index 0 of the selection.
     */
    public static final int MAX_IMGS = 1;

    private HeaderNewLayout mHeaderLayout;
    private ScrollView sv_person_info_detail;

    private CircularImage cimg_avator;
    private EditText et_mobile,et_email, et_account,et_profile,et_qq,et_wx;
    private HandyTextView htv_domain;

    private String  avator;
    private String mobile, account, domain, profile,email,qq,wx;
    
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * The gray avatar drawable is shown for an empty URI or a failed load. Images are cached in
     * memory and on disk, and EXIF orientation is respected. A corner radius of 0 leaves the
     * bitmap corners square.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_person_avator_gray)
            .showImageOnFail(R.drawable.ic_person_avator_gray)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(0))
            .build();
    
    
    /**
     * Request code for the camera intent started in photo; onActivityResult acts only when this
     * code comes back with RESULT_OK.
     */
    private final static int TAKE_PICTURE = 0;
    
    private Bimp infoPic = new Bimp();
    /**
     * Bimp.drr and Bimp.bmp are static and may still hold entries from another screen. Clearing
     * them before init keeps initPic from uploading a stale entry as the new avatar.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_detail);
        
        Bimp.drr.clear();
        Bimp.bmp.clear();
        
        initViews();
        initEvents();
        
        init();
    }

    @Override
    protected void initViews() {
        mHeaderLayout = (HeaderNewLayout) findViewById(R.id.person_info_detail_header);
        mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE_RIGHT);
        mHeaderLayout.setLeftBtnText("返回");
        mHeaderLayout.setDefaultTitle("完善资料");
        mHeaderLayout.setRightBtnText("保存");
        mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
        
        sv_person_info_detail = (ScrollView)findViewById(R.id.person_info_detail_sv);
        et_mobile = (EditText)findViewById(R.id.person_info_detail_name_tv);
        et_email = (EditText)findViewById(R.id.person_info_detail_email_et);
        et_account = (EditText)findViewById(R.id.person_info_detail_account_et);
        et_profile = (EditText)findViewById(R.id.person_info_detail_profile_et);
        et_qq = (EditText)findViewById(R.id.person_info_detail_qq_et);
        et_wx = (EditText)findViewById(R.id.person_info_detail_wx_et);
        htv_domain = (HandyTextView)findViewById(R.id.person_info_detail_domain_htv);
        cimg_avator = (CircularImage)findViewById(R.id.person_info_detail_cimg);
    }

    @Override
    protected void initEvents() {
        mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        mHeaderLayout.setOnRightButtonClickListener(new HeaderNewLayout.onRightButtonClickListener() {
            @Override
            public void onClick() {
                saveUserInfo();
            }
        });
        // Opens PersonDomainActivity. The label is read again from key_user_label by the init call
        // in onResume, so a value stored there appears when this screen comes back.
        htv_domain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(PersonDomainActivity.class);
            }
        });
        // The PopupWindows constructor shows itself, anchored to the scroll view, so no show call
        // is needed here.
        cimg_avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PopupWindows(PersonInfoDetailActivity.this, sv_person_info_detail);
            }
        });
    }

    /**
     * Reloads every profile value from SharedPreferences on each create and resume. This replaces
     * values that saveUserInfo merged from the boxes but that were never stored. Typed text stays
     * in the boxes, because initData sets only hints.
     */
    protected void init(){
        sv_person_info_detail.fullScroll(ScrollView.FOCUS_UP);
        mobile = SPUtils.getInfoSP(getApplicationContext(),
                "key_user_mobile");
        account = SPUtils.getInfoSP(getApplicationContext(),
                "key_user_t_name");
        domain = SPUtils.getInfoSP(getApplicationContext(),
                "key_user_label");
        profile = SPUtils.getInfoSP(getApplicationContext(),
                "key_user_profile");
        email = SPUtils.getInfoSP(getApplicationContext(),
                "key_user_email");
        qq = SPUtils.getInfoSP(getApplicationContext(),
                "key_user_qq");
        wx = SPUtils.getInfoSP(getApplicationContext(),
                "key_user_wx");
        profile = SPUtils.getInfoSP(getApplicationContext(),
                "key_user_profile");
        avator = SPUtils.getInfoSP(getApplicationContext(),
                "key_user_avatar");
        
        
        
        initData();
    }
    
    /**
     * Stored values go in as hints, not text, so an untouched box reads as empty and saveUserInfo
     * falls back to the stored value. A stored mobile that fails matchPhone is not shown; the
     * prompt hint appears instead.
     */
    private void initData(){
        if(StringUtil.matchPhone(mobile)){
            et_mobile.setHint(mobile);
        }else{
            et_mobile.setHint("请输入手机号");
        }

        if(StringUtil.isNotEmptyString(account)){
            et_account.setHint(account);
        }

        if(StringUtil.isNotEmptyString(profile)){
            et_profile.setHint(profile);
        }

        if(StringUtil.isNotEmptyString(qq)){
            et_qq.setHint(qq);
        }
        
        if(StringUtil.isNotEmptyString(wx)){
            et_wx.setHint(wx);
        }
        
        if(StringUtil.isNotEmptyString(email)){
            et_email.setHint(email);
        }
        htv_domain.setText(domain);
        
        // Static picker settings, reapplied on every resume with the one-picture limit.
        ImageGridActivity.isCanChange = false;
        ImageGridActivity.maxPicCount = MAX_IMGS;
        
        // Shows the stored avatar first; initPic may then replace avator with a new local path and
        // start an upload.
        updateAvator(avator);
        initPic();
    }

    /**
     * 保存用户信息
     */
    private void saveUserInfo() {
        // A typed value replaces the stored one only if it is non-empty and, for mobile and email,
        // passes its format check. A bad value shows a toast, focuses that box and ends the save
        // before anything is sent. An empty box never clears a value; the stored value is sent
        // again.
        if(StringUtil.isNotEmptyString(et_mobile.getText().toString())){
            if(!StringUtil.matchPhone(et_mobile.getText().toString())) {
                showCustomToast( "手机号码格式错误,请确认");
                et_mobile.requestFocus();
                return;
            }else{
                mobile = et_mobile.getText().toString();
            }
        }
        
        if(StringUtil.isNotEmptyString(et_email.getText().toString())){
            if(!StringUtil.matchEmail(et_email.getText().toString())) {
                showCustomToast( "邮箱格式错误,请确认");
                et_email.requestFocus();
                return;
            }else{
                email = et_email.getText().toString();
            }
        }
        
        if(StringUtil.isNotEmptyString(et_qq.getText().toString())){
            qq = et_qq.getText().toString();
        }
        
        if(StringUtil.isNotEmptyString(et_wx.getText().toString())){
            wx = et_wx.getText().toString();
        }
        
        if(StringUtil.isNotEmptyString(et_account.getText().toString())){
            account = et_account.getText().toString();
        }

        if(StringUtil.isNotEmptyString(et_profile.getText().toString())){
            profile = et_profile.getText().toString();
        }

        // Only non-empty values are added, so a field that was never filled is left out of the
        // request rather than sent blank.
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("method", "updateInfo");
        if(StringUtil.isNotEmptyString(account)){
            mRequestParams.put("userName",account);
        }
        if(StringUtil.isNotEmptyString(mobile)){
            mRequestParams.put("mobile",mobile);    
        }
        if(StringUtil.isNotEmptyString(qq)){
            mRequestParams.put("qq",qq);
        }
        if(StringUtil.isNotEmptyString(wx)){
            mRequestParams.put("wx",wx);
        }
        if(StringUtil.isNotEmptyString(email)){
            mRequestParams.put("email",email);
        }
        
        // domains is always sent, taken from the label text that init filled from key_user_label.
        mRequestParams.put("domains",htv_domain.getText().toString());
        if(StringUtil.isNotEmptyString(profile)){
            mRequestParams.put("profile", profile);    
        }
        
        // avator is whatever updateAvator last set or submitAvator restored; while an upload is
        // still running it can be the local file path set by initPic.
        mRequestParams.put("avator",avator);    
        mRequestParams.put("userId", SPUtils.getInfoSP(getApplicationContext(),"key_user_id"));

        HttpUtil.post("http://www.app-host.example/orange/cas/app.do", mRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (StringUtil.isNotEmptyString(content)) {
                    // The reply body is plain text. Boolean.valueOf is true only for "true" in any
                    // letter case, so a body such as "1" or a JSON object counts as failure and
                    // nothing is stored.
                    if(Boolean.valueOf(content)){
                        showCustomToast("完善个人信息成功");
                        
                        // Stored values change only after the server accepts them, so after a
                        // failed save the next init shows the old profile again.
                        SPUtils.setInfoSP(getApplicationContext(),
                                "key_user_mobile", mobile);
                        SPUtils.setInfoSP(getApplicationContext(),
                                "key_user_email", email);
                        SPUtils.setInfoSP(getApplicationContext(),
                                "key_user_qq", qq);
                        SPUtils.setInfoSP(getApplicationContext(),
                                "key_user_wx", wx);
                        
                        SPUtils.setInfoSP(getApplicationContext(),
                                "key_user_t_name", account);
                        SPUtils.setInfoSP(getApplicationContext(),
                                "key_user_profile", profile);
                        SPUtils.setInfoSP(getApplicationContext(),
                                "key_user_label", domain);
                        SPUtils.setInfoSP(getApplicationContext(),
                                "key_user_avatar", avator);
                        
                        finish();
                    }else{
                        showCustomToast("完善个人信息失败");
                    }
                } else {
                    showCustomToast("完善个人信息失败");
                }
            }

            // Network or HTTP failure only shows a toast; the screen stays open, so the same
            // values can be sent again.
            @Override
            public void onFailure(Throwable error) {
                showCustomToast(getResources().getString(R.string.tip_error_server));
            }
        });
    }
    
    /**
     * An empty path is ignored and the image, field and stored value stay as they were. A
     * non-empty path is displayed, stored under key_user_avatar at once and becomes avator. So a
     * successful upload is stored even before the profile is saved.
     */
    private void updateAvator(String avt){
        if(StringUtil.isNotEmptyString(avt)){
            imageLoader.displayImage(avt, cimg_avator, options,animateFirstListener);    
            SPUtils.setInfoSP(getApplicationContext(),
                    "key_user_avatar", avt);
            avator = avt;
        }
    }

    /**
     * mkdir creates only the last level, myimage, directly under the external storage root; its
     * result is not checked.
     */
    public void checkPhotoFile(){
        File dataDir = new File(Environment.getExternalStorageDirectory()+"/myimage/");
        if(!dataDir.exists()){
            dataDir.mkdir();
        }
    }
    /**
     * The camera writes the image to the file passed as EXTRA_OUTPUT, so the path is kept in the
     * path field for onActivityResult. The name is the current time in milliseconds, e.g.
     * 1234.jpg, so each shot gets a new file.
     */
    public void photo(){
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        checkPhotoFile();

        File photoFile = new File(Environment.getExternalStorageDirectory()+"/myimage/", String.valueOf(System.currentTimeMillis())+".jpg");


        path = photoFile.getPath();
        Uri uri = Uri.fromFile(photoFile);

        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);

    }
    
    /**
     * Running init again reloads the stored values and, through initData and initPic, picks up any
     * path left in Bimp.drr. On a fresh start init therefore runs twice: once from onCreate and
     * once here.
     */
    @Override
    public void onResume() {
        super.onResume();
        init();
    }
    /**
     * Bottom sheet for choosing the avatar source; each button dismisses it after acting.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            // The popup fills the window so its inflated layout covers the screen. Setting a
            // background drawable together with focusable and outside-touchable lets PopupWindow
            // handle the back key and outside touches to dismiss.
            setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            setHeight(ViewGroup.LayoutParams.FILL_PARENT);

            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);

            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button btn_camera = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button btn_photo = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button btn_cancel = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            btn_camera.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    photo();
                    dismiss();
                }
            });
            // Opens PicActivity. Whatever path is in Bimp.drr when this activity resumes is taken
            // up by initPic.
            btn_photo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(PersonInfoDetailActivity.this,
                            PicActivity.class);
                    startActivity(intent);
                    dismiss();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }
    /**
     * File path of the pending camera shot. photo sets it, and onActivityResult adds it to
     * Bimp.drr.
     */
    private String path = "";
    /**
     * Runs on every resume. Only the first Bimp.drr entry is used, and only when it differs from
     * avator, so a path already shown or being uploaded is not sent again. avator is set to the
     * local path before the upload; submitAvator's callbacks later replace or restore it.
     */
    private void initPic(){
        if (Bimp.drr.size() > 0) {
            
            if(!avator.equals(Bimp.drr.get(0))) {
                
                avator = Bimp.drr.get(0);
                // The instance lists hold exactly the one picture getPic will encode; clearing
                // them first drops any earlier one.
                drr.clear();
                bmp.clear();
                
                drr.add(Bimp.drr.get(0));
                String picPath = Bimp.drr.get(0);
                Bitmap bm = null;
                try {
                    bm = Bimp.revisionImageSize(picPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // File name without folder or extension, e.g. /sdcard/myimage/123.jpg gives 123;
                // it names the copy saved by FileUtils.saveBitmap.
                String picName = picPath.substring(picPath.lastIndexOf("/")+1,
                        picPath.lastIndexOf("."));
                FileUtils.saveBitmap(bm, "" + picName);

                bmp.add(bm);

                submitAvator();
            }
        }
    }
    
    /**
     * Sends the encoded picture to the uploader endpoint behind a loading dialog. The reply
     * decides whether avator becomes the uploaded path or falls back to the stored one.
     */
    private void submitAvator(){
        String pic = getPic();
        
        showLoadingDialog("正在上传");
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("method", "auploader");
        mRequestParams.put("type", "avator");
        // pic is getPic's JSON array of name and Base64 content, or an empty string when the
        // instance lists are empty or encoding failed.
        mRequestParams.put("pic",pic);

        HttpUtil.post("http://www.app-host.example/orange/common/uploader.do", mRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                dismissLoadingDialog();
                if(StringUtil.isNotEmptyString(content)) {
                    LogUtil.info("PersonInfoDetail upload pic=> content:" + content);
                    if (StringUtil.isNotEmptyString(content)) {

                        Gson gson = new Gson();
                        ResultJson jsonResult = gson.fromJson(content,
                                new TypeToken<ResultJson>() {
                                }.getType());
                        // On code 0000 the msg field is itself a JSON string holding a list of
                        // UploadPic, so it is parsed a second time.
                        if (jsonResult.getCode().equals("0000")) {
                            List<UploadPic> uploadPics = gson.fromJson(jsonResult.getMsg(),
                                    new TypeToken<List<UploadPic>>() {
                                    }.getType());
                            // Non-empty upload paths are joined with commas and the final comma is
                            // cut off: one path p becomes "p," then "p", and two give "p1,p2".
                            // updateAvator then shows and stores the result.
                            String avt = "";
                            if (uploadPics != null && uploadPics.size() > 0) {
                                for (UploadPic pic : uploadPics) {
                                    if (StringUtil.isNotEmptyString(pic.getUploadPath())) {
                                        avt += pic.getUploadPath() + ",";
                                    }
                                }
                                avt = avt.substring(0, avt.length() - 1);
                                showCustomToast("上传成功");
                                updateAvator(avt);
                            }
                        } else { // 上传失败：头像仍是已保存的那张，不是本地图片路径
                            avator = SPUtils.getInfoSP(getApplicationContext(), "key_user_avatar");
                        }

                    }
                }
            }

            // On network failure the local path set by initPic is dropped and avator returns to
            // the stored value, so a later save does not send a device path. Because avator now
            // differs from the Bimp.drr entry, a later resume retries the upload if that entry is
            // still there.
            @Override
            public void onFailure(Throwable error) {
                dismissLoadingDialog();
                showCustomToast(getResources().getString(R.string.tip_error_server));
                avator = SPUtils.getInfoSP(getApplicationContext(), "key_user_avatar");
            }
        });
    }

    public List<String> drr = new ArrayList<String>();
    public List<Bitmap> bmp = new ArrayList<Bitmap>();

    /**
     * Builds a JSON array of CommentPicInfo objects, one per bitmap. Each name is the static
     * Bimp.drr entry at the same index, and each content is the compressed bitmap in Base64 with
     * default flags, which include line breaks. Any exception, such as a missing Bimp.drr entry,
     * yields an empty string.
     */
    @SuppressLint("NewApi")
    private String getPic(){
        try {
            String pic = "";
            if (drr.size() > 0 && bmp.size() > 0) {
                List<CommentPicInfo> picInfoList = new ArrayList<CommentPicInfo>();
                for (int i = 0; i < bmp.size(); i++) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    FileUtils.compressBitMap(bmp.get(i), baos);
                    try {
                        // Closing a ByteArrayOutputStream does not discard its bytes, so
                        // toByteArray still returns the full compressed image.
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    byte[] buffer = baos.toByteArray();
                    String currentCommentPic = Base64.encodeToString(buffer, 0, buffer.length,
                            Base64.DEFAULT);
                    String picName = Bimp.drr.get(i);
                    CommentPicInfo picInfo = new CommentPicInfo();
                    picInfo.setName(picName);
                    picInfo.setContent(currentCommentPic);
                    picInfoList.add(picInfo);
                }
                pic = new Gson().toJson(picInfoList);
            }
            return pic;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    /**
     * The Bimp lists are static and outlive this activity. Clearing them on stop keeps a handled
     * picture from being taken as a new selection on the next resume. Nothing is cleared when
     * Bimp.drr is already empty.
     */
    @Override
    public void onStop() {
        if (Bimp.drr.size() > 0) {
            Bimp.drr.clear();
            drr.clear();
            bmp.clear();
        }
        super.onStop();
    }
    
    /**
     * Camera result: the static lists are reset to hold only the new file path, Bimp.max is
     * zeroed, and an upload starts at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
            Bimp.drr.clear();
            Bimp.max = 0;
            Bimp.bmp.clear();
            // Having the path in Bimp.drr also lets initPic, run from the onResume that follows,
            // load and scale the new picture into the instance lists.
            Bimp.drr.add(path);
            submitAvator();
        }
    }
}
