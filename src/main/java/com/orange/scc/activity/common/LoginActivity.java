/*
 * Runs the login screen: phone-and-password login plus QQ or Wechat login through ShareSDK, and
 * both routes end in the same `logins` request to the server. The typed route is login →
 * validateAccount/validatePwd → logins. The third-party route is authorize → the ShareSDK callback
 * onComplete → login(plat, …), which stores the identity in fields and posts MSG_LOGIN through
 * UIHandler; handleMessage then posts a runnable that calls loginToServer → logins. On success,
 * saveUserInfo writes the member's data to SPUtils preferences and starts Baidu push. init() reads
 * the stored `key_user_name` back to prefill the account field on every create and resume.
 */
package com.orange.scc.activity.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.orange.android.base.BaseActivity;
import com.orange.android.base.BaseDialog;
import com.orange.android.view.HandyTextView;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.push.function.MyBDPushUtil;
import com.orange.scc.R;
import com.orange.scc.entity.LoginResult;
import com.orange.scc.entity.MemberEntity;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,PlatformActionListener, Handler.Callback {
    // 组件值声明-------------------------------------------
    // 头部区域
    private HeaderNewLayout mHeaderLayout;

    //登录区域
    private EditText mEtAccount;//账号
    private EditText mEtPwd;//密码
    private HandyTextView mHtvRegist;//注册
    private HandyTextView mHtvForgotPassword;//忘记密码

    private Button mBtnLogin;//登录
    /**
     * Both layouts share one ThirdLoginOnClickListener type, which picks the platform by view id.
     */
    private LinearLayout ll_qq_login,ll_wx_login;//第三方登录

    /**
     * Rebuilt by initRegisterDialog each time the server answers code "1"; the dialog's own button
     * handlers dismiss it through this field.
     */
    private BaseDialog mRegisterDialog;
    private long exitTime = 0;

    //值声明-----------------------------------------------------
    private String mAccount;//账号
    private String mPassword;//密码
    /**
     * Sent as the "type" request parameter: "0" for the typed login and "1" or "2" set by
     * loginToServer for QQ or Wechat. It persists between calls, so a platform name matching
     * neither keeps the previous value.
     */
    private String types="0";//登录类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ShareSDK is initialised before any platform object is built in authorize; onDestroy
        // pairs this with stopSDK.
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        setContentView(R.layout.activity_login_new);
        initViews();
        initEvents();
        // init runs after initViews because it writes into mEtAccount.
        init();
    }

    @Override
    protected void initViews() {
        // 头部区域
        mHeaderLayout = (HeaderNewLayout) this.findViewById(R.id.login_header);
        mHeaderLayout.setTitleBackground(getResources().getColor(
                R.color.new_blue));
        mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
        mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
        mHeaderLayout.setDefaultTitle(getResources().getString(R.string.tx_login));

        //登录区域
        mEtAccount = (EditText) this.findViewById(R.id.login_et_account);
        mEtPwd = (EditText) this.findViewById(R.id.login_et_pwd);
        mHtvRegist=(HandyTextView) this.findViewById(R.id.login_htv_regist);
        mHtvForgotPassword=(HandyTextView) this.findViewById(R.id.login_htv_forgotpassword);

        mBtnLogin = (Button) this.findViewById(R.id.login_btn_enter);
        ll_qq_login=(LinearLayout)this.findViewById(R.id.login_btn_enter_qq_ll);
        ll_wx_login=(LinearLayout)this.findViewById(R.id.login_btn_enter_wx_ll);
    }

    @Override
    protected void initEvents() {
        mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        mHtvRegist.setOnClickListener(this);
        mHtvForgotPassword.setOnClickListener(this);
        // These two watchers together keep the login button enabled only while both fields hold
        // text.
        mEtAccount.addTextChangedListener(new OnAccountTextChangeListener());
        mEtPwd.addTextChangedListener(new OnPasswordTextChangeListener());
        mBtnLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                login();
            }
        });
        ll_qq_login.setOnClickListener(new ThirdLoginOnClickListener());
        ll_wx_login.setOnClickListener(new ThirdLoginOnClickListener());
    }

    private void init(){
        // `key_user_name` is written by saveUserInfo from the member's name after a successful
        // login, so a returning user sees it prefilled.
        String telPhone= SPUtils.getInfoSP(getApplicationContext(), "key_user_name");
        // Nothing is written when no name is stored, so the field keeps whatever it already shows.
        if(StringUtil.isNotEmptyString(telPhone)){
            mEtAccount.setText(telPhone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.login_htv_forgotpassword:
                // The current account text goes along as "tel" so the recovery screen can start
                // from it; this screen then finishes, as it also does for register.
                Bundle bundle= new Bundle();
                bundle.putString("tel",mEtAccount.getText().toString());
                startActivity(FindPwdPhoneActivity.class,bundle);
                finish();
                break;
            case R.id.login_htv_regist:
                 startActivity(RegisterActivity.class);
                 finish();
                break;
        }
    }

    /**
     * Accepts exactly 11 digits or a "+" followed by at least three digits, matched against the
     * whole string. For example, "12345678901" passes, "1234567890" (10 digits) fails, and "+123"
     * passes.
     */
    private boolean matchPhone(String value) {
        Pattern p = Pattern.compile("(\\d{11})|(\\+\\d{3,})");
        return p.matcher(value).matches();
    }



    /**
     * Returns true when the text is empty or only whitespace, since trim removes it; the null test
     * cannot be true because trim never returns null.
     */
    private boolean isNull(EditText editText) {
        String value = editText.getText().toString().trim();
        if (value == null || (value != null && value.length() <= 0)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only for a non-blank account that matches matchPhone, storing the trimmed value
     * in mAccount. On failure it shows a toast and moves focus to the account field.
     */
    private boolean validateAccount() {
        boolean result = false;
        // Cleared first, so a failed check never leaves an earlier account in mAccount.
        mAccount = null;
        if (isNull(mEtAccount)) {
            showCustomToast(getResources().getString(
                    R.string.tip_account));
            mEtAccount.requestFocus();
        } else {
            String _account = mEtAccount.getText().toString().trim();
            boolean isPhone = matchPhone(_account);
            if (isPhone) {
                mAccount = _account;
                result = true;
            }else {
                showCustomToast(getResources().getString(
                        R.string.tip_error_account));
                mEtAccount.requestFocus();
            }
        }
        return result;
    }

    /**
     * Trims the password and accepts lengths 6 to 16 inclusive, storing it in mPassword. For
     * example, "abc12" (5) triggers the minimum-length toast and a 17-character entry triggers the
     * maximum one. An empty entry only toasts, without moving focus.
     */
    private boolean validatePwd() {
        boolean result = false;
        mPassword = null;
        String _password = mEtPwd.getText().toString().trim();
        if (StringUtil.isEmpty(_password)) {
            showCustomToast("请输入密码");
        }else if (_password.length()<6) {
            showCustomToast(getResources().getString(
                    R.string.tip_error_accout_pwd_min));
            mEtPwd.requestFocus();
        } else if (_password.length()>16) {
            showCustomToast(getResources().getString(
                    R.string.tip_error_accout_pwd_max));
            mEtPwd.requestFocus();
        } else {
            mPassword = _password;
            result = true;
        }
        return result;
    }

    /**
     * The && short-circuits, so the password is checked only after the account passes, and the
     * user sees at most one toast. The request then goes out with type "0" and no avatar or
     * account.
     */
    private void login() {
        if (validateAccount() && validatePwd()) {
            //手机号
            if(StringUtil.matchPhone(mAccount)){
                types ="0";
            }
            //邮箱
            if(StringUtil.matchEmail(mAccount)){
                types ="3";
            }
            types ="0";
            logins(types,mAccount, mPassword,"","");
        }
    }
    /**
     * Sends the login POST shared by both routes: the password is present for typed login and
     * empty for third-party login, which instead sends the avatar and passes the platform user
     * name as "account". Optional values are added only when non-empty. The location fields from
     * mApplication are always sent. The loading dialog is dismissed in both the success and
     * failure callbacks.
     */
    private void logins(final String _type,final String _userName,final String _password,final String _avator,final String _account){
        showLoadingDialog(getResources().getString(R.string.tip_loading));
        RequestParams params = new RequestParams();
        params.put("method", "logins");
        params.put("userName",_userName);
        if(StringUtil.isNotEmptyString(_password)){
            params.put("passWord",_password);
        }
        if(StringUtil.isNotEmptyString(_avator)){
            params.put("avator",_avator);
        }

        if(StringUtil.isNotEmptyString(_account)){
            params.put("account",_account);
        }
        params.put("lat", mApplication.lat);
        params.put("lng", mApplication.lng);
        params.put("province", mApplication.provinceStr);
        params.put("city", mApplication.cityStr);
        params.put("district", mApplication.districtStr);
        params.put("address", mApplication.addressStr);
        params.put("type", _type);

        HttpUtil.post("http://www.app.example/orange/cas/app.do",
                params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        LogUtil.info("Login content:" + content);
                        dismissLoadingDialog();
                        Gson gson = new Gson();
                        // If Gson yields no object, the else branch shows the server-error toast.
                        LoginResult root = gson.fromJson(content, LoginResult.class);
                        if (root != null) {
                            String result = root.getCode();
                            // Code "0" means success: "msg" holds the member as a JSON string,
                            // which is parsed a second time into MemberEntity.
                            if (result.equals("0")) {
                                showCustomToast("登录成功");
                                Gson _gson = new Gson();
                                MemberEntity _entity = _gson.fromJson(root.getMsg(), MemberEntity.class);
                                // The password passed in is attached to the entity before saving;
                                // for third-party logins this is the empty string.
                                _entity.setPassword(_password);
                                saveUserInfo(_entity);
                                finish();
                            } else if (result.equals("1")) {
                                // Code "1" offers registration through a freshly built dialog;
                                // code "2" shows the server message and returns focus to the
                                // password field.
                                initRegisterDialog();
                                mRegisterDialog.show();
                            } else if (result.equals("2")) {
                                showCustomToast(root.getMsg());
                                mEtPwd.requestFocus();
                            } else {
                                showCustomToast(root.getMsg());
                            }

                        } else {
                            showCustomToast(getResources().getString(
                                    R.string.tip_error_server));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        dismissLoadingDialog();
                        showCustomToast(getResources().getString(
                                R.string.tip_error_server));
                    }
                });
    }

    /**
     * Every value is stored as a preference string through SPUtils. The unconditional keys are
     * overwritten on each login, while the conditional ones below are written only when non-empty,
     * so an earlier value survives a login that lacks them.
     */
    private void saveUserInfo(MemberEntity _entity){

        // `key_is_login` = "1" is the flag that NoticeActivity checks before sending userId.
        SPUtils.setInfoSP(getApplicationContext(), "key_is_login", "1");
        SPUtils.setInfoSP(getApplicationContext(), "key_user_login_type", _entity.getType());
        SPUtils.setInfoSP(getApplicationContext(), "key_user_profile", _entity.getProfile());
        SPUtils.setInfoSP(getApplicationContext(), "key_user_email", _entity.getEmail());
        SPUtils.setInfoSP(getApplicationContext(), "key_user_qq", _entity.getQqId());
        SPUtils.setInfoSP(getApplicationContext(), "key_user_wx", _entity.getWxId());
        SPUtils.setInfoSP(getApplicationContext(), "key_user_id", _entity.getId());
        SPUtils.setInfoSP(getApplicationContext(), "key_user_mobile", _entity.getMobile());
        // This is the value init() later reads back into the account field.
        SPUtils.setInfoSP(getApplicationContext(), "key_user_name", _entity.getName());
        SPUtils.setInfoSP(getApplicationContext(), "key_user_t_name", _entity.getAccount());

        if(StringUtil.isNotEmptyString(String.valueOf(_entity.getCodes()))){
            SPUtils.setInfoSP(getApplicationContext(), "key_user_codes", String.valueOf(_entity.getCodes()));
        }
        if(StringUtil.isNotEmptyString(_entity.getAvator())){
            SPUtils.setInfoSP(getApplicationContext(), "key_user_avatar", _entity.getAvator());
        }
        if(StringUtil.isNotEmptyString(_entity.getRoleCode())){
            SPUtils.setInfoSP(getApplicationContext(), "key_user_role", _entity.getRoleCode());
        }

        if(StringUtil.isNotEmptyString(_entity.getExpertIds())){
            SPUtils.setInfoSP(getApplicationContext(), "key_user_expert_ids", _entity.getExpertIds());
        }

        if(StringUtil.isNotEmptyString(_entity.getShoperIds())){
            SPUtils.setInfoSP(getApplicationContext(), "key_user_shop_ids", _entity.getShoperIds());
        }
        if(StringUtil.isNotEmptyString(_entity.getDomains())){
            SPUtils.setInfoSP(getApplicationContext(), "key_user_label", _entity.getDomains());
        }

        // Posted to the main-thread queue, so push registration starts after the current callback
        // returns. The API key comes from the "api_key" metadata entry.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                PushManager.startWork(LoginActivity.this, PushConstants.LOGIN_TYPE_API_KEY,
                        MyBDPushUtil.getMetaValue(LoginActivity.this, "api_key"));
            }
        });

    }

    /**
     * The positive button goes to RegisterActivity and closes this screen; the negative button
     * only dismisses the dialog and leaves the user on the login form.
     */
    private void initRegisterDialog() {
        mRegisterDialog = BaseDialog.getDialog(LoginActivity.this, "提示",
                getResources().getString(R.string.tx_error_login_notexist),
                "注册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mRegisterDialog.dismiss();
                        startActivity(RegisterActivity.class);
                        finish();
                    }
                }, "不，谢谢", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mRegisterDialog.dismiss();
                    }
                });
        mRegisterDialog.setButton1Background(R.drawable.btn_bottombar);
    }

    /**
     * Checks the raw, untrimmed text of both fields on every change, so a space alone counts as
     * content for enabling the button.
     */
    public class OnAccountTextChangeListener implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String account=mEtAccount.getText().toString();
            String pass=mEtPwd.getText().toString();
            LogUtil.info(account);
            if(StringUtil.isNotEmptyString(account)&&StringUtil.isNotEmptyString(pass)){
                mBtnLogin.setEnabled(true);
            }else {
                mBtnLogin.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }


    /**
     * Same rule as the account watcher, triggered by edits to the password field.
     */
    public class OnPasswordTextChangeListener implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String account=mEtAccount.getText().toString();
            String pass=mEtPwd.getText().toString();
            LogUtil.info(account);
            if(StringUtil.isNotEmptyString(account)&&StringUtil.isNotEmptyString(pass)){
                mBtnLogin.setEnabled(true);
            }else {
                mBtnLogin.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

    /**
     * Shared by both third-party layouts; the view id decides which platform object is built.
     */
    public class ThirdLoginOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            int rid = view.getId();
            switch (rid){
                case R.id.login_btn_enter_wx_ll:
                    authorize(new Wechat(LoginActivity.this));
                    break;
                case R.id.login_btn_enter_qq_ll:
                    authorize(new QQ(LoginActivity.this));
                    break;
            }
        }
    }

    public class RightBtnOnClickListener implements HeaderNewLayout.onRightButtonClickListener{

        @Override
        public void onClick() {
            login();
        }
    }

    /**
     * When the platform holds a stored user id, the login goes straight to login(...) without a
     * network round trip. Otherwise it registers this activity as listener and calls
     * showUser(null), which answers later through onComplete, onError or onCancel.
     */
    private void authorize(Platform plat) {

        // A valid platform with an empty stored user id still needs showUser, the same path taken
        // below for an invalid one.
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (TextUtils.isEmpty(userId)) {
                plat.setPlatformActionListener(this);
                plat.SSOSetting(false);
                plat.showUser(null);
               return;
            } else {
                login(plat.getName(), plat.getDb().getUserId(),
                        plat.getDb().getUserName(), plat.getDb().getUserIcon(),
                        plat.getDb().getUserGender(),
                     null);
                return;
            }
        }
        // Fallback when the platform is not valid: request the user profile, which leads to
        // onComplete on success.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        plat.showUser(null);
    }
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        if (action == Platform.ACTION_USER_INFOR) {
            // showUser 的回调，将 action 转换为对应的消息常量
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            // The identity is read from the platform's local database rather than from res; res is
            // passed on but loginToServer ignores it. The MSG_AUTH_COMPLETE message sent above has
            // no case in handleMessage.
            login(platform.getName(), platform.getDb().getUserId(),
                    platform.getDb().getUserName(), platform.getDb().getUserIcon(),
                    platform.getDb().getUserGender(), res);
        }
    }

    /**
     * Only a failed user-info action produces the "登录失败" toast via MSG_AUTH_ERROR, but the stack
     * trace is printed for any action.
     */
    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        t.printStackTrace();
    }

    /**
     * handleMessage has no case for MSG_AUTH_CANCEL, so a cancelled authorisation ends without any
     * message to the user.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    /**
     * These are the `what` codes passed through UIHandler to handleMessage; only MSG_LOGIN and
     * MSG_AUTH_ERROR have cases there.
     */
    private final static int MSG_USERID_FOUND = 1;

    private final static int MSG_LOGIN = 2;

    private final static int MSG_AUTH_CANCEL = 3;

    private final static int MSG_AUTH_ERROR = 4;

    private final static int MSG_AUTH_COMPLETE = 5;
    /**
     * This holds the third-party identity handed from login(...) to the MSG_LOGIN runnable. A
     * second login(...) before that runnable runs replaces the first identity.
     */
    private String plat;


    private String userId;


    private String userName;


    private String userIcon;


    private String userGender;

    /**
     * Stores the identity in fields instead of the message, which carries only the platform name,
     * and routes through UIHandler so the server call starts from handleMessage. userInfo is not
     * used here.
     */
    private void login(String plat, String userId, String userName, String userIcon, String userGender, HashMap<String, Object> userInfo) {
        this.plat = plat;
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
        this.userGender = userGender;
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            // The extra Handler post defers loginToServer until after handleMessage returns.
            case MSG_LOGIN: {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginToServer(plat, userId, userName,
                                userIcon, userGender, null);
                    }
                });
            }
            break;
            case MSG_AUTH_ERROR: {
                showCustomToast("登录失败");
            }
            break;
        }
        // Returning false reports the message as not consumed.
        return false;
    }


    /**
     * Maps the platform name to the login type by comparing it with the names of fresh QQ and
     * Wechat instances: QQ gives "1" and Wechat gives "2".
     */
    private void loginToServer(String plat, String userId, String userName, String userIcon, String userGender, HashMap<String, Object> res) {
        if(plat.equals(new QQ(this).getName())){
            types ="1";
        }
        if(plat.equals(new Wechat(this).getName())){
            types ="2";
        }
            // The arguments are positional: the platform user id goes out as userName, the
            // password is empty, and the platform user name goes out as "account".
            logins(types,userId,"",userIcon,userName);
    }

    public static LoginActivity instanceActivity = null;
    @Override
    protected void onResume() {
        super.onResume();
        // Re-running init on resume re-prefills the account field whenever a name is stored,
        // replacing text typed before the screen was left.
        init();
    }

    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }
}
