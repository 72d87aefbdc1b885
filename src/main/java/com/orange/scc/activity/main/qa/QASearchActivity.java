/*
 * Collects a question search term and opens the results screen with it under the "title" extra;
 * the header's right button opens the same screen with an empty title instead. The back button
 * only finishes this screen.
 */
package com.orange.scc.activity.main.qa;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;

public class QASearchActivity extends BaseActivity{

    private EditText et_qa_search_content;
    private Button btn_qa_search;

    private HeaderNewLayout mHeaderLayout;

    private String content;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_search);
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        mHeaderLayout = (HeaderNewLayout) findViewById(R.id.qa_search_header);
        mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE_RIGHT);
        mHeaderLayout.setLeftBtnText(getResources().getString(R.string.tx_back));
        mHeaderLayout.setDefaultTitle(getResources().getString(R.string.tx_qa_search));
        mHeaderLayout.setRightBtnText(getResources().getString(R.string.tx_qa_search_arround));
        mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));

        et_qa_search_content = (EditText) findViewById(R.id.qa_search_et_content);
        btn_qa_search = (Button) findViewById(R.id.qa_search_btn_search);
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
                Bundle bundle = new Bundle();
                bundle.putString("title", "");
                // A bundle is always passed, since the results screen reads "title" from its
                // extras and sends it as the search content; here that content is empty.
                startActivity(QASearchResultActivity.class, bundle);
            }
        });

        btn_qa_search.setOnClickListener(new QASearchBtnOnClickListener());
    }

    protected void init() {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Checks the field before launching a search.
     */
    public class QASearchBtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // An empty field shows a hint toast and puts focus back in the field instead of
            // searching.
            if(StringUtil.isNull(et_qa_search_content)) {
                showCustomToast(getResources().getString(R.string.hint_qa_search));
                et_qa_search_content.requestFocus();
            }else {
                // The typed text is forwarded untrimmed; the results screen sends it as the
                // content parameter of its request.
                content = et_qa_search_content.getText().toString();
                Bundle bundle = new Bundle();
                bundle.putString("title", content);
                startActivity(QASearchResultActivity.class, bundle);
            }
        }
    }

}
