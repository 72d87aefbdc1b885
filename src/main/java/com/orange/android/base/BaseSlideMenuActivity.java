/*
 * Puts a SlidingMenu at the root of the screen in onCreate and sends every setContentView and
 * setBehindContentView call into it. Subclasses lay out pages as usual, and each layout becomes
 * the menu's content or the menu itself. The show, toggle and back-key methods forward to that
 * same menu.
 */
package com.orange.android.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.orange.android.libs.slidemenu.SlidingMenu;
import com.orange.android.libs.slidemenu.app.SlidingActivityBase;
import com.orange.libaray.R;

/**
 * Screen with a SlidingMenu: the content set with setContentView slides aside to show the view
 * set with setBehindContentView. Both are in the view tree from the start, so fragments can be
 * added to either.
 */
public abstract class BaseSlideMenuActivity extends BaseActivity implements SlidingActivityBase {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before a subclass's setContentView, which is why subclasses call super.onCreate
        // first; until then mSlidingMenu is null.
        mSlidingMenu = (SlidingMenu) getLayoutInflater().inflate(R.layout.layout_slidemenu, null);
        // super is needed here, because this class's own setContentView would try to put the menu
        // inside itself.
        super.setContentView(mSlidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated against the menu as parent but not attached, so the layout root keeps its own
        // layout params.
        mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        mSlidingMenu.setContent(view);
    }

    @Override
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        view.setLayoutParams(layoutParams);
        mSlidingMenu.setMenu(view);
    }

    @Override
    public void setBehindContentView(View view) {
        setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBehindContentView(int layoutResID) {
        // Inflated without a parent, so the root's layout params are replaced by MATCH_PARENT in
        // both directions.
        setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    public void showContent() {
        mSlidingMenu.showContent();
    }

    @Override
    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    /**
     * There is one menu, on the side setMode picks; this shows it.
     */
    @Override
    public void showSecondaryMenu() {
        mSlidingMenu.showMenu();
    }

    @Override
    public void toggle() {
        mSlidingMenu.toggle();
    }

    /**
     * The menu lives inside the content area, below the title bar, so the title bar never slides
     * with it whatever is passed.
     */
    @Override
    public void setSlidingActionBarEnabled(boolean b) {
    }

    /**
     * 返回键先关闭菜单
     */
    @Override
    public void onBackPressed() {
        // Back closes an open menu first; only a second press reaches the normal back handling.
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        } else {
            super.onBackPressed();
        }
    }

}
