/*
 * A TextView subclass with no added behaviour. Its three constructors pass straight through, so it
 * can be built in code, inflated from XML or given a default style.
 */
package com.orange.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A plain TextView (a null text already shows as empty) that the app's layouts and screens name.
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
}
