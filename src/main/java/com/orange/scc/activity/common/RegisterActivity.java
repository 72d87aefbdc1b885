/*
 * Drives the registration screen: a phone number is checked and sent an SMS code through SMSSDK,
 * the code is verified, and only then are the account and password posted to the server, with the
 * returned member saved to preferences. SMSSDK callbacks arrive on the SDK's thread and are
 * forwarded as messages to smsEventHandler, which calls confirmRegister once the code is accepted.
 * A second path signs in with QQ or Wechat through ShareSDK: authorize() either reuses a cached
 * platform user or requests one, and login() stores the user in fields that handleMessage later
 * reads to post a "logins" request. Both server paths end in saveUserInfo(), which writes the
 * profile and starts push registration before the activity finishes.
 */
package com.orange.scc.activity.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HandyTextView;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.push.function.MyBDPushUtil;
import com.orange.scc.R;
import com.orange.scc.common.Constants;
import com.orange.scc.entity.LoginResult;
import com.orange.scc.entity.MemberEntity;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements
		PlatformActionListener, Handler.Callback {
	/**
	 * Countdown value shown on the verify button; timeHandler lowers it once per second and resets
	 * it to TIME when the countdown ends.
	 */
	private int mReSendTime = 60;
	/**
	 * Start value that mReSendTime returns to after each countdown.
	 */
	private int TIME = 60;
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private Button btn_register_verifyCode;
	private EditText et_register_account;
	private EditText et_register_pwd;
	private EditText et_register_verify_code;
	private HandyTextView htv_register_protocol;
	private HandyTextView htv_register_login;
	private Button btn_register_submit;
	private Boolean isSended = false;
	/**
	 * True while the countdown runs; the account watcher reads it so typing cannot re-enable the
	 * verify button mid-countdown.
	 */
	private Boolean isTiming = false;

	private LinearLayout ll_qq_login;
	private LinearLayout ll_wx_login;

	private String account;
	private String pwd;
	private String verifyCode;

	/**
	 * Third-party user data written by login() and read later by handleMessage, so the values used
	 * are those present when MSG_LOGIN is handled.
	 */
	private String plat;
	private String userId;
	private String userName;
	private String userIcon;
	private String userGender;

	private HeaderNewLayout mHeaderLayout;

	/** 短信验证码Handler */
	Handler smsEventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// afterEvent packs the SDK event in arg1, the result code in arg2 and the payload in
			// obj, so they are unpacked in that order here.
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			if (result == SMSSDK.RESULT_COMPLETE) {
				// A successful code submission is the only point that starts the server
				// registration request.
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					// 提交验证码成功
					confirmRegister();
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					isSended = true;
					Toast.makeText(getApplicationContext(), "验证码已经发送",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(), "验证码发送失败",
							Toast.LENGTH_SHORT).show();
				} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(), "验证码错误,请确认",
							Toast.LENGTH_SHORT).show();
					// A rejected code returns focus to the code field so the user can retype it
					// without restarting the flow.
					et_register_verify_code.requestFocus();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// 在使用SSO之前，必须先调用此方法
		ShareSDK.initSDK(this);
		// 在使用短信之前，必须先调用此方法
		SMSSDK.initSDK(this, Constants.MOB_SMS_APPKEY,
				Constants.MOB_SMS_APPSECRET);

		// initViews must run before initEvents, because the listeners are attached to the views it
		// looks up.
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void onDestroy() {
		// 在使用SSO之后，必须在onDestroy中调用此方法
		ShareSDK.stopSDK(this);
		// 在使用短信之后，必须调用此方法
		SMSSDK.unregisterAllEventHandler();
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.register_header);

		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setDefaultTitle("注册");
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));

		et_register_account = (EditText) findViewById(R.id.register_et_account);
		btn_register_verifyCode = (Button) findViewById(R.id.register_btn_verify);
		et_register_verify_code = (EditText) findViewById(R.id.register_et_verify_code);
		et_register_pwd = (EditText) findViewById(R.id.register_et_pwd);
		htv_register_protocol = (HandyTextView) findViewById(R.id.register_htv_protocol);
		htv_register_login = (HandyTextView) findViewById(R.id.register_htv_login);
		btn_register_submit = (Button) findViewById(R.id.register_btn_enter);

		ll_qq_login = (LinearLayout) findViewById(R.id.login_btn_enter_qq_ll);
		ll_wx_login = (LinearLayout) findViewById(R.id.login_btn_enter_wx_ll);
	}

	@Override
	protected void initEvents() {
		// A fresh listener instance is created per view; all of them switch on the clicked view's
		// id, so sharing one instance would behave the same.
		htv_register_protocol.setOnClickListener(new RegistOnClickListener());
		btn_register_verifyCode.setOnClickListener(new RegistOnClickListener());
		htv_register_login.setOnClickListener(new RegistOnClickListener());
		btn_register_submit.setOnClickListener(new RegistOnClickListener());

		et_register_account
				.addTextChangedListener(new OnAccountTextChangeListener());
		et_register_pwd
				.addTextChangedListener(new OnPasswordTextChangeListener());
		// The header's left button closes the screen without saving anything.
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
			public void onClick() {
				// 处理left按钮的逻辑
				finish();
			}
		});
		ll_qq_login.setOnClickListener(new ThirdLoginOnClickListener());
		ll_wx_login.setOnClickListener(new ThirdLoginOnClickListener());

		// 设置一个事件监听回馈。
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// Runs on the SMS SDK's thread, so the result is passed to smsEventHandler instead
				// of touching views here.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				smsEventHandler.sendMessage(msg);
			}
		};
		// 注册监听器
	    SMSSDK.registerEventHandler(eh);
	}

	/**
	 * 初始化模块
	 */
	private void init() {

	}

	// 启动计时器handler
	Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message lowers the count and schedules the next one a second later. From 60 the
			// labels run 59 down to 1; the message after label 1 finds mReSendTime at 1, takes the
			// else branch, restores 60 and re-enables the button about 59 seconds after the first
			// click.
			if (mReSendTime > 1) {
				isTiming = true;
				mReSendTime--;
				btn_register_verifyCode.setEnabled(false);
				btn_register_verifyCode.setText("重发(" + mReSendTime + ")");
				timeHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				isTiming = false;
				mReSendTime = TIME;
				btn_register_verifyCode.setEnabled(true);
				btn_register_verifyCode.setText("重    发");
				// 停止计时器
			}
		}
	};

	/**
	 * 跳转到注册协议
	 */
	private void getProtocol() {
		Bundle bundle = new Bundle();
		// Passes the title and page address to DetailWebViewActivity in a Bundle under the keys
		// "title" and "link".
		bundle.putString("title", "注册协议");
		bundle.putString("link", "http://www.aquafarm-app.example/orange//html/info.html");
		startActivity(DetailWebViewActivity.class, bundle);
	}

	/**
	 * 跳转到登录界面
	 */
	private void getLogin() {
		// Finishing after the start leaves the login screen in place of this one rather than
		// stacked above it.
		startActivity(LoginActivity.class);
		finish();
	}

	/**
	 * 校验验证码
	 */
	private void commit() {
		if (validate()) {
			// validate() also fills account and verifyCode, so the submission uses the values just
			// checked; the outcome comes back asynchronously through smsEventHandler.
			SMSSDK.submitVerificationCode("86", account, verifyCode);
		}

	}

	/**
	 * 验证手机号
	 *
	 * @return
	 */
	private boolean matchPhone(String sphone) {
		// matches() needs the whole string to fit: exactly 11 digits, or "+" followed by three or
		// more digits. "13800000000" and "+861" pass, while a 10-digit number or one with spaces
		// fails.
		Pattern pPhone = Pattern.compile("(\\d{11})|(\\+\\d{3,})");
		Matcher mPhone = pPhone.matcher(sphone);
		return mPhone.matches();
	}

	/**
	 * 校验输入数据
	 *
	 * @return
	 */
	private Boolean validate() {
		// Checks run in order (account, then code, then password) and stop at the first failure,
		// showing a toast and usually focusing the offending field; the account, code and password
		// fields keep the values read so far.
		account = et_register_account.getText().toString();
		if (StringUtil.isEmpty(account)) {
			showCustomToast("请输入手机号码");
			et_register_account.requestFocus();
			return false;
		} else if (!matchPhone(account)) {
			showCustomToast(getResources().getString(R.string.tip_error_account));
			et_register_account.requestFocus();
			return false;
		}
		verifyCode = et_register_verify_code.getText().toString();
		if (StringUtil.isEmpty(verifyCode)) {
			showCustomToast("请输入验证码");
			et_register_verify_code.requestFocus();
			return false;
		}

		pwd = et_register_pwd.getText().toString();
		if (StringUtil.isEmpty(pwd)) {
			showCustomToast("请输入密码");
			return false;
		} else if (pwd.length() < 6) {
			showCustomToast(getResources().getString(
					R.string.tip_error_accout_pwd_min));
			et_register_pwd.requestFocus();
			return false;
		} else if (pwd.length() > 16) {
			showCustomToast(getResources().getString(
					R.string.tip_error_accout_pwd_max));
			et_register_pwd.requestFocus();
			return false;
		}

		return true;
	}

	public void confirmRegister() {
		if (StringUtil.matchPhone(et_register_account.getText().toString())) {
		}
		if (StringUtil.matchEmail(et_register_account.getText().toString())) {
		}

		// Type "0" sends a plain account registration; the third-party path uses "1" and "2"
		// instead.
		String types = "0";
		showLoadingDialog(getResources().getString(R.string.tip_loading));
		RequestParams params = new RequestParams();
		params.put("method", "regist");
		// Account and password are read again from the fields here, not from the values validate()
		// stored.
		params.put("userName", et_register_account.getText().toString());
		params.put("passWord", et_register_pwd.getText().toString());
		// Location and address come from the shared application object and are sent as they stand,
		// including when not yet filled.
		params.put("lat", mApplication.lat);
		params.put("lng", mApplication.lng);
		params.put("province", mApplication.provinceStr);
		params.put("city", mApplication.cityStr);
		params.put("district", mApplication.districtStr);
		params.put("address", mApplication.addressStr);
		params.put("type", types);
		// The loading dialog is dismissed in both the success and failure callbacks, so every
		// outcome of the request closes it.
		HttpUtil.post("http://www.aquafarm-app.example/orange/cas/app.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				LogUtil.info("Regist content:" + content);
				dismissLoadingDialog();
				Gson gson = new Gson();
				LoginResult loginResult = gson.fromJson(content,
						LoginResult.class);
				if (loginResult != null) {
					// Registration counts as successful only for code "0000"; any other code shows
					// the server's msg text as the error.
					if (loginResult.getCode().equals("0000")) {
						showCustomToast("注册成功");
						// On success the msg field holds a nested JSON member object, which is
						// parsed a second time into MemberEntity.
						MemberEntity user = (new Gson()).fromJson(
								loginResult.getMsg(), MemberEntity.class);
						// The password is taken from the input field, since it is not read back
						// from the server response.
						user.setPassword((et_register_pwd.getText().toString()));
						saveUserInfo(user);
						finish();
					} else {
						showCustomToast(loginResult.getMsg());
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

	private void saveUserInfo(MemberEntity user) {
		// Marks the user as logged in and writes each profile field under its own preference key.
		SPUtils.setInfoSP(getApplicationContext(), "key_is_login", "1");
		SPUtils.setInfoSP(getApplicationContext(), "key_user_login_type",
				user.getType());
		SPUtils.setInfoSP(getApplicationContext(), "key_user_profile",
				user.getProfile());
		SPUtils.setInfoSP(getApplicationContext(), "key_user_email",
				user.getEmail());
		SPUtils.setInfoSP(getApplicationContext(), "key_user_qq",
				user.getQqId());
		SPUtils.setInfoSP(getApplicationContext(), "key_user_wx",
				user.getWxId());
		SPUtils.setInfoSP(getApplicationContext(), "key_user_id", user.getId());
		SPUtils.setInfoSP(getApplicationContext(), "key_user_mobile",
				user.getMobile());
		SPUtils.setInfoSP(getApplicationContext(), "key_user_name",
				user.getName());
		SPUtils.setInfoSP(getApplicationContext(), "key_user_t_name",
				user.getAccount());
		// The optional fields below are written only when non-empty, so keys for missing values
		// are left untouched by this call.
		if (StringUtil.isNotEmptyString(String.valueOf(user.getCodes()))) {
			SPUtils.setInfoSP(getApplicationContext(), "key_user_codes",
					String.valueOf(user.getCodes()));
		}
		if (StringUtil.isNotEmptyString(user.getAvator()))
			SPUtils.setInfoSP(getApplicationContext(), "key_user_avatar",
					user.getAvator());
		if (StringUtil.isNotEmptyString(user.getRoleCode())) {
			SPUtils.setInfoSP(getApplicationContext(), "key_user_role",
					user.getRoleCode());
		}
		if (StringUtil.isNotEmptyString(user.getExpertIds())) {
			SPUtils.setInfoSP(getApplicationContext(), "key_user_expert_ids",
					user.getExpertIds());
		}
		if (StringUtil.isNotEmptyString(user.getShoperIds())) {
			SPUtils.setInfoSP(getApplicationContext(), "key_user_shop_ids",
					user.getShoperIds());
		}
		// Posting to a new Handler runs push registration on the current thread's looper after
		// this callback returns, with the API key read from the app metadata.
		new Handler().post(new Runnable() {
			public void run() {
				PushManager.startWork(RegisterActivity.this,
						PushConstants.LOGIN_TYPE_API_KEY,
						MyBDPushUtil.getMetaValue(RegisterActivity.this,
								"api_key"));
			}
		});
	}

	/**
	 * 第三方登录授权
	 *
	 * @param plat
	 */
	private void authorize(Platform plat) {
		// A valid platform with a cached user id skips the authorization UI and goes straight to
		// login().
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				login(plat.getName(), plat.getDb().getUserId(), plat.getDb()
						.getUserName(), plat.getDb().getUserIcon(), plat
						.getDb().getUserGender(), null);
				return;
			}
		}
		// Otherwise this activity becomes the listener and showUser starts authorization with SSO
		// turned off; the result comes back through onComplete, onError or onCancel.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only the user-info action leads to a login; the user fields are read from the platform's
		// stored data, not from res.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			login(platform.getName(), platform.getDb().getUserId(), platform
					.getDb().getUserName(), platform.getDb().getUserIcon(),
					platform.getDb().getUserGender(), res);
		}
	}

	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			// Only MSG_AUTH_ERROR produces a message in handleMessage; the cancel and complete
			// messages fall through the switch with no effect.
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	private void login(String plat, String userId, String userName,
			String userIcon, String userGender, HashMap<String, Object> userInfo) {
		// Values are kept in fields because the message sent below carries only the platform name,
		// and handleMessage reads the rest from here.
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

	/**
	 * Callback for the UIHandler messages sent in this class; returning false lets the message
	 * continue through normal handling.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOGIN: {
			// Posting defers the server call until after the current message is handled, using the
			// fields that login() set.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					loginToServer(plat, userId, userName, userIcon,
							userGender, null);
				}
			});

		}
			break;
		case MSG_AUTH_ERROR: {

			showCustomToast("登录失败");
		}
			break;
		}
		return false;
	}

	/**
	 * 与服务器进行第三方登录
	 *
	 * @param plat
	 * @param userId
	 * @param userName
	 * @param userIcon
	 * @param userGender
	 * @param res
	 */
	private void loginToServer(String plat, String userId, String userName,
			String userIcon, String userGender, HashMap<String, Object> res) {
		String types = "";
		// The platform name decides the login type: "1" for QQ and "2" for Wechat; any other name
		// leaves the type empty.
		if (plat.equals(new QQ(this).getName())) {
			types = "1";
		}
		if (plat.equals(new Wechat(this).getName())) {
			types = "2";
		}
		// The platform user id is sent as the user name, the password is empty and the platform
		// nickname goes in as the account.
		logins(types, userId, "", userIcon, userName);
	}

	private void logins(String _type, String _userName, String _password,
			String _avator, String _account) {
		showLoadingDialog(getResources().getString(R.string.tip_loading));
		RequestParams params = new RequestParams();
		params.put("method", "logins");
		params.put("userName", _userName);
		// Optional fields are added only when non-empty, so the empty password from loginToServer
		// never reaches the request.
		if (StringUtil.isNotEmptyString(_password))
			params.put("passWord", _password);// 密码设置
		if (StringUtil.isNotEmptyString(_avator))
			params.put("avator", _avator);
		if (StringUtil.isNotEmptyString(_account))
			params.put("account", _account);
		params.put("lat", mApplication.lat);
		params.put("lng", mApplication.lng);
		params.put("province", mApplication.provinceStr);
		params.put("city", mApplication.cityStr);
		params.put("district", mApplication.districtStr);
		params.put("address", mApplication.addressStr);
		params.put("type", _type);
		HttpUtil.post("http://www.aquafarm-app.example/orange/cas/app.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				LogUtil.info("Login content:" + content);
				dismissLoadingDialog();
				Gson gson = new Gson();
				LoginResult loginResult = gson.fromJson(content,
						LoginResult.class);
				if (loginResult != null) {
					// This endpoint treats "0" as success, unlike the "0000" that the registration
					// call checks.
					if (loginResult.getCode().equals("0")) {
						showCustomToast("登录成功");
						MemberEntity user = (new Gson()).fromJson(
								loginResult.getMsg(), MemberEntity.class);
						// Stores the password given to this method, which is empty on the
						// third-party path.
						user.setPassword(_password);
						saveUserInfo(user);
						finish();
					} else {
						showCustomToast(loginResult.getMsg());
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

	// -------------------------- 按钮点击事件 --------------------------
	public class RegistOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_btn_verify:
				// The enabled check stops clicks during the countdown. The timer starts before the
				// SMS request, so the button stays locked for the full countdown even if sending
				// fails.
				if (btn_register_verifyCode.isEnabled()) {
					if (matchPhone(et_register_account.getText().toString())) {
						timeHandler.sendEmptyMessage(0);
						SMSSDK.getVerificationCode("86", et_register_account
								.getText().toString());
						et_register_verify_code.requestFocus();
					} else {
						showCustomToast(getResources().getString(
								R.string.tip_error_account));
						et_register_account.requestFocus();
					}
				}
				break;
			case R.id.register_htv_protocol:
				getProtocol();
				break;
			case R.id.register_htv_login:
				getLogin();
				break;
			case R.id.register_btn_enter:
				commit();
				break;
			}
		}
	}

	// -------------------------- 第三方登录 --------------------------
	public class ThirdLoginOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn_enter_qq_ll:
				// A new platform object is created per click; authorize() decides from its stored
				// data whether authorization is needed.
				QQ qq = new QQ(RegisterActivity.this);
				authorize(qq);
				break;
			case R.id.login_btn_enter_wx_ll:
				Wechat wx = new Wechat(RegisterActivity.this);
				authorize(wx);
				break;
			}
		}
	}

	public class OnAccountTextChangeListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Both fields are read because the account field controls the verify button and,
			// together with the password, the submit button.
			String account = et_register_account.getText().toString();
			String password = et_register_pwd.getText().toString();
			// The verify button stays disabled while a countdown runs, even once a number is
			// entered.
			if (StringUtil.isNotEmptyString(account) && !isTiming) {
				btn_register_verifyCode.setEnabled(true);
			} else {
				btn_register_verifyCode.setEnabled(false);
			}
			if (StringUtil.isNotEmptyString(account)
					&& StringUtil.isNotEmptyString(password)) {
				btn_register_submit.setEnabled(true);
			} else {
				btn_register_submit.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	public class OnPasswordTextChangeListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Enables submit only when both account and password have text; the verification code
			// is checked later by validate().
			String account = et_register_account.getText().toString();
			String password = et_register_pwd.getText().toString();
			if (StringUtil.isNotEmptyString(account)
					&& StringUtil.isNotEmptyString(password)) {
				btn_register_submit.setEnabled(true);
			} else {
				btn_register_submit.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
