/*
 * Edits one prescription as free text and saves it with an addMeds request carrying the stored
 * user id and the text. When started with a "med" extra, the text is pre-filled and that entry's
 * id is sent as well, so the request refers to the existing entry. The header's right button runs
 * validation and then the request; a "true" reply closes the screen, and any other outcome keeps
 * it open with the field focused.
 */
package com.orange.scc.activity.main.person;

import android.os.Bundle;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.main.TabItemActivity;
import com.orange.scc.entity.MedEntity;

public class PersonMedAddActivity extends TabItemActivity {
    private HeaderNewLayout mHeaderLayout;
    private EditText et_content;
    /**
     * Entry being edited; null when opened from the add button, which passes no extras.
     */
    private MedEntity med;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_person_med_add);

        // initViews has to run before init, because init writes into et_content.
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        mHeaderLayout = (HeaderNewLayout)findViewById(R.id.tab_person_med_add_header);
        mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE_RIGHT);
        mHeaderLayout.setLeftBtnText("返回");
        mHeaderLayout.setDefaultTitle(getResources().getString(R.string.app_name_zh));
        mHeaderLayout.setRightBtnText("保存");
        mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));

        et_content = (EditText)findViewById(R.id.tab_person_med_add_content_et);
    }

    @Override
    protected void initEvents() {
        this.mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
            @Override
            public void onClick() {
                PersonMedAddActivity.this.finish();
            }
        });
        this.mHeaderLayout.setOnRightButtonClickListener(new HeaderNewLayout.onRightButtonClickListener() {
            @Override
            public void onClick() {
                saveMed();
            }
        });
    }

    @Override
    protected void init() {
        //获取参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getSerializable returns null when the key is absent, so a bundle without "med" still
            // opens an empty form.
            med = (MedEntity)bundle.getSerializable("med");
            if (med != null) {
                et_content.setText(med.getContent());
            }
        }
    }

    private void saveMed() {
        // submit runs only after validate passes, so a field that StringUtil.isNull flags never
        // reaches the server.
        if(validate()) submit();
    }

    private boolean validate() {
        boolean bool = true;

        if (StringUtil.isNull(et_content)) {
            showCustomToast("请输入处方信息");
            et_content.requestFocus();
            bool = false;
        }

        return bool;
    }

    private void submit() {
        RequestParams params = new RequestParams();
        params.put("method","addMeds");
        params.put("userId", SPUtils.getInfoSP(getApplicationContext(),"key_user_id"));
        params.put("content",et_content.getText().toString());
        if (med != null) {
            params.put("id",med.getId());
        }

        HttpUtil.post("http://app.example/orange/qa/app.do", params,  new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                if (StringUtil.isNotEmptyString(content)) {
                    Boolean b = false;
                    if(StringUtil.isNotEmptyString(content)){
                        // Boolean.valueOf accepts only "true", ignoring case; a reply such as "1"
                        // or "ok" shows the failure toast.
                        b = Boolean.valueOf(content);
                        if (b) {
                            showCustomToast("保存处方成功");
                            // Finishing returns to the launching screen; PersonMedActivity reloads
                            // its list in onResume.
                            PersonMedAddActivity.this.finish();
                        } else {
                            showCustomToast("保存处方失败");
                            et_content.requestFocus();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // The typed text is kept and the field refocused so the user can retry.
                showCustomToast("保存处方失败");
                et_content.requestFocus();
            }
        });
    }
}
