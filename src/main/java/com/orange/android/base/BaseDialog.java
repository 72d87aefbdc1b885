/*
 * Builds a styled dialog from one layout and hides the message and both buttons at first.
 * getDialog shows each part only when it is given text for it. Button clicks go through onClick to
 * the matching DialogInterface listener, with BUTTON_POSITIVE for the first button and
 * BUTTON_NEGATIVE for the second.
 */
package com.orange.android.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.orange.android.view.HandyTextView;
import com.orange.libaray.R;

/**
 * Dialog with a title, a content area and up to two buttons (common_dialog_generic). The content
 * area holds the message; subclasses may put their own views into dialog_generic_layout_content.
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

    private HandyTextView mHtvTitle;
    private HandyTextView mHtvMessage;
    private Button mBtnButton1;
    private Button mBtnButton2;

    /**
     * These stay null when a button's text is null or no listener is given; onClick then ignores
     * that button.
     */
    private DialogInterface.OnClickListener mOnClickListener1;
    private DialogInterface.OnClickListener mOnClickListener2;

    public BaseDialog(Context context) {
        // R.style.BaseDialog sets the window's look; every view looked up below must exist in
        // common_dialog_generic, or the casts or setOnClickListener calls fail.
        super(context, R.style.BaseDialog);
        setContentView(R.layout.common_dialog_generic);
        mHtvTitle = (HandyTextView) findViewById(R.id.dialog_generic_htv_title);
        mHtvMessage = (HandyTextView) findViewById(R.id.dialog_generic_htv_message);
        mBtnButton1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
        mBtnButton2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
        // This dialog is the one click handler for both buttons and tells them apart in onClick.
        mBtnButton1.setOnClickListener(this);
        mBtnButton2.setOnClickListener(this);
        // 没有文字的部分不显示
        mHtvMessage.setVisibility(View.GONE);
        mBtnButton1.setVisibility(View.GONE);
        mBtnButton2.setVisibility(View.GONE);
    }

    /**
     * 提示对话框: a null message or button text leaves that part hidden. Each listener gets this
     * dialog; it closes only when the listener closes it.
     */
    public static BaseDialog getDialog(Context context, String title, String message,
            String button1Text, DialogInterface.OnClickListener listener1,
            String button2Text, DialogInterface.OnClickListener listener2) {
        BaseDialog dialog = new BaseDialog(context);
        // Goes to the overridden setTitle below, which writes into the layout's title view rather
        // than the window title.
        dialog.setTitle(title);
        dialog.setMessage(message);
        // A listener given with null text is dropped, because setButton1 stores it only together
        // with its text.
        dialog.setButton1(button1Text, listener1);
        dialog.setButton2(button2Text, listener2);
        return dialog;
    }

    @Override
    public void setTitle(CharSequence title) {
        mHtvTitle.setText(title);
    }

    private void setMessage(CharSequence message) {
        // Null leaves the message hidden; an empty string still makes the message view visible.
        if (message != null) {
            mHtvMessage.setText(message);
            mHtvMessage.setVisibility(View.VISIBLE);
        }
    }

    private void setButton1(CharSequence text, DialogInterface.OnClickListener listener) {
        if (text != null) {
            mBtnButton1.setText(text);
            mBtnButton1.setVisibility(View.VISIBLE);
            mOnClickListener1 = listener;
        }
    }

    private void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
        if (text != null) {
            mBtnButton2.setText(text);
            mBtnButton2.setVisibility(View.VISIBLE);
            mOnClickListener2 = listener;
        }
    }

    /**
     * Only the first button's background can be changed from outside.
     */
    public void setButton1Background(int id) {
        mBtnButton1.setBackgroundResource(id);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is matched by identity; a visible button with no listener does nothing
        // when clicked.
        if (v == mBtnButton1 && mOnClickListener1 != null) {
            mOnClickListener1.onClick(this, DialogInterface.BUTTON_POSITIVE);
        } else if (v == mBtnButton2 && mOnClickListener2 != null) {
            mOnClickListener2.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        }
    }

}
