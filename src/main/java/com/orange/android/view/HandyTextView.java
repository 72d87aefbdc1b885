package com.orange.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows null text as empty text.
 */
public class HandyTextView extends TextView {

  public HandyTextView(Context context) {
    super(context);
  }

  public HandyTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HandyTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    super.setText(text == null ? "" : text, type);
  }
}
