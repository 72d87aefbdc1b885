/*
 * Lets the user set a new password after typing a verification code, on a screen with a header, a
 * code field and two password fields. The header's right button and the Done key on the repeat
 * field run the same chain: the code check, then the password check, then resetPwd, where && stops
 * at the first failing check. Each check that fails shows a toast and moves focus to the field at
 * fault. resetPwd runs an AsyncTask behind a loading dialog, and on a true result it builds and
 * shows a dialog that offers to open the login screen.
 */
package com.orange.scc.activity.common;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.base.BaseDialog;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.SPUtils;
import com.orange.scc.R;

/**
 * 手机重置密码
 */
public class ResetPwdPhoneActivity extends BaseActivity {
    private HeaderNewLayout mHeaderLayout;
    private EditText mEtNewPwd;
    private EditText mEtReNewPwd;
    /**
     * Rebuilt by initTipDialog each time success is reported; both of its button listeners dismiss
     * it through this field.
     */
    private BaseDialog tipDialog;
    /**
     * Cleared at the start of every code check and set to the trimmed code only when the check
     * passes.
     */
    private String mValidateCode;
    private EditText mEtValidateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpwdphone);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        mHeaderLayout = (HeaderNewLayout) findViewById(R.id.resetpwdphone_header);
        mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE_RIGHT);
        mHeaderLayout.setDefaultTitle("密码重置");
        mHeaderLayout.setTitleBackground(getResources().getColor(R.color.red));
        mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_pre));
        mHeaderLayout.setRightBtnText(getResources().getString(R.string.tx_complete));

        mEtValidateCode = (EditText) findViewById(R.id.resetpwdphone_et_validatecode);
        mEtNewPwd = (EditText) findViewById(R.id.resetpwdphone_et_newpwd);
        mEtReNewPwd = (EditText) findViewById(R.id.resetpwdphone_et_renewpwd);
    }

    @Override
    protected void initEvents() {
        mHeaderLayout.setOnLeftButtonClickListener(new LeftBtnOnClickListener());
        mHeaderLayout.setOnRightButtonClickListener(new RightBtnOnClickListener());
        // The Done key submits exactly as the right button does; returning false leaves the event
        // unconsumed, so the keyboard's default Done handling still runs.
        mEtReNewPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validateValidateCode() && validatePwd()) {
                        resetPwd();
                    }
                }
                return false;
            }
        });
    }

    /**
     * True when the text is empty or only whitespace, e.g. "   " trims to length 0.
     */
    private boolean isNull(EditText editText) {
        if (editText.getText().toString().trim() == null || editText.getText().toString().trim().length() <= 0) {
            return true;
        }
        return false;
    }

    private boolean validateValidateCode() {
        mValidateCode = null;
        boolean validate = false;
        if (isNull(mEtValidateCode)) {
            showCustomToast("请输入验证码");
            mEtValidateCode.requestFocus();
        } else if (!mEtValidateCode.getText().toString().equals(getInfoSP("verifiedCode"))) {
            showCustomToast("验证码错误,请重新输入！");
            mEtValidateCode.setText("");
            mEtValidateCode.requestFocus();
        } else {
            mValidateCode = mEtValidateCode.getText().toString().trim();
            validate = true;
        }
        return validate;
    }

    /**
     * Rules are tried in order and the first one that fails decides the toast and focus. Length is
     * counted after trimming, so " abc12 " counts as 5 characters and is rejected.
     */
    private boolean validatePwd() {
        boolean validate = false;
        if (isNull(mEtNewPwd)) {
            showCustomToast("请输入密码");
            mEtNewPwd.requestFocus();
        } else if (mEtNewPwd.getText().toString().trim().length() < 6) {
            showCustomToast("密码不能小于6位");
            mEtNewPwd.requestFocus();
        } else if (isNull(mEtReNewPwd)) {
            showCustomToast("请重复输入一次密码");
            mEtReNewPwd.requestFocus();
        } else if (!mEtNewPwd.getText().toString().trim().equals(mEtReNewPwd.getText().toString().trim())) {
            showCustomToast("两次输入的密码不一致");
            mEtReNewPwd.requestFocus();
        } else {
            validate = true;
        }
        return validate;
    }

    /**
     * Closes this screen with finish() and starts nothing else.
     */
    public class LeftBtnOnClickListener implements HeaderNewLayout.onLeftButtonClickListener {
        @Override
        public void onClick() {
            Bundle bundle = new Bundle();
            bundle.putString("tel", SPUtils.getInfoSP(getApplicationContext(), "key_user_mobile"));
            finish();
        }
    }

    public class RightBtnOnClickListener implements HeaderNewLayout.onRightButtonClickListener {
        @Override
        public void onClick() {
            if (validateValidateCode() && validatePwd()) {
                resetPwd();
            }
        }
    }

    /**
     * The "登录" button dismisses the dialog, opens LoginActivity and finishes this screen; the "稍候"
     * button only dismisses, leaving the user here.
     */
    private void initTipDialog() {
        tipDialog = BaseDialog.getDialog(ResetPwdPhoneActivity.this, "温馨提示", "密码设置成功，现在登录？", "登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                tipDialog.dismiss();
                ResetPwdPhoneActivity.this.startActivity(LoginActivity.class);
                ResetPwdPhoneActivity.this.finish();
            }
        }, "稍候", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                tipDialog.dismiss();
            }
        });
        tipDialog.setButton1Background(R.drawable.btn_bottombar);
    }

    /**
     * The background step sleeps two seconds and returns true, or false only if the sleep is
     * interrupted. onPostExecute runs on the UI thread, hides the loading dialog, then either
     * shows the success dialog or toasts the server error string.
     */
    private void resetPwd() {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog(getResources().getString(R.string.tip_loading));
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    Thread.sleep(2000);
                    return true;
                } catch (InterruptedException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean resultSuccess) {
                super.onPostExecute(resultSuccess);
                dismissLoadingDialog();
                // A false result, which comes only from an interrupted sleep, ends in the server
                // error toast.
                if (resultSuccess) {
                    initTipDialog();
                    tipDialog.show();
                } else {
                    showCustomToast(getResources().getString(R.string.tip_error_server));
                }
            }
        };
        putAsyncTask(asyncTask);
    }

    private void resetPwdByHttp() {
        RequestParams params = new RequestParams();
        params.put("method", "changePassByUserName");
        params.put("userName", SPUtils.getInfoSP(getApplicationContext(), "key_user_name"));
        params.put("newPass", mEtReNewPwd.getText().toString().trim());
        showLoadingDialog("正在加载，请稍等...");
        HttpUtil.post("http://www.app-server.example/orange/center/app.do", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                dismissLoadingDialog();
                if ("true".equals(content)) {
                    initTipDialog();
                    tipDialog.show();
                } else {
                    showCustomToast(getResources().getString(R.string.tip_error_server));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dismissLoadingDialog();
                showCustomToast(getResources().getString(R.string.tip_error_server));
            }
        });
    }
}
