/*
 * Hosts a QAMyFragment under a header whose back button closes the screen. onCreate sets the
 * layout, then runs initViews, initEvents and init in that order: the listener needs
 * mHeaderLayout, and init creates the fragment that the click handlers forward to. The click
 * handlers read a row index from the clicked view's tag.
 */
package com.orange.scc.activity.main.person;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.orange.android.view.HeaderNewLayout;
import com.orange.scc.R;
import com.orange.scc.activity.main.TabItemActivity;
import com.orange.scc.activity.main.qa.fragment.QAMyFragment;

public class PersonQAActivity extends TabItemActivity {

    private HeaderNewLayout mHeaderLayout;
    /**
     * Created in init; imageOnClick and userOnClick call it, so they must not run before init has.
     */
    private QAMyFragment qaMyFragment;

    private int currentIndex =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_person_qa);
        initViews();
        initEvents();
        init();
    }


    @Override
    protected void initViews() {
        mHeaderLayout = (HeaderNewLayout) findViewById(R.id.tab_person_qa_header);
        mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
        mHeaderLayout.setLeftBtnText("返回");
        mHeaderLayout.setDefaultTitle("我的问答");
        mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));
    }

    @Override
    protected void initEvents() {
        mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener(){
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    @Override
    protected void init() {
        // 默认显示
        qaMyFragment = new QAMyFragment(mApplication, this,this);
        // The fragment receives this activity's intent extras unchanged as its arguments.
        qaMyFragment.setArguments(getIntent().getExtras());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the content container before adding this one.
        ft.replace(R.id.tab_person_qa_layout_content, qaMyFragment).commit();
    }

    /**
     * QA图片点击事件
     *
     * @param view
     */
    public void imageOnClick(View view){
        // The tag must hold an Integer; a null or non-Integer tag throws on this cast or on
        // unboxing.
        int index = (Integer) view.getTag();
        qaMyFragment.imageOnClick(index);
    }

    /**
     * QA用户点击事件
     *
     * @param view
     */
    public void userOnClick(View view){
        int index = (Integer) view.getTag();
        qaMyFragment.userOnClick(index);
    }

    /**
     * QA推荐   同意按钮点击
     * @param view
     */
    public void agreeOnClick(View view){
        int index = (Integer) view.getTag();
    }

    /**
     * QA推荐  拒绝 按钮点击
     * @param view
     */
    public void deniedOnClick(View view){
        int index = (Integer) view.getTag();
    }

    /**
     * QA我的 +好友 按钮点击
     * @param view
     */
    public void addOnClick(View view){
        int index = (Integer) view.getTag();
    }

}
