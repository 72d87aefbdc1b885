/*
 * Wraps a content view in a popup of the given size and gives subclasses findViewById on that
 * view.
 */
package com.orange.android.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Focusable popup over a content view; a touch outside it closes it. Subclasses call
 * initViews() and initEvents() themselves after this constructor.
 */
public abstract class BasePopupWindow extends PopupWindow {

    protected View mContentView;

    public BasePopupWindow(View contentView, int width, int height) {
        // true makes the popup focusable, so it receives key events such as back while it is
        // shown.
        super(contentView, width, height, true);
        mContentView = contentView;
        // A background is needed for outside touches to close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public abstract void init();

    public abstract void initViews();

    public abstract void initEvents();

    public View findViewById(int id) {
        // Searches only the popup's own content view, not the window it is shown over.
        return mContentView.findViewById(id);
    }

}
