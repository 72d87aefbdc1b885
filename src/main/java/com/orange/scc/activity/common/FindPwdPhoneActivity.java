/*
 * Lets a user reset a forgotten password by proving ownership of a phone number through SMS
 * verification codes. Tapping the code button checks the number, starts a resend countdown on
 * timeHandler and asks SMSSDK for a code. SMSSDK results come back through the EventHandler
 * registered in initEvents, which forwards them to smsEventHandler. Tapping the right header
 * button runs validate and submits the typed code. Only a successful submit event leads to
 * resetPwd, which posts the phone and new password to the server and returns to LoginActivity when
 * the server replies with code "0000". onDestroy removes the SMSSDK handlers again.
 */
package com.orange.scc.activity.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.common.Constants;
import com.orange.scc.entity.LoginResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 功能：找回密码(使用手机号码找回密码)
 */
public class FindPwdPhoneActivity extends BaseActivity
{
	// 找回密码的标题
	private HeaderNewLayout mHeaderLayout;
	// 获取验证码
	private Button btn_find_pwd_verify;
	// 用来获取账号
	private EditText et_find_pwd_tel;
	// 用来获取验证码
	private EditText et_find_verify_code;
	// 用来获取密码
	private EditText et_find_pwd_pwd;
	// 获取验证码的60秒倒计时
	private int mReSendTime = 60;
	// 获取用户账号
	private String account, verifyCode, pwd;
	// 重发倒计时的初始秒数
	private int TIME = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwdphone);
		// 注册短信的短码
		SMSSDK.initSDK(this, Constants.MOB_SMS_APPKEY, Constants.MOB_SMS_APPSECRET);
		// initSDK runs before initEvents so that the handler registration there, and the later
		// code requests, use an initialised SDK.
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews()
	{
		// 引入标题
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.findpwdphone_header);
		// LEFT_TITLE_RIGHT gives the header both buttons that initEvents wires: cancel on the left
		// and complete on the right.
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE_RIGHT);
		// 设置界面标题的背景颜色
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
		// 设置默认的标题
		mHeaderLayout.setDefaultTitle("找回密码");
		// 设置返回按钮的文字
		mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_cancel));
		// 设置确定按钮的文字
		mHeaderLayout.setRightBtnText(getResources().getString(R.string.tx_complete));
		// 引入用户账号
		et_find_pwd_tel = (EditText) findViewById(R.id.find_pwd_et_account);
		// 引入新密码
		et_find_pwd_pwd = (EditText) findViewById(R.id.find_pwd_et_pwd);
		//找回密码中添加验证码
		et_find_verify_code = (EditText) findViewById(R.id.find_pwd_et_verify_code);
		btn_find_pwd_verify = (Button) findViewById(R.id.find_pwd_btn_verify);
	}

	@Override
	protected void initEvents()
	{
		
		//操作短信的事件
		EventHandler eh = new EventHandler()
		{

			@Override
			public void afterEvent(int event, int result, Object data)
			{

				// Packs the event, result code and payload into a Message so smsEventHandler
				// handles them on the thread that created it, the activity's main thread, where
				// its toasts and focus changes run.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				smsEventHandler.sendMessage(msg);
			}

		};
		SMSSDK.registerEventHandler(eh);

		
		// 取消找回账号的事件监听
		mHeaderLayout.setOnLeftButtonClickListener(new LeftBtnOnClickListener());
		// 确认找回密码
		mHeaderLayout.setOnRightButtonClickListener(new RightBtnOnClickListener());
		// 监听电话是否输入
		et_find_pwd_tel.addTextChangedListener(new OnAccountTextChangeListener());
		
		//获取验证码
		btn_find_pwd_verify.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (btn_find_pwd_verify.isEnabled())
				{
					// Only an 11-digit number, or a + followed by three or more digits, starts the
					// countdown and the request. Anything else shows an error and moves focus back
					// to the phone field.
					if (matchPhone(et_find_pwd_tel.getText().toString()))
					{
						// The first countdown tick runs immediately, which disables the button and
						// shows the remaining seconds.
						timeHandler.sendEmptyMessage(0);
						// Sends the number as typed with country code 86. The outcome arrives
						// later through smsEventHandler.
						SMSSDK.getVerificationCode("86", et_find_pwd_tel.getText().toString());// 发送验证码
						btn_find_pwd_verify.requestFocus();
					} else
					{
						showCustomToast(getResources().getString(R.string.tip_error_account));
						et_find_pwd_tel.requestFocus();
					}

				}
			}
		});
		
	}

	// 操作短信的句柄
	Handler smsEventHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// arg1 and arg2 carry the event and result codes that afterEvent packed into the
			// message.
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			// -1: 操作成功
			if (result == SMSSDK.RESULT_COMPLETE)
			{

				// 3: 提交验证码, 2: 获取验证码
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE)
				{
					// A confirmed code is the only path to resetPwd in this class.
					resetPwd();
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE)
				{
					Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
				}

			} else
			{
				if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE)
				{
					Toast.makeText(getApplicationContext(), "验证码发送失败", Toast.LENGTH_SHORT).show();
				} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE)
				{
					Toast.makeText(getApplicationContext(), "验证码错误,请确认", Toast.LENGTH_SHORT).show();
					// Focus returns to the code field so the user can retype it; the phone and
					// password fields stay filled in.
					et_find_verify_code.requestFocus();
				}

			}

		}

	};

	private void init()
	{
		// 首先获取上一个界面传递过来的手机号码
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			// Prefills the phone field from the "tel" extra. The user can still edit it, and
			// validate reads the field again.
			account = bundle.getString("tel");
			et_find_pwd_tel.setText(account);
		}
	}

	Handler timeHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Each message lowers mReSendTime by one and schedules the next message a second
			// later. Starting from 60, the label counts 59 down to 1. The tick that finds 1
			// restores TIME and re-enables the button, about 59 seconds after the tap.
			if (mReSendTime > 1)
			{
				mReSendTime--;
				btn_find_pwd_verify.setEnabled(false);
				btn_find_pwd_verify.setText("重发(" + mReSendTime + ")");
				timeHandler.sendEmptyMessageDelayed(0, 1000);
			} else
			{
				mReSendTime = TIME;
				btn_find_pwd_verify.setEnabled(true);
				btn_find_pwd_verify.setText("重    发");
			}
		}

	};

	/**
	 * 检查是否为11位手机号码或以+开头的号码
	 * 
	 */
	private boolean matchPhone(String str)
	{
		// matches() requires the whole string to fit: "13812345678" and "+861" pass, while
		// "1381234567" (ten digits) and "+86" fail.
		Pattern p = Pattern.compile("(\\d{11})|(\\+\\d{3,})");
		Matcher m = p.matcher(str);
		if (m.matches())
			return true;
		return false;
	}

	/**
	 * 检查输入的账号信息是否符合要求
	 */
	public boolean validate()
	{
		// Checks run in order and stop at the first failure, which shows a toast and focuses that
		// field. The method fills account, verifyCode and pwd as it goes, and all three are only
		// current when it returns true.
		boolean valid = false;

		account = et_find_pwd_tel.getText().toString();
		if (StringUtil.isNull(et_find_pwd_tel))
		{
			showCustomToast("请填写手机号码");
			et_find_pwd_tel.requestFocus();
		} else if (StringUtil.isEmpty(account))
		{
			showCustomToast("请输入手机号码");
			et_find_pwd_tel.requestFocus();
		} else if (!matchPhone(account))
		{
			showCustomToast(getResources().getString(R.string.tip_error_account));
			et_find_pwd_tel.requestFocus();
		} else
		{
			verifyCode = et_find_verify_code.getText().toString();
			if (StringUtil.isEmpty(verifyCode))
			{
				showCustomToast("请输入验证码");
				et_find_verify_code.requestFocus();
			} else
			{
				// The password is trimmed before its length is measured and must be 6 to 16
				// characters: "  abc12 " counts as 5 and is rejected.
				pwd = et_find_pwd_pwd.getText().toString().trim();
				if (pwd.length() < 6)
				{
					showCustomToast("密码不能小于6位");
					et_find_pwd_pwd.requestFocus();
				} else if (pwd.length() > 16)
				{
					showCustomToast(getResources().getString(R.string.tip_error_accout_pwd_max));
					et_find_pwd_pwd.requestFocus();
				} else
				{
					valid = true;
				}

			}
		}
		return valid;
	}

	public class LeftBtnOnClickListener implements HeaderNewLayout.onLeftButtonClickListener
	{

		@Override
		public void onClick()
		{
			// Cancel reopens LoginActivity and closes this screen.
			startActivity(LoginActivity.class);
			finish();
		}

	}

	public class RightBtnOnClickListener implements HeaderNewLayout.onRightButtonClickListener
	{

		@Override
		public void onClick()
		{
			// This only submits the code. The reset itself waits until SMSSDK reports
			// EVENT_SUBMIT_VERIFICATION_CODE as complete.
			if (validate())
			{
				// 验证验证码
				SMSSDK.submitVerificationCode("86", account, verifyCode);
			}

		}

	}

	public class OnAccountTextChangeListener implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable arg0)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{
			// Reads the field rather than the callback arguments. The code button is enabled
			// whenever the field holds any text and disabled when it is emptied.
			String m = et_find_pwd_tel.getText().toString();
			if (StringUtil.isNotEmptyString(m))
			{
				btn_find_pwd_verify.setEnabled(true);
			} else
			{
				btn_find_pwd_verify.setEnabled(false);
			}
		}

	}


	// 重置密码
	private void resetPwd()
	{
		// Takes the phone and password text straight from the fields at this moment and sends them
		// with method "reset".
		showLoadingDialog(getResources().getString(R.string.tip_loading));
		RequestParams params = new RequestParams();
		params.put("method","reset");
		params.put("userName", et_find_pwd_tel.getText().toString());
		params.put("passWord",et_find_pwd_pwd.getText().toString());
		HttpUtil.post("http://api.example/app/cas/app.do", params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(String content)
			{
				LogUtil.info("Login content:" + content);
				dismissLoadingDialog();
				Gson gson = new Gson();
				// Gson returns null for an empty body, which the else branch below reports as a
				// server error.
				LoginResult loginResult = gson.fromJson(content, LoginResult.class);
				if (loginResult != null)
				{
					// "0000" is the only code treated as success. Any other code shows a failure
					// toast and leaves the form as it is.
					if (loginResult.getCode().equals("0000"))
					{
						showCustomToast("密码找回成功");
						finish();
						startActivity(LoginActivity.class);
					}else
					{
						showCustomToast("密码找回失败");
					}
				}else
				{
					showCustomToast(getResources().getString(
							R.string.tip_error_server));
				}
			}

			@Override
			public void onFailure(Throwable error)
			{
				dismissLoadingDialog();
				showCustomToast(getResources().getString(
						R.string.tip_error_server));
			}

		});
	}
	
	
	/**
	 * 退出界面
	 */
	@Override
	protected void onDestroy()
	{
		// 释放短信的短码
		SMSSDK.unregisterAllEventHandler();
		// By this point the SMSSDK handlers registered in initEvents are removed, so no late event
		// reaches the smsEventHandler of a destroyed screen.
		super.onDestroy();
	}

	
}
